package com.dradenix.forum.ui;

import android.content.Context;
import android.content.Intent;

import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.entity.TopicList;

public class TopicDialogHelper {
    /**
     * Report/gag screen opens only for a logged-in forum user; otherwise the user is sent through
     * logout instead. Type 1 is passed unchanged.
     */
    static void openReportOrGag(Context context, TopicList.Topic topic) {
        if (ForumUtil.isSnsLogin()) {
            Intent intent = new Intent(context, ReportOrGagActivity.class);
            intent.putExtra("report_or_gag_type", 1);
            intent.putExtra("topic_id", topic.id);
            context.startActivity(intent);
        } else {
            ForumUtil.logout(context);
        }
    }
}

/*
 * Builds the click handling for a topic dialog. The returned listener either sends the topic to a
 * delete confirmation or opens the report/gag screen. That screen is only reached when ForumUtil
 * reports an SNS login; otherwise the user is logged out instead.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.entity.TopicList;

public class TopicDialogHelper {
    /**
     * The topic dialog's action: with useLongClickDialog it asks to confirm deletion, else it opens
     * the report/gag screen. square_id is converted to text for the dialog call.
     */
    static DialogInterface.OnClickListener topicActionListener(final Context context, final TopicList.Topic topic,
            final boolean useLongClickDialog) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The which argument is ignored, so every button of the dialog runs the same
                // branch chosen when the listener was built.
                if (useLongClickDialog) {
                    CommonLongClickDialog.showDeleteConfirm(context, topic.id, topic.is_moderator, topic.square_id + "", null);
                } else {
                    openReportOrGag(context, topic);
                }
            }
        };
    }

    static void openReportOrGag(Context context, TopicList.Topic topic) {
        if (ForumUtil.isSnsLogin()) {
            Intent intent = new Intent(context, ReportOrGagActivity.class);
            // Type 1 selects the report/gag mode of the screen, and the topic id tells it which
            // topic to act on.
            intent.putExtra("report_or_gag_type", 1);
            intent.putExtra("topic_id", topic.id);
            context.startActivity(intent);
        } else {
            ForumUtil.logout(context);
        }
    }
}

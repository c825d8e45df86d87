package com.dradenix.forum.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.dradenix.http.mqn.entity.TopicList;

class TopicDialogHelper$1 implements DialogInterface.OnClickListener {
    boolean useLongClickDialog;
    Context context;
    TopicList.Topic topic;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag picks the action: true asks to confirm deletion, false opens the report/gag
        // screen. square_id is converted to text for the dialog call.
        if (this.useLongClickDialog) {
            CommonLongClickDialog.showDeleteConfirm(this.context, this.topic.id, this.topic.is_moderator, this.topic.square_id + "", null);
        } else {
            TopicDialogHelper.openReportOrGag(this.context, this.topic);
        }
    }
}

/*
 * Reuses PraiseListActivity for subjects: reading the launch intent logs a subject praise list
 * event, then sets dataType (default 1) and dataId (default 0) from the extras.
 */
package com.dradenix.newliveview.subject.ui;

import android.content.Intent;

import com.dradenix.newliveview.detail.PraiseListActivity;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class SubjectPraiseListActivity extends PraiseListActivity {

    @Override
    public void handleIntent() {
        EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_SUBJECT_PRAISELIST);
        Intent intent = this.getIntent();
        if (intent != null) {
            dataType = intent.getIntExtra("extra_data_type", 1);
            // When the intent is null, dataType and dataId keep the values they already had.
            dataId = intent.getLongExtra("extra_data_id", 0);
        }
    }

}

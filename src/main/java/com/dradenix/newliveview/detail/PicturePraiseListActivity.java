/*
 * Concrete praise list screen that reads its data type and id from the launch intent, and logs the
 * time between each resume and the following pause as a duration event.
 */
package com.dradenix.newliveview.detail;

import android.content.Intent;

import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class PicturePraiseListActivity extends PraiseListActivity {

    private long resumeTime;

    @Override
    public void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to 0; in the presenter, type 1 selects the subject praise
            // request and any other value selects the picture one.
            dataType = intent.getIntExtra(EXTRA_DATA_TYPE, 0);
            dataId = intent.getLongExtra(EXTRA_DATA_ID, 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        long duration = System.currentTimeMillis() - resumeTime;
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.NEWLIVEVIEW_PRAISELIST_DURATION, "", duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }
}

/*
 * First-run version of the add-area screen. It hosts AddAreaFragment with is_first_run set to true
 * and forwards the area_page extra, using 222 when the extra is absent. Leaving the screen takes
 * two back presses: the first shows a toast and records the time, and a second within 1500 ms sets
 * result code 1001 and finishes. Unlike AddAreaActivity, back does not check whether any city has
 * been added.
 */
package com.garvenia.area;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dradenix.base.MJActivity;
import com.dradenix.tool.ToastTool;

/**
 * 首次进入添加城市界面
 *
 */
public class AddAreaFirstRunActivity extends MJActivity {

    AddAreaFragment addAreaFragment;

    /**
     * Starting at zero means current time minus this value is always far above 1500, so the very
     * first back press only shows the toast.
     */
    private long lastBackPressTime = 0;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dropping the saved support-fragment state stops a recreated activity from restoring the
        // old fragment alongside the one added below.
        if (null != savedInstanceState) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_add_city_first_run);
        final Intent intent = getIntent();
        int area_page = 222;
        if (intent != null) {
            area_page = intent.getIntExtra("area_page", 222);
        }
        addAreaFragment = new AddAreaFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("is_first_run", true);
        bundle.putInt("area_page", area_page);
        addAreaFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.rl_content, addAreaFragment).commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addAreaFragment != null) {
            addAreaFragment.dismissLocatingDialog();
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: presses at 10000 ms and 11200 ms differ by 1200, which is under 1500,
                // so the second press finishes the screen. A press at 12000 after one at 10000
                // differs by 2000, so the toast shows again and the timestamp moves to 12000.
                if ((System.currentTimeMillis() - lastBackPressTime) < 1500) {
                    setResult(1001);
                    finish();
                } else {
                    ToastTool.showStringRes(R.string.first_run_add_city_exit);
                    lastBackPressTime = System.currentTimeMillis();
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}

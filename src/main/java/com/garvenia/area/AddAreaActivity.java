/*
 * Hosts a single AddAreaFragment in a title-less window and controls how the screen opens and
 * closes. startMe launches it for a result with a bottom slide-in. onCreate passes the caller's
 * REQUEST_FROM extra to the fragment as its arguments, using -1 when the extra is missing. The
 * back key closes the screen only once the fragment's addedAreas list is non-empty; otherwise it
 * shows a toast and stays open. onDestroy asks the fragment to dismiss its locating dialog.
 */
package com.garvenia.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dradenix.base.MJActivity;
import com.dradenix.router.annotation.Router;
import com.dradenix.tool.ToastTool;

@Router
public class AddAreaActivity extends MJActivity {

    private AddAreaFragment addAreaFragment;
    /**
     * CityGridAdapter compares its requestCode with this value: when they are equal, tapping a
     * city that is already added still sends the city message instead of message 112.
     */
    public static final int ME_REQUEST_CODE = 17;
    public static final String REQUEST_FROM = "request_from";


    /**
     * The caller gets the result in onActivityResult under requestCode. The exit animation
     * anim_empty_instead is applied to the calling activity while this screen slides in from the
     * bottom.
     */
    public static void startMe(final Activity activity, final int requestCode) {
        final Intent mIntent = new Intent(activity, AddAreaActivity.class);
        activity.startActivityForResult(mIntent, requestCode);
        activity.overridePendingTransition(R.anim.open_activity_bottom_in,
                R.anim.anim_empty_instead);
    }

    /**
     * With hasForward false, the screen closes with no animation. With true, it plays the bottom
     * slide-out that mirrors the entry animation in startMe.
     */
    public void finishWithAnimation(final boolean hasForward) {
        super.finish();
        if (!hasForward) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.anim_empty_instead, R.anim.close_activity_bottom_out);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The saved support-fragment state is dropped before super.onCreate, so a recreated
        // activity does not restore the old fragment next to the new one added at the end of this
        // method.
        if (null != savedInstanceState) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_add_city_first_run);
        addAreaFragment = new AddAreaFragment();
        final Intent mIntent = getIntent();
        if (mIntent != null) {
            final Bundle bundleData = new Bundle(1);
            // An intent without the extra yields -1, which the fragment receives unchanged.
            bundleData.putInt(REQUEST_FROM, mIntent.getIntExtra(REQUEST_FROM, -1));
            addAreaFragment.setArguments(bundleData);
        }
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
                // addAreaFragment is always assigned in onCreate, so it is non-null by the time
                // key events arrive.
                final int cityNum = addAreaFragment.addedAreas.size();
                if (cityNum == 0) {
                    ToastTool.showStringRes(R.string.toast_add_one_city);
                } else {
                    finishWithAnimation(true);
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

}

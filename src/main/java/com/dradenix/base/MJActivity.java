/*
 * Applies per-subclass window and bus choices in onCreate and undoes the bus registration in
 * onDestroy. It also turns the shared background flag in ActivityLifePrefer into foreground and
 * background callbacks. Subclasses switch features on by overriding the boolean hooks, all false
 * here, and handle permissions by overriding the callbacks, which are empty here.
 */
package com.dradenix.base;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.dradenix.base.orientation.MJOrientationActivity;
import com.dradenix.bus.Bus;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.screenmonitor.TakeScreenshotBack;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.permission.EasyPermissions;

import java.util.List;

/**
 * Base of the app's activities: registers on the bus when asked, hands permission results to
 * EasyPermissions, and tells an ISwitchFrontAndBack activity when the app changes between
 * foreground and background.
 */
public class MJActivity extends MJOrientationActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useStatusBarImmersion()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isFullscreenDialog()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (useEventBus()) {
            Bus.getInstance().register(this);
        }
    }

    @Override
    protected void onStart() {
        // The flag is read before super.onStart() because only the earlier value shows the app was
        // in the background, making this start the return to the foreground; read afterwards it
        // would already be false.
        boolean wasBackground = ActivityLifePrefer.getInstance().isAppBackground();
        // MJLifecycleHandler updates the background flag from inside super.onStart().
        super.onStart();
        if (wasBackground && !ActivityLifePrefer.getInstance().isAppBackground()
                && this instanceof ISwitchFrontAndBack) {
            ((ISwitchFrontAndBack) this).onBackToForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is checked after super.onStop(), so it already reflects this activity having
        // stopped.
        if (ActivityLifePrefer.getInstance().isAppBackground() && this instanceof ISwitchFrontAndBack) {
            ((ISwitchFrontAndBack) this).onForeToBackground();
        }
    }

    @Override
    protected void onDestroy() {
        // useEventBus must give the same answer here as in onCreate, or register and unregister
        // won't pair up.
        if (useEventBus()) {
            Bus.getInstance().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * True for an activity with bus subscriber methods: it is registered from onCreate to
     * onDestroy.
     */
    protected boolean useEventBus() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * True to draw under a translucent status bar.
     */
    protected boolean useStatusBarImmersion() {
        return false;
    }

    /**
     * True for a dialog-themed activity that fills the screen.
     */
    protected boolean isFullscreenDialog() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this as the receiver, so results come back through onPermissionsGranted and
        // onPermissionsDenied below, which do nothing unless a subclass overrides them.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    /**
     * Records that the user took a screenshot of a page, with the page's capture type.
     */
    public static class MJTakeScreenshort implements TakeScreenshotBack {
        @Override
        public void onScreenshotTaken(String key) {
            // The key handed in by the screenshot monitor becomes the event's parameter.
            EventManager.getInstance().logEventWithParams(EVENT_TAG.SCREENSHOT_SHARE_ALERT_SHOW, key);
        }
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isResum() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }
}

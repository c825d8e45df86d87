/*
 * Base fragment that tracks its own portrait or landscape state and calls an overridable hook when
 * it flips. onCreate seeds the tracked value from the current configuration, and
 * onConfigurationChanged compares each new configuration against it. Subclasses must also supply
 * the permission callbacks.
 */
package com.dradenix.base.orientation;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;

public abstract class MJOrientationFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch between portrait and landscape fires the hook; other orientation values,
        // or a repeat of the tracked one, change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            onOrientationChange(Configuration.ORIENTATION_LANDSCAPE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
            onOrientationChange(Configuration.ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Called after the field is updated, with the same value; empty unless a subclass overrides
     * it.
     */
    public void onOrientationChange(int orientation) {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system configuration is a fallback that the fragment's own resources then override.
        orientation = Resources.getSystem().getConfiguration().orientation;

        Resources resources = getResources();
        if (resources != null) {
            orientation = resources.getConfiguration().orientation;
        }
        String orientationString = "方向" + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "横向" : "竖向");
        MJLogger.logDebug("syfMJFragment", orientationString);
    }
}

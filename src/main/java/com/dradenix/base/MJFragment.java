/*
 * Routes a fragment's permission results into EasyPermissions with the fragment as receiver.
 * Subclasses react to grants and denials by overriding the two callbacks, which do nothing here.
 */
package com.dradenix.base;

import androidx.annotation.NonNull;

import com.dradenix.base.orientation.MJOrientationFragment;
import com.dradenix.tool.permission.EasyPermissions;

import java.util.List;

/**
 * Base of the app's fragments: hands permission results to EasyPermissions, which calls back
 * onPermissionsGranted / onPermissionsDenied.
 */
public class MJFragment extends MJOrientationFragment {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }
}

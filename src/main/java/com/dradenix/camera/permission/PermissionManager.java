/*
 * Checks and reports the storage and camera runtime permissions used by the photo flow.
 * hasPermission answers a single check against the system. onRequestPermissionsResult turns the
 * grant results for request codes 2000 and 2001 into one TPermissionType. showPermissionTip passes
 * that type to the callback, shows a matching toast and finishes the activity.
 */
package com.dradenix.camera.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dradenix.camera.R;
import com.dradenix.tool.log.MJLogger;

public class PermissionManager {

    private static final String TAG = "PermissionManager";

    public static final String[] LOCATION_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    public static final String[] MEDIA_LOCATION_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_MEDIA_LOCATION};

    /**
     * Permissions this class checks, each mapped to its Android manifest permission string, which
     * is compared with the names in request results.
     */
    public enum TPermission {
        /**
         * 存储权限
         */
        STORAGE(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
        /**
         * 照相权限
         */
        CAMERA(android.Manifest.permission.CAMERA);

        TPermission(String stringValue) {
            this.stringValue = stringValue;
        }

        String stringValue;

        public String stringValue() {
            return stringValue;
        }
    }

    /**
     * Outcome of a permission check; the Chinese label is read through stringValue, while
     * showPermissionTip switches on the constant itself.
     */
    public enum TPermissionType {
        /**
         * 已授权
         */
        GRANTED("已授权"),
        /**
         * 未授权
         */
        DENIED("未授权"),
        /**
         * 等待授权
         */
        WAIT("等待授权"),
        /**
         * 无需授权
         */
        NOT_NEED("无需授权"),
        /**
         * 没有照相权限
         */
        ONLY_CAMERA_DENIED("没有拍照权限"),
        /**
         * 没有读写SD卡权限
         */
        ONLY_STORAGE_DENIED("没有读写SD卡权限");

        TPermissionType(String stringValue) {
            this.stringValue = stringValue;
        }

        String stringValue;

        public String stringValue() {
            return stringValue;
        }
    }

    /**
     * Receives every result from showPermissionTip before any toast or finish; skipped when null.
     */
    private OnPermissionsResultCallback callback;

    /**
     * Expects permissions and grantResults to be parallel arrays of equal length, as the system
     * delivers them; any other request code is ignored.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 2000 is the code PhotoPermissionInvocationHandler uses for openCamera and 2001 for
        // openGallery, so both lead to the same evaluation.
        switch (requestCode) {
            case 2000:
            case 2001: {
                // Both flags start true, so a permission absent from the result arrays counts as
                // granted; only an explicit non-granted entry clears a flag.
                boolean isCameraPermissionGranted = true;
                boolean isStoragePermissionGranted = true;
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) { // 有一个权限未授权
                        if (TextUtils.equals(TPermission.STORAGE.stringValue(), permissions[i])) {
                            isStoragePermissionGranted = false;
                        } else if (TextUtils.equals(TPermission.CAMERA.stringValue(), permissions[i])) {
                            isCameraPermissionGranted = false;
                        }
                    }
                }
                // Maps the two flags to one type: both denied gives DENIED, only camera denied
                // gives ONLY_CAMERA_DENIED, only storage denied gives ONLY_STORAGE_DENIED, else
                // GRANTED. Example: permissions {STORAGE, CAMERA} with results {GRANTED, DENIED}
                // clears only the camera flag and yields ONLY_CAMERA_DENIED.
                if (!isCameraPermissionGranted) {
                    if (!isStoragePermissionGranted) { //都没有授权存储和相机权限
                        showPermissionTip(context, TPermissionType.DENIED);
                    } else
                        showPermissionTip(context, TPermissionType.ONLY_CAMERA_DENIED);
                } else if (!isStoragePermissionGranted) {
                    showPermissionTip(context, TPermissionType.ONLY_STORAGE_DENIED);
                } else {
                    // If reporting GRANTED throws, for instance from the callback, the exception
                    // is logged and DENIED is reported instead, so the callback may see both
                    // results.
                    try {
                        showPermissionTip(context, TPermissionType.GRANTED);
                    } catch (Exception e) {
                        MJLogger.logException(TAG, e);
                        showPermissionTip(context, TPermissionType.DENIED);
                    }
                }
                break;
            }
        }
    }

    /**
     * Notifies the callback first so it hears the result even when the activity is gone; a missing
     * or finishing activity then gets no toast and no finish call.
     */
    private void showPermissionTip(Activity context, TPermissionType type) {
        if (callback != null) {
            callback.onResult(type);
        }
        if (context == null || context.isFinishing()) {
            return;
        }
        // GRANTED, WAIT and NOT_NEED fall to default and show no toast.
        switch (type) {
            case DENIED:
                Toast.makeText(context, context.getResources().getString(R.string.tip_permission_camera_storage), Toast.LENGTH_SHORT).show();
                break;
            case ONLY_CAMERA_DENIED:
                Toast.makeText(context, context.getResources().getString(R.string.tip_permission_camera), Toast.LENGTH_SHORT).show();
                break;
            case ONLY_STORAGE_DENIED:
                Toast.makeText(context, context.getResources().getString(R.string.tip_permission_storage), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Reached for every type, GRANTED included, whenever the activity is alive, so the
        // requesting activity closes after each result.
        context.finish();
    }

    /**
     * 动态校验是否拥有权限
     */
    public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        // Returns true only for PERMISSION_GRANTED, so a denied permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receives the target and arguments of each checked call from
     * PhotoPermissionInvocationHandler.
     */
    public void onInvoke(InvokeParam invokeParam) {

    }

    /**
     * Implemented by whoever wants the final TPermissionType for a request.
     */
    public interface OnPermissionsResultCallback {
        void onResult(TPermissionType type);
    }
}

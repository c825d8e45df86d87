/*
 * Guards PhotoCamera's openGallery and openCamera behind runtime permission checks using a dynamic
 * proxy. bind stores the real camera and returns a proxy over the interfaces of its class, and
 * each call through the proxy lands in invoke. For the two guarded methods invoke checks storage,
 * plus camera for openCamera, and starts a request with a rationale dialog when something is
 * missing. It then tells the camera GRANTED or WAIT and forwards the call to the real camera.
 */
package com.dradenix.camera.permission;

import android.app.Activity;
import android.text.TextUtils;

import com.dradenix.camera.PhotoCamera;
import com.dradenix.camera.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.permission.EasyPermissions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class PhotoPermissionInvocationHandler implements InvocationHandler {

    /**
     * Matched against the method name only, so every overload with these names is checked.
     */
    private static final String[] METHODS_REQUIRING_PERMISSION = {"openGallery", "openCamera"};

    private PhotoCamera camera;
    private Activity activity;
    private PermissionManager permissionManager;

    public PhotoPermissionInvocationHandler(Activity activity, PermissionManager permissionManager) {
        this.activity = activity;
        this.permissionManager = permissionManager;
    }

    /**
     * Builds the rationale from one string per missing permission, location first, then camera,
     * then storage, joined by a blank line. Example: camera and storage missing with location
     * granted gives the camera text, a blank line, then the storage text.
     */
    private void requestPermissions(boolean storageGranted, boolean cameraGranted, boolean locationGranted, int requestCode, String[] locationPermission) {
        StringBuilder sb = new StringBuilder();
        if (!locationGranted) {
            sb.append(DeviceTool.getString(R.string.request_permission_location));
        }

        if (!cameraGranted) {
            if (!sb.toString().isEmpty()) {
                sb.append("\n\n");
            }
            sb.append(DeviceTool.getString(R.string.request_permission_camera));
        }
        if (!storageGranted) {
            if (!sb.toString().isEmpty()) {
                sb.append("\n\n");
            }
            sb.append(DeviceTool.getString(R.string.request_permission_storage));
        }

        // If nothing was missing the dialog still gets text, the location message.
        if (TextUtils.isEmpty(sb)) {
            sb.append(DeviceTool.getString(R.string.request_permission_location));
        }
        // 权限提示中是否需要区分项目
        EasyPermissions.requestPermissionsWithDefaultDialog(activity, sb.toString(), requestCode, locationPermission);
    }

    /**
     * Must be called before the proxy is used, since invoke forwards to the stored camera; the
     * proxy implements only the interfaces declared directly by the camera's own class.
     */
    public Object bind(PhotoCamera photoCamera) {
        this.camera = photoCamera;
        Class clazz = photoCamera.getClass();
        return Proxy.newProxyInstance(
                clazz.getClassLoader(),
                clazz.getInterfaces(),
                this
        );
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A proxy that is not a PhotoCamera skips all checks and forwards straight to the camera.
        if (!(proxy instanceof PhotoCamera)) {
            return method.invoke(camera, args);
        }

        String methodName = method.getName();

        boolean needCheck = false;
        for (int i = 0; i < METHODS_REQUIRING_PERMISSION.length; i++) {
            if (TextUtils.equals(methodName, METHODS_REQUIRING_PERMISSION[i])) {
                needCheck = true;
                break;
            }
        }

        if (needCheck) {

            // Storage is checked for both guarded methods, camera only for openCamera, so
            // openGallery treats camera as granted.
            boolean storageGranted = permissionManager.hasPermission(activity, PermissionManager.TPermission.STORAGE.stringValue());

            boolean camerGranted = true;

            if (TextUtils.equals(methodName, "openCamera")) {
                camerGranted = permissionManager.hasPermission(activity, PermissionManager.TPermission.CAMERA.stringValue());
            }

            /**
             * 存储或相机权限未授予时发起权限申请
             */
            boolean granted = storageGranted && camerGranted;
            if (!granted) {
                int requestCode;
                // These are the two codes PermissionManager.onRequestPermissionsResult handles.
                if (TextUtils.equals(methodName, "openCamera")) {
                    requestCode = 2000;
                } else {
                    requestCode = 2001;
                }
                // Only the missing permissions are requested; locationPermission ends up holding
                // these storage and camera strings.
                List<String> requestPermissions = new ArrayList<>();
                if (!storageGranted) requestPermissions.add(PermissionManager.TPermission.STORAGE.stringValue());
                if (!camerGranted) requestPermissions.add(PermissionManager.TPermission.CAMERA.stringValue());
                String[] locationPermission = requestPermissions.toArray(new String[requestPermissions.size()]);
                // locationGranted is passed as true, so the rationale here never mentions
                // location.
                requestPermissions(storageGranted, camerGranted, true, requestCode, locationPermission);
            }

            // WAIT means a request was just started; the camera learns this before the real method
            // runs.
            PermissionManager.TPermissionType permissionType = granted ?
                    PermissionManager.TPermissionType.GRANTED : PermissionManager.TPermissionType.WAIT;

            ((PhotoCamera) proxy).permissionNotify(permissionType);

            permissionManager.onInvoke(new InvokeParam(proxy, method, args));
        }
        // The real method runs in every case, even while permissions are still pending; exceptions
        // it throws arrive wrapped in InvocationTargetException.
        return method.invoke(camera, args);
    }
}

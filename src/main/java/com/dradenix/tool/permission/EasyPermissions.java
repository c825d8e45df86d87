/*
 * Requests Android runtime permissions for an Activity or Fragment and reports the outcome back to
 * it. requestPermissionsWithDialog either asks the system at once or first shows a
 * PermissionDialog whose Next button triggers the system request. The caller then hands the system
 * result to onRequestPermissionsResult. That method splits the permissions into granted and denied
 * lists, fires PermissionCallbacks, and on full success runs the caller's methods marked with
 * AfterPermissionGranted. When shouldCheckAppOps holds, a system grant must also pass an
 * AppOpsManager mode check before it counts.
 */
package com.dradenix.tool.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The static state is shared by all callers. While pendingPermissions is non-empty and its
 * activity is still alive, a rationale dialog is showing and further dialog requests are dropped.
 */
public class EasyPermissions {

    /**
     * Concatenation of the permission names shown in the current rationale dialog; empty means no
     * dialog is pending. Only the dialog's Next click clears it.
     */
    private static String pendingPermissions = "";
    /**
     * Activity hosting the pending dialog, held weakly so the guard does not keep it alive. Once
     * it is collected, finishing or destroyed, the guard no longer blocks.
     */
    private static WeakReference<Activity> pendingActivity = new WeakReference<>(null);
    /**
     * Wall-clock time in ms of the last system request made through the dialog's Next button.
     * Direct requests leave it unchanged, and it is 0 until the first one.
     */
    private static long lastPermissionRequestTime = 0;

    /**
     * Gives true for a null context and whenever shouldCheckAppOps is false, so only the app-op
     * check can turn the result into false.
     */
    private static boolean isPermissionAllowed(Context context, String permission) {
        if(context == null){
            return true;
        }
        boolean isAllow = true;
        if (shouldCheckAppOps()) {
            String op = toAppOpName(permission);
            // Permissions with no mapped op (empty name) skip the mode check and count as allowed.
            if (!TextUtils.isEmpty(op)) {
                int result = getAppOpMode(context, op);
                // Location ops must be MODE_ALLOWED or MODE_FOREGROUND. Other ops fail only on MODE_IGNORED,
                // so MODE_DEFAULT or MODE_ERRORED still pass.
                if (op.equalsIgnoreCase(AppOpsManager.OPSTR_FINE_LOCATION)
                        || op.equalsIgnoreCase(AppOpsManager.OPSTR_COARSE_LOCATION)) {
                    // For example, a location op in MODE_DEFAULT gives false here, while a camera
                    // op in MODE_DEFAULT gives true at the else branch.
                    isAllow = result == AppOpsManager.MODE_ALLOWED
                            || result == AppOpsManager.MODE_FOREGROUND;
                } else {
                    isAllow = result != AppOpsManager.MODE_IGNORED;
                }
            } else {
                isAllow = true;
            }
        }
        return isAllow;
    }

    /**
     * Throws IllegalArgumentException for any caller that is not an Activity or Fragment, or that
     * is one but does not implement PermissionCallbacks. The public entry points run this first so
     * their later casts to PermissionCallbacks cannot fail.
     */
    private static void verifyCaller(Object object) {
        if ((object instanceof Fragment) || (object instanceof Activity)) {
            // Caller is valid, continue
            if (!(object instanceof PermissionCallbacks)) {
                throw new IllegalArgumentException("Caller must implement PermissionCallbacks.");
            }
        } else {
            throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
        }
    }

    /**
     * Request a set of permissions from the system.
     *
     * @param object          activity or fragment calling this method.
     * @param perms           list of permissions to request.
     * @param requestResultId request code passed back with the result
     */
    private static void requestPermissionsFor(Object object, String[] perms,
            int requestResultId) {
        verifyCaller(object);
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, requestResultId);
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            // A detached or removing fragment asks through its host activity, so the result goes
            // to the activity rather than to the fragment. A fragment with no activity requests
            // nothing, and no callback ever arrives.
            if (fragment.isDetached() || fragment.isRemoving()) {
                if (fragment.getActivity() != null) {
                    ActivityCompat.requestPermissions(fragment.getActivity(), perms, requestResultId);
                }
            } else if (fragment.getActivity() != null) {
                fragment.requestPermissions(perms, requestResultId);
            }
        }
    }

    /**
     * Get the Activity instance from an Activity or Fragment caller.
     */
    private static Activity getActivityFrom(Object caller) {
        // A Fragment that has no activity yields null here.
        Activity activity;
        if (caller instanceof Activity) {
            activity = (Activity) caller;
        } else if (caller instanceof Fragment) {
            activity = ((Fragment) caller).getActivity();
        } else {
            activity = null;
        }
        return activity;
    }

    /**
     * Falls back to MODE_ALLOWED in four cases: a null context, an empty op, releases before M, or
     * any exception from AppOpsManager (which is logged). Each of these reads as allowed.
     */
    public static int getAppOpMode(Context context, String op) {
        if (context == null) {
            return AppOpsManager.MODE_ALLOWED;
        }
        if (TextUtils.isEmpty(op)) {
            return AppOpsManager.MODE_ALLOWED;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Checks the op for this process's uid and this package.
                result = manager.checkOp(op, android.os.Process.myUid(), context.getPackageName());
            } catch (Exception e) {
                result = AppOpsManager.MODE_ALLOWED;

                MJLogger.e("EasyPermissions", e);
            }
        } else {
            result = AppOpsManager.MODE_ALLOWED;
        }
        return result;
    }

    /**
     * Maps eight permissions to their app-op names. Any other permission, and every permission
     * before M, maps to the empty string, which isPermissionAllowed treats as allowed. A null
     * permission throws NullPointerException from the string switch.
     */
    public static String toAppOpName(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            switch (permission) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    return AppOpsManager.OPSTR_FINE_LOCATION;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    return AppOpsManager.OPSTR_COARSE_LOCATION;
                case Manifest.permission.READ_PHONE_STATE:
                    return AppOpsManager.OPSTR_READ_PHONE_STATE;
                case Manifest.permission.CAMERA:
                    return AppOpsManager.OPSTR_CAMERA;
                case Manifest.permission.READ_CONTACTS:
                    return AppOpsManager.OPSTR_READ_CONTACTS;
                case Manifest.permission.WRITE_CONTACTS:
                    return AppOpsManager.OPSTR_WRITE_CONTACTS;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    return AppOpsManager.OPSTR_READ_EXTERNAL_STORAGE;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    return AppOpsManager.OPSTR_WRITE_EXTERNAL_STORAGE;
                default:
                    return "";
            }
        } else {
            return "";

        }

    }

    public static long getLastPermissionRequestTime() {
        return lastPermissionRequestTime;
    }

    /**
     * Checks from strongest to weakest and returns the first granted level. An app holding both
     * fine and background location reports background; one holding none reports None.
     */
    public static LocationPermissionStatus getLocationPermissionStatus(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return LocationPermissionStatus.background;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return LocationPermissionStatus.Fine;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return LocationPermissionStatus.Coarse;
        }
            return LocationPermissionStatus.None;
    }

    /**
     * @param context 上下文
     * @param perms   指定一个或多个权限
     * @return 如果列入名单的所有权限都已授予，则为true
     */
    public static boolean hasPermissions(Context context, String... perms) {
        // Returns false at the first permission that is either not granted or blocked by its app
        // op; an empty perms array returns true.
        for (String perm : perms) {
            boolean granted = false;
            boolean hasPerm;
            try {
                granted = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
                hasPerm = granted && isPermissionAllowed(context, perm);
            } catch (Exception e) {
                MJLogger.e("EasyPermissions", e);
                hasPerm = granted;
            }
            if (!hasPerm) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only on M and later when DeviceTool.getMiuiVersion reports a value above zero;
     * everywhere else app-op modes are never consulted.
     */
    public static boolean shouldCheckAppOps() {
        boolean shouldCheckAppOps = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        return shouldCheckAppOps && DeviceTool.getMiuiVersion() > 0 ;
    }

    /**
     * 要在应用回调结果时，处理权限请求响应
     *
     * @param requestCode  本地回调ID
     * @param permissions  请求的权限
     * @param grantResults 返回结果
     * @param caller       调用该方法的Activity或者Fragment
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults, Object caller) {
        // Make a collection of granted and denied permissions from the request.
        verifyCaller(caller);
        PermissionCallbacks permissionCallbacks = (PermissionCallbacks) caller;

        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        // grantResults is read at the same index, so it must be at least as long as permissions.
        // When shouldCheckAppOps holds, a system grant whose op is blocked (checked against the
        // application context) moves to denied. Example: CAMERA granted with its op ignored and
        // READ_CONTACTS refused gives granted [] and denied [CAMERA, READ_CONTACTS].
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                boolean allow = isPermissionAllowed(AppDelegate.getAppContext(), perm);
                if (allow) {
                    granted.add(perm);
                } else {
                    denied.add(perm);
                }
            } else {
                denied.add(perm);
            }
        }

        // Report granted permissions, if any.
        if (!granted.isEmpty()) {
            // Notify callbacks
            permissionCallbacks.onPermissionsGranted(requestCode, granted);
        }

        // Report denied permissions, if any.
        if (!denied.isEmpty()) {
            // Both callbacks can fire for one result, granted first and denied second.
            permissionCallbacks.onPermissionsDenied(requestCode, denied);
        }

        // If 100% successful, call annotated methods
        if (!granted.isEmpty() && denied.isEmpty()) {
            // Annotated methods run only when every permission ended up granted. Empty result
            // arrays trigger no callback at all.
            invokeAfterPermissionGranted(caller, requestCode);
        }
    }

    /**
     * 使用默认按钮文本显示权限说明对话框，再请求权限
     *
     * @param object      调用该方法的Activity或者Fragment
     * @param rationale   告诉用户为什么需要当前权限，没有就null
     * @param requestCode 本地回调ID
     * @param perms       请求的权限
     */
    public static void requestPermissionsWithDefaultDialog(Object object, String rationale,
            int requestCode, String... perms) {
        // Passes a null title and the platform OK and Cancel labels, and always takes the dialog
        // path because directRequest is false.
        requestPermissionsWithDialog(object, null, rationale, android.R.string.ok,
                android.R.string.cancel, requestCode, false, perms);
    }

    /**
     * 显示自定义的请求权限对话框.
     *
     * @param object           调用该方法的activity or fragment
     * @param mTitle           对话框标题
     * @param mRationale       告诉用户为什么需要当前权限，没有就null
     * @param mPositiveButton  positive button 文本
     * @param mNegativeButton  negative button 文本
     * @param mRequestCode     本地回调ID
     * @param directRequest    为true时不显示对话框，直接请求权限
     * @param mPerms           请求的权限
     */
    public static void requestPermissionsWithDialog(final Object object, final String mTitle,
            final String mRationale, @StringRes int mPositiveButton, @StringRes int mNegativeButton,
            final int mRequestCode, boolean directRequest, final String... mPerms) {
        verifyCaller(object);
        if (!directRequest) {
            // While a dialog is pending in a live activity, a new dialog request returns silently
            // with no callback, whatever permissions it names. A guard left by a dead activity is
            // simply overwritten below.
            if (!TextUtils.isEmpty(pendingPermissions)) {
                Activity pending = pendingActivity.get();
                if (pending != null && !pending.isFinishing() && !pending.isDestroyed()) {
                    return;
                }
            }

            // Names are joined without a separator; only the emptiness of the result is ever
            // tested. An empty mPerms leaves it empty, so that dialog sets no guard.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mPerms.length; i++) {
                builder.append(mPerms[i]);
            }
            pendingPermissions = builder.toString();
            pendingActivity = new WeakReference<>(getActivityFrom(object));

            final PermissionDialog dialog = new PermissionDialog(getActivityFrom(object));
            // The dialog cannot be cancelled, so only the Next click clears the guard; it is
            // ignored once the dialog's activity is finishing or destroyed.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setPermissionTitle(mTitle);
            dialog.setPermissionDesc(mRationale);
            dialog.show();
            dialog.setNextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingPermissions = "";
                    dialog.dismiss();
                    MJLogger.logDebug("EasyPermissions", "onClick dialog.dismiss");

                    // Blocks the click's thread for 200 ms between dismissal and the system
                    // request; the timestamp is taken after this pause.
                    SystemClock.sleep(200);
                    lastPermissionRequestTime = System.currentTimeMillis();
                    requestPermissionsFor(object, mPerms, mRequestCode);
                }
            });
        } else {
            // The direct path neither checks nor sets the guard and leaves
            // lastPermissionRequestTime unchanged.
            requestPermissionsFor(object, mPerms, mRequestCode);
        }
    }

    /**
     * Logic to invoke a method in the object caller annotated with {@link AfterPermissionGranted}
     *
     * @param object      activity
     * @param requestCode annotation value
     */
    private static void invokeAfterPermissionGranted(Object object, int requestCode) {
        // getDeclaredMethods sees every method declared on the caller's own class, private ones
        // included, but none inherited from a superclass.
        Class clazz = object.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(AfterPermissionGranted.class)) {
                // Every method whose annotation value equals requestCode runs, in the unspecified
                // order reflection returns them.
                if (method.getAnnotation(AfterPermissionGranted.class).value() == requestCode) {
                    // Check for annotated methods with matching request code and zero arguments.
                    if (method.getParameterTypes().length > 0) {
                        // A matching method that takes parameters aborts the loop with
                        // RuntimeException, so matching methods after it are not reached.
                        throw new RuntimeException(
                                "Cannot execute non-void method " + method.getName());
                    }

                    // Method is annotated and has zero arguments.
                    try {

                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }

                        // Exceptions thrown by the annotated method arrive wrapped in
                        // InvocationTargetException and are only logged, never rethrown.
                        method.invoke(object);

                    } catch (IllegalAccessException e) {
                        MJLogger.e("EasyPermissions runDefaultMethod:IllegalAccessException", e);

                    } catch (InvocationTargetException e) {

                        MJLogger.e("EasyPermissionsrunDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    /**
     * Callback interface to receive the results of permission requests.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        /**
         * Receives the granted list of one result and is called before onPermissionsDenied.
         */
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Highest location permission level currently granted.
     */
    public enum LocationPermissionStatus {
        Fine, Coarse,background, None
    }
}

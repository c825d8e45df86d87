/*
 * Static access to the shared storage configuration and to a lazily built ExternalStorage
 * singleton. The singleton is returned only when write permission is granted or the device runs
 * below Android M. handleStoragePermissionResult takes a permission result for request code 139,
 * tells each registered listener that is still reachable whether access was granted, and then
 * empties the listener list.
 */
package com.dradenix.storage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dradenix.storage.helpers.SimpleStorageConfiguration;
import com.dradenix.tool.AppDelegate;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MJ外存工具API
 */

public class MJStorage {
    private final static Object       lock                        = new Object();
    /**
     * Listeners are held through soft references so they can still be garbage collected. The list
     * is guarded by lock.
     */
    private static       List<SoftReference<StoragePermissionListener>> permissionListeners = new ArrayList<>();

    /**
     * Not instantiable
     */
    private MJStorage() {
    }

    /**
     * Gets the storage configuration
     *
     * @return {@link MJStorage#configuration}
     */
    @SuppressWarnings("unused")
    public static SimpleStorageConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Built with the builder's defaults; getConfiguration returns this same object.
     */
    private static SimpleStorageConfiguration configuration = new SimpleStorageConfiguration.Builder().build();

    private static class InternalInstanceHolder {}

    /**
     * Gets an instance of {@link ExternalStorage}
     *
     * @return an instance of {@link ExternalStorage}.<br>null if the write permission is not granted
     * on Android M and above
     */
    @SuppressWarnings("NullableProblems")
    public static ExternalStorage getExternalStorage() {

        return ExternalInstanceHolder.getInstance();
    }

    /**
     * Holds the single {@link ExternalStorage} instance
     */
    private static class ExternalInstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the JVM's
         * class-initialization locking creates the instance once and lazily.
         */
        private static final ExternalStorage INSTANCE = new ExternalStorage();

        static ExternalStorage getInstance() {
            boolean hasWritePermiss =
                    ContextCompat.checkSelfPermission(AppDelegate.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED;
            // On Android M and above, write permission is granted at runtime, so without it null
            // is returned and callers must check for null.
            if (hasWritePermiss || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return INSTANCE;
            } else {
                return null;
            }
        }
    }

    public static void handleStoragePermissionResult(int requestCode, String permissions[],
                                                     int[] grantResults) {
        // A result for any other request code leaves the listeners registered and untouched.
        if(requestCode != 139) return;
        boolean isGrant = false;
        // The loop stops at the first granted WRITE_EXTERNAL_STORAGE entry. For example,
        // permissions [CAMERA, WRITE_EXTERNAL_STORAGE] with results [DENIED, GRANTED] set isGrant
        // to true, while a missing entry leaves it false.
        for(int i = 0, len = permissions.length; i < len; i++) {
            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isGrant = true;
                    break;
                }
            }
        }
        synchronized (lock) {
            if(permissionListeners.isEmpty()) return;
            Iterator<SoftReference<StoragePermissionListener>> iterator = permissionListeners.iterator();
            while (iterator.hasNext()) {
                SoftReference<StoragePermissionListener> reference = iterator.next();
                StoragePermissionListener listener = reference.get();
                if (listener != null) {
                    if (isGrant) {
                        // getExternalStorage checks the permission again here, so the listener
                        // receives the instance when the system already records the grant, and
                        // null otherwise.
                        listener.onPermissionGranted(getExternalStorage());
                    } else {
                        listener.onPermissionDenied();
                    }
                }
                // Every reference is removed whether or not its listener was still reachable, so
                // each listener is notified at most once.
                iterator.remove();
            }
        }
    }


    public interface StoragePermissionListener {
        void onPermissionGranted(ExternalStorage externalStorage);
        void onPermissionDenied();
    }
}

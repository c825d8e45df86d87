/*
 * Declares the two ways to start getting pictures and the hook through which an implementation
 * learns the current permission state.
 */
package com.dradenix.camera;

import com.dradenix.camera.permission.PermissionManager;

/**
 * Gets pictures from the camera or the device's pictures. PhotoPermissionInvocationHandler
 * checks the permissions of openCamera and openGallery and reports them by permissionNotify
 * before each call.
 */
public interface PhotoCamera {

    void openCamera();

    void openGallery();

    void permissionNotify(PermissionManager.TPermissionType type);
}

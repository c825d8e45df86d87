/*
 * An event object that hands the splash's first-run permission result, as a
 * TableScreenFragment.PermissionEntity, to whoever receives it.
 */
package com.dradenix.mjweather;

/**
 * Sent when the splash ends, with the state of the permissions asked for on the first run.
 */
public class PermissionChangeEvent {
    public final TableScreenFragment.PermissionEntity permissionEntity;

    public PermissionChangeEvent(TableScreenFragment.PermissionEntity permissionEntity) {
        this.permissionEntity = permissionEntity;
    }
}

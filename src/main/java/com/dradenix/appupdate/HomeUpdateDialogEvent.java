/*
 * Bus event that passes an upgrade center to whoever shows the home-screen update dialog.
 */
package com.dradenix.appupdate;

public class HomeUpdateDialogEvent {
    public UpgradeBaseCenter upgradeCenter;

    public HomeUpdateDialogEvent(UpgradeBaseCenter upgradeCenter) {
        this.upgradeCenter = upgradeCenter;
    }
}

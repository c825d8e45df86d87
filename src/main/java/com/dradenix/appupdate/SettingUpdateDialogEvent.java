/*
 * Bus event that passes an upgrade center to whoever shows the settings update dialog.
 */
package com.dradenix.appupdate;

public class SettingUpdateDialogEvent {
    public UpgradeBaseCenter upgradeCenter;

    public SettingUpdateDialogEvent(UpgradeBaseCenter upgradeCenter) {
        this.upgradeCenter = upgradeCenter;
    }
}

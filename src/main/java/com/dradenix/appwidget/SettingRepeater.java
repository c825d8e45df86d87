/*
 * Reads the current skin id from process preferences, returning "ORG" when none is stored.
 */
package com.dradenix.appwidget;

import com.dradenix.preferences.ProcessPrefer;

/**
 * 设置信息提供者
 *
 */
public class SettingRepeater {

    /**
     * 返回皮肤名称 ORG为默认
     */
    public String getSkinId() {
        return new ProcessPrefer().getString(ProcessPrefer.KeyConstant.SKIN_ID,"ORG");
    }

}

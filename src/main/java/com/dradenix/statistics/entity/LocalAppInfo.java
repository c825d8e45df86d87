/*
 * Serializable pair of an app package name and a flag telling whether that app is a system app.
 */
package com.dradenix.statistics.entity;

import java.io.Serializable;

public class LocalAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appPackageName;

    public boolean isSystem;

    public LocalAppInfo(String appPackageName, boolean isSystem) {
        this.appPackageName = appPackageName;
        this.isSystem = isSystem;
    }
}

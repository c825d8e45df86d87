/*
 * Data holder for one installed package, set field by field: its id, its version code and name,
 * and two long time values.
 */
package com.rendazo.location.entities;

/**
 * 一个已安装应用的包信息
 */
public class AppInfo {
    private String applicationId;
    private int versionCode;
    private String versionName;
    private long firstTime;
    private long lastTime;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFirstTime(long firstTime) {
        this.firstTime = firstTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}

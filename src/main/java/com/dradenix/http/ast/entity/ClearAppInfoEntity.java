/*
 * Response carrying one app entry in the public field app. The nested AppInfo holds that entry's
 * text, icon size, package and class names, time range and link. Both classes build a readable
 * text form of their fields in toString.
 */
package com.dradenix.http.ast.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

/**
 * 单个APP的实体
 */
public class ClearAppInfoEntity extends MJBaseRespRc {
    public AppInfo app;

    @Override
    public String toString() {
        // A missing app is printed as app=null instead of throwing on app.toString().
        if (app != null) {
            return "ClearAppInfo{" + "app=" + app.toString() + '}';
        }
        return "ClearAppInfo{" + "app=" + null + '}';
    }

    /**
     * Non-static inner class, so every AppInfo is tied to an enclosing ClearAppInfoEntity
     * instance, and creating one needs that outer instance.
     */
    public class AppInfo implements Serializable {
        public String content;
        public String icon;
        public int iconHeight;
        public int iconWidth;
        public String mainClass;
        public String pkgName;

        public long endTime;
        public long startTime;
        public String title;
        public String url;

        @Override
        public String toString() {
            return "AppInfo{" +
                    "content='" + content + '\'' +
                    ", icon='" + icon + '\'' +
                    ", iconHeight=" + iconHeight +
                    ", iconWidth=" + iconWidth +
                    ", mainClass='" + mainClass + '\'' +
                    ", pkgName='" + pkgName + '\'' +
                    ", endTime=" + endTime +
                    ", startTime=" + startTime +
                    ", title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}

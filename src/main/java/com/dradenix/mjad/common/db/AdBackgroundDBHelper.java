/*
 * Points AbsZipDBHelper at table DynamicInfo in adDynamicBg.db, version 1.
 */
package com.dradenix.mjad.common.db;

/**
 * 动态背景 文件的过期时间 存表
 */
public class AdBackgroundDBHelper extends AbsZipDBHelper {

    public AdBackgroundDBHelper() {
        super("adDynamicBg.db", 1);
    }

    @Override
    public String tableName() {
        return "DynamicInfo";
    }
}

/*
 * Names the app's storage areas, each holding a relative directory path that getDirPath() returns.
 * The RESOURCE_ entries nest under the RESOURCE path, and DCIM places a folder named by
 * StorageConstrains inside the system camera directory.
 */
package com.dradenix.storage.helpers;

import android.os.Environment;

import com.dradenix.storage.StorageConstrains;

import java.io.File;

/**
 * 存储空间的分类
 */
public enum FileType {
    /** 下载图片的区域 */
    DOWNLOAD("download"),
    /** 崩溃日志存储区 */
    CRASH("crash"),
    /** 图片缓存区 */
    IMGCACHE("imgCache"),
    /** 草稿箱 */
    DRAFTBOX("draftBox"),
    /** 分享图片保存区 */
    FEED_SHARE("share"),
    /** 临时存放区 */
    TEMP("temp"),
    /** 广告保存区 */
    AD("ad"),
    /** 存放数据库 */
    DATABASE("db"),
    /** 存放动态库 */
    LIBS("libs"),
    /** 数据区域root目录 */
    RESOURCE("resource"),
    /** 头像资源 */
    RESOURCE_AVATAR(RESOURCE.getDirPath() + File.separator + "avatar"),
    /** 视频资源 */
    RESOURCE_VIDEO(RESOURCE.getDirPath() + File.separator + "video"),
    /**
     * Built from RESOURCE.getDirPath(), which compiles only because RESOURCE is declared, and so
     * constructed, above; on Android this gives resource/voice.
     */
    RESOURCE_VOICE(RESOURCE.getDirPath() + File.separator + "voice"),
    /** 启动页资源 */
    RESOURCE_SPLASH(RESOURCE.getDirPath() + File.separator + "splash"),
    RESOURCE_WEATHERBG(RESOURCE.getDirPath() + File.separator + "weatherBg"),
    /** 系统相册目录 */
    DCIM(Environment.DIRECTORY_DCIM + File.separator + StorageConstrains.storageFolderName);
    String dir;

    FileType(String dir) {
        this.dir = dir;
    }

    public String getDirPath() {
        return dir;
    }
}

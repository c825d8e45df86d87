/*
 * Holds forum file paths, computed once from FilePathUtil in the static initializer when the class
 * is first used.
 */
package com.dradenix.forum.common;

import android.os.Environment;

import com.dradenix.tool.FilePathUtil;

/**
 * 所有Const常量定义以及默认值设置
 */
public final class Constants {

    /**
     * forum天气背景图的Cache地址的静态变量
     */
    public static final String FORUM_IMAGE_PATH;

    /**
     * Data directory as reported by FilePathUtil.getDataPath().
     */
    public static final String DATA_PATH;

    /**
     * Camera photos folder under external storage, and the files that pictures are compressed to
     * before upload (new topic, square reply).
     */
    public static final String PHOTO_DIR = "/DCIM/Camera";
    public static final String UPLOAD_IMAGE_PATH;
    public static final String COMPRESS_IMAGE_PATH;

    static {
        Environment.getExternalStorageDirectory().toString();
        String rootPath = FilePathUtil.getRootPath();
        String separator = FilePathUtil.SEPARATOR;
        String rootPathWithSeparator = rootPath + separator;
        FilePathUtil.getScenePath();
        // 在社区话题界面-话题详情中输入图片的存放的地方
        String scenePathOrg = FilePathUtil.getScenePath() + "org" + separator;
        FilePathUtil.getDcimPath();
        FilePathUtil.getCachePath();
        FilePathUtil.getDownloadPath();
        FilePathUtil.getLogPath();
        FilePathUtil.getPicturePath();
        // forum.jpg sits directly in the root path.
        FORUM_IMAGE_PATH = FilePathUtil.getPathInRoot("forum.jpg");
        DATA_PATH = FilePathUtil.getDataPath();
        // Upload and compressed copies use fixed names in the cache directory, so each new image
        // overwrites the last one.
        UPLOAD_IMAGE_PATH = FilePathUtil.getCachePath() + "forum_upload.jpg";
        COMPRESS_IMAGE_PATH = FilePathUtil.getCachePath() + "forum_compress.jpg";
    }

}

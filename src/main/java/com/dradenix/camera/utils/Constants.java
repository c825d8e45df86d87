/*
 * Paths relative to a storage root, built once from FilePathUtil's root directory name, with the
 * crop and compress folders inside temp.
 */
package com.dradenix.camera.utils;

import com.dradenix.tool.FilePathUtil;

public class Constants {

    public final static String TEMP_DIR = "/" + FilePathUtil.getRootDirName() + "/temp/";
    public final static String CROP_DIR = "/" + FilePathUtil.getRootDirName() + "/temp/crop/";
    public final static String COMPRESS_DIR = "/" + FilePathUtil.getRootDirName() + "/temp/compress/";
}

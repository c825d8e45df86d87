/*
 * Exposes the download directory path, read once from FilePathUtil when the class loads.
 */
package com.dradenix.mjappstore.data;

import com.dradenix.tool.FilePathUtil;

/**
 * 
 * @功能描述: 公共常量类 
 */
public class Constants {
	/** 下载路径 */
	public static final String appDir = FilePathUtil.getMojiDownloadPath();
	public static final String DOWNLOAD_DIR = appDir;
}

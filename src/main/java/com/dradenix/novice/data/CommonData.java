/*
 * Process-wide statics: a mutable enabled switch, plus a version code and file path read once when
 * the class loads.
 */
package com.dradenix.novice.data;

import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;

public class CommonData {
	public static boolean enabled = true;

	public static int deviceCode = DeviceTool.getVersionCode();
	public static final String filePath = FilePathUtil.getFilePath();

}

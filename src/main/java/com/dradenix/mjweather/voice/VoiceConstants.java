/*
 * Builds the storage paths for voice, festival and ad files, all under FilePathUtil's base
 * directory. Each directory ends with "/" so file names can be appended directly.
 */
package com.dradenix.mjweather.voice;

import com.dradenix.tool.FilePathUtil;

public class VoiceConstants {
	static final String baseDir = FilePathUtil.getBaseDir();
	public static final String voiceDir = baseDir + "voice/";
	public static final String handleDir = voiceDir + "handle/";
	/**
	 * Path of a marker file kept inside voiceDir.
	 */
	public static final String hasDownloadFile = voiceDir + "has_download.moji1";
	static final String festivalDir = baseDir + "festival/";
	static final String adDir = baseDir + "ad/";
	// cached voice ads played before and after the forecast
	public static final String AD_VOICE_HEAD_DIR = adDir + "voice_head/";
	public static final String AD_VOICE_TAIL_DIR = adDir + "voice_tail/";

	// default voice asset dir
	public static final String defaultMaleDir = voiceDir + "default/male/";
	public static final String defaultFemaleDir = voiceDir + "default/female/";
}

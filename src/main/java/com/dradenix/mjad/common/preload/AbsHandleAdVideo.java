/*
 * Keeps pre-downloaded ad videos on disk in step with two tables: one table holds the latest end
 * time for each video key, and the other holds the banner video records. preloadVideo queues the
 * download and records or extends the end time. Later, clearExpiredVideos deletes the .mp4 file
 * and both rows once that end time has passed, and runs at most about once a day. parseFileInfo
 * turns a URL into a key and a local file name, which getLocalFilePath uses to find an already
 * downloaded file under AdUtil.adImageDir.
 */
package com.dradenix.mjad.common.preload;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.data.AdVedioExpiration;
import com.dradenix.mjad.common.db.AdBannerVideoDBManager;
import com.dradenix.mjad.common.db.VideoFileEndTimeDbManager;
import com.dradenix.mjad.download.AdMultiDownloadManager;
import com.dradenix.mjad.download.task.AdVideoDownLoadTask;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:处理Video的类<br>
 */
abstract public class AbsHandleAdVideo {

	/**
	 * Created lazily by initDbManagers, which every method that touches either manager calls
	 * before use.
	 */
	private AdBannerVideoDBManager bannerVideoDbManager;

	private VideoFileEndTimeDbManager videoEndTimeDbManager;

	public void clearExpiredVideos() {
		// The sweep runs on a worker thread, and the lock on the class object keeps sweeps started
		// from different instances from interleaving.
		MJThreadManager.getInstance().execute(new MJRunnable(ThreadPriority.NORMAL) {
			@Override
			public void run() {
				synchronized (AbsHandleAdVideo.class) {
					MojiAdPreference mojiAdPreference = new MojiAdPreference();
					final long lastCleanTime = mojiAdPreference.getClearVideoTime();
					long currentTimeMillis = System.currentTimeMillis();
					// The clear time is written before any rows are read, so a sweep that returns
					// early or throws still counts for the day.
					if (currentTimeMillis - lastCleanTime > DateUtils.DAY_IN_MILLIS) {
						initDbManagers();
						mojiAdPreference.setClearVideoTime(currentTimeMillis);
						List<AdVedioExpiration> list = videoEndTimeDbManager.queryAll();
						if (list == null || list.isEmpty()) {
							return;
						}
						for (AdVedioExpiration adVedioExpiration : list) {
							// End times are stored in seconds, so the clock is divided by 1000. A
							// row ending at 500 is still kept at 500,999 ms and is removed once
							// the clock reaches 501,000 ms.
							if (adVedioExpiration.lastEndTime < currentTimeMillis / 1000) {
								// The file is found from the key plus ".mp4" under
								// AdUtil.adImageDir. This matches the name parseFileInfo yields
								// when the URL carries an md5 parameter and an .mp4 type.
								final File file = new File(AdUtil.adImageDir + adVedioExpiration.mdPsw + ".mp4");
								if (file.exists()) {
									AdFileUtil.deleteRecursively(file);
								}
								// Both tables are cleared by the same key even when no file
								// existed, so rows never outlive their end time by more than a
								// sweep.
								videoEndTimeDbManager.deleteByPsw(adVedioExpiration.mdPsw);
								bannerVideoDbManager.deleteByMdPsw(adVedioExpiration.mdPsw);
							}
						}
					}
				}
			}
		},ThreadType.NORMAL_THREAD);
	}

	/**
	 * Creation is lazy and unsynchronized: preloadVideo calls this on the caller's thread, while
	 * the sweep calls it under the class lock.
	 */
	protected void initDbManagers() {
		if (videoEndTimeDbManager == null) {
			videoEndTimeDbManager = new VideoFileEndTimeDbManager();
		}
		if (bannerVideoDbManager == null) {
			bannerVideoDbManager = new AdBannerVideoDBManager();
		}
	}

	/**
	 * Returns a path only when the parsed key is exactly 32 characters and the file named by
	 * parseFileInfo exists; otherwise it returns null.
	 */
	public String getLocalFilePath(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		final Map map = parseFileInfo(url);
		String md5 = "";
		String filename = "";
		if (map.containsKey("md5")) {
			md5 = (String) map.get("md5");
		}
		if (map.containsKey("filename")) {
			filename = (String) map.get("filename");
		}
		if (!TextUtils.isEmpty(md5) && md5.length() == 32) {
			final File file = new File(AdUtil.adImageDir + filename);
			if (file.exists()) {
				return file.getPath();
			}
		}
		return null;
	}

	/**
	 * Returns a map holding "md5" and "filename", or null for an empty URL, and reads only the
	 * last path segment, trimmed and lowercased. For ".../Clip.MP4?md5=K&v=2" the key is K and the
	 * filename is K + ".mp4". For ".../clip.mp4?v=2" the key is "clip" and the filename is
	 * "clip.mp4".
	 */
	public Map parseFileInfo(String url) {
		if (TextUtils.isEmpty(url))
			return null;
		Map<String, String> map = new HashMap<>();
		String filename = new File(url).getName();
		String md5 = "";
		// Used only when an md5 parameter is found and the part before "?" has no dot; for example
		// "abc?md5=x" gives "x.mp4".
		String mediaType = ".mp4";
		if (!TextUtils.isEmpty(filename)) {
			String lowerName = filename.trim().toLowerCase();
			if (!TextUtils.isEmpty(lowerName)) {
				if (lowerName.contains("?")) {
					final String[] temp = lowerName.split("[?]");
					if (temp != null) {
						if (temp.length > 0 && !TextUtils.isEmpty(temp[0])) {
							if (temp[0].contains(".")) {
								mediaType = temp[0].substring(temp[0].lastIndexOf("."));
							}
						}
						if (temp.length > 1 && !TextUtils.isEmpty(temp[1])) {
							final String[] params = temp[1].split("[&]");
							if (params != null && params.length > 0) {
								for (String param : params) {
									if (!TextUtils.isEmpty(param)) {
										// A parameter with nothing after "=" splits into one
										// element and is skipped, and the first md5 parameter
										// found wins.
										final String[] pair = param.split("[=]");
										if (pair != null && pair.length > 1) {
											if (!TextUtils.isEmpty(pair[0]) && pair[0].equals("md5")) {
												md5 = pair[1];
												break;
											}
										}
									}
								}
							}
						}
					}
					if (TextUtils.isEmpty(md5)) {
						if (lowerName.contains(".")) {
							md5 = lowerName.substring(0, lowerName.indexOf("."));
						}
						filename = lowerName.substring(0, lowerName.indexOf("?"));
					} else {
						filename = md5 + mediaType;
					}
				} else if (lowerName.contains(".")) {
					md5 = lowerName.substring(0, lowerName.indexOf("."));
				}
			}
		}
		map.put("md5", md5);
		map.put("filename", filename);
		return map;
	}

	/**
	 * Returns at once for a null ad or empty key; otherwise the download is queued before the
	 * end-time tables are consulted.
	 */
	public void preloadVideo(AdCommon adCommon, final String mdPsw) {
		if (adCommon == null || TextUtils.isEmpty(mdPsw)) {
			return;
		}
		initDbManagers();

		AdMultiDownloadManager.getInstance().enqueue(new AdVideoDownLoadTask(adCommon));
		// Rows are looked up by mdPsw but deleted and inserted under adCommon.videoMd5;
		// HandleAdVideoCard passes the same value for both.
		final List<AdVedioExpiration> adVedioExpirations = videoEndTimeDbManager.queryByField("mdPsw",mdPsw);

			/* 更新本地数据库：判断逻辑：
			1.根据mdpsw逐一比较数据库中得所有条目，若末尾时间不晚于数据库中的任何一条，则不更新videoEndTimeDbManager表
			2.若大于所有条目的道具过期时间，则：
				*  若数据库中已有其他条目，则删除并更新
				* 若数据库中没有任何条目，则直接更新
				* bannerVideoDbManager表无论如何都会更新 */
		boolean saveToDb = true;
		if (adVedioExpirations != null && !adVedioExpirations.isEmpty()) {
			for (final AdVedioExpiration entity : adVedioExpirations) {
				// For example, an existing row ending at 1000 with a new end of 1200 is replaced,
				// while a new end of 1000 or less leaves the table unchanged.
				if (adCommon.endtime <= entity.lastEndTime) {//如果Video过期时间不晚于已有条目的过期时间
					saveToDb = false;
				}
			}
			if (saveToDb && !adVedioExpirations.isEmpty()) {
				videoEndTimeDbManager.deleteByPsw(adCommon.videoMd5);//删除所有的
			}
		}
		if (saveToDb) {
			AdVedioExpiration vedioFileEndTime = new AdVedioExpiration();
			vedioFileEndTime.lastEndTime = adCommon.endtime;
			vedioFileEndTime.mdPsw = adCommon.videoMd5;
			videoEndTimeDbManager.insert(vedioFileEndTime);
		}
		// The banner record is saved even when the end-time table is left as it was.
		bannerVideoDbManager.saveData(adCommon);

	}
}

/*
 * Downloads a GIF into a cache directory and returns it as a GifDrawable, or null on any failure.
 * The file name is the timestamp followed by the URL's last path segment, so a later call with the
 * same pair is served from disk. The finally block releases both streams, the connection and any
 * partly written file.
 */
package com.dradenix.mjad.base.view.gifview;

import android.text.TextUtils;

import com.dradenix.mjad.util.AdUtil;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkUrlFactory;

import pl.droidsonroids.gif.GifDrawable;

public class LoadGifDrawable {
	/**
	 * Paths are built by plain concatenation with this directory, so it is expected to end with a
	 * path separator.
	 */
	private String cacheDir = AdUtil.externalDir;

	/**
	 * @param url
	 * @param timeStamp
	 *            用于文件名称命名
	 */
	public GifDrawable loadGifDrawable(String url, long timeStamp) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File partFile = null;
		try {
			MJLogger.debug("LoadGifDrawable", "mUrl = " + url);
			if (TextUtils.isEmpty(url)) {
				return null;
			}
			// For a timestamp 42 and a URL ending in /a/b.gif, the name is 42b.gif.
			String name = timeStamp + new File(url).getName();
			File cacheDirFile = new File(cacheDir);
			if (!cacheDirFile.exists()) {
				boolean isCreate = cacheDirFile.mkdirs();
				if (!isCreate) {
					MJLogger.warn("LoadGifDrawable", "File mkdirs failed");
				}
			}
			String gifPath = cacheDir + name;
			File gifFile = new File(gifPath);
			// A file already on disk is reused; a download that does not finish removes its file.
			if (gifFile.exists()) {
				try {
					return new GifDrawable(gifPath);
				} catch (UnsatisfiedLinkError e) {
					MJLogger.error("LoadGifDrawable", e);
					return null;
				}
			}
			URL realUrl = new URL(url);
			// The connection comes from the shared client of RequestManagerCenter, opened on the
			// URL returned by MJServerInterceptor.redirect rather than the raw one.
			conn = new OkUrlFactory(RequestManagerCenter.getInstance().getClient()).open(MJServerInterceptor.redirect(realUrl));

			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				MJLogger.debug("LoadGifDrawable", "HttpURLConnection.HTTP_OK");
				is = conn.getInputStream();
				if (is != null) {
					// Marked as partial before the first byte is written, so an exception during
					// the copy leaves it for the finally block to delete.
					partFile = gifFile;
					if (!gifFile.exists()) {
						boolean isCreate = gifFile.createNewFile();
						if (!isCreate) {
							MJLogger.warn("LoadGifDrawable", "File create failed");
						}
					}
					fos = new FileOutputStream(gifFile);

					byte[] buffer = new byte[512];
					int len = 0;
					while ((len = is.read(buffer)) > 0) {
						// 将 buffer 写入 fos
						fos.write(buffer, 0, len);
					}
					fos.flush();
					// Cleared only after the whole body is copied and flushed, which keeps the
					// completed file as the cache entry.
					partFile = null;
					MJLogger.info("LoadGifDrawable", "sea LoadGifDrawable下载成功");
					try {
						return new GifDrawable(gifPath);
					} catch (UnsatisfiedLinkError e) {
						MJLogger.error("LoadGifDrawable", e);
						return null;
					}
				}
			}

		} catch (Exception e) {
			MJLogger.error("LoadGifDrawable", e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					MJLogger.error("LoadGifDrawable", e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					MJLogger.error("LoadGifDrawable", e);
				}
			}
			// Runs after both streams are closed, so the partial file is no longer open when it is
			// deleted.
			if (partFile != null && partFile.exists() && !partFile.delete()) {
				MJLogger.warn("LoadGifDrawable", "File delete failed");
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}

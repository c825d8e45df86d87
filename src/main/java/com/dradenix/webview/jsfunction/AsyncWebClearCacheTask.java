/*
 * Background task that wipes WebView caches. It deletes the WebView databases by name, then
 * removes the wvcache, wvimage and webcache folders under the app files directory. Finally it
 * removes any cache-directory entry whose lowercase name contains webviewcache. deleteRecursively
 * does the file removal and logs errors instead of throwing, so doInBackground always returns
 * true.
 */
package com.dradenix.webview.jsfunction;

import android.content.Context;
import android.os.AsyncTask;

import com.dradenix.tool.log.MJLogger;

import java.io.File;

public class AsyncWebClearCacheTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private String cacheSubDir = "/webcache";

	public AsyncWebClearCacheTask(Context context) {
		this.context = context;
	}

	/**
	 * Works depth-first, because File.delete does not remove a non-empty directory, so children
	 * must go first. An exception is caught at the level where it happens, so the caller's loop
	 * over sibling files keeps going.
	 */
	public void deleteRecursively(File file) {
		try {
			if (file.exists()) {// 判断是否存在
				if (file.isFile()) {// 判断是否是文件
					file.delete();// 删除文件
				} else if (file.isDirectory()) {// 否则如果它是一个目录
					File[] files = file.listFiles();// 声明目录下所有的文件 files[];
					for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
						deleteRecursively(files[i]);// 把每个文件用这个方法进行迭代
					}
				}
				file.delete();// 删除文件夹
			} else {
				MJLogger.logDebug("kai", "delete file no exists " + file.getAbsolutePath());
			}
		} catch (Exception e) {
			MJLogger.logException("AsyncWebClearCacheTask", e);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		/*网页缓存*/
		try {
			// Each database is deleted by name; a failure here is logged and the file cleanup
			// below still runs.
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
			context.deleteDatabase("webviewCookiesChromium.db");

		} catch (Exception e) {
			MJLogger.logException("AsyncWebClearCacheTask", e);
		}

		File appCacheDir = new File(context.getFilesDir().getAbsolutePath() + cacheSubDir);
		MJLogger.logDebug("LQDEBUG", "appCacheDir path=" + appCacheDir.getAbsolutePath());

		// H5 清理缓存{
		File wvCacheDir = new File(context.getFilesDir().getAbsolutePath() + "/wvcache");
		File wvImageDir = new File(context.getFilesDir().getAbsolutePath() + "/wvimage");
		if (wvCacheDir.exists()) {
			deleteRecursively(wvCacheDir);
		}
		if (wvImageDir.exists()) {
			deleteRecursively(wvImageDir);
		}
		// H5 清理缓存}

		File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath());
		MJLogger.logDebug("LQDEBUG", "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

		if (appCacheDir.exists()) {
			deleteRecursively(appCacheDir);
		}
		if (webviewCacheDir.exists()) {
			File[] files = webviewCacheDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Lowering the name makes the match case-insensitive, so an entry named
				// WebViewCache matches as well.
				if (files[i].getName().toLowerCase().contains("webviewcache")) {
					deleteRecursively(files[i]);
				}
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}

/*
 * Downloads an app package requested by page JSON, either by itself with a progress dialog or
 * through MJDownLoad. startDownloadWithWifiCheck asks for confirmation when Wi-Fi is present but
 * not connected, then calls startDownloadFromJson, which reads url, app_name and type. For type 1,
 * the inner DownloadFile task writes the file into the download directory, publishes percent
 * progress, and opens the file with an ACTION_VIEW intent when done. fileName and downloadedFile
 * are set on the background thread and read in onPostExecute, and progressDialog must be built
 * before the task runs.
 */
package com.dradenix.webview.jsfunction;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.R;
import com.dradenix.webview.util.MJDownLoad;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import okhttp3.OkUrlFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadApp {
	private ProgressDialog progressDialog;
	private Context context;
	private String downloadDir = FilePathUtil.getMojiDownloadPath();
	private String fileName;
	private File downloadedFile;

	public DownLoadApp(Context context) {
		this.context = context;
	}

	/**
	 * Compares canonical paths so that ".." segments and symbolic links are resolved first.
	 * Appending the separator stops a sibling such as downloads2 from passing as inside downloads.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	public void startDownloadWithWifiCheck(final String json) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo means no Wi-Fi network type is reported, so it skips the prompt and
		// downloads at once. Only a present but disconnected Wi-Fi shows the dialog, where
		// positive starts the download and negative just dismisses.
		if (activeNetInfo != null && !activeNetInfo.isConnected()) {
			MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
			builder.setTitleRes(R.string.hint);
			builder.setMessageRes(R.string.download_no_wifi);
			builder.setPositiveTextRes(R.string.ok);
			builder.setNegativeTextRes(R.string.cancel);
			builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MJDialog dialog,
									@NonNull ETypeAction which) {
					startDownloadFromJson(json);
				}
			});
			builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MJDialog dialog,
									@NonNull ETypeAction which) {
					dialog.dismiss();
				}
			});
			builder.show();
		} else {
			startDownloadFromJson(json);
		}
	}

	/**
	 * @param json type 1 自己下载，其他交给MJDownLoad；url：下载地址；app_name：文件名
	 */
	public void startDownloadFromJson(String json) {
		try {
			JSONObject app = new JSONObject(json);
			String url = app.optString("url");
			String appName = app.optString("app_name");
			int type = app.optInt("type");
			// Any other type, including a missing one that optInt reads as 0, hands the URL to
			// MJDownLoad with the APK MIME type.
			if (type == 1) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("正在努力下载，请稍等片刻...");
				progressDialog.setIndeterminate(false);
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);
				// The dialog is created here but shown in onPreExecute, on the main thread before
				// the background work begins.
				new DownloadFile().execute(url + "", appName); //在后面下载
			} else {
				new MJDownLoad(context).download(Uri.parse(url), appName, "application/vnd.android.package-archive");
			}
		} catch (JSONException e) {
			MJLogger.logException("DownLoadApp", e);
		}
	}

	/**
	 * 文件下载任务，下载时显示进度，完成后打开下载的文件
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		/*
		 * 该方法在后台线程中执行，可以执行耗时操作。params[0]为下载地址，params[1]为文件名
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				File targetFile = new File(downloadDir, params[1]);
				// Rejects names such as ../x that would resolve outside downloadDir; the
				// IOException lands in the catch below, so nothing is written.
				if (!isInsideDir(new File(downloadDir), targetFile)) {
					throw new IOException("Invalid file name: " + params[1]);
				}
				URL url = new URL(params[0]);
				URLConnection conn;
				conn = new okhttp3.OkUrlFactory(RequestManagerCenter.getInstance().getClient())
						.open(MJServerInterceptor.redirect(url));
				conn.connect();// 连接
				int lenghtOfFile = conn.getContentLength();// 获取文件的长度
				InputStream is = new BufferedInputStream(MJServerInterceptor.redirect(url).openStream());// 获取文件输入流
				// 保存路径
				File downloadDirFile = new File(downloadDir);
				if (!downloadDirFile.exists() && !downloadDirFile.mkdirs()) {
					MJLogger.logWarn("BaseWebViewActivity", "File mkdirs failed");
				}
				downloadedFile = targetFile;
				fileName = params[1];
				// An existing file with the same name is removed first, so the new download
				// replaces it.
				if (downloadedFile.exists()) {
					boolean result = downloadedFile.delete();
					if (!result) {
						MJLogger.logWarn("BaseWebViewActivity", "File delete failed");
					}
				}
				OutputStream os = new FileOutputStream(downloadedFile);// 写入到文件夹中
				byte data[] = new byte[1024];// 循环读取数据
				int temp;
				long count = 0;
				while ((temp = is.read(data)) != -1) {
					count += temp;
					// Multiplying by 100L before dividing keeps the fraction and avoids int
					// overflow; for example, 512000 of 1024000 bytes gives 50.
					int percent = (int) (100L * count / lenghtOfFile);
					publishProgress(percent);// 更新进度
					os.write(data, 0, temp);// 写入到文件中
				}
				os.flush();
				os.close();//关闭文件执行流
				is.close();//关闭输入流
			} catch (Exception e) {
				MJLogger.logException("DownLoadApp", e);
			}
			return null;
		}

		// 在主线程中执行，关闭进度框并打开下载的文件
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The intent data comes from fileName, so opening the file relies on doInBackground
			// having set it; launch failures are only logged.
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FileTool.setCacheFileIntentData(intent, fileName);
				context.startActivity(intent);
			} catch (Throwable e) {
				MJLogger.logException("DownLoadApp", e);
			}
		}

		// 在调用publishProgress之后，系统会在主线程中调用此方法更新进度条
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressDialog.setProgress(progress[0]);
		}
	}

}

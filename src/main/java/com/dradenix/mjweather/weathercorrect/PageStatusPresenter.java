/*
 * Drives status changes on the correction page for a CorrectCallBack view: loading, the publish
 * panel, upload progress, percentage data and correction permission. The constructor registers
 * itself on the callback. A photo upload runs in two stages. UploadPhotoAsyncTask first compresses
 * and uploads each image on an IO thread and collects the server paths. onPostExecute then builds
 * picture records from EXIF data and sends them with correctId in one feedback request, and
 * reports success or failure to the view. Percentage data is requested for the chosen area along
 * with whether it is day there. The loaded models are kept so a later percentage click can be
 * turned into a weather id for the listener.
 */
package com.dradenix.mjweather.weathercorrect;

import android.content.Context;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.camera.model.Image;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.snsforum.FeedbackPictureRequest;
import com.dradenix.http.snsforum.entity.NewPictureResult;
import com.dradenix.http.snsforum.entity.UpLoadPictureSuccessResult;
import com.dradenix.http.snsforum.entity.UploadResult;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.http.wcr.WeatherCorrectPercentResult;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectPercentModel;
import com.dradenix.mjweather.weathercorrect.ui.CorrectCallBack;
import com.dradenix.newliveview.camera.CompressUtils;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PageStatusPresenter extends MJPresenter<CorrectCallBack> {
	private static final String TAG = PageStatusPresenter.class.getSimpleName();

	/**
	 * Replaced on each startUpload call.
	 */
	private UploadPhotoAsyncTask uploadTask;
	/**
	 * Set by setUploadData. Both stages of the upload task index into this list.
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	private int sourceType;
	private boolean useCurrentArea;
	/**
	 * When useCurrentArea is false, isCurrentAreaDay passes this value to
	 * MJAreaManager.getAreaByCityId as a city id.
	 */
	private int areaPosition;

	private Context context;
	/**
	 * Stays null until the first successful percentage load; until then, getWeatherIdAt returns 0.
	 */
	private List<WeatherCorrectPercentModel.PercentModel> percentModels;

	private ScrollView scrollView;
	private onPercentProgressClick percentClickListener;
	/**
	 * A boxed Boolean, so null marks a value that has not been fetched yet.
	 */
	private Boolean correctPermission;

	public PageStatusPresenter(CorrectCallBack callBack, boolean useCurrentArea, int areaPosition, int sourceType, Context context) {
		super(callBack);
		this.useCurrentArea = useCurrentArea;
		this.areaPosition = areaPosition;
		this.sourceType = sourceType;
		this.context = context;
		callBack.setPageStatusPresenter(this);

	}

	/**
	 * 获取scrollview对象
	 */
	private ScrollView findScrollView(View child) {
		// The first ScrollView ancestor found is cached and returned on every later call, whatever
		// child is passed in.
		if (scrollView != null) {
			return scrollView;
		}
		ViewParent viewParent = child.getParent();
		while (viewParent != null) {
			if (viewParent instanceof ScrollView) {
				scrollView = (ScrollView) viewParent;
				return scrollView;
			}
			viewParent = viewParent.getParent();
		}
		return null;
	}

	/**
	 * Holds the uploader for the image currently being sent in doInBackground.
	 */
	private UploadImage uploadImage;
	/**
	 * Attached to every picture record sent in the feedback request.
	 */
	private long correctId;

	/**
	 * 通知view展示loading状态
	 */
	public void notifyLoadStart() {
		if (callback != null) {
			callback.showLoading();
		}
	}

	/**
	 * 通知view结束loading状态
	 */

	public void notifyLoadEnd() {
		if (callback != null) {
			callback.hideLoading();
		}

	}

	public void scrollToBottom(View child) {
		ScrollView scrollView = findScrollView(child);
		if (scrollView != null) {
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}

	public void setPercentProgressClickListener(onPercentProgressClick listener) {
		this.percentClickListener = listener;
	}

	/**
	 * 通知展示纠错面板
	 */

	public void notifyCorrectPanel() {
		if (callback != null) {
			callback.startPublish();
		}
	}

	public void showUploadProgress() {
		if (callback != null) {
			callback.showPublishing();
		}
	}

	/**
	 * Replaces the image list and record id, then starts uploading at once.
	 */
	public void setUploadData(ArrayList<Image> images, long correctId) {
		this.images = images;
		this.correctId = correctId;
		startUpload();
	}

	/**
	 * Switches the view to its publishing state before the background work begins.
	 */
	public void startUpload() {
		showUploadProgress();
		uploadTask = new UploadPhotoAsyncTask(ThreadPriority.NORMAL);
		uploadTask.execute(ThreadType.IO_THREAD);

	}

	/**
	 * 通知图片上传失败
	 */

	public void notifyUploadFailed() {
		if (callback != null) {
			callback.showRepublish();
		}
	}

	public void notifyUploadSuccess() {
		if (callback != null) {
			callback.showPublished();
		}
	}


	/**
	 * 获取纠错次数
	 */
	public int getCorrectCount() {
		return new WeatherCorrectModel(AppDelegate.getAppContext()).getCorrectCountdown();
	}


	/**
	 * 是否可以纠正，结果为true时缓存，否则每次重新获取
	 */
	public boolean hasCorrectPermission() {
		if (correctPermission == null || !correctPermission) {
			correctPermission = new WeatherCorrectModel(AppDelegate.getAppContext()).isRecentlyCorrected();
		}
		return correctPermission;
	}

	/**
	 * 加载各天气百分比数据，结果回调给view
	 */

	public void loadPercentData(boolean isUploadData) {
		// isCurrentAreaDay is computed once for the request and again when results arrive. The
		// models are stored only after the view has been given them.
		new WeatherCorrectPercentModel().requestPercentData(isCurrentAreaDay(), areaPosition, sourceType, new
				WeatherCorrectPercentModel.loadPercentDataCallBack() {
			@Override
			public void onLoaded(List<WeatherCorrectPercentModel.PercentModel> models, WeatherCorrectPercentResult
					result) {
				callback.showPercentData(models, hasCorrectPermission(), isUploadData, isCurrentAreaDay(), result);
				percentModels = models;
			}

			@Override
			public void onFail(int code, String msg) {
				callback.handleLoadResult(code, hasCorrectPermission(), useCurrentArea, isUploadData);
			}
		});
	}

	/**
	 * 点击百分比时，把对应的weather id交给监听者
	 */
	public void notifyPercentClick(int position) {
		// position must be inside the loaded list; if no data has loaded yet, the listener still
		// receives weather id 0.
		int weatherId = getWeatherIdAt(position);
		if (percentClickListener != null) {
			percentClickListener.onPerCentClick(weatherId);
		}
	}

	/**
	 * 获取点击的百分比的weather id
	 */
	private int getWeatherIdAt(int position) {
		int weatherId = 0;
		if (null != percentModels) {
			weatherId = percentModels.get(position).weatherId;
		}
		return weatherId;
	}

	/**
	 * 上传图片
	 *
	 */
	private class UploadPhotoAsyncTask extends MJAsyncTask<Void, Integer, ArrayList<String>> {

		public UploadPhotoAsyncTask(ThreadPriority priority) {
			super(priority);
		}

		/**
		 * Runs on the main thread from onPostExecute. A null list (the task was cancelled) or an
		 * empty list reports failure without sending a request. Width and height come from the
		 * EXIF data of the image at the same index; a missing tag makes parseInt throw, and
		 * onPostExecute catches that.
		 */
		private void uploadPictures(ArrayList<String> paths) throws IOException, ParseException {

			if (paths == null || paths.size() == 0) {
				notifyUploadFailed();
				return;
			}
			ArrayList<NewPictureResult> results = new ArrayList<NewPictureResult>();
			AreaInfo currentArea = MJAreaManager.getCurrentArea();
			for (int i = 0, size = paths.size(); i < size; i++) {
				String path = paths.get(i);

				Image image = images.get(i);
				NewPictureResult picture = new NewPictureResult();
				ExifInterface exifInterface = new ExifInterface(image.originalUri.getPath());
				String tagString = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
				int width = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
				int height = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));

				picture.device = tagString;
				picture.path = path;
				// Falls back to -1 when there is no current area.
				picture.city_id = currentArea != null ? currentArea.cityId : -1L;
				picture.type = "1";
				// This is the time the record was built, not the time the photo was taken.
				picture.take_time = System.currentTimeMillis();
				picture.width = width;
				picture.height = height;
				picture.correct_id = correctId;
				results.add(picture);
			}
			long areaId = currentArea != null ? currentArea.cityId : -1L;
			FeedbackPictureRequest request = new
					FeedbackPictureRequest(results, areaId, 0L, 0.0d, 0.0d, null, null, 0, 0);
			// Server code 26 shows the forbidden-user string instead of the server's text. A toast
			// appears only when the description is non-empty, but a non-OK result always reports
			// failure.
			request.enqueue(new MJBaseHttpCallback<UpLoadPictureSuccessResult>() {
				@Override
				protected void onSuccess(UpLoadPictureSuccessResult result) {
					if (result.OK()) {
						notifyUploadSuccess();
					} else {
						if (!TextUtils.isEmpty(result.getDesc())) {
							if (result.getCode() == 26) {
								ToastTool.showToast(R.string.user_forbidden);
							} else {
								ToastTool.showToast(result.getDesc());
							}
						}
						notifyUploadFailed();
					}
				}

				@Override
				protected void onFailed(MJException exception) {
					notifyUploadFailed();
				}
			});

		}

		@Override
		protected void onPostExecute(ArrayList<String> paths) {
			super.onPostExecute(paths);
			// Any exception while building or sending the records ends in the republish state
			// instead of escaping.
			try {
				uploadPictures(paths);
			} catch (Exception e) {
				MJLogger.e(TAG, e);
				notifyUploadFailed();
			}
		}

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			ArrayList<String> paths = new ArrayList<String>();
			final int count = images.size();
			for (int i = 0; i < count; i++) {
				if (isCancelled()) {
					return null;
				}
				final int imageIndex = i;
				String path = images.get(i).originalUri.getPath();
				File tempFile = FileUtils.getTempFile(context, "feedback_photo" + System.currentTimeMillis(), "jpg");
				String tempPath = tempFile.getPath();
				boolean result = CompressUtils.compressImage(path, tempPath);
				if (isCancelled()) {
					return null;
				}
				if (result) {
					path = tempPath;
				}
				uploadImage = new UploadImage(path, "https://snsup.example/snsupload/upload/json/upload", new ProgressListener() {
					@Override
					public void onProgress(long current, long total, boolean done) {
						// Overall progress is the average across images. For example, with 3
						// images and the second (index 1) half uploaded: (50 + 100) / 3 = 50. When
						// the last image finishes, the value would be 100, but it is capped at 99.
						int progress = (int) ((current * 100 / total + imageIndex * 100) / count);
						if (progress >= 99) {
							progress = 99;
						}
						publishProgress(progress);
					}
				});
				RequestBuilder.Builder builder = new RequestBuilder.Builder();
				builder.connectTimeout(60);
				builder.readTimeout(60);
				builder.writeTimeout(60);
				RequestBuilder bu = builder.build();
				uploadImage.setBuilder(bu);
				String json = uploadImage.executeSync();
				if (isCancelled()) {
					return null;
				}
				Gson gson = new GsonBuilder().create();
				UploadResult success = gson.fromJson(json, UploadResult.class);
				if (null == success || TextUtils.isEmpty(success.path)) {
					continue;
				}
				paths.add(success.path);
			}
			return paths;
		}
	}

	public interface onPercentProgressClick {
		void onPerCentClick(int weatherId);
	}

	/**
	 * 当前选中地区是否为白天，取不到天气数据时视为白天
	 */
	private boolean isCurrentAreaDay() {
		// Uses the located area when useCurrentArea is true; otherwise it looks up the area from
		// areaPosition.
		AreaInfo areaInfo;
		if (useCurrentArea) {
			areaInfo = MJAreaManager.getLocationArea();
		} else {
			areaInfo = MJAreaManager.getAreaByCityId(areaPosition);
		}
		Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
		if (weather != null && weather.mDetail != null && !weather.mDetail.isDay()) {
			return false;
		}

		return true;
	}
}

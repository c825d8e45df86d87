/*
 * Shows the old and corrected weather side by side and lets a logged-in user photograph the
 * conditions and publish the photos against a correction. publishPhotos stores the images and the
 * correction id, then starts UploadPhotoAsyncTask. On an IO thread, that task compresses and
 * uploads each image and collects the server paths. Back in onPostExecute, submitFeedback turns
 * those paths into NewPictureResult entries and enqueues one FeedbackPictureRequest. Success marks
 * the preference and asks the activity to swap fragments. Any failure shows the republish
 * controls, whose retry reruns the upload with the stored images, so publishPhotos must run before
 * startPublish.
 */
package com.dradenix.mjweather.weathercorrect.newcorrect;

import android.Manifest;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJFragment;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.camera.PhotoActivity;
import com.dradenix.camera.model.Image;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.snsforum.FeedbackPictureRequest;
import com.dradenix.http.snsforum.entity.NewPictureResult;
import com.dradenix.http.snsforum.entity.UpLoadPictureSuccessResult;
import com.dradenix.http.snsforum.entity.UploadResult;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.newliveview.camera.CompressUtils;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.statistics.EventParams;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewCorrectTakePhotoFragment extends MJFragment implements View.OnClickListener {

	private ImageView weatherIcon;
	private TextView weatherTemp;
	private TextView weatherDesc;
	private ImageView weatherIcon2;
	private TextView weatherTemp2;
	private TextView weatherDesc2;
	private TextView cameraButton;
	private TextView warnTipsView;
	private TextView titleView;
	/**
	 * Correction id copied into every NewPictureResult; set only by publishPhotos and reused on
	 * retry.
	 */
	private long correctId;
	private LinearLayout republishLayout;
	/**
	 * Kept in a field so onDestroy can cancel the request.
	 */
	private FeedbackPictureRequest uploadRequest;
	private UploadPhotoAsyncTask uploadTask;

	// 待上传的图片
	private ArrayList<Image> selectedImages;
	private DefaultPrefer prefer;
	private String fromSource;


	/**
	 * Replaces the camera button with the cancel/retry row, clears the activity's loading dialog
	 * and swaps the title for the republish text.
	 */
	private void showRepublish() {
		republishLayout.setVisibility(View.VISIBLE);
		cameraButton.setVisibility(View.GONE);
		if (getActivity() != null) {
			((WeatherNewCorrectActivity) getActivity()).dismissLoading();
		}
		titleView.setText(R.string.weather_correct_republish);
	}

	/**
	 * Records in preferences that a feedback photo was published. It then shows a success tip and,
	 * while attached, has the activity drop the loading dialog, show its has-photo fragment and
	 * schedule its delayed request.
	 */
	private void onPublishSuccess() {
		prefer.setHaveFeedbackPhoto(true);

		MJTipView.Builder builder = new MJTipView.Builder(getContext());
		builder.setMessageResId(R.string.correct_picture_published);
		builder.setMode(MJTipView.TipMode.SUCCESS);
		builder.show();
		if (getActivity() != null) {
			WeatherNewCorrectActivity activity = (WeatherNewCorrectActivity) getActivity();
			activity.dismissLoading();
			activity.replaceHasPhotoFragment();
			activity.delayRequest();
		}
	}
	// 照片上传异步任务
	private class UploadPhotoAsyncTask extends MJAsyncTask<Void, Integer, ArrayList<String>> {

		UploadPhotoAsyncTask(ThreadPriority priority) {
			super(priority);
		}

		/***
		 *  耗时操作  压缩并上传图片 上传成功返回 path
		 */
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// 照片是否压缩成功
			boolean isCompressSuccess;
			// Returns null whenever the task is found cancelled, checked around each slow step.
			// Otherwise it returns the paths the server accepted, which can be fewer than the
			// images.
			ArrayList<String> paths = new ArrayList<String>();
			int size = selectedImages.size();
			for (int i = 0; i < size; i++) {
				if (isCancelled()) {
					return null;
				}
				String filePath = selectedImages.get(i).originalUri.getPath();
				// The timestamp in the name gives each image its own temp file for the compressed
				// copy.
				String newFilePath = FileUtils.getTempFile(getContext(), "feedback_photo" + System.currentTimeMillis(), "jpg").getPath();
				isCompressSuccess = CompressUtils.compressImage(filePath, newFilePath);
				if (isCancelled()) {
					return null;
				}

				// 上传压缩后的图片，压缩失败则上传原图
				final int index = i;
				MJToStringRequest request = new UploadImage(isCompressSuccess ? newFilePath : filePath, "https://snsup.weather.example/snsupload/upload/json/upload", new ProgressListener() {
					@Override
					public void onProgress(long bytesWritten, long contentLength, boolean done) {
						// Overall percent across all images. For example, with size 2, index 1 and
						// 50 of 100 bytes written: (100 + 50) / 2 = 75.
						int progress = (int) ((index * 100 + bytesWritten * 100 / contentLength) / size);
						// Capped at 99, so the bar never reads complete before the feedback
						// request finishes.
						progress = (progress >= 99 ? 99 : progress);
						publishProgress(progress);
					}
				});
				RequestBuilder.Builder builder = new RequestBuilder.Builder();
				builder.connectTimeout(60);
				builder.readTimeout(60);
				builder.writeTimeout(60);
				request.setBuilder(builder.build());
				// Blocking call; safe here only because the task runs on the IO thread.
				String result = request.executeSync();
				if (isCancelled()) {
					return null;
				}
				Gson gson = new GsonBuilder().create();
				UploadResult uploadResult;
				uploadResult = gson.fromJson(result, UploadResult.class);
				// A response without a path is skipped, so that image simply drops out of the
				// result.
				if (uploadResult != null && !TextUtils.isEmpty(uploadResult.path)) {
					paths.add(uploadResult.path);
				}
			}
			return paths;
		}

		private void submitFeedback(ArrayList<String> path) throws IOException {
			// A null list (cancelled task) or an empty one (no image uploaded) goes straight to
			// the retry UI without sending feedback.
			if (path == null || path.size() == 0) {
				showRepublish();
				return;
			}
			AreaInfo areaInfo = MJAreaManager.getCurrentArea();
			ArrayList<NewPictureResult> pictureResultArray = new ArrayList<NewPictureResult>();
			for (int i = 0, n = path.size(); i < n; i++) {
				String picturePath = path.get(i);
				// Images are matched to uploaded paths by position.
				Image image = selectedImages.get(i);
				NewPictureResult newPictureResult = new NewPictureResult();
				// Device model and dimensions are read from the original file's EXIF data, not the
				// compressed copy.
				ExifInterface exif = new ExifInterface(image.originalUri.getPath());
				String device = exif.getAttribute(ExifInterface.TAG_MODEL);
				int width = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
				int height = Integer.parseInt(exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
				newPictureResult.device = device;
				newPictureResult.path = picturePath;
				// -1 is sent as the city id when there is no current area; the same rule is used
				// for the request below.
				newPictureResult.city_id = areaInfo != null ? areaInfo.cityId : -1L;
				newPictureResult.type = "1";
				// Take time is the moment of submission, not a value from EXIF.
				newPictureResult.take_time = System.currentTimeMillis();
				newPictureResult.width = width;
				newPictureResult.height = height;
				newPictureResult.correct_id = correctId;
				pictureResultArray.add(newPictureResult);
			}
			uploadRequest = new FeedbackPictureRequest(pictureResultArray, areaInfo != null ? areaInfo.cityId : -1L, 0L, 0d, 0d, null, null, 0, 0);
			uploadRequest.enqueue(new MJBaseHttpCallback<UpLoadPictureSuccessResult>() {
				@Override
				protected void onSuccess(UpLoadPictureSuccessResult result) {
					if (result.OK()) {
						onPublishSuccess();
					} else {
						if (!TextUtils.isEmpty(result.getDesc())) {
							// When a description is present, code 26 shows the user_forbidden
							// string instead of the server's text. Any non-OK result then falls
							// through to the retry UI.
							if (result.getCode() == 26) {
								ToastTool.showStringRes(R.string.user_forbidden);
							} else {
								ToastTool.showMessage(result.getDesc());
							}
						}
						showRepublish();
					}
				}

				@Override
				protected void onFailed(MJException e) {
					showRepublish();
				}
			});

		}

		@Override
		protected void onPostExecute(ArrayList<String> paths) {
			super.onPostExecute(paths);
			// Any exception from submitFeedback, such as an IOException while reading EXIF, is
			// logged and leads to the retry UI rather than leaving the loading dialog up.
			try {
				submitFeedback(paths);
			} catch (Exception e) {
				MJLogger.e("NewCorrectTakePhotoFragment", e);
				showRepublish();
			}
		}
	}



	/**
	 * 取消
	 * 重新上传
	 * 拍照
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_photo_cancel:
				EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_NEWDETAIL_PICTURE_CANCEL);
				// Cancel undoes showRepublish's visibility swap, but the title keeps the republish
				// text.
				republishLayout.setVisibility(View.GONE);
				cameraButton.setVisibility(View.VISIBLE);
				break;

			case R.id.btn_photo_republish:
				EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_NEWDETAIL_PICTURE_RESUBMIT);
				startPublish();
				break;


			// Logged-out users are sent to login with request code 100 instead of the camera. The
			// click event carries property "a" or "b" depending on the branch, along with
			// fromSource.
			case R.id.new_correct_camera:
				if (AccountProvider.getInstance().isLoggedIn()) {
					EventManager.getInstance().onEventWithParams(EVENT_TAG.FEEDBACK_NEWDETAIL_CAMERA_CLICK, fromSource, EventParams.getProperty("b"));
					if (getActivity() != null) {
						openCamera();
					}
				} else {
					AccountProvider.getInstance().startLoginActivityForResult(getActivity(), 100);
					EventManager.getInstance().onEventWithParams(EVENT_TAG.FEEDBACK_NEWDETAIL_CAMERA_CLICK, fromSource, EventParams.getProperty("a"));
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "10");
				}
				break;

			default:
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_correct_take_photo, container,false);
		initView(view);
		initData();
		return view;
	}

	private void initData() {
		Bundle extras = getArguments();
		if (extras != null) {
			// fromSource falls back to an empty string only when arguments exist; without
			// arguments it stays null.
			fromSource = extras.getString("from", "");
		}
		prefer = new DefaultPrefer();
		WeatherCorrectModel model = new WeatherCorrectModel(AppDelegate.getAppContext());
		int oldWid = model.getOldCorrectWid();
		int newwid = model.getNewCorrectWid();
		int correctTemp = model.getCorrectTemp();
		// Both icons use the model's day flag, so day and night drawables stay consistent between
		// the two panels.
		weatherIcon.setImageResource(new WeatherDrawable(oldWid).getDrawableId(model.isDaytime()));
		weatherIcon2.setImageResource(new WeatherDrawable(newwid).getDrawableId(model.isDaytime()));
		// A string resource of -1 means the model has no description for that id, and the text is
		// left unset.
		if(model.getWeatherStringRes(oldWid)!=-1)
			weatherDesc.setText(model.getWeatherStringRes(oldWid));
		if(model.getWeatherStringRes(newwid)!=-1)
			weatherDesc2.setText(model.getWeatherStringRes(newwid));
		if (getActivity() != null) {
			// Both panels show the same corrected temperature, formatted by the activity; this is
			// skipped while detached.
			weatherTemp.setText(((WeatherNewCorrectActivity) getActivity()).getTemperature(correctTemp,false));
			weatherTemp2.setText(((WeatherNewCorrectActivity) getActivity()).getTemperature(correctTemp,false));
		}
		String warn = DeviceTool.getString(R.string.take_photo_tips3) +
				String.valueOf(model.getCorrectCountdown()) +
				DeviceTool.getString(R.string.take_photo_tips4);
		warnTipsView.setText(warn);
	}

	private void initView(View view) {
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.weather_layout);
		// The weather comparison row is drawn at half opacity.
		layout.setAlpha(0.5f);
		weatherIcon = (ImageView) view.findViewById(R.id.wc_weather_icon);
		weatherTemp = (TextView) view.findViewById(R.id.wc_weather_tmp);
		weatherDesc = (TextView) view.findViewById(R.id.wc_weather_desc);
		weatherIcon2 = (ImageView) view.findViewById(R.id.wc_weather_icon2);
		weatherTemp2 = (TextView) view.findViewById(R.id.wc_weather_tmp2);
		weatherDesc2 = (TextView) view.findViewById(R.id.wc_weather_desc2);
		cameraButton = (TextView) view.findViewById(R.id.new_correct_camera);
		cameraButton.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.tv_take_photo_title);
		// The title is built as HTML so the literal 20 between the two tip strings is rendered in
		// colour.
		String title = DeviceTool.getString(R.string.take_photo_tips1) +
		"<font color='#4294ea'>" + "20" + "</font>" +
		DeviceTool.getString(R.string.take_photo_tips2);
		titleView.setText(Html.fromHtml(title));
		republishLayout = (LinearLayout) view.findViewById(R.id.ll_republish);
		TextView publishCancel = (TextView) view.findViewById(R.id.btn_photo_cancel);
		publishCancel.setOnClickListener(this);
		TextView publishRetry = (TextView) view.findViewById(R.id.btn_photo_republish);
		publishRetry.setOnClickListener(this);
		warnTipsView = (TextView) view.findViewById(R.id.tv_tips_warn);
	}

	/**
	 * 打开照相机拍照，没有相机权限时先申请权限
	 */
	public void openCamera() {
		// Without permission, request code 2000 is used; onPermissionsGranted matches it and calls
		// openCamera again, which then finds the permission and opens the camera.
		if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA)) {
			PhotoActivity.takePhoto(getActivity(), 1);
		} else {
			EasyPermissions.requestPermissionsWithDefaultDialog(this, DeviceTool.getString(R.string.camera_permission_content), 2000, Manifest.permission.CAMERA);
		}
	}

	/**
	 * Retry path: starts a fresh task over the already stored selectedImages and correctId,
	 * replacing the uploadTask reference.
	 */
	public void startPublish() {
		if (getActivity() != null) {
			((WeatherNewCorrectActivity) getActivity()).showLoading(DeviceTool.getString(R.string.weather_correct_publishing));
		}
		uploadTask = new UploadPhotoAsyncTask(ThreadPriority.NORMAL);
		uploadTask.execute(ThreadType.IO_THREAD);
	}

	public void publishPhotos(ArrayList<Image> data, long correctId) {
		if (getActivity() != null) {
			((WeatherNewCorrectActivity) getActivity()).showLoading(DeviceTool.getString(R.string.weather_correct_publishing));
		}
		selectedImages = data;
		this.correctId = correctId;
		uploadTask = new UploadPhotoAsyncTask(ThreadPriority.NORMAL);
		uploadTask.execute(ThreadType.IO_THREAD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both the running uploadTask and the feedback request are cancelled here.
		if (uploadTask != null) {
			uploadTask.cancel(true);
		}
		if (uploadRequest != null) {
			uploadRequest.cancel();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		// Only the camera request code 2000 shows the denial toast; other codes just go to the
		// base class.
		if (2000 == requestCode) {
			Toast.makeText(getContext(), R.string.tip_permission_camera, Toast.LENGTH_LONG).show();
		}
	}

	// EasyPermissions接口回调权限申请结果  打开相机
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		super.onPermissionsGranted(requestCode, perms);
		if (2000 == requestCode) {
			openCamera();
		}
	}
}

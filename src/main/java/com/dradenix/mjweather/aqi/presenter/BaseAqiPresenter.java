/*
 * Shared base for the AQI presenters: it supplies an AqiApi, loads the scene background into an
 * ImageView through Picasso, and builds share images off the UI thread. ShareImageTask first
 * snapshots the title bar on the UI thread and puts it in front of the caller's bitmap pieces. It
 * then composes those pieces and saves two share images in the background, and afterwards flags
 * the share manager as ready and calls an optional finish listener. shareManager is left for
 * subclasses to create, and getAqiShareText maps an AQI level to its share text.
 */
package com.dradenix.mjweather.aqi.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dradenix.mjweather.R;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.IMJMvpView;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.ShareImageManager.BitmapCompose;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.viewcontrol.MJViewControl;
import com.dradenix.dorsaren.MJSceneManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class BaseAqiPresenter <V extends IMJMvpView> extends BasePresenter<AqiApi, V> {

	protected MJThirdShareManager shareManager;
	/**
	 * The Picasso target is kept in a field because Picasso holds targets only weakly; without
	 * this strong reference the anonymous target could be collected before the load completes.
	 */
	private Target backgroundTarget;

	@Override
	protected AqiApi createApi() {
		return new AqiApi();
	}

	public BaseAqiPresenter(V ui) {
		super(ui);
	}

	public void loadBackgroundImage(final ImageView imageView) {
		Picasso.with(getContext())
		       .load(MJSceneManager.getInstance().getBackgroundPath())
		       .into(backgroundTarget = new Target() {
			       @Override
			       public void onBitmapFailed(Drawable placeHolderDrawable) {
				       // If the load fails, the ImageView shows a fixed solid color instead of
				       // staying empty.
				       ColorDrawable errorDrawable = new ColorDrawable(0xff011834);
				       imageView.setImageDrawable(errorDrawable);
			       }

			       @Override
			       public void onPrepareLoad(Drawable errorDrawable) {

			       }

			       @Override
			       public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				       imageView.setImageBitmap(bitmap);
				       // 背景设置为无
				       Context context = getContext();
				       // Once the image is shown, the window background is removed, but only when
				       // the presenter's context is an Activity.
				       if (context != null && context instanceof Activity) {
					       ((Activity) context).getWindow().setBackgroundDrawable(null);
				       }
			       }
		       });
	}


	/**
	 * Runs at real-time priority. The caller's list must be mutable, because onPreExecute inserts
	 * the title bar snapshot at index 0.
	 */
	protected class ShareImageTask extends MJAsyncTask<Void, Void, Void> {

		List<BitmapCompose> bitmapComposes;
		MJTitleBar titleBar;

		List<MJViewControl> viewControls = new ArrayList<>();
		Bitmap shareBitmap;
		String imgPath;
		/**
		 * Target path of the second saved image, which is the only one given a QR code.
		 */
		String secondImgPath;
		OnImageDealFinish finishListener;


		public ShareImageTask(String path, String secondPath, MJTitleBar titleBar, List<BitmapCompose> bitmapComposes) {
			super(ThreadPriority.REAL_TIME);
			imgPath = path;
			this.titleBar = titleBar;
			this.bitmapComposes = bitmapComposes;
			this.secondImgPath = secondPath;
		}

		public void setFinishListener(OnImageDealFinish listener) {
			this.finishListener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The back icon and actions are hidden before capture so they are left out of the
			// snapshot, and they are shown again at the end of this method.
			titleBar.hideBackIcon();
			titleBar.hideActions();
			// Destroying the old cache first makes buildDrawingCache render the current state
			// without the icons.
			titleBar.destroyDrawingCache();
			titleBar.buildDrawingCache();
			shareBitmap = titleBar.getDrawingCache();
			//截除titleBar上的status bar 高度
			int statusBarHeight = titleBar.getStatusBarHeight();
			// Example: a 200px-tall title bar with a 60px status bar gives a 140px-high bitmap cut
			// from y=60 downward.
			if (statusBarHeight > 0)
				shareBitmap = Bitmap
						.createBitmap(shareBitmap, 0, statusBarHeight, shareBitmap.getWidth(), shareBitmap.getHeight() - statusBarHeight);

			// The title bar snapshot is placed first in the list handed to composeBitmaps.
			bitmapComposes.add(0, BitmapCompose.create(shareBitmap));
			// 销毁分享缓存图
			for (MJViewControl viewControl : viewControls) {
				viewControl.destroyShareBitmap();
			}
			titleBar.showBackIcon();
			titleBar.showActions();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Both ShareImageControls wrap the same composed bitmap and the same scene background;
			// they differ only in target path and in the QR code on the second.
			Bitmap resultBitmap = ShareImageManager.composeBitmaps(bitmapComposes);

			ShareImageControl shareImageControl1 = new ShareImageControl(resultBitmap, R.color
					.black_60p, MJSceneManager.getInstance().getBackgroundPath(), false, imgPath);
			ShareImageControl shareImageControl2 = new ShareImageControl(resultBitmap, R.color
					.black_60p, MJSceneManager.getInstance().getBackgroundPath(), false, secondImgPath);
			shareImageControl2.setQrCodeRes(R.drawable.aqi_wechat_qr_code);
			//保存截图到本地
			ShareImageManager.saveShareImage(getContext(), shareImageControl1);
			ShareImageManager.saveShareImage(getContext(), shareImageControl2);
			MJLogger.i("BaseAqiPresenter", "截图成功 保存到 mImgPath " + imgPath);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setImageReady(true) is reached only after both images have been saved; shareManager
			// may still be null if no subclass has created it.
			if (shareManager != null) {
				shareManager.setImageReady(true);
			}

			if (finishListener != null) {
				finishListener.onFinish();
			}
		}
	}

	/**
	 * Levels 1 to 7 map to texts 0 to 6. Any other level, such as 0, 8 or a negative value, keeps
	 * text 0 from the initial assignment.
	 */
	public static String getAqiShareText(int aqiLevel) {
		MJLogger.d("tl", "aqiLevel = " + aqiLevel);
		String aqiText = Utils.getString(R.string.aqi_share_text0);
		if (aqiLevel == 1) {
			aqiText = Utils.getString(R.string.aqi_share_text0);
		} else if (aqiLevel == 2) {
			aqiText = Utils.getString(R.string.aqi_share_text1);
		} else if (aqiLevel == 3) {

			aqiText = Utils.getString(R.string.aqi_share_text2);
		} else if (aqiLevel == 4) {
			aqiText = Utils.getString(R.string.aqi_share_text3);
		} else if (aqiLevel == 5) {
			aqiText = Utils.getString(R.string.aqi_share_text4);
		} else if (aqiLevel == 6) {
			aqiText = Utils.getString(R.string.aqi_share_text5);
		} else if (aqiLevel == 7) {
			aqiText = Utils.getString(R.string.aqi_share_text6);
		}

		return aqiText;
	}

	public interface OnImageDealFinish {
		void onFinish();
	}
}

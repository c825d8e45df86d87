/*
 * Builds a shareable AQI photo from a picture path and an AqiPreviewInfo passed through the
 * activity intent. startCameraShare stores both as extras, and the presenter reads them back from
 * the hosting activity. getImageBounds reads only the image size to set the orientation.
 * loadPreview decodes a scaled copy in the background, has previewHelper draw the overlay and
 * passes the result to the callback. It then writes a PNG copy whose path becomes shareConfig and,
 * unless the developer-console flag blocks it, saves a JPEG into the camera album. getShareConfig
 * returns null until that PNG task has finished.
 */
package com.dradenix.mjweather.aqi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;

import com.dradenix.base.MJPresenter;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.entity.AqiPreviewInfo;
import com.dradenix.mjweather.setting.fragment.SettingDevelopConsoleFragment;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.ImageTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AqiCameraSharePresenter extends MJPresenter<AqiCameraSharePresenter.AqiCameraShareCallback> {

    public interface AqiCameraShareCallback extends ICallback {

        void onPreviewSizeReady(int width, int height);

        void onBitmapReady(Bitmap bitmap);

        void onSaveFailed();

        void setLandscape(boolean landscape);

        void onSaveSuccess();

        void hideLoading();

        void showLoading();
    }

    /**
     * The "PATH" and "INFO" keys here must match the ones getImageBounds and loadPreview read. The
     * info object is read back with getSerializableExtra, so it travels as a Serializable.
     */
    public static void startCameraShare(Activity activity, int requestCode, String path, AqiPreviewInfo info) {
        Intent intent = new Intent(activity, AqiCameraShareActivity.class);
        intent.putExtra("PATH", path);
        intent.putExtra("INFO", info);
        activity.startActivityForResult(intent, requestCode);
    }

    private Activity activity;
    AqiPreviewHelper previewHelper;
    MJThirdShareManager shareManager;
    ShareContentConfig shareConfig;

    /**
     * Stays false until getImageBounds has run.
     */
    private boolean landscape = false;

    public AqiCameraSharePresenter(AqiCameraShareCallback callback, Activity activity) {
        super(callback);
        this.activity = activity;
        previewHelper = new AqiPreviewHelper(activity);
        shareManager = new MJThirdShareManager(this.activity, null);
    }

    /**
     * 准备分享的图片
     */
    private void prepareShareImage(Bitmap bitmap) {
        // Once a share config exists, later preview bitmaps are ignored, so only the first
        // processed image is shared.
        if (shareConfig != null) {
            return;
        }
        // A recycled bitmap can no longer be drawn or compressed, so the user is asked to retry
        // instead.
        if (bitmap.isRecycled()) {
            ToastTool.showToast("图片处理失败，请重试");
            return;
        }
        new ShareImageTask(new OnImageDealFinish() {
            @Override
            public void onImageDealt(String path) {
                // Set only when ShareImageTask delivers its path; until then getShareConfig
                // returns null.
                shareConfig = buildShareConfig(path);
            }
        }).execute(ThreadType.CPU_THREAD, bitmap);
    }

    private ShareContentConfig buildShareConfig(String path) {
        String shareTitle = DeviceTool.getStringById(R.string.mojitalk);
        // Title comes from a string resource, while the other text and the URL are empty; the
        // share carries only the local image, as a picture, to one channel.
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("", shareTitle);
        builder.shareUrl("");
        builder.localImagePath(path);
        //仅支持微信好友
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        return builder.build();
    }

    /**
     * 保存至系统相册中
     */
    private void saveToAlbum(Bitmap bitmap) {
        new MJAsyncTask<Bitmap, Void, Boolean>(ThreadPriority.BACKGROUND) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Bitmap... params) {
                try {
                    // A fixed cache file name, overwritten on every save, is used as the source
                    // for the album copy.
                    String path = FilePathUtil.getCacheFilePath("camera_aqi_water.jpg");
                    Bitmap bitmap = params[0];
                    File bitmapFile = new File(path);
                    FileOutputStream fos = new FileOutputStream(bitmapFile);
                    // Quality 100 keeps the JPEG at maximum quality, at the cost of file size.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    File albumDir = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");
                    // Naming by current millis gives each save its own album file, e.g.
                    // "<dir>/1700000000000.jpg".
                    String albumFilePath = albumDir.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                    //先创建文件夹
                    albumDir.mkdirs();
                    File file = new File(albumFilePath);
                    // The gallery insert runs only if createNewFile reports a new file and the
                    // copy succeeds. If either returns false, the insert is skipped but the task
                    // still returns true.
                    if (file.createNewFile() && FileTool.copyFile(bitmapFile, file)) {
                        ImageTool.insertImageToGallery(file);
                        MJLogger.d("====", "file save success " + file.getPath());
                    }
                } catch (IOException e) {
                    MJLogger.e("AqiCameraSharePresenter", e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean) {
                    callback.onSaveSuccess();
                    MJLogger.d("AqiCameraSharePresenter", "onPostExecute: 保存到相册成功");
                } else {
                    callback.onSaveFailed();
                    MJLogger.d("AqiCameraSharePresenter", "onPostExecute: 保存到相册失败 ");
                }
            }
        }.execute(ThreadType.IO_THREAD, bitmap);
    }

    public BitmapFactory.Options getImageBounds() {
        String path = activity.getIntent().getStringExtra("PATH");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only a taller-than-wide image counts as portrait. 3000x4000 gives portrait, while square
        // images count as landscape. A failed decode leaves both sizes at -1, which also counts as
        // landscape.
        if (options.outHeight > options.outWidth) {
            landscape = false;
        } else {
            landscape = true;
        }
        callback.setLandscape(landscape);
        return options;
    }

    public void shareTo(ShareFromType fromType, ShareChannelType channelType, ShareContentConfig shareConfig) {
        // The share is started first, and then a click event is logged with a per-channel code: QQ
        // 1, WX_TIMELINE 2, WX_FRIEND 3, WB 4. Other channels log nothing.
        shareManager.doShare(fromType, channelType, shareConfig, false);
        switch (channelType) {
            case WX_FRIEND:
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_PIC_SHARE_CLICK, "3");
                break;
            case WX_TIMELINE:
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_PIC_SHARE_CLICK, "2");
                break;
            case QQ:
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_PIC_SHARE_CLICK, "1");
                break;
            case WB:
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_PIC_SHARE_CLICK, "4");
                break;
            default:
                break;
        }
    }

    public void loadPreview(final int width, final int height) {
        new MJAsyncTask<Void, Void, Bitmap>(ThreadPriority.BACKGROUND) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.showLoading();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                AqiPreviewInfo info = (AqiPreviewInfo) activity.getIntent().getSerializableExtra("INFO");
                String mImgPath = activity.getIntent().getStringExtra("PATH");
                Bitmap bitmap = null;
                // The padding is taken off both target sizes; for example, width 1080 with padding
                // 40 resizes to 1040.
                int padding = (int) activity.getResources().getDimension(R.dimen.aqi_camera_share_layout_padding);
                try {
                    RequestCreator creator = Picasso.with(activity).load(new File(mImgPath));
                    creator.resize(width - padding, height - padding);
                    creator.config(Bitmap.Config.ARGB_8888);
                    // NO_CACHE keeps this large one-off bitmap out of Picasso's memory cache.
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE);
                    creator.rotate(0);
                    // get() decodes synchronously and may throw IOException; on failure bitmap
                    // stays null and the method returns null.
                    bitmap = creator.get();
                } catch (IOException e) {
                    MJLogger.e("AqiCameraSharePresenter", e);
                }

                if (bitmap != null && info != null) {
                    // Scale of the decoded bitmap against the screen width, used for the overlay.
                    // For example, 1040 / 1080 gives about 0.963.
                    float resolution = bitmap.getWidth() / (float) DeviceTool.getScreenWidth();
                    MJLogger.i("AqiCameraSharePresenter", "resolution " + resolution);
                    return previewHelper.drawOverlay(bitmap, info, resolution);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                callback.hideLoading();
                // The size is reported even when decoding failed; only the bitmap steps depend on
                // success.
                callback.onPreviewSizeReady(width, height);
                if (bitmap != null) {
                    callback.onBitmapReady(bitmap);
                    prepareShareImage(bitmap);
                    // The album save is skipped when the developer console disables it, but the
                    // share image is still prepared.
                    if (!SettingDevelopConsoleFragment.isAlbumSaveDisabled()) {
                        saveToAlbum(bitmap);
                    }
                } else {
                    ToastTool.showToast("图片处理失败，请重试");
                }
            }
        }.execute(ThreadType.IO_THREAD);
    }

    public ShareContentConfig getShareConfig() {
        return shareConfig;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * Writes the bitmap to a share image file in the background and hands the file path to the
     * OnImageDealFinish listener.
     */
    private class ShareImageTask extends MJAsyncTask<Bitmap, Void, String> {

        OnImageDealFinish callback;

        public ShareImageTask(OnImageDealFinish callback) {
            super(ThreadPriority.REAL_TIME);
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // The uptimeMillis suffix gives each share image its own file name inside the "share"
            // directory.
            String path = FileTool.getFilesDirOrDefault(activity, "share").getAbsolutePath()
                    + "/picture_aqi_camera_" + SystemClock.uptimeMillis() + ".png";
            ShareImageControl control = new ShareImageControl(params[0], R.color.black_60p, null, true, path);
            ShareImageManager.saveShareImage(activity, control);
            MJLogger.i("AqiCameraSharePresenter", "截图成功 保存到 mImgPath " + path);
            return path;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // A null listener just drops the path, and shareConfig stays unset.
            if (callback != null) {
                callback.onImageDealt(imagePath);
            }
        }
    }

    public interface OnImageDealFinish {

        void onImageDealt(String path);
    }
}

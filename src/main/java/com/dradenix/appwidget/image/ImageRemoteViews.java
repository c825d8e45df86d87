/*
 * Base RemoteViews for widgets whose whole face is one prerendered image stored in the app's files
 * directory. Subclasses name that file through facePictureName and wire their own hotspots.
 * showFace either decodes the file into a bitmap or hands the launcher a FileProvider content URI
 * with read permission; the URI is used when requested or when decoding fails. showFace and
 * showMessage toggle the same three views in opposite ways, so whichever ran last decides whether
 * the face or the text message is visible.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.core.MJRemoteViews;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;

public abstract class ImageRemoteViews extends MJRemoteViews {

    private static final String TAG = "ImageRemoteViews";

    private static final int BITMAP_SIZE = 1024 * 920; //942080指bitmap压缩后的最大的大小

    public ImageRemoteViews(Context context, int layoutResId, Class<? extends MJAppWidgetProvider> providerClz) {
        super(context, layoutResId, providerClz);
    }

    //描述：判断图片是否超过了界限,超过则缩小
    private Bitmap opeBit(Bitmap bitmap) {
        final int sizeInBytes = BitmapTool.getBitmapSize(bitmap);

        int currentSize = BitmapTool.getBitmapSize(bitmap);
        // Copying to ARGB_4444 stores two bytes per pixel, half of ARGB_8888, so an 8888 source
        // shrinks by about half without losing pixels.
        if (currentSize > BITMAP_SIZE) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, false);
        }
        MJLogger.info(TAG, "opeBit111: " + BitmapTool.getBitmapSize(bitmap));

        currentSize = BitmapTool.getBitmapSize(bitmap);
        //如果bitmap还是大的超出了稳定范围,采用循环,直到合格为止
        while (currentSize > BITMAP_SIZE) {
            Bitmap result;
            // Each pass multiplies both sides by 0.8 with truncation, cutting the pixel count to
            // about 64 percent; for example 1000x500 becomes 800x400, then 640x320.
            result = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.8F), (int) (bitmap.getHeight() * 0.8F), true);
            bitmap = result;
            currentSize = BitmapTool.getBitmapSize(bitmap);
        }

        MJLogger.info("opeBit", "opeBit222: " + BitmapTool.getBitmapSize(bitmap) + "  " + sizeInBytes + "   " + bitmap.getWidth() + ":" + bitmap.getHeight());

        return bitmap;
    }

    private void setImageUri(Context context, File file){
        MJLogger.info(TAG, "showFace: " + "setImageUri");
        Uri dataUri = null;
        boolean canProvideFileUri = false;
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // The default home app is taken as the process that will load the image, so its
            // package is the one granted read access below.
            ResolveInfo resAct = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resAct != null) {
                canProvideFileUri = true;
                String currentLauncherActivity = resAct.activityInfo.packageName;
                // The authority is the package name plus .storage.fileprovider and must match a
                // FileProvider declared by the app, or getUriForFile throws and the catch falls
                // back.
                dataUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".storage.fileprovider", file);
                context.grantUriPermission(currentLauncherActivity, dataUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            canProvideFileUri = false;
        }

        if (!canProvideFileUri) {
            MJLogger.error(TAG, "can not provide file uri using FileProvider.");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MJLogger.error(TAG, "OS version above Android 7.0, Widget update failed");
                return;
            }
            // The legacy URI is just the absolute path with no scheme, rebuilt from
            // facePictureName rather than from the file argument.
            dataUri = Uri.parse(context.getFilesDir() + "/" + facePictureName());
            MJLogger.error(TAG, "OS version below Android 7.0, using legacy file uri");
        }

        if (dataUri != null) {
            updateView();
            // Icon exists from API 23; earlier versions clear the image view first and then set
            // the URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setImageViewIcon(R.id.faceLayer, Icon.createWithContentUri(dataUri));
            } else {
                setImageViewResource(R.id.faceLayer, 0);
                setImageViewUri(R.id.faceLayer, dataUri);
            }
        }
    }

    private void updateView() {
        setViewVisibility(R.id.messageLayer, View.GONE);
        setViewVisibility(R.id.backgroundLayer, View.GONE);
        setViewVisibility(R.id.faceLayer, View.VISIBLE);
    }

    public void showFace(Context context, boolean needURI) {
        File rootDir = context.getFilesDir();
        File widgetFile = new File(rootDir, facePictureName());
        if (widgetFile.exists()) {
            if (needURI) {
                setImageUri(context,widgetFile);
                return;
            }
            try {
                // Any exception while decoding or attaching the bitmap falls through to the catch,
                // which retries with the URI route.
                Bitmap mWidgetBitmap = BitmapFactory.decodeFile(widgetFile.getAbsolutePath()); //解码给定的文件路径为位图
                updateView();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setImageViewIcon(R.id.faceLayer, Icon.createWithBitmap(mWidgetBitmap));
                } else {
                    setImageViewResource(R.id.faceLayer, 0);
                    setImageViewBitmap(R.id.faceLayer, mWidgetBitmap);
                }
            } catch (Exception e) {
                MJLogger.error(TAG, "showFace error: " + e.getMessage());
                MJLogger.reportException(e);
                //出现异常后,使用uri
                setImageUri(context, widgetFile);

            }
        }
    }

    /**
     * Shows msg over the background and hides the face; showFace reverses this through updateView.
     */
    public void showMessage(String msg) {
        setViewVisibility(R.id.messageLayer, View.VISIBLE);
        setViewVisibility(R.id.backgroundLayer, View.VISIBLE);
        setViewVisibility(R.id.faceLayer, View.GONE);
        setTextViewText(R.id.messageLayer, msg);
    }

    /**
     * The returned name is resolved against getFilesDir() both for reading the face and for the
     * legacy URI, so it must match the file stored there.
     */
    public abstract String facePictureName();
}

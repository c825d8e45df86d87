/*
 * Shows a dialog whose save button stores a pending image, given either as a base64 data URI or as
 * an image URL, to the image cache and then to the gallery. setImageUrl must be called before the
 * button is pressed. The click closes the dialog, checks storage permissions and starts saveImage.
 * saveImage decodes or downloads the bitmap on an IO thread and reports the outcome with a toast
 * when it finishes. The file path is built in the background step and read back in onPostExecute
 * through a one-element array shared by both.
 */
package com.dradenix.webview;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.BitmapTool;
import com.dradenix.tool.ImageTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.permission.EasyPermissions;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageSaveDialog extends Dialog {
    private View saveButton;
    private Context context;
    private String pendingImageUrl;

    public ImageSaveDialog(@NonNull Context context) {
        // The dialog style comes from R.style.ImageDialog in the two-argument constructor, which
        // also sets context.
        this(context, 0);
        this.context = context;
    }

    public ImageSaveDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.ImageDialog);
        this.context = context;
    }

    private void saveImage(final String base64Data) {
        // A one-element array lets the anonymous task write the path in doInBackground and read it
        // in onPostExecute, since a captured local must be effectively final.
        final String[] path = {null};
        MJLogger.debug("ImageSaveDialog", "onBitmapLoaded:  down start " + base64Data);
        MJAsyncTask<Void, Void, Boolean> downloadImgTask = new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.BACKGROUND) {
            @Override
            protected Boolean doInBackground(Void... param) {
                final File dirFile = new File(ImageTool.imageCacheDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                // The file name is the current time in milliseconds with a .jpg ending, placed in
                // the cache directory, which is created first if absent.
                path[0] = dirFile.getPath() + "/" + System.currentTimeMillis() + ".jpg";
                try {
                    Boolean result;
                    Bitmap bitmap = null;
                    byte[] data;
                    // Only an all-lower or all-upper "data:image/" prefix counts as a data URI;
                    // any other value, including a mixed-case prefix, is loaded through Picasso as
                    // a URL.
                    if (base64Data.startsWith("data:image/") || base64Data.startsWith("DATA:IMAGE/")) {
                        MJLogger.debug("ImageSaveDialog", "base64 operate");
                        // The payload is the text after ";base64,"; without that separator the
                        // split yields one part and the save reports failure.
                        String[] base64Array = base64Data.split(";base64,");
                        if (base64Array.length < 2) {
                            return false;
                        }
                        data = Base64.decode(base64Array[1], Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } else {
                        MJLogger.debug("ImageSaveDialog", "common operate");
                        // Picasso's get() loads synchronously, which Picasso permits only off the
                        // main thread, as here in the background step.
                        bitmap = Picasso.with(AppDelegate.getAppContext()).load(base64Data).get();
                    }
                    result = BitmapTool.saveBitmapAsPng(bitmap, path[0]);
                    return result;
                } catch (Exception e) {
                    // Any decoding, download or write exception is logged and becomes a false
                    // result, so the user sees the failure toast.
                    MJLogger.error("ImageSaveDialog", e.getMessage());
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The gallery insert runs only after a successful write, using the path set in the
                // background step.
                if (result) {
                    ToastTool.showStringRes(com.dradenix.tool.R.string.pic_save_success);
                    //保存至相册
                    ImageTool.insertImageToGallery(new File(path[0]));
                } else {
                    ToastTool.showStringRes(com.dradenix.tool.R.string.pic_save_fail);
                }
            }
        };
        downloadImgTask.execute(ThreadType.IO_THREAD);
    }

    public void setImageUrl(String url) {
        pendingImageUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_image_dialog);
        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on every click, even when permissions are missing or no image
                // is pending.
                dismiss();
                if (context == null) {
                    return;
                }
                // Without both storage permissions, this asks for them with request code 1 and
                // returns without saving.
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EasyPermissions.requestPermissionsWithDefaultDialog(
                            context,
                            context.getString(R.string.album_permission_content),
                            1,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return;
                }
                // The start toast shows before the empty check, so an empty URL shows the start
                // message followed by the failure message.
                ToastTool.showStringRes(R.string.start_download);
                if (TextUtils.isEmpty(pendingImageUrl)) {
                    MJLogger.debug("ImageSaveDialog", "onBitmapLoaded:  empty");
                    ToastTool.showStringRes(com.dradenix.tool.R.string.pic_save_fail);
                    return;
                }
                saveImage(pendingImageUrl);
            }
        });
    }
}

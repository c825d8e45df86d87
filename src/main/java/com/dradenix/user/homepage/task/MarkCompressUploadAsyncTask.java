/*
 * Compresses each image in imagePaths, stamps a centred watermark on it and uploads it, one image
 * at a time on a background thread. It reports combined progress while it runs and finally hands
 * back a map from each input key to the server path of every file that uploaded. setImagePaths and
 * setCallback must be called before the task runs, and onPreExecute cancels the task when there is
 * nothing to upload. Cancellation is checked between the compress, watermark and upload stages,
 * and onCancelled aborts the request in flight through the shared uploader field. Progress and the
 * final map reach the caller only through AsyncTaskCallback.
 */
package com.dradenix.user.homepage.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradenix.camera.utils.FileUtils;
import com.dradenix.http.snsforum.entity.UploadResult;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.newliveview.camera.CompressUtils;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.user.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 压缩打水印异步任务
 *
 */

public class MarkCompressUploadAsyncTask extends MJAsyncTask<Void, Integer, HashMap<String, String>> {
    private Context context;
    /**
     * Holds the upload currently running and is replaced for every image, so onCancelled can abort
     * whichever request is active.
     */
    private UploadImage uploader;
    private AsyncTaskCallback callback;
    /**
     * Maps a key chosen by the caller to a local image path; the same keys are carried over
     * unchanged into the result map.
     */
    private HashMap<String, String> imagePaths;

    public void setCallback(AsyncTaskCallback callback) {
        this.callback = callback;
    }

    public MarkCompressUploadAsyncTask(ThreadPriority threadPriority, Context context) {
        super(threadPriority);
        this.context = context;
    }

    public void setImagePaths(HashMap<String, String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    protected void onCancelled() {
        if (uploader != null) {
            uploader.cancel();
        }
    }

    @Override
    protected void onPreExecute() {
        // Cancels before any work starts when there is no image, because doInBackground iterates
        // imagePaths without a null check.
        if (null == imagePaths || imagePaths.isEmpty()) {
            cancel(true);
        }
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        //返回的数据
        HashMap<String, String> returnPaths = new HashMap<>();
        boolean isCompress;
        // i counts the images processed so far and is copied into the final taskIndex, because the
        // progress listener runs later and needs a fixed value.
        int i = 0; //用来计算数量
        for (Map.Entry<String, String> entry : imagePaths.entrySet()) {
            i++;
            final int taskIndex = i;
            String uploadUri = entry.getValue();

            if (isCancelled()) {
                return null;
            }
            //压缩
            File tempFile = FileUtils.getTempFile(context, "liveview_photo" + System.currentTimeMillis(), "jpg");
            String path = tempFile.getPath();
            isCompress = CompressUtils.compressImage(uploadUri, path);

            if (isCompress){
                uploadUri = path;
            }

            if (isCancelled()) {
                return null;
            }
            //打watermark
            String watermarkPath = path;
            if (!compressAndWatermark(uploadUri,path)) {
                watermarkPath = uploadUri;
            }
            if (isCancelled()) {
                return null;
            }
            //请求上传
            uploader = new UploadImage(watermarkPath, "https://snsup.example/snsupload/upload/json/upload", new ProgressListener() {
                @Override
                public void onProgress(long bytesRead, long contentLength, boolean done) {
                    // Overall progress gives each image an equal share: with 3 images and the
                    // second at 50 percent, (50 + 100) / 3 gives 50. It is capped at 99, so 100 is
                    // never reported before the result map arrives.
                    int percent = (int) (bytesRead * 100 / contentLength);
                    int prog = (percent + (taskIndex - 1) * 100) / imagePaths.size();
                    prog = prog < 99 ? prog : 99;
                    publishProgress(prog);
                }
            });
            // A fresh builder with all three timeouts set to 60 is made for each image, and
            // executeSync blocks this background thread until the response arrives.
            RequestBuilder.Builder request = new RequestBuilder.Builder();
            request.connectTimeout(60);
            request.readTimeout(60);
            request.writeTimeout(60);
            RequestBuilder requestBuilder = request.build();
            uploader.setBuilder(requestBuilder);
            String json = uploader.executeSync();
            MJLogger.logDebug("MarkCompressUploadAsyncTask", "上传完成---" + json);
            if (isCancelled()) {
                return null;
            }
            // The response is parsed only when it is non-empty JSON. Any other reply leaves that
            // image out of the result without stopping the loop.
            if (!TextUtils.isEmpty(json) && Utils.isJson(json)) {
                Gson gson = new GsonBuilder().create();
                UploadResult uploadResult = gson.fromJson(json, UploadResult.class);
                if (null != uploadResult ) {
                    if (!TextUtils.isEmpty(uploadResult.path)) {
                        // A non-zero code that comes with a message is shown to the user, but a
                        // non-empty path is still recorded as a successful upload.
                        if (uploadResult.code != 0 &&
                                !TextUtils.isEmpty(uploadResult.msg)) {
                            ToastTool.showMessage(uploadResult.msg);
                        }
                        //上传成功才返回
                        returnPaths.put(entry.getKey(), uploadResult.path);
                    }
                }
            }
        }
        return returnPaths;
    }

    /**
     * Decodes uri, draws the watermark over a mutable RGB_565 copy and writes it to targetPath as
     * JPEG at quality 80. It returns true only once the output stream was opened, and any decode
     * or resource failure returns false before targetPath is touched.
     */
    private boolean compressAndWatermark(String uri,String targetPath){
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        //bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(uri);
        if (null == bitmap || bitmap.isRecycled()) {
            return false;
        }
        Bitmap handledBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        bitmap.recycle();
        if (null == handledBitmap || handledBitmap.isRecycled()) {
            return false;
        }
        //水印
        Bitmap water = DeviceTool.getBitmap(R.drawable.activity_apply_certificate_watermark);
        if (null == water || water.isRecycled()) {
            return false;
        }
        int width = handledBitmap.getWidth();
        int height = handledBitmap.getHeight();

        int waterWidth = water.getWidth();
        int waterHeight = water.getHeight();
        // The watermark is scaled uniformly to half the photo width. A 1000-pixel-wide photo and a
        // 250-pixel watermark give scale 2 and a 500-pixel watermark, and waterX = 500 - 250 =
        // 250, which centres it.
        float scaleX = width / 2f / waterWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleX);
        Bitmap resizeWater = Bitmap.createBitmap(water, 0, 0, waterWidth, waterHeight,
                matrix, true);
        // createBitmap can return the source itself when nothing changes, so the original is
        // recycled only when a new bitmap was made.
        if (resizeWater != water) {
            water.recycle();
        }
        //创建画布
        Canvas canvas = new Canvas(handledBitmap);
        int waterX = width / 2 - resizeWater.getWidth() / 2;
        int waterY = height / 2 - resizeWater.getHeight() / 2;
        canvas.drawBitmap(resizeWater, waterX, waterY, null);
        canvas.save();
        canvas.restore();
        resizeWater.recycle();
        //生成文件
        File file = new File(targetPath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            handledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                handledBitmap.recycle();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> stringHashMap) {
        // Receives whatever doInBackground returned, which is null when it stopped on
        // cancellation.
        if(null != callback){
            callback.onUploadFinish(stringHashMap);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (null != callback) {
            callback.onProgressUpdate(values[0]);
        }
    }

    /**
     * Both methods are called from the task's post-execute and progress-update hooks, and the
     * reported progress never exceeds 99.
     */
    public interface AsyncTaskCallback {
        void onUploadFinish(HashMap<String, String> images);

        void onProgressUpdate(int progress);
    }
}

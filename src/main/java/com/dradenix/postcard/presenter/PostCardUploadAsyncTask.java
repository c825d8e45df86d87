/*
 * Uploads the cropped file at image.cropUri to a fixed upload endpoint on a background thread and
 * reports the server path through UploadCallback. Progress is published as a percentage and
 * forwarded to onProgressUpdate, and cancellation reaches onCancelled. Whatever doInBackground
 * returns, including null, goes to onUploadSuccess.
 */
package com.dradenix.postcard.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dradenix.camera.model.Image;
import com.dradenix.http.snsforum.entity.UploadResult;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

public class PostCardUploadAsyncTask extends MJAsyncTask<Void, Integer, String> {

    private Image image;
    private UploadCallback callback;

    public PostCardUploadAsyncTask(ThreadPriority priority, Image image, UploadCallback callback) {
        super(priority);
        this.image = image;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onUploadSuccess(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (callback != null) {
            // Only the first published value is forwarded.
            callback.onProgressUpdate(progress[0]);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        MJToStringRequest request = new UploadImage(image.cropUri.getPath(), "https://snsup.example/snsupload/upload/json/upload", new ProgressListener() {
            @Override
            public void onProgress(long progress, long max, boolean done) {
                // Bytes sent are scaled to 0–100 with integer division, so 512 of 2048 gives 25
                // and 1000 of 3000 gives 33.
                final int uploadPercentage = (int) (progress * 100 / max);
                publishProgress(uploadPercentage);
            }
        });
        RequestBuilder.Builder builder = new RequestBuilder.Builder();
        // The same 60 value is applied to the connect, read and write timeouts.
        int timeout = 60;
        builder.connectTimeout(timeout); //超时时间
        builder.readTimeout(timeout); //读取超时时间
        builder.writeTimeout(timeout); //超时时间
        request.setBuilder(builder.build());
        String json = request.executeSync();
        // A cancelled task returns null even if the upload finished, so the response is not
        // parsed.
        if (isCancelled()) {
            return null;
        }
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Empty, non-JSON or path-less responses all return null, which onUploadSuccess then
        // receives as its url.
        if (Utils.isJson(json)) {
            Gson gson = new GsonBuilder().create();
            UploadResult result = gson.fromJson(json, UploadResult.class);
            if (result != null && !TextUtils.isEmpty(result.path)) {
                // A non-zero code that still comes with a path counts as success: the message is
                // only shown as a toast and the path is returned.
                if (result.code != 0) {
                    if (!TextUtils.isEmpty(result.msg)) {
                        ToastTool.showMessage(result.msg);
                    }
                }
                return result.path;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {

    }

    public interface UploadCallback {

        void onUploadSuccess(String url);

        void onCancelled();

        void onProgressUpdate(int progress);
    }
}

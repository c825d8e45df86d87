/*
 * Shows one animated GIF in a detail page. onCreateView starts a task that, off the UI thread,
 * downloads the URL to a file in the download directory and decodes it into a GifDrawable. The
 * task then sets the drawable on the image view if that view is still reachable. A posted runnable
 * applies the page's inherited scale with the pivot at the view's bottom edge.
 */
package com.dradenix.mjweather.scenestore;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.mjweather.R;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

public class SceneGifFragment extends DetailPageFragment {
    private String sceneUrl;

    public static SceneGifFragment newInstance(String url) {
        SceneGifFragment fragment = new SceneGifFragment();
        Bundle args = new Bundle();
        args.putString("param1", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read back under the same key newInstance stored it under; with no arguments the URL
            // stays null.
            sceneUrl = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
        LoadGifTask task = new LoadGifTask(sceneUrl, imageView);
        task.execute(ThreadType.IO_THREAD, new Void[]{});
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the view has been measured. Pivoting at the full measured height
                // anchors the scaling at the bottom edge.
                imageView.setPivotY(imageView.getMeasuredHeight());
                imageView.setScaleX(scaleX);
                imageView.setScaleY(scaleY);
            }
        });
        return imageView;
    }

    static class LoadGifTask extends MJAsyncTask<Void, Void, Drawable> {
        /**
         * A weak reference, so a running task does not keep a destroyed view alive; onPostExecute
         * skips the update when it has been cleared.
         */
        private WeakReference<ImageView> imageRef;
        private String url;

        LoadGifTask(String url, ImageView imageView) {
            super(ThreadPriority.NORMAL);
            this.url = url;
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            try {
                // The file name is the MD5 of the URL, so the same URL always maps to the same
                // file in the download directory.
                String fileName = FilePathUtil.getDownloadDir() + MD5Util.md5(url);
                MJDownloadRequest request = new MJDownloadRequest(url, fileName);
                if (MJDownLoadManager.getInstance().downloadSync(request)) {
                    return new GifDrawable(fileName);
                }
            } catch (Exception e) {
                // Any failure, in download or decoding, is logged and ends in null, which
                // onPostExecute ignores.
                MJLogger.e("SceneGifFragment", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Drawable gifDrawable) {
            super.onPostExecute(gifDrawable);
            ImageView imageView = imageRef.get();
            if (imageView != null && gifDrawable != null) {
                imageView.setImageDrawable(gifDrawable);
            }
        }
    }
}

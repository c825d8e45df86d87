package com.dradenix.mjad.tab.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Downloads a selected and an unselected tab image, each scaled to 30x30 dp, on a background
 * thread and combines them into one StateListDrawable. onPostExecute passes the result to
 * OnDownloadListener. It calls onSuccess when at least one image loaded and onFailed otherwise.
 */
public class AdCommerceTabDownLoadTask extends MJAsyncTask<Void, Void, StateListDrawable> {
    private String unselectedImageUrl, selectedImageUrl;
    private Context context;
    private static final String logTag = AdCommerceTabDownLoadTask.class.getName();
    private OnDownloadListener listener;

    public interface OnDownloadListener {
        void onSuccess(StateListDrawable s);

        void onFailed();
    }

    protected AdCommerceTabDownLoadTask(Context context, String unselectedImageUrl, String selectedImageUrl, OnDownloadListener listener) {
        super(null);
        this.context = context;
        this.unselectedImageUrl = unselectedImageUrl;
        this.selectedImageUrl = selectedImageUrl;
        this.listener = listener;
    }

    /**
     * Converts dp to whole pixels with rounding. At density 2.75, 30 dp gives 30*2.75+0.5 = 83.0,
     * which is cast to 83.
     */
    private int dpToPx(float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses Picasso's synchronous get(), which is valid only off the main thread. It returns null
     * on a null bitmap or any exception, and the caller then skips that state.
     */
    private Drawable loadDrawable(String url) {
        try {
            RequestCreator requestCreator = Picasso.with(context).load(url);
            requestCreator.resize(dpToPx(30), dpToPx(30));
            Bitmap bitmap = requestCreator.get();
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            } else {
                return null;
            }
        } catch (Exception e) {
            MJLogger.logException(logTag, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(StateListDrawable resultDrawable) {
        super.onPostExecute(resultDrawable);
        if (listener != null) {
            // A null result maps to onFailed. Nothing is called when no listener was given.
            if (resultDrawable != null) {
                listener.onSuccess(resultDrawable);
            } else {
                listener.onFailed();
            }
        }
    }

    @Override
    protected StateListDrawable doInBackground(Void... params) {
        // Returns null when both URLs are empty or both loads fail.
        StateListDrawable stateListDrawable = new StateListDrawable();
        boolean hasState = false;
        if (!TextUtils.isEmpty(unselectedImageUrl)) {
            Drawable unselectedDrawable = loadDrawable(unselectedImageUrl);
            if (null != unselectedDrawable) {
                // Only the states whose image loaded are added, so if one image fails the drawable
                // holds just the other entry.
                stateListDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                        -android.R.attr.state_pressed}, unselectedDrawable);
                hasState = true;
            }
        }
        if (!TextUtils.isEmpty(selectedImageUrl)) {
            Drawable selectedDrawable = loadDrawable(selectedImageUrl);
            if (null != selectedDrawable) {
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
                hasState = true;
            }
        }
        // hasState tells an empty StateListDrawable apart from a usable one, so the listener gets
        // onFailed instead of a blank icon.
        return hasState ? stateListDrawable : null;
    }

}

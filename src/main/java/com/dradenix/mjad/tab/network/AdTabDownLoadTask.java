/*
 * Loads the home, live and my tab icons of an AdTab on a background thread, each as a selected and
 * an unselected image. Every pair that loads fully becomes a StateListDrawable. The drawables are
 * collected in home, live, my order and handed to OnDownloadListener in onPostExecute.
 * onPostExecute reports success only when all three pairs made it into the list.
 */
package com.dradenix.mjad.tab.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dradenix.mjad.tab.data.AdTab;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class AdTabDownLoadTask extends MJAsyncTask<Void, Void, List<StateListDrawable>> {
    private AdTab tab;
    private OnDownloadListener listener;
    private Context context;
    private static final String logTag = AdTabDownLoadTask.class.getName();

    public interface OnDownloadListener {
        void onSuccess(List<StateListDrawable> list);

        void onFailed();
    }

    public AdTabDownLoadTask(Context context, AdTab tab, OnDownloadListener listener) {
        super(ThreadPriority.NORMAL);
        this.tab = tab;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Rounds to whole pixels. With a width of 88 the caller passes 44 dp; at density 3.0 this
     * gives 44*3.0+0.5 = 132.5, which is cast to 132.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Blocks on Picasso's get(), so it runs only from doInBackground. A null bitmap or any
     * exception gives null.
     */
    private Drawable loadResizedDrawable(String iconUrl, int width, int height) {
        try {
            RequestCreator requestCreator = Picasso.with(context).load(iconUrl);
            requestCreator.resize(width, height);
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
    protected void onPostExecute(List<StateListDrawable> list) {
        super.onPostExecute(list);
        if (listener != null) {
            // A failed pair is skipped rather than stored as null. Fewer than three entries
            // therefore means at least one tab could not be built, and the whole set is rejected.
            if (list != null && list.size() >= 3) {
                listener.onSuccess(list);
            } else {
                listener.onFailed();
            }
        }
    }


    @Override
    protected List<StateListDrawable> doInBackground(Void... params) {
        List<StateListDrawable> list = new ArrayList<>();
        // With a null tab, or isTabIconValid false, the list stays empty, and onPostExecute
        // reports that as onFailed.
        if (tab != null && tab.isTabIconValid()) {
            // Each image is requested at half its declared width and height in dp, converted to
            // pixels.
            Drawable unSelectHome = loadResizedDrawable(tab.tabHome.imageUrl, dpToPx(context, tab.tabHome.width / 2f),
                    dpToPx(context, tab.tabHome.height / 2f));
            Drawable selectHome = loadResizedDrawable(tab.tabHomeSelect.imageUrl, dpToPx(context, tab.tabHomeSelect.width / 2f),
                    dpToPx(context, tab.tabHomeSelect.height / 2f));
            if (unSelectHome != null && selectHome != null) {
                StateListDrawable stateHomeDrawable = new StateListDrawable();
                // The selected entry is added before the unselected one. StateListDrawable picks
                // the first matching state set, and the unselected set excludes the selected,
                // focused and pressed states.
                stateHomeDrawable.addState(new int[]{android.R.attr.state_selected}, selectHome);
                stateHomeDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                        -android.R.attr.state_pressed}, unSelectHome);
                list.add(stateHomeDrawable);
            }

            Drawable unSelectLive = loadResizedDrawable(tab.tabLive.imageUrl, dpToPx(context, tab.tabLive.width / 2f),
                    dpToPx(context, tab.tabLive.height / 2f));
            Drawable selectLive = loadResizedDrawable(tab.tabLiveSelect.imageUrl, dpToPx(context, tab.tabLiveSelect.width / 2f),
                    dpToPx(context, tab.tabLiveSelect.height / 2f));
            if (unSelectLive != null && selectLive != null) {
                StateListDrawable stateLiveDrawable = new StateListDrawable();
                stateLiveDrawable.addState(new int[]{android.R.attr.state_selected}, selectLive);
                stateLiveDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                        -android.R.attr.state_pressed}, unSelectLive);
                list.add(stateLiveDrawable);
            }

            // For the my tab the selected image is loaded first. The resulting drawable still has
            // the same state order as the other two tabs.
            Drawable selectMy = loadResizedDrawable(tab.tabMySelect.imageUrl, dpToPx(context, tab.tabMySelect.width / 2f),
                    dpToPx(context, tab.tabMySelect.height / 2f));
            Drawable sunSelectMy = loadResizedDrawable(tab.tabMy.imageUrl, dpToPx(context, tab.tabMy.width / 2f),
                    dpToPx(context, tab.tabMy.height / 2f));
            if (selectMy != null && sunSelectMy != null) {
                StateListDrawable stateMyDrawable = new StateListDrawable();
                stateMyDrawable.addState(new int[]{android.R.attr.state_selected}, selectMy);
                stateMyDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                        -android.R.attr.state_pressed}, sunSelectMy);
                list.add(stateMyDrawable);
            }
        }
        return list;
    }
}

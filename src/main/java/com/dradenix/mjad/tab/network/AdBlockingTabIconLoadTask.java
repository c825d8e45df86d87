/*
 * Builds a StateListDrawable for the tab bar from the selected and unselected images described on
 * an AdBlocking, loading both through Picasso on a background thread. The drawable is the task
 * result, and it is null unless both images loaded.
 */
package com.dradenix.mjad.tab.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dradenix.mjad.tab.data.AdBlocking;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 广告弹屏之后tabbar的下载
 */

public class AdBlockingTabIconLoadTask extends MJAsyncTask<Void, Void, StateListDrawable> {
    private Context context;
    private final AdBlocking adBlocking;

    public AdBlockingTabIconLoadTask(Context context, AdBlocking tab) {
        super(ThreadPriority.NORMAL);
        this.context = context;
        adBlocking = tab;

    }

    @Override
    protected StateListDrawable doInBackground(Void... voids) {
        StateListDrawable mStateListDrawable = null;
        // Declared sizes are halved before the dp-to-px conversion. For example, an image width of
        // 90 becomes 45 dp.
        Drawable unselect = loadResizedDrawable(adBlocking.unselectImageInfo.imageUrl, DeviceTool.dpToPx(adBlocking.unselectImageInfo.width / 2.0F),
                DeviceTool.dpToPx(adBlocking.unselectImageInfo.height / 2.0F));
        Drawable select = loadResizedDrawable(adBlocking.selectImageInfo.imageUrl, DeviceTool.dpToPx(adBlocking.selectImageInfo.width / 2.0F),
                DeviceTool.dpToPx(adBlocking.selectImageInfo.height / 2.0F));
        if (unselect != null && select != null) {
            mStateListDrawable = new StateListDrawable();
            // The selected entry is added first. StateListDrawable uses the first matching state
            // set, so a selected tab shows the select image.
            mStateListDrawable.addState(new int[]{android.R.attr.state_selected}, select);
            mStateListDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected,
                    -android.R.attr.state_pressed}, unselect);
        }
        return mStateListDrawable;
    }

    /**
     * Blocks on Picasso's get(), so it must run off the main thread. A null bitmap or any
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
            MJLogger.logException("AdBlockingTabIconLoadTa",e);
        }
        return null;
    }

}

/*
 * Loads a GIF in the background as a normal-priority MJAsyncTask. It hands the url and timeout to
 * LoadGifDrawable and returns the resulting GifDrawable as the task's result.
 */
package com.dradenix.mjad.base.view;

import com.dradenix.mjad.base.view.gifview.LoadGifDrawable;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import pl.droidsonroids.gif.GifDrawable;

public class LoadGifTask extends MJAsyncTask<Void, Void, GifDrawable> {
    private String url;
    private long timeout;

    public LoadGifTask(String url, long timeout) {
        super(ThreadPriority.NORMAL);
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    protected GifDrawable doInBackground(Void... params) {
        return new LoadGifDrawable().loadGifDrawable(url, timeout);
    }

}

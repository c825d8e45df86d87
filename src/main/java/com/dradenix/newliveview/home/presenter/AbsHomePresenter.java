/*
 * Holds the context, callback and two flags shared by every home row presenter. needsLoad starts
 * true and is cleared by markLoaded after a successful bind, and requestRefresh sets it again. The
 * bus flag keeps registration paired.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;

import com.dradenix.bus.Bus;

/**
 * Base of the presenters behind the rows of the live-view home list. A presenter needs a load
 * (its show event, its first bind) until markLoaded; requestRefresh asks for it again.
 *
 * @param <T> the callback the row hands its clicks to
 */
public abstract class AbsHomePresenter<T> {

    protected Context context;
    protected T callback;
    private boolean needsLoad = true;
    private boolean busRegistered;

    public AbsHomePresenter(Context context, T callback) {
        this.context = context;
        this.callback = callback;
    }

    public void requestRefresh() {
        needsLoad = true;
    }

    protected boolean isNeedsLoad() {
        return needsLoad;
    }

    protected void markLoaded() {
        needsLoad = false;
    }

    public void registerBus() {
        // The flag makes repeated register or unregister calls harmless: a presenter is never
        // registered twice, nor unregistered when not registered.
        if (!busRegistered) {
            Bus.getInstance().register(this);
            busRegistered = true;
        }
    }

    public void unregisterBus() {
        if (busRegistered) {
            Bus.getInstance().unregister(this);
            busRegistered = false;
        }
    }

    /**
     * Drops what the presenter holds when the list goes away.
     */
    public void release() {
        unregisterBus();
    }
}

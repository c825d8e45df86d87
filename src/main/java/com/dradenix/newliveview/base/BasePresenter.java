/*
 * Keeps the screen callback under a second name and answers whether that screen is gone, so a late
 * answer can be dropped.
 */
package com.dradenix.newliveview.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dradenix.base.MJPresenter;

/**
 * Presenter of the live-view screens; its callback is the screen (activity or fragment), and an
 * answer that comes back after the screen has gone is dropped.
 */
public class BasePresenter<C extends BasePresenter.ICallback> extends MJPresenter<C> {

    public interface ICallback extends MJPresenter.ICallback {
    }

    /** The callback, under the name the presenters of the live-view screens read it by. */
    protected C view;

    public BasePresenter(C callback) {
        super(callback);
        view = callback;
    }

    /** True once the screen behind the callback is finishing or destroyed. */
    public boolean isDestroyed() {
        // Order matters: null counts as gone, an Activity is gone when finishing or destroyed, an
        // androidx Fragment when not added or without an activity, and any other callback is
        // treated as alive.
        if (callback == null) {
            return true;
        }
        if (callback instanceof Activity) {
            Activity activity = (Activity) callback;
            return activity.isFinishing() || activity.isDestroyed();
        }
        if (callback instanceof Fragment) {
            Fragment fragment = (Fragment) callback;
            return !fragment.isAdded() || fragment.getActivity() == null;
        }
        return false;
    }

    public boolean isViewDetached() {
        // Gives the same answer as isDestroyed, under another name.
        return isDestroyed();
    }
}

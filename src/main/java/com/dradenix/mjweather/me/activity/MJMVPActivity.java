/*
 * Base MVP activity that overrides the status-view delegate so that its loading-state view is a
 * SingleStatusLoadingImpl bound to this activity, while subclasses still supply their own
 * presenter.
 */
package com.dradenix.mjweather.me.activity;

import com.dradenix.mjweather.me.SingleStatusLoadingImpl;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.MVPActivity;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;
import com.dradenix.mvpframe.delegate.IStatusLoad;

public abstract class MJMVPActivity<P extends BasePresenter> extends MVPActivity<P> {

    @Override
    protected AbsStatusViewDelegate createStatusViewDelegate() {
        return new AbsStatusViewDelegate(this) {

            @Override
            protected IStatusLoad createStatusLoad() {
                return new SingleStatusLoadingImpl(MJMVPActivity.this);
            }
        };

    }
}

/*
 * Gives every MVP fragment built on this class a status delegate whose loading indicator is a
 * SingleStatusLoadingImpl tied to the host activity, unless a subclass overrides
 * createStatusViewDelegate.
 */
package com.dradenix.mjweather.me.fragment;

import com.dradenix.mjweather.me.SingleStatusLoadingImpl;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.MVPFragment;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;
import com.dradenix.mvpframe.delegate.IStatusLoad;

public abstract class MJMVPFragment<P extends BasePresenter> extends MVPFragment<P> {

    @Override
    protected AbsStatusViewDelegate createStatusViewDelegate() {
        return new AbsStatusViewDelegate(getActivity()) {
            @Override
            protected IStatusLoad createStatusLoad() {
                return new SingleStatusLoadingImpl(MJMVPFragment.this.getActivity());
            }
        };
    }
}

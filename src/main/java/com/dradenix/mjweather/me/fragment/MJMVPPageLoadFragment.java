/*
 * Base fragment for pages whose layout contains an MJMultipleStatusLayout with id status_layout.
 * onCreateView inflates the subclass layout and finds that status layout. It then hooks the
 * layout's retry button to onRetry and installs a status load wrapping it into the
 * MultipleStatusViewDelegate. Only after that does it call initViews. Subclasses supply the layout
 * id, view setup and retry behaviour, and may override createStatusLoad to wrap the status layout
 * differently.
 */
package com.dradenix.mjweather.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.common.MultipleStatusViewDelegate;
import com.dradenix.mjweather.me.MultipleStatusLayoutImpl;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;
import com.dradenix.mvpframe.delegate.IStatusLoad;

public abstract class MJMVPPageLoadFragment<P extends BasePresenter> extends MJMVPFragment<P> {
    private MJMultipleStatusLayout statusLayout;

    /**
     * 数据错误之后的的重试
     */
    private void bindRetryListener() {
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MJMVPPageLoadFragment.this.onRetry();
            }
        });
    }

    /**
     * @param view layout view,contants mustbe contain statuslayout
     */
    private void findStatusLayout(View view) {
        statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.status_layout);
        // A layout without that id fails right away at creation instead of causing a
        // NullPointerException later.
        if (statusLayout == null) {
            throw new IllegalStateException("mStatusLayout can nor be null,please make sure that the layout contains MJMultipleStatusLayout at the same time,the id named with status_layout");
        }
    }

    private void initStatusDelegate() {
        AbsStatusViewDelegate statusViewDelegate = getStatusViewDelegate();
        // Must run after findStatusLayout, because createStatusLoad receives the statusLayout
        // found there.
        statusViewDelegate.setStatusLoad(createStatusLoad(statusLayout));
    }

    @Override
    protected AbsStatusViewDelegate createStatusViewDelegate() {
        return new MultipleStatusViewDelegate(getActivity());
    }

    protected IStatusLoad createStatusLoad(MJMultipleStatusLayout statusLayout) {
        return new MultipleStatusLayoutImpl(statusLayout);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveIntance) {
        //这里必须指定ID为status_layout
        View view = inflater.inflate(getLayoutId(), null);
        findStatusLayout(view);
        bindRetryListener();
        initStatusDelegate();
        // initViews runs last, so subclass setup already sees a wired status delegate and retry
        // listener.
        initViews(view);
        return view;
    }

    protected abstract void initViews(View rootView);

    protected abstract void onRetry();

    @LayoutRes
    protected abstract int getLayoutId();
}

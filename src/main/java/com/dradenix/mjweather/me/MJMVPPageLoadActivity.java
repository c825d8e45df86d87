/*
 * Base activity for MVP pages whose layout holds an MJMultipleStatusLayout with id status_layout.
 * onCreate sets the subclass's layout and finds that view, throwing IllegalStateException if it is
 * missing. It then routes the view's retry button to onRetry and hands the view, wrapped in
 * MultipleStatusLayoutImpl, to the status delegate, so presenters can show loading, empty and
 * error states.
 */
package com.dradenix.mjweather.me;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.common.MultipleStatusViewDelegate;
import com.dradenix.mjweather.me.activity.MJMVPActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;

public abstract class MJMVPPageLoadActivity<P extends BasePresenter> extends MJMVPActivity<P> {
    private MJMultipleStatusLayout statusLayout;

    private void initStatusLayout() {
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        if (statusLayout == null) {
            throw new IllegalStateException("mStatusLayout can nor be null," +
                    "please make sure that the layout contains MJMultipleStatusLayout at the same time,the id named with status_layout");
        }
    }

    private void bindRetryClick() {
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRetry();
            }
        });
    }

    private void attachStatusLoad() {
        this.getStatusDelegate().setStatusLoad(new MultipleStatusLayoutImpl(statusLayout));
    }

    protected abstract void onRetry();

    protected MJMultipleStatusLayout getStatusLayout() {
        return statusLayout;
    }

    /**
     * Supplies a MultipleStatusViewDelegate; attachStatusLoad later gives it the status load once
     * the layout exists.
     */
    @Override
    protected AbsStatusViewDelegate createStatusViewDelegate() {
        return new MultipleStatusViewDelegate(this);
    }

    /**
     * Order matters: the layout must be set before status_layout is looked up, and the lookup must
     * succeed before the retry listener and the delegate use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
        initStatusLayout();
        bindRetryClick();
        attachStatusLoad();
    }

    @LayoutRes
    protected abstract int getContentLayoutId();
}

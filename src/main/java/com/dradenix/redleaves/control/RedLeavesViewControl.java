package com.dradenix.redleaves.control;

import android.content.Context;
import android.view.View;

import com.dradenix.base.MJPresenter;
import com.dradenix.viewcontrol.MJPreloadViewControl;

public abstract class RedLeavesViewControl<T, R extends MJPresenter> extends MJPreloadViewControl<T> {

    protected R presenter;

    public RedLeavesViewControl(Context context, int id) {
        super(context);
        // createPresenter runs inside the super constructor, before subclass fields are assigned,
        // so overrides must not depend on their own fields; the id argument is ignored.
        presenter = createPresenter();
    }

    public R getPresenter() {
        return presenter;
    }

    public abstract R createPresenter();

    /**
     * The controls of this package look up their views in initView, whether the view was
     * preloaded or inflated.
     */
    @Override
    public void onViewPreloaded(View root) {
        initView(root);
    }

    public abstract void initView(View contentView);
}

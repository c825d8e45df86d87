/*
 * Extends MJViewControl so a view can be built before it is needed. preload() builds it from
 * createPreloadView, or from the layout resource when that returns null, binds its child views,
 * and keeps it for createView to hand back. createView then takes one of three paths: the kept
 * preload, a fresh preload view, or the base class inflation, calling onViewPreloaded on the view
 * it returns.
 */
package com.dradenix.viewcontrol;

import android.content.Context;
import android.view.View;

public abstract class MJPreloadViewControl<T> extends MJViewControl<T> {

    private View preloadedView = null;

    public MJPreloadViewControl(Context context) {
        super(context);
    }

    private View obtainView() {
        View view = loadPreloadView();
        if (view != null) {
            onViewPreloaded(view);
            return view;
        } else {
            // This fallback inflates without storing the view as mView; preload() stores it right
            // after.
            return layoutView(null, false);
        }
    }

    @Override
    public View createView() {
        View view;
        // The kept view already had onCreatedView run in preload(), so only onViewPreloaded is
        // repeated here.
        if (null != preloadedView) {//已预加载时直接使用预加载的view
            onViewPreloaded(preloadedView);
            hasCreatedView = true;
            view = preloadedView;
        } else {
            // A fresh preload view returns here after finding its child views and setting
            // hasCreatedView, like the other two paths.
            view = loadPreloadView();
            if (view != null) {
                onCreatedView(view);
                hasCreatedView = true;
                onViewPreloaded(view);
                return view;
            }
            view = super.createView();
            if (null != view) {
                onViewPreloaded(view);
            }

        }
        return view;
    }

    View loadPreloadView() {
        View result = null;
        View view = createPreloadView(mContext);
        if (view != null) {
            result = view;
            // setView stores the view as the base class's mView, so getView and super.createView
            // see it.
            setView(view);
        }
        return result;
    }

    public void preload() {
        preloadedView = obtainView();
        setView(preloadedView);
        onCreatedView(preloadedView);
    }

    public void preloadView() {
        preload();
    }

    protected View createPreloadView(Context context) {
        return null;
    }

    public abstract void onViewPreloaded(View root);
}

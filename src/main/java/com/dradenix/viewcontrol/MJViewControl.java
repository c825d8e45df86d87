/*
 * Base controller that inflates a layout resource into a view, keeps it, and binds data of type T
 * to it. A subclass supplies the layout id, finds its child views in onCreatedView and fills them
 * in onBindViewData. Callers create the view through createView or createAndAttachView, then call
 * fillData. The view sits in one field that MJPreloadViewControl also sets through setView, and
 * hideView, showView and the share-bitmap helpers act on it only once it exists.
 */
package com.dradenix.viewcontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

/**
 * 描述：构造方法时必须加载mContext
 */

public abstract class MJViewControl<T> implements IViewControl<T> {
    protected Context mContext;
    protected boolean hasCreatedView = false;
    private View mView;
    private LayoutInflater mInflater;
    private Resources mResources;
    private T mData;

    public MJViewControl(Context context) {
        // Context must be non-null: resources and the inflater are taken from it at once and kept
        // for the controller's life.
        mContext = context;
        mResources = mContext.getResources();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * 获的需要inflater的view 的资源id
     *
     * @return 获的的资源id
     */
    @LayoutRes
    protected abstract int getResLayoutId();

    /**
     * 需要填充的数据
     *
     * @param data
     */
    protected abstract void onBindViewData(T data);

    public void onCreate() {
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    /**
     * 当数据为空时如何处理，子类可以实现
     */
    protected void onBindDataNull() {
    }

    /**
     * 根据数据显示或隐藏view，数据为空时隐藏
     *
     * @param data
     * @return true ：不影响正常是显示流程
     */
    protected boolean updateViewStatusByData(T data) {
        // Returns false for null so a caller can stop its own display flow; hiding and showing do
        // nothing before a view exists.
        if (data == null) {
            hideView();

            return false;
        } else {
            showView();

            return true;
        }
    }

    /**
     * 在这个方法里面找到子view,用findviewbyid 初始化
     *
     * @param view
     */
    protected abstract void onCreatedView(View view);

    public void onResume() {

    }

    public View createAndAttachView(ViewGroup root) {
        return createAndAttachView(root, true);
    }

    public View createAndAttachView(ViewGroup root, boolean attach) {
        // Unlike createView, this path inflates anew on each call and leaves hasCreatedView as it
        // was.
        if (root == null) {
            throw new IllegalArgumentException(
                    "root can not be null,please pass root for this view control");
        }
        mView = layoutView(root, attach);
        onCreatedView(mView);
        return mView;
    }

    public View createView() {
        // Only the first call inflates and binds child views; later calls return the same view.
        if (null == mView) {
            mView = layoutView(null, false);
            onCreatedView(mView);
            hasCreatedView = true;
        }
        return mView;
    }

    public boolean hasCreatedView() {
        return hasCreatedView;
    }

    View layoutView(ViewGroup viewGroup, boolean attachToRoot) {
        int id = getResLayoutId();
        // Zero, the default int, fails here with a clear message instead of inside the inflater.
        if (id <= 0) {
            throw new IllegalStateException(
                    "Please check your layout id in getResLayoutId() method");
        }
        View view;
        if (viewGroup != null) {
            view = mInflater.inflate(id, viewGroup, attachToRoot);
        } else {
            // Inflating with no parent drops the root's XML layout params, which
            // onGenerateLayoutParams can supply below.
            view = mInflater.inflate(id, null);
        }
        ViewGroup.LayoutParams viewLp = onGenerateLayoutParams(view);
        if (viewLp != null) {
            view.setLayoutParams(viewLp);
        }
        return view;
    }

    protected ViewGroup.LayoutParams onGenerateLayoutParams(View view) {
        return null;
    }

    public T getData() {
        return mData;
    }

    public void fillData(T data) {
        // A null value keeps the previous data in mData and calls onBindDataNull instead of
        // binding.
        if (data != null) {
            this.mData = data;

                onBindViewData(data);


        } else {
            onBindDataNull();
        }
    }

    public View getView() {
        return mView;
    }

    void setView(View view) {
        this.mView = view;
    }

    protected String getString(@StringRes int resId) {
        return mContext.getString(resId);
    }

    public void onDestroy() {

    }

    public void hideView() {
        if (mView != null) {
            mView.setVisibility(View.GONE);
        }
    }

    public void showView() {
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }



    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mResources;
    }

    public Bitmap getShareBitmap() {
        Bitmap bitmap = null;
        // buildDrawingCache fills the cache that getDrawingCache returns; it stays until
        // destroyShareBitmap clears it, and null comes back when no view exists.
        if (getView() != null) {
            getView().buildDrawingCache();
            bitmap = getView().getDrawingCache();
        }
        return bitmap;
    }

    public void destroyShareBitmap() {
        // Needs a created view, as getView() is used without a check.
        getView().destroyDrawingCache();
    }
}

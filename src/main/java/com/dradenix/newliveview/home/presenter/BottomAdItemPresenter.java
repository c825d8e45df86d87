/*
 * Builds the ad row's container and controls its visibility, and reports to the callback that no
 * section holds an ad. createViewHolder makes a bare FrameLayout and keeps it. setAdVisible and
 * bindViewHolder then show it only when it holds a view.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.newliveview.R;

/**
 * The ad row between the sections of the home list. The list has no ad source of its own here:
 * loadAd tells the list that no section holds one, and the placeholder row is dropped.
 */
public class BottomAdItemPresenter extends AbsHomePresenter<IBottomAdNotifyCallback> {

    private AdViewCloseListener closeListener;
    private int itemType;
    /**
     * Remembered so that a container created later gets the last requested visibility when it is
     * bound.
     */
    private boolean adVisible;
    private FrameLayout adContainer;

    public BottomAdItemPresenter(Context context, IBottomAdNotifyCallback callback) {
        super(context, callback);
    }

    public void setAdViewCloseListener(AdViewCloseListener listener) {
        closeListener = listener;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setAdVisible(boolean visible) {
        adVisible = visible;
        if (adContainer != null) {
            // A container with no child stays GONE even when visible is true, so an empty row
            // takes no space.
            adContainer.setVisibility(visible && adContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void loadAd() {
        if (callback != null) {
            // Always reports 0, which tells the list that no section holds an ad.
            callback.onBottomAdNotify(0);
        }
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Only the most recently created container is kept and driven by setAdVisible.
        adContainer = new FrameLayout(parent.getContext());
        adContainer.setId(R.id.fl_ad_container);
        adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(adContainer) {
        };
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        setAdVisible(adVisible);
    }
}

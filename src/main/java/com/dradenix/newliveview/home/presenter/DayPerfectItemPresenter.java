/*
 * Builds the auto-scrolling banner row and keeps one BannerView for it. setBannerList stores the
 * data. createViewHolder makes the view, and bindViewHolder or refreshBanner fills it through
 * bind. The visible flag outlives the view: setVisible only records it while there is no view, and
 * every bind applies it again.
 */
package com.dradenix.newliveview.home.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.http.snsforum.entity.IBanner;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.newliveview.base.view.bannerView.BannerView;
import com.dradenix.newliveview.home.adapter.DayPerfectAdapter;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The banner row at the top of the home list. Its pages turn by themselves while the page is
 * visible.
 */
public class DayPerfectItemPresenter extends AbsHomePresenter<DayPerfectItemPresenter.DayPerfectCallBack> {

    /**
     * Starts empty, so a bind before setBannerList gives an adapter with no pages.
     */
    private List<IBanner> banners = new ArrayList<IBanner>();
    private Map<Integer, CommonAdControl> adControlMap;
    private String backgroundUrl;
    private BannerView bannerView;
    /**
     * True by default, so the first bind starts auto-scrolling unless setVisible(false) came
     * first.
     */
    private boolean visible = true;

    public DayPerfectItemPresenter(Context context, DayPerfectCallBack callBack) {
        super(context, callBack);
    }

    public void setBannerList(List<HomePageInfo.Banner> bannerList, Map<Integer, CommonAdControl> adControlMap) {
        // Copies into a new list typed by the IBanner interface, so the adapter never receives the
        // caller's Banner list itself.
        this.banners = new ArrayList<IBanner>(bannerList);
        this.adControlMap = adControlMap;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Before createViewHolder there is no view, so only the flag is kept; bind applies it
        // later.
        if (bannerView == null) {
            return;
        }
        if (visible) {
            bannerView.startAutoScroll();
        } else {
            bannerView.stopAutoScroll();
        }
    }

    public void refreshBanner() {
        // Does nothing until a view exists; the stored data is picked up at the first bind
        // instead.
        if (bannerView != null) {
            bind();
        }
    }

    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        bannerView = new BannerView(parent.getContext());
        // The height follows the portrait width, e.g. 1080 / 1.742 = 619.98, cast down to 619 px.
        bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DeviceTool.getPortraitWidth() / 1.742f)));
        return new RecyclerView.ViewHolder(bannerView) {
        };
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // Takes the view from the holder, since a recycled holder may carry a different BannerView
        // than the last one created.
        bannerView = (BannerView) holder.itemView;
        bind();
        markLoaded();
    }

    private void bind() {
        bannerView.setAdapter(new DayPerfectAdapter(context, banners, adControlMap));
        bannerView.setBannersHideIndex(banners);
        // A new adapter may leave scrolling in another state, so the recorded visibility is
        // applied once more.
        setVisible(visible);
    }

    @Override
    public void release() {
        super.release();
        // Stops scrolling after the base release, so the view no longer turns pages once the
        // presenter is released.
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
    }

    public interface DayPerfectCallBack {
    }
}

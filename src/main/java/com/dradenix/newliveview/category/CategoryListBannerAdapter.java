/*
 * Gives a pager one page per banner, or many pages in loop mode, mapping each page back to a
 * banner by modulo. Each page loads the banner image and the title when titles are on, and shows
 * an ad container where the ad map holds that banner index. A tap on the image finds the banner
 * stored on the view and opens its native page or, for web banners, the browser.
 */
package com.dradenix.newliveview.category;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.IBanner;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.newliveview.R;
import com.dradenix.open.OpenNewPage;
import com.dradenix.recyclehelper.RecyclingPagerAdapter;
import com.dradenix.tool.ImageUtils;
import com.dradenix.webview.BrowserActivity;

import java.util.List;
import java.util.Map;

/**
 * Pages of banners: the picture and title of each, and an ad container where an ad control holds
 * the position. A tap opens the banner's page: its native link, or its web page.
 */
public class CategoryListBannerAdapter extends RecyclingPagerAdapter implements View.OnClickListener {

    protected final Context context;
    protected final List<IBanner> banners;
    /**
     * Keyed by real banner index, so every looped copy of one banner shares one ad entry.
     */
    protected Map<Integer, CommonAdControl> adControlMap;
    private boolean showTitle;
    private boolean loop;

    public CategoryListBannerAdapter(Context context, List<IBanner> banners, boolean showTitle) {
        this.context = context;
        this.banners = banners;
        this.showTitle = showTitle;
    }

    public CategoryListBannerAdapter(Context context, List<IBanner> banners, Map<Integer, CommonAdControl> adControlMap) {
        // The ad constructor always shows titles.
        this(context, banners, true);
        this.adControlMap = adControlMap;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        // The page count depends on loop, so the pager must be told.
        notifyDataSetChanged();
    }

    private int getRealPosition(int position) {
        // With 3 banners, page 7 maps to banner 1.
        return banners == null || banners.isEmpty() ? 0 : position % banners.size();
    }

    @Override
    public int getCount() {
        if (banners == null || banners.isEmpty()) {
            return 0;
        }
        // In loop mode three banners give 300 pages repeating by modulo; a single banner never
        // loops.
        return loop && banners.size() > 1 ? banners.size() * 100 : banners.size();
    }

    protected int getItemLayoutId() {
        return R.layout.item_near_live_banner_item;
    }

    protected void bindAdContainer(FrameLayout adContainer) {
    }

    protected void trackBannerClick(String text) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            // A recycled page is reused, so every field below is reset on each bind.
            convertView = LayoutInflater.from(context).inflate(getItemLayoutId(), container, false);
        }
        int realPosition = getRealPosition(position);
        IBanner banner = banners.get(realPosition);
        ImageView imageView = convertView.findViewById(R.id.iv_banner);
        TextView titleView = convertView.findViewById(R.id.tv_banner_title);
        FrameLayout adContainer = convertView.findViewById(R.id.fl_ad_container);
        boolean isAd = adControlMap != null && adControlMap.get(realPosition) != null;
        adContainer.setVisibility(isAd ? View.VISIBLE : View.GONE);
        // Empty here, so the ad container stays blank unless a subclass fills it.
        if (isAd) {
            bindAdContainer(adContainer);
        }
        ImageUtils.loadImage(context, banner.getImageUrl(), imageView);
        // Setting null clears a title left on a recycled page.
        titleView.setText(showTitle ? banner.getTitle() : null);
        // The banner rides on the view's tag, so onClick needs no position and stays right on
        // recycled pages.
        imageView.setTag(R.id.id_tag_2, banner);
        imageView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        IBanner banner = (IBanner) v.getTag(R.id.id_tag_2);
        if (banner == null) {
            return;
        }
        // The click is tracked before checking for a target, so a banner with no link is still
        // counted.
        trackBannerClick(banner.getTitle());
        // A native link wins over a web page; a web page opens only when the banner is marked H5
        // and has a url, otherwise the tap goes nowhere.
        if (!TextUtils.isEmpty(banner.getNativeParam())) {
            new OpenNewPage(context).jumpToNewPage(banner.getNativeParam());
        } else if (banner.isH5() && !TextUtils.isEmpty(banner.getJumpUrl())) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("title", banner.getTitle());
            intent.putExtra("target_url", banner.getJumpUrl());
            context.startActivity(intent);
        }
    }
}

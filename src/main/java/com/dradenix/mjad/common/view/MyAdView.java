/*
 * Builds the "my" page menu block from the single dynamic-menu ad position. Each constructor
 * starts a load through a per-position MyAdViewControl, and that control's visible or gone
 * callback stores the ad view, marks the menu as loaded and may rebuild the children. The loading,
 * menuLoaded and hasAvailableAd flags are shared between loadMenuAd, the callbacks and
 * applyAdResult. applyAdResult runs before the refresh check because it is what sets menuLoaded.
 * Clicks on the shown menu view come back through onClick, which clears a red point and hands the
 * click to the same control.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.R;
import com.dradenix.mjad.common.control.MyAdViewControl;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.redpoint.RedPointManager;
import com.dradenix.tool.DeviceTool;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的菜单广告
 */

public class MyAdView extends LinearLayout implements View.OnClickListener {
    private Context context;
    /**
     * The ad view currently used as the menu item, or null; while it is null refreshViews hides
     * the whole layout.
     */
    private View dynamicMenuView;
    /**
     * One control per ad position, kept across loads so reloads and clicks reach the control that
     * produced the view.
     */
    private Map<AdCommonInterface.AdPosition, MyAdViewControl> controls = new HashMap<AdCommonInterface.AdPosition, MyAdViewControl>();
    /**
     * Set by loadMenuAd and cleared only in the ad callbacks; while it is true, further loadMenuAd
     * calls do nothing.
     */
    private boolean loading;
    /**
     * Reset at the start of each load and set by applyAdResult, so a refresh waits until the
     * current load has answered.
     */
    private boolean menuLoaded;
    /**
     * Set when a control first reports an ad and never cleared here, so once any ad has shown,
     * every later callback rebuilds the view.
     */
    private boolean hasAvailableAd;

    public MyAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupLayout();
    }

    /**
     * Removes every child first, so views from an earlier refresh never pile up.
     */
    private void refreshViews() {
        removeAllViews();
        if (dynamicMenuView != null) {
            if (dynamicMenuView != null) {
                dynamicMenuView.setTag(AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU);
                dynamicMenuView.setOnClickListener(this);
                addView(dynamicMenuView);
            }

            if (getChildCount() == 3) {
                addDivider(true, 1);
                addDivider(true, 3);
            } else if (getChildCount() == 2) {
                addDivider(true, 1);
            }

            // The top divider is inserted at index 0 with a group-height top margin and the bottom
            // one is appended, framing the menu item.
            addDivider(false, 0);
            addDivider(false, -1);
            setVisibility(VISIBLE);
            requestLayout();
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * An index of -1 appends; any other index inserts at that position, and only index 0 gets the
     * top margin.
     */
    private void addDivider(boolean needPadding, int index) {
        ImageView divider = new ImageView(context);
        divider.setImageDrawable(new ColorDrawable(DeviceTool.getColorFromContext(context, R.color.ad_setting_item_divider_color)));
        divider.setBackgroundColor(DeviceTool.getColorFromContext(context, R.color.mj_item_normal));
        divider.setScaleType(ImageView.ScaleType.FIT_XY);
        if (index != -1) {
            addView(divider, index);
        } else {
            addView(divider);
        }
        // The parent supplies default LinearLayout params during addView, so the cast and edits
        // must come after the add.
        LinearLayout.LayoutParams lp = (LayoutParams) divider.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = 1;
        if (needPadding) {
            divider.setPadding((int) DeviceTool.getDimension(R.dimen.setting_divider_margin_left), 0, 0, 0);
        }
        if (index == 0) {
            lp.setMargins(0, (int) DeviceTool.getDimension(R.dimen.setting_group_height), 0, 0);
        }
    }

    private void setupLayout() {
        setOrientation(LinearLayout.VERTICAL);
        loadMenuAd();
    }

    private void loadAdControl(final Context context, final AdCommonInterface.AdPosition position) {
        MyAdViewControl current;
        // Reuses the position's existing control, but a new listener is still set on it for every
        // load.
        if (controls.get(position) == null) {
            current = new MyAdViewControl(context);
            controls.put(position, current);
        } else {
            current = controls.get(position);
        }
        final MyAdViewControl finalCurrent = current;
        finalCurrent.setOnAdViewVisibleListener(new AdViewShownListener() {
            @Override
            public void onAdViewVisible(AbsAdStyleViewCreater creater) {
                // A missing or already attached creater is handled as no new ad, leaving the
                // stored menu view unchanged.
                if (null != creater && !creater.attached) {
                    // Only a control that was not yet marked available flips both flags.
                    if (!finalCurrent.isAvailable) {
                        finalCurrent.isAvailable = true;
                        hasAvailableAd = true;
                    }
                    applyAdResult(position, creater.getAdView(), true);
                } else {
                    applyAdResult(position, null, false);
                }

                // menuLoaded was just set by applyAdResult, so this gate really waits on
                // hasAvailableAd; before any ad has shown, the layout is left untouched.
                if (menuLoaded && hasAvailableAd) {
                    refreshViews();
                }

                loading = false;
            }

            @Override
            public void onAdViewGone(MojiAdGoneType goneType, String errorDetail) {
                // hasAvailableAd is raised here too, so the refresh below still runs after an ad
                // that had been shown goes away.
                if (finalCurrent.isAvailable) {
                    finalCurrent.isAvailable = false;
                    hasAvailableAd = true;
                }
                // Only a normal gone or a close click clears the stored menu view; any other gone
                // type keeps whatever view was there.
                if (goneType != null && (goneType.equals(MojiAdGoneType.GONE_WITH_NORMAL) || goneType.equals(MojiAdGoneType.GONE_WITH_CLICK_CLOSE))) {
                    applyAdResult(position, null, true);
                } else {
                    applyAdResult(position, null, false);
                }

                if (menuLoaded && hasAvailableAd) {
                    refreshViews();
                }
                loading = false;
            }
        });
        current.loadAd(position);
    }

    /**
     * recordShow decides whether adView replaces the stored menu view; menuLoaded is set either
     * way, and a show is recorded whenever the stored view is visible, even one kept from an
     * earlier load.
     */
    private void applyAdResult(AdCommonInterface.AdPosition position, View adView, boolean recordShow) {
        MyAdViewControl itemControl;
        switch (position) {

            case POS_MY_PAGE_DYNAMIC_MENU:
                if (recordShow) {
                    dynamicMenuView = adView;
                    // Clearing the menu view also clears red point 14 and syncs that change.
                    if (adView == null) {
                        RedPointManager.getInstance().clearRedPointAndSync(14, true);
                    }
                }
                menuLoaded = true;

                if (dynamicMenuView != null && dynamicMenuView.getVisibility() == VISIBLE) {
                    itemControl = controls.get(position);
                    if (itemControl != null) {
                        itemControl.recordShow(dynamicMenuView);
                    }
                }
                break;
        }
    }

    public MyAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupLayout();
    }

    /**
     * Synchronized so checking and setting loading happen together; menuLoaded is reset so no
     * refresh happens before this load answers.
     */
    public synchronized void loadMenuAd() {
        if (!loading) {
            loading = true;
            menuLoaded = false;
            loadAdControl(context, AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU);
        }
    }

    @Override
    public void onClick(View v) {
        // Untagged views are ignored, and any tag present is cast to an ad position.
        if (v == null || v.getTag() == null) {
            return;
        }
        MyAdViewControl itemControl;
        switch ((AdCommonInterface.AdPosition) v.getTag()) {
            case POS_MY_PAGE_DYNAMIC_MENU:

                itemControl = controls.get(v.getTag());
                if (itemControl != null) {
                    // The red point is cleared and the click forwarded only when a control exists
                    // for that position.
                    RedPointManager.getInstance().clearRedPointAndSync(14, true);
                    itemControl.setClick(v);
                }
                break;
        }
    }
}

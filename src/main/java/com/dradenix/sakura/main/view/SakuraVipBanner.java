/*
 * ImageView list item that shows an operation event's picture and opens the subscribe flow when
 * tapped. bindData loads holder.data.picturePath with Picasso, showing the view on success and
 * hiding it on a load error. It then looks up the subscribe-guide event for the current city and
 * prefetches that event's picture. Finally it sets a click listener that logs the banner's region
 * and passes the guide URL and the tab index to SakuraSubPresenter.
 */
package com.dradenix.sakura.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.sakura.main.SakuraMainAdapter;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.sakura.presenter.SakuraSubPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

class SakuraVipBanner extends ImageView implements SakuraMainAdapter.IItemView<OperationEvent> {
    /**
     * Ordinal of the tab from the latest bind, read when a click happens, so binding again with
     * another tab changes what a later tap sends.
     */
    private int tabIndex;

    public SakuraVipBanner(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SakuraVipBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CENTER_CROP fills the banner bounds, cropping the picture instead of letterboxing it.
        setScaleType(ScaleType.CENTER_CROP);
    }


    @Override
    public void bindData(final SakuraMainAdapter.DataHolder<OperationEvent> holder, MainDataSource.SAKURA_TAB_TYPE tabType) {
        tabIndex = tabType.ordinal();
        // When data is null, nothing is loaded and any listener from an earlier bind stays in
        // place.
        if (holder.data != null) {
            Picasso.with(AppDelegate.getAppContext()).load(holder.data.picturePath).into(this, new Callback() {
                @Override
                public void onSuccess() {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onError() {
                    setVisibility(GONE);
                }
            });
            // url stays null when there is no current area, so both the prefetch and the click
            // then use null.
            String url = null;
            AreaInfo areaInfo = MJAreaManager.getCurrentArea();
            if (areaInfo != null) {
                OperationEventPosition station = new OperationEventPosition(areaInfo.cityId,
                        OperationEventPage.P_SAKURA_MAIN, OperationEventRegion.R_SAKURA_SUBSCRIBE_GUIDE);
                OperationEvent event = OperationEventManager.getInstance().findEvent(station);
                if (event != null && !TextUtils.isEmpty(event.picturePath)) {
                    url = event.picturePath;
                } else {
                    // If there is no guide event with a picture, the banner image is still loading
                    // but no new click listener is set on this bind.
                    return;
                }
            }
            // fetch only warms Picasso's cache with the guide picture; it does not show it here.
            Picasso.with(AppDelegate.getAppContext()).load(url).fetch();
            // Copied into a final local so that the anonymous listener can capture it.
            final String finalUrl = url;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends "0" for region sk1#1 and "1" for any other region, including a null
                    // regionNo.
                    if ("sk1#1".equals(holder.data.regionNo)) {
                        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_VIP_BANNER_CLICK, "0");
                    } else {
                        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_VIP_BANNER_CLICK, "1");
                    }
                    SakuraSubPresenter.getInstance().openSubscribe(finalUrl, tabIndex, getContext());
                }
            });
        }
    }
}

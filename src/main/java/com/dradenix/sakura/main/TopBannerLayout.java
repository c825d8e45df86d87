/*
 * List item showing a main banner image plus up to two operation entrances for the current city.
 * bindData loads the image, looks up the country and hot-spot operation events for the city, and
 * shows both entrances, one, or none. A single entrance always occupies the countryView slot. The
 * link parameter stored as countryView's tag tells onClick which screen to open, while hotView
 * always opens the hot list. Both open paths log an event and route using the tab type saved by
 * bindData, so clicks depend on bindData having run. onFinishInflate finds the views, wires the
 * clicks and sizes the main image from the screen width.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.sakura.R;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;

public class TopBannerLayout extends RelativeLayout implements SakuraMainAdapter.IItemView<String>, View.OnClickListener {
    private ImageView mainImage;
    private ImageView countryView;
    private ImageView hotView;
    /**
     * Saved in bindData; its ordinal is sent as spot_type when either entrance opens a screen.
     */
    private MainDataSource.SAKURA_TAB_TYPE tabType;

    public TopBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(SakuraMainAdapter.DataHolder<String> data, MainDataSource.SAKURA_TAB_TYPE type) {
        // data.data is the image location handed to Picasso.
        Picasso.with(getContext()).load(data.data).into(mainImage);
        tabType = type;
        // Without a current area there is no city id to query events with, so the entrances are
        // hidden.
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        if (areaInfo != null) {
            // Events are found by city id, page and region. A missing event or one with no
            // entrance resources counts as no entrance.
            OperationEvent countryEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_SAKURA_MAIN, OperationEventRegion.R_SAKURA_COUNTRY));
            OperationEvent hotPlaceEvent = OperationEventManager.getInstance().findEvent(new OperationEventPosition(areaInfo.cityId, OperationEventPage.P_SAKURA_MAIN, OperationEventRegion.R_SAKURA_HOT_SPOT));
            boolean hasCountryEntrance = hasEntrances(countryEvent);
            boolean hasHotPlaceEntrance = hasEntrances(hotPlaceEvent);
            // With both entrances, countryView carries the country event's link param, and hotView
            // needs no tag because onClick routes it by its id.
            if (hasCountryEntrance && hasHotPlaceEntrance) {
                Picasso.with(AppDelegate.getAppContext()).load(countryEvent.picturePath).into(countryView);
                Picasso.with(AppDelegate.getAppContext()).load(hotPlaceEvent.picturePath).into(hotView);
                countryView.setVisibility(VISIBLE);
                countryView.setTag(countryEvent.linkParam);
                hotView.setVisibility(VISIBLE);
                ((View) countryView.getParent()).setVisibility(VISIBLE);
            } else if (hasCountryEntrance) {
                Picasso.with(AppDelegate.getAppContext()).load(countryEvent.picturePath).into(countryView);
                countryView.setVisibility(VISIBLE);
                hotView.setVisibility(INVISIBLE);
                ((View) countryView.getParent()).setVisibility(VISIBLE);
                countryView.setTag(countryEvent.linkParam);
            } else if (hasHotPlaceEntrance) {
                // A hot-spot-only result reuses the countryView slot, so the hot event's picture
                // and link param go there. onClick then routes by that tag.
                Picasso.with(AppDelegate.getAppContext()).load(hotPlaceEvent.picturePath).into(countryView);
                countryView.setVisibility(VISIBLE);
                // INVISIBLE rather than GONE keeps hotView's space in the layout, so the single
                // entrance keeps its position.
                hotView.setVisibility(INVISIBLE);
                ((View) countryView.getParent()).setVisibility(VISIBLE);
                countryView.setTag(hotPlaceEvent.linkParam);
            } else {
                hideBanners();
            }
        } else {
            hideBanners();
        }
    }

    /**
     * True only for a non-null event whose entrance resource list has at least one item.
     */
    private boolean hasEntrances(OperationEvent event) {
        return event != null && event.entranceResList != null && event.entranceResList.size() > 0;
    }

    /**
     * The parent row is hidden too, so that the entrance area takes no space.
     */
    private void hideBanners() {
        countryView.setVisibility(GONE);
        hotView.setVisibility(GONE);
        ((View) countryView.getParent()).setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // countryView is routed by its tag, since it may show either entry; a null tag opens
        // nothing.
        int id = v.getId();
        if (id == R.id.sakura_country) {
            String action = (String) v.getTag();
            String lm = "onClick: " + action;
            // A switch on a null String throws NullPointerException, so null is mapped to an empty
            // string, which matches no case. Any unmatched tag does nothing.
            switch (action == null ? "" : action) {
                case "sk1#2":
                    openCountry();
                    break;
                case "sk1#3":
                    openHot();
                    break;
            }
        } else if (id == R.id.sakura_hot) {
            openHot();
        }
    }

    private void openCountry() {
        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_ALL_BANNER_CLICK);
        Postcard postcard = MJRouter.getInstance().build("moji/sakura_country");
        // The enum ordinal is sent, so reordering SAKURA_TAB_TYPE changes the value the target
        // screen receives.
        postcard.withInt("spot_type", tabType.ordinal());
        postcard.start(getContext());
    }

    private void openHot() {
        EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_HOT_BANNER_CLICK);
        Postcard postcard = MJRouter.getInstance().build("moji/sakura_list");
        postcard.withInt("sakura_type", 1);
        postcard.withInt("spot_type", tabType.ordinal());
        postcard.start(getContext());
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mainImage = (ImageView) findViewById(R.id.sakura_main_img);
        countryView = (ImageView) findViewById(R.id.sakura_country);
        hotView = (ImageView) findViewById(R.id.sakura_hot);
        countryView.setOnClickListener(this);
        hotView.setOnClickListener(this);
        // The main image is sized to the full screen width, with a height derived from a fixed
        // ratio. For example, a width of 1080 gives (int) 852.48 = 852.
        int screenWidth = DeviceTool.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = mainImage.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = (int) (screenWidth * 0.78933334f);
        mainImage.setLayoutParams(layoutParams);
    }
}

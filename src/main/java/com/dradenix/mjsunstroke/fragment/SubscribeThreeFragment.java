/*
 * Final step of the subscription flow: it shows the city the subscription will cover, lets the
 * user change it through a city picker, and submits the activity's shared subscription info as an
 * add or an edit. subscribeInfo refers to the same object the activity holds. Writes here to
 * cityName and cityId therefore reach the activity's add or edit call together with the rank and
 * type set by earlier steps. The picker reports back through changeCity, which rewrites the label
 * and the stored name and then refreshes the location icon.
 */
package com.dradenix.mjsunstroke.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.base.MJFragment;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.helper.MJTipHelper;
import com.dradenix.http.sunstroke.bean.SunstrokeCitysBean;
import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.mjsunstroke.R;
import com.dradenix.mjsunstroke.SunStrokeMainActivity;
import com.dradenix.mjsunstroke.SunstrokePrefer;
import com.dradenix.mjsunstroke.SunstrokeSubscribeActivity;
import com.dradenix.mjsunstroke.presenter.CitysPresenter;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.LinkedHashMap;
import java.util.List;

public class SubscribeThreeFragment extends MJFragment implements View.OnClickListener, CitysPresenter.MainCallback {
    private CitysPresenter citysPresenter;
    private ImageView locationIconView;
    private TextView subscribeLocationView;
    private TextView changeLocationView;
    /**
     * Assigned in initView from the activity; the click and picker callbacks below expect initView
     * to have run with an activity attached.
     */
    private SunstrokeSubscribeBean.SubScraibeInfo subscribeInfo;
    /**
     * Device location area, read once when the view is built; updateLocationIcon compares against
     * its cityName.
     */
    private AreaInfo currentArea;

    // The location icon is shown only when the subscribed city is the current location.
    private void updateLocationIcon() {
        AreaInfo areaInfo = this.currentArea;
        // Exact string comparison: once changeCity has appended 市 to the stored name, the icon
        // shows only if the location's cityName carries the same text.
        if (areaInfo == null || !TextUtils.equals(areaInfo.cityName, this.subscribeInfo.cityName)) {
            this.locationIconView.setVisibility(View.GONE);
        } else {
            this.locationIconView.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        EventManager.getInstance().logEvent(EVENT_TAG.HOT1_VIP_STEP3_SHOW);
        TextView textView = (TextView) view.findViewById(R.id.commit_subscribe);
        textView.setBackgroundDrawable(new MJStateDrawable(R.drawable.shape_feedbak_allergy));
        textView.setOnClickListener(this);
        this.subscribeLocationView = (TextView) view.findViewById(R.id.tv_subscribe_location);
        this.locationIconView = (ImageView) view.findViewById(R.id.iv_location_icon);
        this.changeLocationView = (TextView) view.findViewById(R.id.tv_change_location);
        this.changeLocationView.setOnClickListener(this);
        this.citysPresenter = new CitysPresenter(this);
        SunstrokePrefer sunstrokePrefer = new SunstrokePrefer(AppDelegate.getAppContext());
        this.currentArea = MJAreaManager.getLocationArea();
        if (getActivity() != null) {
            this.subscribeInfo = ((SunstrokeSubscribeActivity) getActivity()).subScraibeInfo;
            // If no city has been chosen yet, fall back to the city name and id saved in
            // SunstrokePrefer.
            if (TextUtils.isEmpty(this.subscribeInfo.cityName)) {
                this.subscribeInfo.cityName = sunstrokePrefer.getCurrentCityName();
                this.subscribeInfo.cityId = sunstrokePrefer.getCurrentCityId();
            }
            this.subscribeLocationView.setText(this.subscribeInfo.cityName);
            updateLocationIcon();
        }
    }

    @Override
    public void changeCity(LocalCityDBHelper.CityInfo cityInfo) {
        this.subscribeInfo.cityId = cityInfo.cityId;
        // Label is cityName plus 市 when remark equals cityName, otherwise remark, a space, then
        // cityName plus 市; e.g. remark A and cityName B give "A B市".
        if (TextUtils.equals(cityInfo.remark, cityInfo.cityName)) {
            this.subscribeLocationView.setText(String.format("%s市", cityInfo.cityName));
        } else {
            this.subscribeLocationView.setText(String.format("%s %s市", cityInfo.remark, cityInfo.cityName));
        }
        // The stored name is copied from the label, so it includes the remark and the 市 suffix
        // rather than the bare cityName.
        this.subscribeInfo.cityName = this.subscribeLocationView.getText().toString();
        updateLocationIcon();
    }

    @Override
    public void getCitysFail() {
    }

    @Override
    public void getCitysSuccess(LinkedHashMap<String, List<SunstrokeCitysBean.CityInfo>> linkedHashMap) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.commit_subscribe) {
            // The picker opens only once the main activity's static city map holds entries;
            // otherwise a tap on change location does nothing.
            if (id == R.id.tv_change_location && SunStrokeMainActivity.mLinkedCityMap != null && !SunStrokeMainActivity.mLinkedCityMap.isEmpty()) {
                this.citysPresenter.showCityPicker(getActivity(), SunStrokeMainActivity.mLinkedCityMap);
                return;
            }
            return;
        }
        EventManager.getInstance().logEvent(EVENT_TAG.HOT1_VIP_STEP3_CLICK);
        // Without network or an activity, only a failure tip is shown and nothing is sent.
        // Otherwise an empty id means there is no existing subscription, so it is added; a present
        // id edits that subscription.
        if (!DeviceTool.isNetworkAvailable() || getActivity() == null) {
            MJTipHelper.showFailTipRes(AppDelegate.getAppContext(), R.string.sunstroke_feed_failed);
        } else if (TextUtils.isEmpty(this.subscribeInfo.id)) {
            ((SunstrokeSubscribeActivity) getActivity()).addSubscribe(this.subscribeInfo);
        } else {
            ((SunstrokeSubscribeActivity) getActivity()).editSubscribe(this.subscribeInfo);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_subscribe_three_step, viewGroup, false);
        initView(inflate);
        return inflate;
    }
}

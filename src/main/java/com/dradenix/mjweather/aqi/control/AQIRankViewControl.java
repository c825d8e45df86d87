/*
 * Shows the city's AQI rank as a rank label, a "/ total" right text and an optional description.
 * Tapping the block opens the rank page. Opening the page needs an area from setAreaInfo and a
 * positive id from setCityId; otherwise the tap only logs its event.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.weather.entity.AqiDetailEntity;
import com.dradenix.labelview.LabelView;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.viewcontrol.MJViewControl;

/**
 * <p>
 * <p/>
 * <p>
 * 空气质量_全国排名控制类
 */

public class AQIRankViewControl extends MJViewControl<AqiDetailEntity.ResultBean.CityAqiBean> implements View.OnClickListener {
    private LabelView rankLabel;
    private TextView rankScore;
    private AreaInfo areaInfo;
    /**
     * Stays -1 until setCityId is called. A tap opens the page only when this is above zero.
     */
    private long cityId = -1;

    public AQIRankViewControl(Context context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.aqi_rank_layout;
    }

    @Override
    protected void onCreatedView(View view) {
        rankLabel = view.findViewById(R.id.tv_label_rank);
        rankScore = view.findViewById(R.id.tv_rank_score);
        RelativeLayout rlRank = view.findViewById(R.id.rl_rank);
        rlRank.setOnClickListener(this);

    }

    @Override
    public void onBindViewData(AqiDetailEntity.ResultBean.CityAqiBean data) {
        if (!updateViewStatusByData(data)) {
            return;
        }
        // The block is hidden only when both numbers are negative. For example, rank 5 with total
        // -1 still shows "/ -1".
        if (data.total < 0 && data.rank < 0) {
            hideView();
            return;
        }
        rankLabel.setRightText("/ " + data.total);
        // The main label is the rank string resource, then a space, the rank number and a trailing
        // space, while the total sits in the right-hand text.
        rankLabel.setText(String.format("%s %d ", getContext().getText(R.string.aqi_rank_global), data.rank));
        rankScore.setText(TextUtils.isEmpty(data.rank_desc) ? "" : data.rank_desc);
    }

    public void setAreaInfo(AreaInfo areaInfo) {
        this.areaInfo = areaInfo;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.rl_rank) {
            if (areaInfo != null && cityId > 0) {
                // The long city id is narrowed to int for the navigation call.
                NavigationManager.openAqiRankPage(getContext(), areaInfo, (int) cityId);

            }
            // The click event is logged on every tap, even when the page is not opened.
            EventManager.getInstance().onEvent(EVENT_TAG.AQI_RANK_CLICK);


        }
    }
}

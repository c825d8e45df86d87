/*
 * Dialog showing detail for one pollutant: its title, value, description, level, colour and a
 * seven-step range scale. bindAqi must be called before the dialog is first created, because
 * onCreate reads the fields it sets. It picks the pollutant's data by view id and logs a branch
 * click code from 1 to 6. onCreate shows an empty tip when there is no value text. Otherwise it
 * parses the value and passes it with the ranges, level and colour to AqiWarnView.
 */
package com.dradenix.mjweather.aqi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.http.weather.entity.AqiBean;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.control.AQIParamViewControl;
import com.dradenix.mjweather.aqi.widget.AqiWarnView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class AqiKnowDialog extends Dialog {

    private SpannableString warnKind;
    private float value;
    private int[] ranges;
    private String level;
    private String desc;
    private int colour;
    private AqiWarnView warnView;
    private String valueText;

    public AqiKnowDialog(@NonNull Context context) {
        // Delegates with theme 0, but the two-argument constructor always uses R.style.ImageDialog
        // whatever theme id it is given.
        this(context, 0);
    }

    public void bindAqi(@IdRes int warnId, AqiBean aqiBean) {
        // A null bean returns before anything is reset, so fields from an earlier bind stay in
        // place.
        if (aqiBean == null) {
            return;
        }
        // Resetting these means an unknown view id still ends with level "暂无". For an unknown id,
        // the value, title, ranges and colour keep their earlier values, or null, 0 and nulls on a
        // fresh dialog.
        desc = "";
        level = "";
        switch (warnId) {
            case R.id.aqi_pm25:
                warnKind = AQIParamViewControl.titleSpans.get("PM25");
                valueText = aqiBean.pm25_value;
                desc = aqiBean.pm25_desc;
                // Each range array starts at -1 and holds seven ascending boundaries for the
                // selected pollutant; the warn view receives it unchanged.
                ranges = new int[]{-1, 35, 75, 115, 150, 250, 500};
                level = aqiBean.pm25_level;
                colour = aqiBean.pm25_colour;
                int aqi = aqiBean.pm25;
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_BRANCH_CLICK, "1");
                break;
            case R.id.aqi_pm10:
                warnKind = AQIParamViewControl.titleSpans.get("PM10");
                valueText = aqiBean.pm10_value;
                desc = aqiBean.pm10_desc;
                ranges = new int[]{-1, 50, 150, 250, 350, 420, 600};
                level = aqiBean.pm10_level;
                aqi = aqiBean.pm10;
                colour = aqiBean.pm10_colour;
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_BRANCH_CLICK, "2");
                break;
            case R.id.aqi_so2:
                warnKind = AQIParamViewControl.titleSpans.get("SO2");
                valueText = aqiBean.so2_value;
                desc = aqiBean.so2_desc;
                ranges = new int[]{-1, 150, 500, 650, 800, 1600, 2620};
                level = aqiBean.so2_level;
                colour = aqiBean.so2_colour;
                aqi = aqiBean.so2;
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_BRANCH_CLICK, "3");
                break;
            case R.id.aqi_no2:
                warnKind = AQIParamViewControl.titleSpans.get("NO2");
                valueText = aqiBean.no2_value;
                desc = aqiBean.no2_desc;
                ranges = new int[]{-1, 100, 200, 700, 1200, 2340, 3840};
                level = aqiBean.no2_level;
                colour = aqiBean.no2_colour;
                aqi = aqiBean.no2;
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_BRANCH_CLICK, "4");
                break;
            case R.id.aqi_o3:
                warnKind = AQIParamViewControl.titleSpans.get("O3");
                valueText = aqiBean.o3_value;
                desc = aqiBean.o3_desc;
                ranges = new int[]{-1, 160, 200, 300, 400, 800, 1200};
                level = aqiBean.o3_level;
                aqi = aqiBean.o3;
                colour = aqiBean.o3_colour;
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_BRANCH_CLICK, "5");
                break;
            case R.id.aqi_co:
                // CO uses a plain SpannableString; the other five take their titles from
                // AQIParamViewControl.titleSpans.
                warnKind = new SpannableString("CO");
                valueText = aqiBean.co_value;
                desc = aqiBean.co_desc;
                ranges = new int[]{-1, 5, 10, 35, 60, 90, 150};
                level = aqiBean.co_level;
                colour = aqiBean.co_colour;
                aqi = aqiBean.co;
                EventManager.getInstance().onEvent(EVENT_TAG.AQI_BRANCH_CLICK, "6");
                break;
            default:
                break;
        }
        // Empty or null levels become "暂无", and longer ones are cut to two characters, e.g. "轻度污染"
        // becomes "轻度".
        level = TextUtils.isEmpty(level) ? "暂无" : level.length() > 2 ? level.substring(0,2) : level;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aqi_know_dialog);
        View content = findViewById(R.id.content);
        View empty = findViewById(R.id.empty);
        // No value text, including the null left when bindAqi never ran, shows the empty tip
        // instead of the scale.
        if (TextUtils.isEmpty(valueText)) {
            //无预警
            empty.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            TextView tip = findViewById(R.id.empty_tip);
            tip.setText(AqiValueProvider.getZhTwString(R.string.aqi_warn_tips));
        } else {
            //有预警
            empty.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            TextView aqiKind = findViewById(R.id.aqi_kind);
            aqiKind.setText(AqiValueProvider.getZhTwString(R.string.warn_name));
            // Value text must be numeric; "35" parses to 35.0, while non-numeric text throws
            // NumberFormatException here.
            value = Float.parseFloat(valueText);
            warnView = findViewById(R.id.aqi_range);
            TextView warnKindView = findViewById(R.id.warn_kind);
            warnKindView.setText(warnKind);
            TextView descTxt = findViewById(R.id.desc);
            // In traditional Chinese the description line is hidden entirely. Otherwise an empty
            // desc falls back to the generic tip string.
            if (AqiValueProvider.isTraditionalChinese()) {
                descTxt.setVisibility(View.GONE);
            } else {
                descTxt.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(desc)) {
                    descTxt.setText(AqiValueProvider.getZhTwString(R.string.aqi_warn_tips));
                } else {
                    descTxt.setText(desc);
                }
            }
            warnView.setData(value, ranges, level, colour);
        }
        View close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * themeResId is ignored and ImageDialog is always applied.
     */
    public AqiKnowDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.ImageDialog);
    }
}

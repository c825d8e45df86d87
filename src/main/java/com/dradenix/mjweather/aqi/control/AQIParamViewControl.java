/*
 * Shows six pollutant readings from an AqiBean, each as a value text, a level-coloured marker and
 * a title. Tapping a pollutant's box opens an AqiKnowDialog for it. onCreatedView sets the titles
 * from the static titleSpans map that the constructor fills. onBindViewData stores the bean and
 * fills in the values and colours. Taps use the stored bean, so they do nothing until a bind
 * succeeds, and a new tap dismisses the previous dialog before showing another.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.dradenix.base.AqiValueProvider;
import com.dradenix.http.weather.entity.AqiBean;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.AqiKnowDialog;
import com.dradenix.viewcontrol.MJViewControl;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <p/>
 * <p>
 * 空气质量_污染指数
 */

public class AQIParamViewControl extends MJViewControl<AqiBean> implements View.OnClickListener {
    private RelativeLayout no2Container;
    private RelativeLayout pm25Container;
    private RelativeLayout o3Container;
    private RelativeLayout pm10Container;
    private RelativeLayout coContainer;
    private RelativeLayout so2Container;
    private TextView no2Title;
    private TextView pm25Title;
    private TextView o3Title;
    private TextView pm10Title;
    private TextView coTitle;
    private TextView so2Title;
    private TextView no2Value;
    private TextView pm25Value;
    private TextView o3Value;
    private TextView pm10Value;
    private TextView coValue;
    private TextView so2Value;
    private View no2ValueColor;
    private View pm25ValueColor;
    private View o3ValueColor;
    private View pm10ValueColor;
    private View coValueColor;
    private View so2ValueColor;

    public AQIParamViewControl(Context context) {
        super(context);
        initTitleSpans();
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.aqi_param_layout;
    }

    /**
     * Static, so every instance shares it. Each constructor puts the same five keys again,
     * replacing the earlier entries. CO has no entry.
     */
    public static final Map<String, SpannableString> titleSpans = new HashMap<>();
    /**
     * The last dialog shown, kept so that the next tap can dismiss it first.
     */
    private AqiKnowDialog knowDialog;
    /**
     * The bean from the last bind that updateViewStatusByData accepted. It is null until then,
     * which makes taps do nothing.
     */
    private AqiBean data;

    @Override
    protected void onCreatedView(View view) {
        no2Container = view.findViewById(R.id.aqi_no2);
        pm25Container = view.findViewById(R.id.aqi_pm25);
        o3Container = view.findViewById(R.id.aqi_o3);
        pm10Container = view.findViewById(R.id.aqi_pm10);
        coContainer = view.findViewById(R.id.aqi_co);
        so2Container = view.findViewById(R.id.aqi_so2);
        no2Title = view.findViewById(R.id.aqi_NO2_title);
        pm25Title = view.findViewById(R.id.aqi_pm25_title);
        o3Title = view.findViewById(R.id.aqi_O3_title);
        pm10Title = view.findViewById(R.id.aqi_PM10_title);
        coTitle = view.findViewById(R.id.aqi_CO_title);
        so2Title = view.findViewById(R.id.aqi_SO2_title);
        no2Value = view.findViewById(R.id.aqi_NO2_value);
        pm25Value = view.findViewById(R.id.aqi_pm25_value);
        o3Value = view.findViewById(R.id.aqi_O3_value);
        pm10Value = view.findViewById(R.id.aqi_PM10_value);
        coValue = view.findViewById(R.id.aqi_CO_value);
        so2Value = view.findViewById(R.id.aqi_SO2_value);
        no2ValueColor = view.findViewById(R.id.aqi_NO2_value_color);
        pm25ValueColor = view.findViewById(R.id.aqi_pm25_value_color);
        o3ValueColor = view.findViewById(R.id.aqi_O3_value_color);
        pm10ValueColor = view.findViewById(R.id.aqi_PM10_value_color);
        coValueColor = view.findViewById(R.id.aqi_CO_value_color);
        so2ValueColor = view.findViewById(R.id.aqi_SO2_value_color);
        so2Title.setText(titleSpans.get("SO2"));
        no2Title.setText(titleSpans.get("NO2"));
        o3Title.setText(titleSpans.get("O3"));
        pm25Title.setText(titleSpans.get("PM25"));
        pm10Title.setText(titleSpans.get("PM10"));
        // CO has no subscript part, so it is set as plain text without a span.
        coTitle.setText("CO");

        bindClickListeners();
    }

    /**
     * AqiValueProvider maps the level number to a background resource.
     */
    private void setLevelBackground(View view, int level) {
        view.setBackgroundResource(AqiValueProvider.getBkLevelIcon(level));
    }

    /**
     * Empty values show as "--". A value whose fraction is only zeros is cut at the dot, so "12.0"
     * becomes "12" and "3.05" stays "3.05".
     */
    private void setValueText(TextView view, String value) {
        if (TextUtils.isEmpty(value)) {
            value = "--";
        }
        // The pattern must match the whole string, so only a dot followed solely by zeros at the
        // end is cut. For example, "12.00" becomes "12", while "10.50" is left as is. "--" has no
        // dot and passes through unchanged.
        value = value.matches(".*\\.0+") ? value.substring(0, value.indexOf(".")) : value;
        view.setText(value);
    }

    /**
     * Characters from 0 to the first end keep their normal size, and those from the first end to
     * the second end are drawn at half size. For example, "PM2.5" with 2 and 5 leaves "PM" full
     * and "2.5" small. Both ends must stay within the title's length.
     */
    private SpannableString buildTitleSpan(String title, int RELATIVE_SIZE_BIG_START_END, int RELATIVE_SIZE_SMALL_START_END) {
        final float RELATIVE_SIZE_BIG_SIZE = 1.0f;
        final float RELATIVE_SIZE_SMALL_SIZE = 0.5f;
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(new RelativeSizeSpan(RELATIVE_SIZE_BIG_SIZE), 0, RELATIVE_SIZE_BIG_START_END, 0);
        spannableString.setSpan(new RelativeSizeSpan(RELATIVE_SIZE_SMALL_SIZE), RELATIVE_SIZE_BIG_START_END, RELATIVE_SIZE_SMALL_START_END, 0);
        return spannableString;
    }


    private void initTitleSpans() {
        // With 2 and 3, "SO" stays full size and the trailing "2" shrinks, which gives a subscript
        // look.
        titleSpans.put("SO2", buildTitleSpan("SO2", 2, 3));
        titleSpans.put("NO2", buildTitleSpan("NO2", 2, 3));
        titleSpans.put("O3", buildTitleSpan("O3", 1, 2));
        titleSpans.put("PM25", buildTitleSpan("PM2.5", 2, 5));
        titleSpans.put("PM10", buildTitleSpan("PM10", 2, 4));
    }

    /**
     * All six boxes share this object as their listener, and onClick tells them apart only by view
     * id.
     */
    private void bindClickListeners() {
        o3Container.setOnClickListener(this);
        pm10Container.setOnClickListener(this);
        so2Container.setOnClickListener(this);
        no2Container.setOnClickListener(this);
        pm25Container.setOnClickListener(this);
        coContainer.setOnClickListener(this);
    }


    @Override
    public void onBindViewData(AqiBean aqi) {
        // When updateViewStatusByData rejects the bean, nothing is stored or redrawn.
        if (!updateViewStatusByData(aqi)) {
            return;
        }
        this.data = aqi;
        setValueText(no2Value, aqi.no2_value);
        setValueText(pm25Value, aqi.pm25_value);
        setValueText(o3Value, aqi.o3_value);
        setValueText(pm10Value, aqi.pm10_value);
        setValueText(coValue, aqi.co_value);
        setValueText(so2Value, aqi.so2_value);
        setLevelBackground(no2ValueColor, aqi.no2_colour);
        setLevelBackground(pm25ValueColor, aqi.pm25_colour);
        setLevelBackground(o3ValueColor, aqi.o3_colour);
        setLevelBackground(pm10ValueColor, aqi.pm10_colour);
        setLevelBackground(coValueColor, aqi.co_colour);
        setLevelBackground(so2ValueColor, aqi.so2_colour);
    }

    @Override
    public void onClick(View v) {
        if (this.data == null) {
            return;
        }
        // The tapped box's view id is passed to the dialog together with the stored bean.
        showKnowDialog(v.getId(), this.data);
    }

    private void showKnowDialog(@IdRes int id, AqiBean aqi) {
        // Only the dialog opened by this control is dismissed, so at most one of its dialogs is on
        // screen at a time.
        if (knowDialog != null) {
            knowDialog.dismiss();
        }
        knowDialog = new AqiKnowDialog(getContext());
        knowDialog.bindAqi(id, aqi);
        knowDialog.show();
    }
}

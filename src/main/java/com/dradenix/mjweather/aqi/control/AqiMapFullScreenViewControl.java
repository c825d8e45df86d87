/*
 * Full-screen variant of the AQI map control. After the base view is built, it hides the gap,
 * title and full-screen button and shows a pollutant-type label instead. Tapping the label toggles
 * a popup holding a radio group, which is created on first use. Choosing a button maps its id to
 * an AqiValueType, redraws the markers for that type from the result beans already loaded, copies
 * the button's text into the label, closes the popup and recentres on the presenter's current
 * location. The label's arrow points down while the popup is open and up otherwise.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.UiSettings;
import com.dradenix.http.weather.entity.AqiPointMapEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.aqi.AqiValueType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;

import java.util.List;

/**
 * Aqi地图viewControl全屏状态
 */
public class AqiMapFullScreenViewControl extends AQIMapViewControl implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Label that shows the chosen type and opens the popup; it is only assigned in onCreatedView,
     * so the popup methods rely on that having run.
     */
    private TextView aqiTypeView;
    /**
     * Built on the first showTypePopup call and reused after that.
     */
    private PopupWindow typePopup;

    @Override
    protected void configUiSettings(UiSettings settings) {
        super.configUiSettings(settings);
    }

    @Override
    protected boolean shouldReportMarkerClick() {
        return false;
    }

    public AqiMapFullScreenViewControl(Context context) {
        super(context);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any checked id not listed below, including the AQI button, leaves the type at AQI.
        AqiValueType type = AqiValueType.AQI;
        switch (checkedId) {
            case R.id.rb_aqi_map_so2:
                type = AqiValueType.SO2;
                break;
            case R.id.rb_aqi_map_o3:
                type = AqiValueType.O3;
                break;
            case R.id.rb_aqi_map_NO2:
                type = AqiValueType.NO2;
                break;
            case R.id.rb_aqi_map_pm25:
                type = AqiValueType.PM25;
                break;
            case R.id.rb_aqi_map_pm10:
                type = AqiValueType.PM10;
                break;
            case R.id.rb_aqi_map_co:
                type = AqiValueType.CO;
                break;
        }

        valueType = type;
        // The redraw reuses the beans the base control already holds, so switching type sends no
        // request; with nothing loaded yet, only the label and popup change.
        List<AqiPointMapEntity.ResultBean> beans = getResultBeans();
        if (beans != null) {
            addMarkers(beans, valueType, getScaledZoom(zoomLevel), true);
        }

        // The label takes the checked button's own text, so the popup layout decides the wording.
        RadioButton button = (RadioButton) radioGroup.findViewById(checkedId);
        setTypeText(button.getText().toString());
        dismissTypePopup();
        if (getPresenter().getCurrentLatLng() != null) {
            showCityLocation(getPresenter().getCurrentLatLng());
        }


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_aqi_map_aqi_type) {
            EventManager.getInstance().onEvent(EVENT_TAG.AQI_MAP_FULL_STAT_CLICK);
            if (isTypePopupShowing()) {
                dismissTypePopup();
            } else {
                // false selects the down arrow; the up arrow comes back through setTypeText or the
                // popup's dismiss listener.
                setArrowState(false);
                showTypePopup();
            }
        }
    }

    private void setArrowState(boolean up) {
        Drawable drawable;
        if (up) {
            drawable = Utils.getDrawable(R.drawable.icon_aqi_map_up);
        } else {
            drawable = Utils.getDrawable(R.drawable.icon_aqi_map_down);
        }
        drawable.setBounds(0, 0, DeviceTool.dpToPx(5.0F), 0);
        aqiTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void showTypePopup() {
        if (typePopup == null) {
            initTypePopup();
        }
        // The negative y offset pulls the popup 5 dp up, so it overlaps the bottom edge of the
        // label.
        typePopup.showAsDropDown(aqiTypeView, 0, DeviceTool.dpToPx(-5.0F));
    }

    private boolean isTypePopupShowing() {
        return (typePopup != null && typePopup.isShowing());
    }

    private void initTypePopup() {
        View contentView = getInflater().inflate(R.layout.popwindow_aqi_type, null);
        RadioGroup group = (RadioGroup) contentView.findViewById(R.id.rg_aqi_type);
        group.setOnCheckedChangeListener(this);
        int width = DeviceTool.dpToPx(80.0F);
        int height = DeviceTool.dpToPx(210.0F);
        // The final false makes the popup non-focusable; the radio buttons still get taps because
        // setTouchable is on.
        typePopup = new PopupWindow(contentView, width, height, false);
        typePopup.setTouchable(true);
        typePopup.setOutsideTouchable(true);
        // However the popup closes (a type choice, a second tap on the label or an outside touch),
        // the arrow is reset to up here.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = Utils.getDrawable(R.drawable.icon_aqi_map_up);
                drawable.setBounds(0, 0, DeviceTool.dpToPx(5.0F), 0);
                aqiTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        });
        // A background drawable, even one wrapping no bitmap, is what lets setOutsideTouchable
        // dismiss the popup on touches outside it.
        typePopup.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), (Bitmap) null));
    }

    private void dismissTypePopup() {
        if (typePopup != null && typePopup.isShowing()) {
            typePopup.dismiss();
        }
    }

    private void setTypeText(String text) {
        aqiTypeView.setText(text);
        setArrowState(true);
        // Registering the same listener on every call has no extra effect; the first call, from
        // onCreatedView, is what makes the label clickable.
        aqiTypeView.setOnClickListener(this);
    }

    @Override
    protected ViewGroup.LayoutParams onGenerateLayoutParams(View rootView) {
        // Fills the parent in both directions inside a LinearLayout parent.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onCreatedView(View rootView) {
        super.onCreatedView(rootView);
        rootView.findViewById(R.id.view_aqi_map_gap).setVisibility(View.GONE);
        rootView.findViewById(R.id.tv_aqi_map_title).setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_aqi_map_full_screen).setVisibility(View.GONE);


        aqiTypeView = (TextView) getView().findViewById(R.id.tv_aqi_map_aqi_type);
        aqiTypeView.setVisibility(View.VISIBLE);
        // The label starts as AQI, matching the fallback type used in onCheckedChanged.
        setTypeText("AQI");

    }


}

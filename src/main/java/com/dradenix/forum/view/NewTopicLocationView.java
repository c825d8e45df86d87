/*
 * Compound row for a new topic's location: an icon or a loading spinner beside a text label, plus
 * a numeric status and a city id. Each show method sets the status, icon/spinner visibility and
 * label together. Status 1 comes from reset, 2 from showAutoLocating, 3 from showLocation and 4
 * from showManualLocation. getLocation returns the label text only in status 3.
 */
package com.dradenix.forum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.forum.R;

public class NewTopicLocationView extends LinearLayout {
    /**
     * 1 is the initial and reset state; see the show methods for 2 to 4.
     */
    private int status = 1;
    private ImageView locationIcon;
    private ProgressBar loadingBar;
    private TextView locationText;

    /**
     * Null until reset, showManualLocation, showLocation or setCityId assigns it.
     */
    private String cityId;
    /**
     * Set only by markFromManual; nothing shown here sets it back to false, not even reset.
     */
    private boolean fromManual;

    public NewTopicLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.view_newtopic_location, this);
        locationIcon = (ImageView) findViewById(R.id.iv_location);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        locationText = (TextView) findViewById(R.id.tv_location);

        // The spinner is hidden and the prompt label set, so a fresh view matches status 1.
        loadingBar.setVisibility(GONE);
        locationText.setText(R.string.topic_show_location);
    }

    public void reset() {
        status = 1;
        locationIcon.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        locationText.setText(R.string.topic_show_location);

        // The city id is cleared so a previous showLocation value is not kept.
        cityId = "";
    }

    public void markFromManual() {
        this.fromManual = true;
    }

    public void showManualLocation() {
        status = 4;
        locationIcon.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        locationText.setText(R.string.get_location_by_manual);

        cityId = "";
    }

    public void showLocation(String cityName, String cityId) {
        status = 3;
        locationIcon.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        locationText.setText(cityName);

        this.cityId = cityId;
    }

    public void showAutoLocating() {
        status = 2;
        loadingBar.setVisibility(VISIBLE);
        // Unlike the other states, cityId is left unchanged here.
        locationIcon.setVisibility(GONE);
        locationText.setText(R.string.get_location_by_auto);
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * 是否手动输入定位
     * 
     * @return  true-手动 false-定位
     */
    public boolean getIsFromManual() {
        return this.fromManual;
    }

    public String getLocation() {
        // Example: after showLocation("X", id) this returns "X". After showAutoLocating it returns
        // "" even though the label shows text.
        if (status == 3) {
            return locationText.getText().toString();
        } else {
            return "";
        }
    }

    public int getStatus() {
        return status;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}

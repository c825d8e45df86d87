/*
 * Shows an explanation page for one of two failure cases, a network error or a GPS location
 * failure. onCreate reads the case from the "abnormal_type" intent extra, and initView then sets
 * the title and shows only the matching explanation layout.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dradenix.base.MJActivity;
import com.dradenix.mjweather.R;
import com.dradenix.titlebar.MJTitleBar;

/**
 * 网络异常或者 GPS 无法定位的 异常情况下的 说明页面
 */
public class AbNormalExplainActivity extends MJActivity {

    /**
     * Codes that callers put in the "abnormal_type" extra: 1 selects the network explanation and 2
     * the GPS one.
     */
    public static int netError = 1;
    public static int gpsError = 2;

    // 记录异常类型
    private int abnormalType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal_explain);
        Intent intent = getIntent();
        // A missing extra defaults to 1, so the page falls back to the network explanation.
        abnormalType = intent.getIntExtra("abnormal_type", 1);
        initView();
    }

    /**
     * 显示对应的说明
     */
    private void initView() {
        MJTitleBar titleBar = (MJTitleBar) this.findViewById(R.id.abnormal_explain_title);
        LinearLayout netLayout = (LinearLayout) this.findViewById(R.id.net_layout);
        LinearLayout gpsLayout = (LinearLayout) this.findViewById(R.id.gps_layout);
        // Only netError is tested, so 2 or any other unknown value shows the GPS title and layout.
        if (abnormalType == netError) {
            titleBar.setTitleText(R.string.net_abnormal_title);
            netLayout.setVisibility(View.VISIBLE);
            gpsLayout.setVisibility(View.GONE);
        } else {
            titleBar.setTitleText(R.string.gps_abnormal_title);
            netLayout.setVisibility(View.GONE);
            gpsLayout.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows a scanning animation over three weather-percentage bars, filled from a parcelable list in
 * the fragment arguments. initView binds the views, then initData creates the WeatherCorrectModel
 * that loadPercents needs for day or night icons. It fills the bars once and starts the scan. Ten
 * seconds later it stops the scan and fills the bars again from the same arguments.
 */
package com.dradenix.mjweather.weathercorrect.newcorrect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectPercentModel;
import com.dradenix.mjweather.weathercorrect.ui.WcPercentView;
import com.dradenix.mjweather.weathercorrect.ui.WcScanView;

import java.util.ArrayList;

public class NewCorrectPercentFragment extends MJFragment {

    /**
     * Created in initData before the first loadPercents call, which reads isDaytime from it.
     */
    private WeatherCorrectModel model;
    private WcScanView scanView;
    private WcPercentView percentView1;
    private WcPercentView percentView2;
    private WcPercentView percentView3;
    private TextView percentText1;
    private TextView percentText2;
    private TextView percentText3;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_correct_percent, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        // 管理天气修正数据
        model = new WeatherCorrectModel(getContext());
        loadPercents();
        scanView.startScan();
        // The delayed task is posted to the scan view and runs after 10000 ms, which is ten
        // seconds. It stops the animation and then refills the bars from the arguments.
        scanView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanView.stopScan();
                loadPercents();
            }
        }, 10000L);
    }

    private void initView(View view) {
        scanView = view.findViewById(R.id.wc_scan);
        percentView1 = view.findViewById(R.id.progress_1);
        percentView2 = view.findViewById(R.id.progress_2);
        percentView3 = view.findViewById(R.id.progress_3);


        percentText1 = view.findViewById(R.id.progress_text1);
        percentText2 = view.findViewById(R.id.progress_text2);
        percentText3 = view.findViewById(R.id.progress_text3);

    }

    /**
     * Fills the bars only when the "PercentModelList" list has at least three entries. Entries 0,
     * 1 and 2 give bars 1 to 3 their icon, percent and text, and any further entries are ignored.
     * With fewer than three entries, or no list at all, the views keep their current content.
     */
    public void loadPercents() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            ArrayList<WeatherCorrectPercentModel.PercentModel> modelList = bundle.getParcelableArrayList("PercentModelList");
            if (modelList != null && modelList.size() >= 3) {
                percentView1.setWeatherData(modelList.get(0).weatherId, modelList.get(0).weatherPercent, model.isDaytime());
                percentView2.setWeatherData(modelList.get(1).weatherId, modelList.get(1).weatherPercent, model.isDaytime());
                percentView3.setWeatherData(modelList.get(2).weatherId, modelList.get(2).weatherPercent, model.isDaytime());
                percentText1.setText(modelList.get(0).percentText);
                percentText2.setText(modelList.get(1).percentText);
                percentText3.setText(modelList.get(2).percentText);
            }
        }
    }
}

/*
 * Shows the user's weather-correction history. onCreateView builds the views and wraps them in a
 * WeatherCorrectDetailView. It then creates the presenter around that view and registers the
 * fragment as the retry listener. onActivityCreated runs after onCreateView, so presenter is set
 * when the first load starts. Retry taps reload the data. onDestroy detaches the presenter so that
 * late responses no longer touch the views.
 */
package com.dradenix.mjweather.weathercorrect.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.mjweather.R;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;

public class WeatherCorrectDetailFragment extends MJFragment implements View.OnClickListener {
    private WeatherCorrectDetailPresenter presenter;

    /**
     * This is the first load, and it relies on onCreateView having already created the presenter.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.loadData();
    }

    /**
     * Called only from the status layout's retry button, and it reruns the same load as the first
     * one.
     */
    @Override
    public void onClick(View v) {
        presenter.loadData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather_correct_detail_list, container);
        MJMultipleStatusLayout statusLayout = v.findViewById(R.id.wc_detail_status_layout);
        RecyclerView recyclerView = v.findViewById(R.id.rv_weather_correct_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RelativeLayout emptyLayout = v.findViewById(R.id.rl_correct_empty);
        WeatherCorrectDetailView detailView = new WeatherCorrectDetailView(statusLayout, recyclerView, emptyLayout);
        presenter = new WeatherCorrectDetailPresenter(detailView);
        statusLayout.setOnRetryClickListener(this);
        return v;
    }

    /**
     * Detaching clears the presenter's view reference, so a request that finishes after
     * destruction changes nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }
}

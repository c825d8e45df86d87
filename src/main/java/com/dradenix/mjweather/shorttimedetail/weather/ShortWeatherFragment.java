/*
 * Inflates the short-weather layout and relays its lifecycle to an optional presenter: bindViews
 * once the view exists, onPause and onResume on both pause/resume and hide/show, and release on
 * destroy. The presenter must be set before onViewCreated to be bound; each call is skipped while
 * it is null.
 */
package com.dradenix.mjweather.shorttimedetail.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.mjweather.R;

public class ShortWeatherFragment extends MJFragment {
    @Nullable private WeatherViewPresenter presenter;

    public void setWeatherPresenter(WeatherViewPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.short_weather_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter)
            presenter.release();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding maps to pause and showing to resume, so a hidden fragment that is then paused
        // sends onPause twice.
        if (hidden) {
            if (presenter != null) {
                presenter.onPause();
            }
        } else {
            if (presenter != null) {
                presenter.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.bindViews(this);
        }
    }
}

/*
 * Shows the snow level and description and a tappable snow entry whose visibility depends on
 * whether an operation event exists. The presenter is created with the fragment as its callback
 * and reports back through onWeatherResult and onRequestFinished. onViewCreated binds the views
 * first, then starts the data load and the operation-event lookup. Each change in hidden state
 * triggers another snow data load.
 */
package com.dradenix.mjweather.shorttimedetail.snow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.mjsnowmodule.SnowWeatherCallBack;
import com.dradenix.mjweather.R;
import com.dradenix.router.MJRouter;
import com.dradenix.router.Postcard;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

public class SnowWeatherFragment extends MJFragment implements View.OnClickListener, SnowWeatherCallBack {
    private SnowWeatherPresenter presenter = new SnowWeatherPresenter(this);
    private View subView;
    private TextView levelView;
    private TextView descView;

    public SnowWeatherPresenter getPresenter() {
        return presenter;
    }

    /**
     * Relies on subView having been bound in onViewCreated.
     */
    @Override
    public void onRequestFinished(boolean hasEntity) {
        if (hasEntity) {
            subView.setVisibility(View.VISIBLE);
        } else {
            subView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the "short/snow" route with open_from set to 1, then logs the click event.
        if (v.getId() == R.id.snow_sub) {
            Postcard postcard = MJRouter.getInstance().build("short/snow");
            postcard.withInt("open_from", 1);
            postcard.navigate(getContext());
            EventManager.getInstance().logEvent(EVENT_TAG.SHOWER_SNOW_DETAIL_CLICK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here; the fragment machinery adds the returned view
        // itself.
        return inflater.inflate(R.layout.snow_weather_view, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden is not checked, so both hiding and showing the fragment reload the data.
        if (presenter != null) {
            presenter.loadSnowData();
        }
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        subView = root.findViewById(R.id.snow_sub);
        subView.setOnClickListener(this);
        levelView = root.findViewById(R.id.snow_level);
        descView = root.findViewById(R.id.snow_desc);
        // Views are bound above before any load starts, so the presenter's results have text views
        // to write into.
        if (presenter != null) {
            presenter.refresh();
            presenter.registerOperationListener();
        }
    }

    @Override
    public void onWeatherResult(String level, String desc) {
        levelView.setText(level);
        descView.setText(desc);
    }
}

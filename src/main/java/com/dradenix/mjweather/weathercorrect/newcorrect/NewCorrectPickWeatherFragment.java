/*
 * Lets the user pick the weather they see from a grid of icons and submits it as a correction of
 * the current forecast for the located area. initView disables the commit button, and initData
 * fills the grid, passing this fragment as its item listener, and shows the current conditions.
 * Each grid tap updates a single selection in selectedPos and toggles the button. A commit click
 * runs commitCorrect, which checks the selection and the weather before submitCorrect sends a
 * WeatherCorrectRequest. On success the result is cached through WeatherCorrectModel, and the host
 * WeatherNewCorrectActivity replaces the fragment and requests fresh data.
 */
package com.dradenix.mjweather.weathercorrect.newcorrect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJFragment;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.rdimg.ShortFeedResp;
import com.dradenix.http.wcr.WCRWeatherCorrectResp;
import com.dradenix.http.wcr.WeatherCorrectRequest;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.model.WeatherIconModel;
import com.dradenix.mjweather.weathercorrect.ui.ItemAdapter;
import com.dradenix.mjweather.weathercorrect.ui.WeatherCorrectIconView;
import com.dradenix.mjweather.weathercorrect.ui.WeatherIconGridViewItemClickListener;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tipview.MJTipView;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

public class NewCorrectPickWeatherFragment extends MJFragment implements WeatherIconGridViewItemClickListener, View.OnClickListener {
    private WeatherCorrectModel weatherModel;
    private GridView moreView;
    private TextView commitButton;

    /**
     * Grid position of the chosen icon, or -1 after a deselect. Before any tap it holds the field
     * default 0, but the commit button stays disabled until a valid icon is checked.
     */
    private int selectedPos;

    private ImageView weatherIcon;
    private TextView weatherTmp;
    private TextView weatherDesc;

    // 最后一次定位的经纬度
    private double latitude;
    /**
     * Both stay 0.0 when there is no AMAP history location, and those values are still submitted.
     */
    private double longitude;
    private DefaultPrefer prefer;
    /**
     * Kept in a field so that onDestroy can cancel the request.
     */
    private WeatherCorrectRequest correctRequest;
    private String fromSource;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_correct_choose_weather, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (correctRequest != null) {
            correctRequest.cancel();
        }
    }

    private void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            fromSource = bundle.getString("from", "");
        }
        weatherModel = new WeatherCorrectModel(AppDelegate.getAppContext());
        prefer = new DefaultPrefer();
        // 经纬度
        MJLocation mjLocation = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION);
        if (mjLocation != null) {
            latitude = mjLocation.getLatitude();
            longitude = mjLocation.getLongitude();
        }

        // The icon models are built with this fragment passed as the
        // WeatherIconGridViewItemClickListener, and grid taps arrive at onClick(int, View).
        moreView.setAdapter(new ItemAdapter(getContext(), weatherModel.getIconModels(this)));


        AreaInfo areaInfo = MJAreaManager.getLocationArea();
        // Without a located area or a weather condition, the header keeps its layout defaults, but
        // the grid is still usable.
        if (areaInfo == null) {
            return;
        }
        Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
        if (weather != null && weather.mDetail != null && weather.mDetail.mCondition != null) {
            showCurrentWeather(weather);
        }

    }

    private void initView(View view) {
        weatherIcon = view.findViewById(R.id.wc_weather_icon);
        weatherTmp = view.findViewById(R.id.wc_weather_tmp);
        weatherDesc = view.findViewById(R.id.wc_weather_desc);

        commitButton = view.findViewById(R.id.btn_commit_correct);
        commitButton.setEnabled(false);
        commitButton.setTextColor(DeviceTool.getColor(R.color.white_50p));
        commitButton.setOnClickListener(this);

        moreView = view.findViewById(R.id.wig_more_view);
    }

    /**
     * The weather passed in must have a non-null mDetail.mCondition. initData checks this before
     * calling, but refreshWeather passes its argument through unchecked.
     */
    private void showCurrentWeather(Weather weather) {
        if (getActivity() == null) {
            return;
        }
        weatherIcon.setImageResource(new WeatherDrawable(weather.mDetail.mCondition.mIcon).getDrawableId
                (weatherModel.isDaytime()));
        weatherTmp.setText(((WeatherNewCorrectActivity)getActivity()).getTemperature(weather.mDetail.mCondition.mTemperature, false));
        weatherDesc.setText(weather.mDetail.mCondition.mCondition);
    }

    /**
     * Keeps at most one model selected. Tapping the checked icon clears it, sets selectedPos to -1
     * and disables the commit button. Tapping a different valid icon clears the model at the old
     * position, so moving from 2 to 5 clears item 2 and marks item 5; it then enables the button
     * and logs the chosen weather code. Tapping an unchecked invalid icon does nothing.
     */
    @Override
    public void onClick(int position, View view) {
        int weatherCode;
        ItemAdapter adapter = (ItemAdapter) moreView.getAdapter();
        // Grid item views must be WeatherCorrectIconView, because the tapped view is cast here.
        WeatherCorrectIconView iconView = (WeatherCorrectIconView) view;
        if (iconView.isChecked()) {
            iconView.setCheckedAnimated(false);
            selectedPos = -1;
            adapter.getItem(position).selected = false;
            commitButton.setEnabled(false);
            commitButton.setTextColor(DeviceTool.getColor(R.color.white_50p));
            adapter.setEditable(false);
            adapter.notifyDataSetChanged();
        } else if (iconView.isValid()) {
            iconView.setCheckedAnimated(true);
            if (selectedPos == -1) {
                selectedPos = position;
            }
            if (selectedPos != position) {
                WeatherIconModel oldModel = adapter.getItem(selectedPos);
                oldModel.selected = false;
                selectedPos = position;
            }
            WeatherIconModel newModel = adapter.getItem(position);
            newModel.selected = true;
            commitButton.setEnabled(true);
            commitButton.setTextColor(DeviceTool.getColor(R.color.white));
            adapter.setEditable(true);
            adapter.notifyDataSetChanged();

            // 埋点
            weatherCode = weatherModel.getWeatherCodeAt(selectedPos);
            EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_CHOOSEWEATHER, String.valueOf(weatherCode));
        }
    }

    @Override
    public void onClick(View v) {
        // Offline taps only show a toast, and Util.isClickIntervalPassed filters rapid repeat
        // clicks. The submit event is logged even when commitCorrect returns early.
        if (!DeviceTool.isNetworkAvailable()) {
            ToastTool.showStringRes(R.string.network_unaviable);
        } else if (Util.isClickIntervalPassed()) {
            commitCorrect();
            EventManager.getInstance().onEventWithValue(EVENT_TAG.FEEDBACK_NEWDETAIL_SUBMIT, fromSource);
        }
    }

    /**
     * Returns silently when nothing is selected, no area is located, or the cached weather has no
     * condition. The loading indicator is shown only after submitCorrect has been called.
     */
    private void commitCorrect() {
        if (selectedPos == -1) {
            return;
        }
        AreaInfo areaInfo = MJAreaManager.getLocationArea();
        if (areaInfo == null) {
            return;
        }
        Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
        // mCondition is checked here because submitCorrect reads it.
        if(weather == null || weather.mDetail == null || weather.mDetail.mCondition == null){
            return;
        }
        // Both the text and the code are looked up in weatherModel by grid position, so the
        // model's order must match the adapter's.
        String sourceDesc = DeviceTool.getString(weatherModel.getIconTextRes(selectedPos));
        Integer sourceIcon = weatherModel.getWeatherCodeAt(selectedPos);
        // 提交数据
        submitCorrect(areaInfo.cityId, weather, sourceIcon, sourceDesc, latitude, longitude);
        if (getActivity() != null) {
            ((WeatherNewCorrectActivity) getActivity()).showLoading(DeviceTool.getString(R.string.weather_correct_commiting));
        }
    }

    public void submitCorrect(int cityId, final Weather weather, final int weatherCode, final String weatherDesc, final double lat, final double lng) {
        // Uses the short forecast text when it is present; otherwise an empty string is sent.
        String content = "";
        if (weather.mDetail.mShortData != null && !TextUtils.isEmpty(weather.mDetail.mShortData.content)) {
            content = weather.mDetail.mShortData.content;
        }
        // The request pairs the current forecast icon and text with the user's chosen code and
        // description. It also carries the street name, the coordinates, the condition's update
        // time and the short text.
        correctRequest = new WeatherCorrectRequest(cityId, weather.mDetail.mCondition.mIcon,
                weather.mDetail.mCondition.mCondition, weatherCode, weatherDesc, weather.mDetail.mStreetName, lat, lng,
                weather.mDetail.mCondition.mUpdatetime, content);
        correctRequest.execute(new MJHttpCallback<WCRWeatherCorrectResp>() {
            @Override
            protected void onResultFailure(IResult request) {
                super.onResultFailure(request);
            }

            @Override
            protected void onSuccess(WCRWeatherCorrectResp result) {
                // 页面已不可用时忽略结果
                if (getActivity() == null || isDetached() || !isAdded()) {
                    return;
                }

                // 记录最后修正天气时间
                weatherModel.saveLastCorrectTime();
                // 缓存的数据标识改为false
                prefer.setHaveFeedbackPhoto(false);
                // 缓存反馈数据
                final ShortFeedResp.Data data = new ShortFeedResp.Data();
                data.correctDesc = weatherDesc;
                data.correctIcon = weatherCode;
                data.correctType = 2;
                data.correctTime = System.currentTimeMillis();
                data.latitude = lat;
                data.longitude = lng;
                data.sourceDesc = weather.mDetail.mCondition.mCondition;
                data.sourceIcon = weather.mDetail.mCondition.mIcon;
                data.correctUserId = new ProcessPrefer().getUserId();
                data.isMyFeedBackData = true;
                data.correctId = result.id;
                // The old and new weather ids and the temperature saved next are the values
                // NewCorrectHasPhotoFragment reads back through the matching getters.
                weatherModel.saveFeedCache(data);
                weatherModel.saveOldCorrectWid(weather.mDetail.mCondition.mIcon);
                weatherModel.saveNewCorrectWid(weatherCode);
                weatherModel.saveCorrectTemp(weather.mDetail.mCondition.mTemperature);
                MJTipView.Builder tip = new MJTipView.Builder(AppDelegate.getAppContext());
                tip.setMessage(DeviceTool.getString(R.string.weather_correct_commit_success));
                tip.setMode(MJTipView.TipMode.SUCCESS);
                // The casts below need the host to be WeatherNewCorrectActivity; the guard at the
                // top of onSuccess rules out a null activity here.
                tip.show();

                ((WeatherNewCorrectActivity) getActivity()).replaceTakePhotoFragment(result.id);
                ((WeatherNewCorrectActivity) getActivity()).requestData();
            }

            @Override
            protected void onFailed(MJException e) {
                // On failure, only the fail tip and the loading dismissal happen. The selection
                // and the cached values are left as they were, so the user can submit again.
                if (getActivity() == null || isDetached() || !isAdded()) {
                    return;
                }
                MJTipView.Builder tip = new MJTipView.Builder(AppDelegate.getAppContext());
                tip.setMessage(DeviceTool.getString(R.string.weather_correct_commit_fail));
                tip.setMode(MJTipView.TipMode.FAIL);
                tip.show();
                ((WeatherNewCorrectActivity) getActivity()).dismissLoading();
            }
        });
    }

    /**
     * Redraws the header with fresh weather. The argument needs mDetail.mCondition, and the views
     * must already be bound by onCreateView.
     */
    public void refreshWeather(Weather weather) {
        showCurrentWeather(weather);
    }
}

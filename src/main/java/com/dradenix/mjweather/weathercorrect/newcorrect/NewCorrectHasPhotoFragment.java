/*
 * Shows a half-transparent before-and-after weather card, a countdown tip and a link to the
 * contribution screen. onCreateView inflates the layout, then initView binds every widget, and
 * only after that does initData fill them. The two calls must keep that order, or initData would
 * write to null fields. The values come from WeatherCorrectModel getters that pair with the
 * saveOldCorrectWid, saveNewCorrectWid and saveCorrectTemp calls the pick fragment makes after a
 * successful submit.
 */
package com.dradenix.mjweather.weathercorrect.newcorrect;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.base.MJFragment;
import com.dradenix.base.WeatherDrawable;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectModel;
import com.dradenix.mjweather.weathercorrect.ui.WeatherContributionActivity;
import com.dradenix.mjweather.weathercorrect.ui.WeatherNewCorrectActivity;
import com.dradenix.tool.AppDelegate;

public class NewCorrectHasPhotoFragment extends MJFragment implements View.OnClickListener {
    private ImageView weatherIcon;
    private TextView weatherTmp;
    private TextView weatherDesc;
    private ImageView weatherIcon2;
    private TextView weatherTmp2;
    private TextView weatherDesc2;
    private TextView tipsWarn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_correct_has_photo, container, false);
        initView(view);
        initData();
        return view;
    }


    /**
     * Both cards use the same stored temperature, so only the icon and description differ between
     * them. A description is set only when getWeatherStringRes returns something other than -1;
     * otherwise the layout's text stays. The temperature text is formatted by the host activity,
     * which must be a WeatherNewCorrectActivity or the cast throws.
     */
    private void initData() {
        WeatherCorrectModel model = new WeatherCorrectModel(AppDelegate.getAppContext());
        int oldWid = model.getOldCorrectWid();
        int newWid = model.getNewCorrectWid();
        int temp = model.getCorrectTemp();

        weatherIcon.setImageResource(new WeatherDrawable(oldWid).getDrawableId(model.isDaytime()));
        weatherIcon2.setImageResource(new WeatherDrawable(newWid).getDrawableId(model.isDaytime()));
        if (model.getWeatherStringRes(oldWid) != -1) {
            weatherDesc.setText(model.getWeatherStringRes(oldWid));
        }
        if (model.getWeatherStringRes(newWid) != -1) {
            weatherDesc2.setText(model.getWeatherStringRes(newWid));
        }

        if (getActivity() != null) {
            weatherTmp.setText(((WeatherNewCorrectActivity) getActivity()).getTemperature(temp, false));
            weatherTmp2.setText(((WeatherNewCorrectActivity) getActivity()).getTemperature(temp, false));
        }

        // Negative countdowns are clamped to zero, so -3 yields tips3 + "0" + tips4, while 5
        // yields tips3 + "5" + tips4.
        String tips = getString(R.string.take_photo_tips3) +
                String.valueOf(model.getCorrectCountdown() > 0 ? model.getCorrectCountdown() : 0)
                + getString(R.string.take_photo_tips4);
        tipsWarn.setText(tips);
    }

    private void initView(View view) {
        LinearLayout weatherLayout = view.findViewById(R.id.weather_layout);
        // The whole before-and-after card is drawn at half opacity.
        weatherLayout.setAlpha(0.5f);

        weatherIcon = view.findViewById(R.id.wc_weather_icon);
        weatherTmp = view.findViewById(R.id.wc_weather_tmp);
        weatherDesc = view.findViewById(R.id.wc_weather_desc);
        weatherIcon2 = view.findViewById(R.id.wc_weather_icon2);
        weatherTmp2 = view.findViewById(R.id.wc_weather_tmp2);
        weatherDesc2 = view.findViewById(R.id.wc_weather_desc2);

        tipsWarn = view.findViewById(R.id.tv_tips_warn);

        TextView tvDetail = view.findViewById(R.id.hasphoto_fragment_detail);
        tvDetail.setText(Html.fromHtml(getString(R.string.has_photo_alert2)));
        tvDetail.setOnClickListener(this);
    }

    /**
     * Only the detail text registers this listener, so any click here opens
     * WeatherContributionActivity. Nothing happens once the fragment has no activity.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), WeatherContributionActivity.class);
            getActivity().startActivity(intent);
        }
    }
}

/*
 * Fetches how other users corrected a weather condition and passes the top three results to the
 * view callback. loadCorrectPercent enqueues the request. On success, buildPercentModels turns the
 * first three entries into PercentModel items and sends them with the raw result to onSuccess. If
 * the located area's weather says it is night, it first remaps their weather ids through
 * mapWeatherId. A null or short result and a network failure both end in onFail.
 */
package com.dradenix.mjweather.weathercorrect.newcorrect;

import android.annotation.SuppressLint;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.wcr.WeatherCorrectPercentBaseRequest;
import com.dradenix.http.wcr.WeatherCorrectPercentResult;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weathercorrect.model.WeatherCorrectPercentModel;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.ToastTool;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;

/**
 * 天气纠错页面的Presenter
 */
public class NewCorrectPresenter extends MJPresenter<NewCorrectPresenter.NewCorrectCallback>{

	public NewCorrectPresenter(NewCorrectCallback iCallback) {
		super(iCallback);
	}

	/**
	 * Defaults to day. Returns false only when the weather for the location area and its detail
	 * both exist and the detail reports night.
	 */
	private boolean isDaytime() {
		AreaInfo areaInfo = MJAreaManager.getLocationArea();
		Weather weather = WeatherProvider.getInstance().getWeather(areaInfo);
		return !(weather != null && weather.mDetail != null && !weather.mDetail.isDay());
	}

	/**
	 * Returns null unless the result holds at least three entries, and uses only the first three
	 * in order. The night remap writes back into the result's entries, so the raw result handed to
	 * onSuccess carries the mapped ids too. The percent text is parsed by removing the percent
	 * sign, so "45%" gives 45.0f.
	 */
	private ArrayList<WeatherCorrectPercentModel.PercentModel> buildPercentModels(boolean isDaytime, WeatherCorrectPercentResult result) {
		if (result != null && result.correct_info_list != null && result.correct_info_list.size()>=3) {
			ArrayList<WeatherCorrectPercentModel.PercentModel> list = new ArrayList<>();
			for (int i = 0; i < 3; i++) {
				WeatherCorrectPercentResult.CorrectInfoList correctInfo = result.correct_info_list.get(i);
				if (!isDaytime) {
					//夜间对weatherId进行映射
					correctInfo.weather_id = mapWeatherId(correctInfo.weather_id);
				}
				list.add(new WeatherCorrectPercentModel.PercentModel(correctInfo.weather_id, correctInfo.correct_percent,
						Float.valueOf(correctInfo.correct_percent.replace("%", ""))));
			}
			return list;
		} else {
			return null;
		}
	}

	public void loadCorrectPercent(int oldWid, int newWid){
		WeatherCorrectPercentBaseRequest request = new WeatherCorrectPercentBaseRequest(oldWid,newWid);
		request.enqueue(new MJHttpCallback<WeatherCorrectPercentResult>() {
			@Override
			protected void onSuccess(WeatherCorrectPercentResult weatherCorrectPercentResult) {
				ArrayList<WeatherCorrectPercentModel.PercentModel> list = buildPercentModels(isDaytime(),weatherCorrectPercentResult);
				// A null list, from a missing or short result, is reported as failure code 0 with
				// an empty message.
				if(list != null)
					callback.onSuccess(list, weatherCorrectPercentResult);
				else
					callback.onFail(0,"");
			}

			@SuppressLint("SwitchIntDef")
			@Override
			protected void onFailed(MJException e) {
				// Codes 1001 and 1002 show their own toast first. Every failure then reaches
				// onFail with the exception's code and message.
				switch (e.getCode()) {
					case 1001:
						ToastTool.showStringRes(R.string.network_exception);
						break;

					case 1002:
						ToastTool.showStringRes(R.string.network_permission);
						break;
					default:
				}
				callback.onFail(e.getCode(),e.getMessage());
			}
		});
	}

	/**
	 * Night mapping: 0 becomes 30, 1 becomes 31, 18 becomes 32, 29 becomes 35; 2, 8, 15 and 45
	 * stay as they are; any other id becomes 0.
	 */
	private int mapWeatherId(int weatherId) {
		switch (weatherId) {
			case 0:
				weatherId = 30;
				break;
			case 1:
				weatherId = 31;
				break;
			case 2:
			case 8:
			case 15:
			case 45:
				break;
			case 18:
				weatherId = 32;
				break;
			case 29:
				weatherId = 35;
				break;
			default:
				weatherId = 0;
		}
		return weatherId;
	}

	public interface NewCorrectCallback extends ICallback{
		void onSuccess(ArrayList<WeatherCorrectPercentModel.PercentModel> list, WeatherCorrectPercentResult result);

		void onFail(int ErrorCode,String error);
	}
}

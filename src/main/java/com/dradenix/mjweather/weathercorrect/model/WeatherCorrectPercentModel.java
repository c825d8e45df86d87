/*
 * Asks the server for correction percentages with WeatherCorrectPercentBaseRequest and turns the
 * first three entries of correct_info_list into PercentModel objects for the callback. A missing
 * or short list reaches onFail with code 0. Request failures reach onFail with the server's code,
 * after a toast for codes 1001 and 1002. PercentModel is Parcelable, so writeToParcel and the
 * Parcel constructor must keep the same order: int, string, float.
 */
package com.dradenix.mjweather.weathercorrect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.http.wcr.WeatherCorrectPercentBaseRequest;
import com.dradenix.http.wcr.WeatherCorrectPercentResult;
import com.dradenix.mjweather.R;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;
import java.util.List;

public class WeatherCorrectPercentModel {

	/**
	 * Holds one correction choice: the weather code, the raw percent text for display and its
	 * numeric value.
	 */
	public static class PercentModel implements Parcelable {
		public int weatherId;
		public String percentText;
		public float weatherPercent;

		public PercentModel(int weatherId, String percentText, float weatherPercent) {
			this.weatherId = weatherId;
			this.percentText = percentText;
			this.weatherPercent = weatherPercent;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.weatherId);
			dest.writeString(this.percentText);
			dest.writeFloat(this.weatherPercent);
		}

		/**
		 * Reads fields in exactly the order writeToParcel wrote them; changing one side alone
		 * shifts every later value.
		 */
		PercentModel(Parcel in) {
			this.weatherId = in.readInt();
			this.percentText = in.readString();
			this.weatherPercent = in.readFloat();
		}

		public static final Parcelable.Creator<PercentModel> CREATOR = new Parcelable.Creator<PercentModel>() {
			@Override
			public PercentModel createFromParcel(Parcel source) {
				return new PercentModel(source);
			}

			@Override
			public PercentModel[] newArray(int size) {
				return new PercentModel[size];
			}
		};
	}

	public interface loadPercentDataCallBack {

		void onLoaded(List<PercentModel> percentModels, WeatherCorrectPercentResult
				weatherCorrectPercentResult);

		void onFail(int errorCode, String errorMessage);
	}

	/**
	 * 从服务器获取数据
	 * @param isNewWeatherCode 是不是新聚合的wid
	 */
	public void requestPercentData(final boolean isNewWeatherCode, int type, final int
			isDaytime, final loadPercentDataCallBack callback) {

		new WeatherCorrectPercentBaseRequest(type, isDaytime).execute(new MJHttpCallback<WeatherCorrectPercentResult>() {
			@Override
			protected void onSuccess(WeatherCorrectPercentResult weatherCorrectPercentResult) {
				List<PercentModel> percentModels = buildPercentModels(isNewWeatherCode,
						weatherCorrectPercentResult);
				// A null list means the result had fewer than three entries, reported as a generic
				// failure with code 0 and an empty message.
				if (percentModels != null) {
					callback.onLoaded(percentModels, weatherCorrectPercentResult);
				} else {
					callback.onFail(0, "");
				}
			}

			@Override
			protected void onFailed(MJException e) {

				// Only these two codes show a toast; every code still reaches the callback.
				switch (e.getCode()) {
					case 1001:
						ToastTool.showStringRes(R.string.network_exception);
						break;
					case 1002:
						ToastTool.showStringRes(R.string.network_permission);
						break;
				}
				callback.onFail(e.getCode(), e.getMessage());
			}
		});
	}

	/**
	 * 解析服务器返回的天气聚合wid;
	 * @param isNewWeatherCode 为false时需要把wid转换成夜间/聚合后的wid
	 */
	private List<PercentModel> buildPercentModels(boolean isNewWeatherCode,
	                                              WeatherCorrectPercentResult weatherCorrectPercentResult) {
		// Needs at least three entries; any entries beyond the third are ignored.
		if (weatherCorrectPercentResult == null || weatherCorrectPercentResult.correct_info_list == null ||
				weatherCorrectPercentResult.correct_info_list.size() < 3) {
			return null;
		}

		List<PercentModel> percentModels = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			WeatherCorrectPercentResult.CorrectInfoList correct_info_list = weatherCorrectPercentResult.correct_info_list.get(i);
			if (!isNewWeatherCode) {
				// Rewrites the id inside the result object itself, so the result handed to
				// onLoaded also carries the converted ids.
				correct_info_list.weather_id = convertWeatherId(correct_info_list.weather_id);
			}

			// Strips the percent sign for the number: "45%" becomes 45.0f. Text that is not a
			// number after stripping makes Float.valueOf throw NumberFormatException.
			percentModels.add(new PercentModel(correct_info_list.weather_id, correct_info_list.correct_percent, Float.valueOf
					(correct_info_list.correct_percent.replace("%", ""))));
		}
		return percentModels;
	}



	/**
	 * Maps day codes to the night codes used in the night icon table (29→35, 0→30, 1→31, 18→32).
	 * Codes shared by both tables pass through, and any other code becomes 0.
	 */
	private int convertWeatherId(int weather_id) {
		switch (weather_id) {
			case 29:
				return 35;
			case 0:
				return 30;
			case 1:
				return 31;
			case 18:
				return 32;
			case 2:
				return 2;
			case 8:
				return 8;
			case 15:
				return 15;
			case 45:
				return 45;
		}
		return 0;
	}
}

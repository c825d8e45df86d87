/*
 * Defines the selectable wind speed units, each with name and symbol resources and a network tag.
 * getCurSpeedValFromMeterPerSecond converts a m/s reading into the current unit. For
 * BEAUFORT_SCALE and DESCRIP_HK the result is a scale level; for the other units it is a value
 * rounded to one decimal. getCurSpeedStrFromMeterPerSecond then formats that value.
 * getWindDescription uses a supplied text description instead when Beaufort is active. The current
 * unit always comes from SettingCenter, so both the language and the stored settings decide the
 * result.
 */
package com.dradenix.preferences.units;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjcore.R;
import com.dradenix.tool.AppDelegate;

import java.text.DecimalFormat;

/**
 * 单位设置的中间转换类
 *
 */
public enum UNIT_SPEED {

	//@formatter:off
	// 蒲福风级
	BEAUFORT_SCALE(R.string.units_speed_beau, R.string.units_speed_beau_symbol, "beau"),
	// 公里
	KILOMETERS_PER_HOUR(R.string.units_speed_km, R.string.units_speed_km_symbol, "kmh"),
	// 英里
	MILES_PER_HOUR(R.string.units_speed_mile, R.string.units_speed_mile_symbol, "mph"),
	// 米每秒
	METERS_PER_SECOND(R.string.units_speed_meter, R.string.units_speed_meter_symbol, "ms"),
	// 英美征 节
	KNOT(R.string.units_speed_kt, R.string.units_speed_kt_symbol, "knot"),

	/**
	 * Not a measured unit: its level indexes the units_hk_description string array instead of
	 * being shown as a number.
	 */
	DESCRIP_HK(R.string.units_speed_hk, R.string.units_speed_hk_symbol, "hk");

	//@formatter:on
	private int mNameId;
	private int mUnitSymbolId;
	private String mHttpTag;
	/**
	 * Static and captured at enum initialization, so the application context must exist by then.
	 */
	private static Context mContext = AppDelegate.getAppContext();

	private UNIT_SPEED(int nameId, int symbolId, String httpTag) {
		this.mNameId = nameId;
		this.mUnitSymbolId = symbolId;
		this.mHttpTag = httpTag;
	}

	public static boolean containsName(String name) {
		for (UNIT_SPEED unit : UNIT_SPEED.values()) {
			if (unit.name().equals(name)) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Joins the number and the symbol without a space, unlike the pressure formatter.
	 */
	public static String getCurSpeedStrFromMeterPerSecond(double speed, boolean isShowUnit) {
		UNIT_SPEED unitSpeed = SettingCenter.getInstance().getUnitSpeed();
		if (unitSpeed == null) {
			return String.valueOf(speed);
		}
		String unit = "";
		if (isShowUnit) {
			unit = unitSpeed.getSymbol();
		}
		double value = getCurSpeedValFromMeterPerSecond(speed);
		// Beaufort shows a whole level; for example, 5 m/s gives level 3, shown as "3" followed by
		// the symbol.
		if (unitSpeed == UNIT_SPEED.BEAUFORT_SCALE) {
			return Math.round(value) + unit;
		}
		if (unitSpeed == UNIT_SPEED.DESCRIP_HK) {
			// The description replaces both the number and the symbol. Levels 0 to 7 must stay
			// within the length of the array.
			String[] descriptions = mContext.getResources().getStringArray(R.array.units_hk_description);
			return descriptions[(int) Math.round(value)];
		} else {
			// Other units show one decimal; for example, 5 m/s in KILOMETERS_PER_HOUR gives
			// "18.0".
			final DecimalFormat df = new DecimalFormat("###0.0");
			return df.format(value) + unit;
		}
	}

	/**
	 * 根据米每秒，计算不同风速单位的返回值
	 */
	public static double getCurSpeedValFromMeterPerSecond(double originalValue) {
		UNIT_SPEED unitSpeed = SettingCenter.getInstance().getUnitSpeed();
		if (unitSpeed == null) {
			return originalValue;
		}
		double value = 0;
		switch (unitSpeed) {
			case DESCRIP_HK:
				//先将米每秒转化为千米每小时
				long speedKM = Math.round(originalValue * 3.6f);
				if (speedKM < 2) {
					value = 0;
				} else if (speedKM >= 2 && speedKM < 13) {
					value = 1;
				} else if (speedKM >= 13 && speedKM < 31) {
					value = 2;
				} else if (speedKM >= 31 && speedKM < 41) {
					value = 3;
				} else if (speedKM >= 41 && speedKM < 63) {
					value = 4;
				} else if (speedKM >= 63 && speedKM < 88) {
					value = 5;
				} else if (speedKM >= 88 && speedKM < 118) {
					value = 6;
				} else if (speedKM >= 118) {
					value = 7;
				}
				break;
			case BEAUFORT_SCALE: //这里管蒲福风级
				// Bands in m/s give Beaufort levels 0 to 17, each with an inclusive lower bound;
				// for example, 12 m/s gives level 6 and 60 m/s gives 17.
				double speedMS = originalValue;
				if (speedMS < 0.3f) {
					value = 0;
				} else if (speedMS >= 0.3f && speedMS < 1.6f) {
					value = 1;
				} else if (speedMS >= 1.6f && speedMS < 3.4f) {
					value = 2;
				} else if (speedMS >= 3.4f && speedMS < 5.5) {
					value = 3;
				} else if (speedMS >= 5.5 && speedMS < 8.0) {
					value = 4;
				} else if (speedMS >= 8.0 && speedMS < 10.8f) {
					value = 5;
				} else if (speedMS >= 10.8f && speedMS < 13.9f) {
					value = 6;
				} else if (speedMS >= 13.9f && speedMS < 17.2f) {
					value = 7;
				} else if (speedMS >= 17.2f && speedMS < 20.8f) {
					value = 8;
				} else if (speedMS >= 20.8f && speedMS < 24.5) {
					value = 9;
				} else if (speedMS >= 24.5 && speedMS < 28.5) {
					value = 10;
				} else if (speedMS >= 28.5 && speedMS < 32.7f) {
					value = 11;
				} else if (speedMS >= 32.7f && speedMS < 37.0) {
					value = 12;
				} else if (speedMS >= 37.0 && speedMS < 41.5) {
					value = 13;
				} else if (speedMS >= 41.5 && speedMS < 46.2f) {
					value = 14;
				} else if (speedMS >= 46.2f && speedMS < 51.0) {
					value = 15;
				} else if (speedMS >= 51.0 && speedMS < 56.1f) {
					value = 16;
				} else if (speedMS >= 56.1f) {
					value = 17;
				}
				break;
			case MILES_PER_HOUR:
				// Multiplying by 10, rounding and dividing by 10 keeps one decimal: 10 m/s is
				// 22.37 mph, which shows as 22.4.
				value = Math.round(originalValue * 3600.0 / 1609.344f * 10) / 10.0f;
				break;
			case METERS_PER_SECOND:
				value = Math.round(originalValue * 10) / 10.0f;
				break;
			case KNOT://海里
				// One knot is 1852 m per hour, so 10 m/s gives 19.44, which becomes 19.4.
				value = Math.round(originalValue * 3600.0 / 1852.0 * 10) / 10.0f;
				break;
			case KILOMETERS_PER_HOUR:
				value = Math.round(originalValue * 3.6f * 10) / 10.0f;
				break;
			default:
				value = originalValue;
				break;
		}
		return value;

	}

	/**
	 * 得到当前风速单位的符号
	 *
	 * @return 当前风速单位的符号
	 */
	public static String getCurrentUnitSpeedSymbol() {
		return SettingCenter.getInstance().getUnitSpeed().getSymbol();
	}

	/**
	 * 根据语种返回设置的风速单位
	 *
	 * @return 风速单位
	 */
	public static UNIT_SPEED getUnitSpeedByCurrentLanguage() {
		// CN uses BEAUFORT_SCALE, HK uses the descriptive scale, and TW uses METERS_PER_SECOND.
		switch (SettingCenter.getInstance().getLanguage()) {
            case CN:
                return BEAUFORT_SCALE;
            case HK:
                return DESCRIP_HK;
            case TW:
                return METERS_PER_SECOND;
			default:
				return BEAUFORT_SCALE;
        }
	}

	/**
	 * When BEAUFORT_SCALE is current and the description is non-empty and not the text "null", the
	 * description is shown with the Beaufort symbol. Otherwise the m/s value is formatted with its
	 * unit symbol.
	 */
	public static String getWindDescription(String description, double value) {
		UNIT_SPEED unitSpeed = SettingCenter.getInstance().getUnitSpeed();
		if (unitSpeed == UNIT_SPEED.BEAUFORT_SCALE
				&& !TextUtils.isEmpty(description)
                && !"null".equals(description)){
			return description + UNIT_SPEED.BEAUFORT_SCALE.getSymbol();
        } else {
			return UNIT_SPEED.getCurSpeedStrFromMeterPerSecond(value, true);
        }
	}

	private boolean isNull(String text) {
		return TextUtils.isEmpty(text) || "null".equals(text);
	}

	/**
	 * 得到网络交互的Tag
	 *
	 * @return 风速对应的tag
	 */
	public String getHttpTag() {
		return mHttpTag;
	}

	/**
	 * 得到当前风速单位的名字
	 *
	 * @return 风速单位名字
	 */
	public String getName(Context context) {
		// Uses the caller's context, while getSymbol uses the captured application context.
		String name = context.getResources().getString(mNameId);
		if (isNull(name)) {
			name = "";
		}
		return name;
	}

	/**
	 * 得到风速单位的符号
	 *
	 * @return 风速单位的符号
	 */
	public String getSymbol() {
		String symbol = mContext.getResources().getString(mUnitSymbolId);
		if (isNull(symbol)) {
			symbol = "";
		}
		return symbol;
	}

}

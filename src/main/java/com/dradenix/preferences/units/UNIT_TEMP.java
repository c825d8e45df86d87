/*
 * Defines Celsius and Fahrenheit, each with name and symbol resources and a network tag. It
 * formats a Celsius reading as a rounded whole number, either in the current unit or in a unit
 * passed in. The current unit comes from SettingCenter; when units follow the language, it is
 * always CENTIGRADE.
 */
package com.dradenix.preferences.units;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradenix.mjcore.R;
import com.dradenix.tool.AppDelegate;

/**
 * 单位设置的中间转换类
 */

public enum UNIT_TEMP {

	//@formatter:off

	// 摄氏
	CENTIGRADE(R.string.units_temp_c, R.string.units_temp_c_symbol, "c"),
	// 华氏
	FAHENHEIT(R.string.units_temp_f, R.string.units_temp_f_symbol, "f");
	//@formatter:on

	private int mNameId;
	private int mUnitSymbolId;
	private String mHttpTag;
	/**
	 * Static and captured at enum initialization; both getName and getSymbol depend on it.
	 */
	private static Context mContext = AppDelegate.getAppContext();

	private UNIT_TEMP(int nameId, int symbolId, String httpTag) {
		this.mNameId = nameId;
		this.mUnitSymbolId = symbolId;
		this.mHttpTag = httpTag;
	}

	public static boolean containsName(String name) {
		for (UNIT_TEMP unit : UNIT_TEMP.values()) {
			if (unit.name().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static String getSymbolByCurrentUnitTemp() {
		return SettingCenter.getInstance().getUnitTemp().getSymbol();
	}

	/**
	 * 根据语种返回设置的气温单位
	 *
	 * @return 温度的单位
	 */

	public static UNIT_TEMP getUnitTempByCurrentLanguage() {
		return CENTIGRADE;
	}

	/**
	 * 设置温度的单位
	 *
	 * @param tempOnCelsius
	 *            原始摄氏度温度信息
	 * @return 根据当前设置的温度单位，返回对应的单位
	 */
	public static String getValueStringByCurrentUnitTemp(double tempOnCelsius, boolean showSymbol) {
		// Delegates to the three-argument form, using the unit that SettingCenter currently
		// resolves.
		return getValueStringByCurrentUnitTemp(tempOnCelsius, showSymbol, SettingCenter.getInstance().getUnitTemp());
	}

	/**
	 * 设置温度的单位
	 *
	 * @param tempOnCelsius
	 *            原始摄氏度温度信息
	 * @return 根据指定的温度单位，返回对应的单位
	 */
	@NonNull
	public static String getValueStringByCurrentUnitTemp(double tempOnCelsius, boolean showSymbol, UNIT_TEMP unitTemp) {
		String tempOnFehenheit = "";
		long temp;
		// A null unit gives the rounded Celsius value with no symbol.
		if (unitTemp == null) {
			temp = Math.round(tempOnCelsius);
			return String.valueOf(temp);
		}
		String symbol = "";
		if (showSymbol) {
			symbol = unitTemp.getSymbol();
		}
		switch (unitTemp) {
			case CENTIGRADE:
				temp = Math.round(tempOnCelsius);
				tempOnFehenheit = temp + symbol;
				break;
			case FAHENHEIT:
				// Converts with F = C × 1.8 + 32, then rounds half up: 25 °C gives 77, -40 gives
				// -40, and 21.5 gives 70.7, which becomes 71. The symbol follows with no space.
				temp = Math.round(tempOnCelsius * 1.8f + 32);
				tempOnFehenheit = temp + symbol;
				break;
			default:
				temp = Math.round(tempOnCelsius);
				tempOnFehenheit = temp + symbol;
				break;
		}
		return tempOnFehenheit;
	}

	private boolean isNull(String text) {
		// The text "null" counts as empty.
		return TextUtils.isEmpty(text) || "null".equals(text);
	}

	/**
	 * 得到HTTP的tag信息
	 *
	 * @return 温度单位的tag
	 */
	public String getHttpTag() {
		return mHttpTag;
	}

	/**
	 * 得到名字信息
	 *
	 * @return 名字
	 */
	public String getName() {
		// Unlike the other unit enums, takes no Context and uses the captured application context.
		String name = mContext.getResources().getString(mNameId);
		if (isNull(name)) {
			name = "";
		}
		return name;
	}

	/**
	 * 得到温度单位符号信息
	 *
	 * @return 温度单位的符号
	 */
	public String getSymbol() {
		String symbol = mContext.getResources().getString(mUnitSymbolId);
		if (isNull(symbol)) {
			symbol = "";
		}
		return symbol;
	}

}

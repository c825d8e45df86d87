/*
 * Defines the selectable pressure units, each with name and symbol string resources and a tag for
 * network use. Static helpers read the current unit from SettingCenter and turn an hPa reading
 * into a whole-number string in that unit. Symbols are resolved through the application context
 * captured for each constant, while names use a context passed in by the caller.
 */
package com.dradenix.preferences.units;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.mjcore.R;
import com.dradenix.tool.AppDelegate;

/**
 * 单位设置的中间转换类
 */
public enum UNIT_PRESSURE {
    //@formatter:off
            // 百帕
            HECTOPASCAL(R.string.units_pressure_hpa,
                    R.string.units_pressure_hpa_symbol, "hPa"),
            // 毫米汞柱
            MILLIMETERS_OF_MERCURY(R.string.units_pressure_mmHg,
                    R.string.units_pressure_mmHg_symbol, "mm.Hg"),
            // 英美征 英寸汞柱
            INCHES_OF_MERCURY(R.string.units_pressure_inHg,
                    R.string.units_pressure_inHg_symbol, "in.Hg"),
            //毫巴
            MILLIBAR(R.string.units_pressure_mbar, R.string.units_pressure_mbar_symbol, "mbar");
    //@formatter:on

    private int mNameId;
    private int mUnitSymbolId;
    private String mHttpTag;
	/**
	 * Captured when the enum constants are created, so the application context must be available
	 * by then.
	 */
	private Context mContext = AppDelegate.getAppContext();

    private UNIT_PRESSURE(int nameId, int symbolId, String httpTag) {
        this.mNameId = nameId;
        this.mUnitSymbolId = symbolId;
        this.mHttpTag = httpTag;
    }

    /**
     * Makes an exact, case-sensitive match against constant names, which lets callers check a name
     * before calling valueOf.
     */
    public static boolean containsName(String name) {
        for (UNIT_PRESSURE unit : UNIT_PRESSURE.values()) {
            if (unit.name().equals(name)) {
                return true;
            }

        }
        return false;
    }

    public static String getSymbolByCurrentUnitPressure() {
        // Goes through the same language check as SettingCenter.getUnitPressure.
        return SettingCenter.getInstance().getUnitPressure().getSymbol();
    }

    /**
	 * 根据语种返回设置的压强单位
	 *
	 * @return 压强的单位
	 */

    public static UNIT_PRESSURE getUnitPressureByCurrentLanguage() {
        // HK maps to INCHES_OF_MERCURY; every other language uses HECTOPASCAL.
        switch (SettingCenter.getInstance().getLanguage()) {
            case HK:
                return INCHES_OF_MERCURY;
            case TW:
                return HECTOPASCAL;
			case CN:
                return HECTOPASCAL;
			default:
			return HECTOPASCAL;
        }
    }

    /**
     * 按当前设置的压强单位格式化数值
     *
     * @param originalValue 原始信息
     * @return 带单位的压强字符串
     */
    public static String getValueStringByCurrentUnitPressure(
            double originalValue, boolean showSymbol) {
        String value_string;
        int value;
        UNIT_PRESSURE pressure = SettingCenter.getInstance().getUnitPressure();
        if (pressure == null) {
            value_string = "" + originalValue;
            return value_string;
        }
        String symbol = "";
        if (showSymbol) {
            symbol = pressure.getSymbol();
        }
        // The input is in hPa. Mercury units divide by a factor and round: 1013.25 / 33.864 ≈
        // 29.92 shows as 30, and 1013.25 / 1.333 ≈ 760.1 shows as 760. HECTOPASCAL and MILLIBAR
        // truncate instead, so 1013.9 shows as 1013.
        switch (pressure) {
            case INCHES_OF_MERCURY:
                value = (int) Math.round(originalValue / 33.864f);
                // A space always separates the number from the symbol, so when showSymbol is false
                // the string ends in a space.
                value_string = value + " " + symbol;
                break;
            case MILLIMETERS_OF_MERCURY:
                value = (int) Math.round(originalValue / 1.333f);
                value_string = value + " " + symbol;
                break;
            case HECTOPASCAL:
                value = (int) originalValue;
                value_string = value + " " + symbol;
                break;
            case MILLIBAR:
            default:
                value = (int) originalValue;
                value_string = value + " " + symbol;
                break;
        }
        return value_string;
    }

    private boolean isNull(String text) {
        // Treats the literal text "null" the same as an empty resource string.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    public String getHttpTag() {
        return mHttpTag;
    }

    /**
     * 得到名字信息
     *
     * @return 名字
     */
    public String getName(Context context) {
        // Uses the caller's context, unlike getSymbol, which uses the captured application
        // context.
        String name = context.getResources().getString(mNameId);

        if (isNull(name)) {
            name = "";
        }

        return name;
    }

    public String getSymbol() {
		String symbol = mContext.getResources().getString(mUnitSymbolId);
        if (isNull(symbol)) {
            symbol = "";
        }

        return symbol;
    }

}

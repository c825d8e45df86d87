/*
 * Exposes language, unit and alert settings through a lazily created singleton that sits over a
 * ProcessPrefer and the default SharedPreferences. Each unit getter first checks the
 * language-based flag. When that flag is set, the matching unit enum picks its unit from
 * getLanguage; otherwise the stored unit name is mapped back onto the enum. Language resolution
 * reads the stored name, and for DEFAULT it falls back to the system locale, which
 * detectLanguageByLocale matches against tags built from ELanguage. Setters replace null with a
 * fixed default before storing the enum name.
 */
package com.dradenix.preferences.units;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dradenix.helper.ContextLanguageHelper;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p/>
 * 该单例作为一个用户信息设置的中间层 ,大部分信息建议存放与sharepreference中
 * 该类根据SDK的版本，提供不同的API
 */
public class SettingCenter {
	private static SettingCenter instance;
	/**
	 * Static, and set by whichever constructor builds the singleton; every later call uses that
	 * store.
	 */
	private static ProcessPrefer processPrefer;
    private final static Object lock = new Object();
    /**
     * Filled only in debug mode; otherwise each getLanguage call reads the stored name again.
     */
    private String cachedLanguageName = null;
	static SharedPreferences sharedPreferences;

	/**
	 * 存放新的可供选择的语言
	 */
	private static List<String> supportedLanguageTags;

	/**
	 * 返回全局的单例
	 */
	public static SettingCenter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
					instance = new SettingCenter();
                }
            }
        }
		return instance;
	}

	/**
	 * Lets the first caller supply the Context; once the singleton exists, the argument is
	 * ignored.
	 */
	public static SettingCenter getInstanceWithContext(Context mContext) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
					instance = new SettingCenter(mContext);
                }
            }
        }
		return instance;
	}

	/**
	 * 构造函数
	 */
	private SettingCenter() {
		processPrefer = new ProcessPrefer();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppDelegate.getAppContext());
	}

	/**
	 * Builds BCP 47 tags from each non-DEFAULT ELanguage locale, for example zh-CN, zh-HK and
	 * zh-TW. toLanguageTag needs API 21, which is why the method carries the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void loadSupportedLanguageTags() {
		//获得枚举语言的数组
		ELanguage[] tags = ELanguage.values();

		supportedLanguageTags = new ArrayList<>();
		for (ELanguage tagEnum : tags) {
			//除去默认语言
			if (ELanguage.DEFAULT == tagEnum) {
				continue;
			}
			//获取枚举支持的语言标签
			String tag = tagEnum.getLocale().toLanguageTag();
			//防止出现NUll
			if (!TextUtils.isEmpty(tag)) {
				supportedLanguageTags.add(tag);
			}
		}
	}

	/**
	 * 返回当前的语种
	 *
	 * @return ELanguage中的某一种
	 */
	public ELanguage getLanguage() {
		// Example: a stored "TW" returns ELanguage.TW, while a stored "DEFAULT" with a system
		// locale of en-US resolves through detectLanguageByLocale to CN. A stored name that
		// matches no constant makes valueOf throw IllegalArgumentException.
		String lang = cachedLanguageName;
		if (TextUtils.isEmpty(lang)) {
			lang = processPrefer.getCurrentLanguage(ELanguage.DEFAULT.name());
			if(AppDelegate.isDebugMode()){
                cachedLanguageName = lang;
            }
		}
        if (lang.equals(ELanguage.DEFAULT.name())) {
            ELanguage lang_current = detectLanguageByLocale();
			if (lang_current == ELanguage.DEFAULT) {
				return ELanguage.CN;
			}
            return lang_current;
        }
		return ELanguage.valueOf(lang);
	}

	/**
	 * 返回存在sharePreference中的语种，供访问服务器传参数使用，这里不用获取当前的语种信息
	 *
	 * @return ELanguage中的某一种
	 */
	public ELanguage getStoredLanguage(Boolean tag) {
		return ELanguage.valueOf(processPrefer.getCurrentLanguage(ELanguage.DEFAULT.name()));
	}

	/**
	 * 获取是否使用语言决定单位的设置项
	 *
	 * @return 是否使用语言决定单位的Boolean队选项
	 */
	public Boolean isUnitByLanguage() {
		// True means the unit getters below take their units from the language instead of from
		// stored choices; setFlagEnabled writes this flag.
		return processPrefer.isMetricUnit();
	}

	/**
	 * 根据是否使用语言变给单位的选项，返回压强单位
	 *
	 * @return 压强的单位
	 */
	public UNIT_PRESSURE getUnitPressure() {
		if (this.isUnitByLanguage()) {
			return UNIT_PRESSURE.getUnitPressureByCurrentLanguage();
		}
        // Passes HECTOPASCAL's name as the default, then maps the name of the returned value back
        // onto UNIT_PRESSURE with valueOf.
        return UNIT_PRESSURE.valueOf(processPrefer.getUnitPressure(UNIT_PRESSURE.HECTOPASCAL
                .name()).name());
	}

	/**
	 * 根据是否使用语言变给单位的选项，返回风速单位
	 *
	 * @return 风速单位
	 */
	public UNIT_SPEED getUnitSpeed() {
		if (this.isUnitByLanguage()) {
			return UNIT_SPEED.getUnitSpeedByCurrentLanguage();
		}
      // Same scheme as pressure, with BEAUFORT_SCALE as the default.
      return UNIT_SPEED.valueOf(processPrefer.getUnitSpeed(UNIT_SPEED.BEAUFORT_SCALE
              .name()).name());
	}

	/**
	 * 返回温度单位
	 *
	 * @return 温度单位
	 */
	public UNIT_TEMP getUnitTemp() {
		if (this.isUnitByLanguage()) {
			return UNIT_TEMP.getUnitTempByCurrentLanguage();
		}
        return UNIT_TEMP.valueOf(processPrefer.getUnitTemperature(UNIT_TEMP.CENTIGRADE.name())
				.name());
	}

	/**
	 * 是否提醒告警信息
	 */
	public boolean isWeatherAlertEnabled() {
		String key = "pref_key_mn_weather_alert";
		// Reads the default SharedPreferences, not ProcessPrefer; alerts count as enabled when the
		// key is absent.
		return sharedPreferences.getBoolean(key, true);
	}

	/**
	 * 系统API检测当前语种信息
	 *
	 * @return ELanguage中的某一种
	 */
	public ELanguage detectLanguageByLocale() {
		Locale currentLocale = null;

			//API大于23时，可以支持新增的语言
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            try {
                LocaleList localeList = ContextLanguageHelper.getLocaleList();
                //如果没有加载语言，则自动补充
	            if (supportedLanguageTags == null || supportedLanguageTags.isEmpty()) {
		                loadSupportedLanguageTags();
	            }
				if (supportedLanguageTags != null && !supportedLanguageTags.isEmpty()) {
					//返回匹配到的Locale
					String[] languageTags;
					languageTags = new String[supportedLanguageTags.size()];
					currentLocale = localeList.getFirstMatch(supportedLanguageTags.toArray(languageTags));
				}
			} catch (Exception e) {
                MJLogger.e("SettingCenter", e);
			}
		}
		if (currentLocale == null) {
            currentLocale = Locale.getDefault();
		}
		// Only language and country matter. A zh locale maps by its country: HK and MO give HK, TW
		// gives TW, and any other country gives CN. Every non-Chinese language falls back to CN,
		// so this method never returns DEFAULT. Example: zh-MO gives HK, and en-GB gives CN.
		String lan = currentLocale.getLanguage().toUpperCase(currentLocale);
		String country = currentLocale.getCountry();
        if ("zh".equalsIgnoreCase(lan)){
			if ("HK".equalsIgnoreCase(country)) {
				return ELanguage.HK;
            } else if ("TW".equalsIgnoreCase(country)) {
				return ELanguage.TW;
            } else if ("MO".equalsIgnoreCase(country)) {
				return ELanguage.HK;
            } else {
				return ELanguage.CN;
            }
        } else {
			return ELanguage.CN;
        }
	}

	/***
	 * 获取当前语种下配置的语音名称
	 *
	 * @return 语音合成需要的各种类型
	 */
	public VOICE_LANGUAGE getVoiceLanguage() {
		DefaultPrefer defaultPrefer = new DefaultPrefer();
		int currentAvatarId = defaultPrefer.getAvatarId();
		// 只有形象2和8使用保存的语音语种
		if (currentAvatarId == 2 || currentAvatarId == 8) {
			// The stored voice name is mapped with valueOf, so a name with no matching
			// VOICE_LANGUAGE constant throws.
			return VOICE_LANGUAGE.valueOf(processPrefer.getVoiceLanguage());
		} else {
			return VOICE_LANGUAGE.CN;
		}
	}

	/**
	 * A null language is stored as DEFAULT, which makes getLanguage follow the system locale.
	 */
	public void setLanguage(ELanguage language) {
        if (language == null) {
			language = ELanguage.DEFAULT;
        }
		// Keeps the debug-only cache in step with the stored value.
		if (AppDelegate.isDebugMode()) {
            cachedLanguageName = language.name();
		}

        processPrefer.setCurrentLanguage(language.name());
    }

	public void setFlagEnabled(boolean enabled) {
		// Stores the language-based unit flag that isUnitByLanguage reads back.
		processPrefer.setUnit(enabled);

	}

	public void setUnitPressure(UNIT_PRESSURE unitPressure) {
        UNIT_PRESSURE unitPressure_t = unitPressure;
        // A null argument falls back to each setter's default: HECTOPASCAL here, then
        // BEAUFORT_SCALE, CENTIGRADE and DEFAULT_VOICE below.
        if (unitPressure_t == null) {
            unitPressure_t = UNIT_PRESSURE.HECTOPASCAL;
        }
        processPrefer.setUnitPressure(unitPressure_t.name());
    }

	public void setUnitSpeed(UNIT_SPEED unitSpeed) {
        UNIT_SPEED unitSpeed_t = unitSpeed;
        if (unitSpeed_t == null) {
            unitSpeed_t = UNIT_SPEED.BEAUFORT_SCALE;
        }
        processPrefer.setUnitSpeed(unitSpeed_t.name());
    }

	public void setUnitTemp(UNIT_TEMP unitTemp) {
        UNIT_TEMP unitTemp_t = unitTemp;
        if (unitTemp_t == null) {
            unitTemp_t = UNIT_TEMP.CENTIGRADE;
        }
        processPrefer.setUnitTemperature(unitTemp_t.name());
    }

	/**
	 * @param language 语音语种
	 */
	public void setVoiceLanguage(VOICE_LANGUAGE language) {
        VOICE_LANGUAGE language_t = language;
        if (language_t == null) {
            language_t = VOICE_LANGUAGE.DEFAULT_VOICE;
        }
        processPrefer.setSettingVoiceLanguage(language_t.name());
    }

	private SettingCenter(Context mContext) {
		processPrefer = new ProcessPrefer(mContext);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

	}
}

/*
 * Private-mode preference store named by PreferenceNameEnum.WEATHER_BG_PREFER, holding
 * weather-scene settings under the KeyConstants names: animation, ad and debug toggles, the system
 * config hash, and the theme in use. getUsingThemeId runs a one-time step keyed on USED_GRAVITY
 * the first time it is read, and getThemeName maps the current theme id to a stored hash.
 */
package com.dradenix.dorsaren.data;

import android.content.Context;

import com.dradenix.preferences.PreferenceNameEnum;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;
import com.dradenix.dorsaren.theme.LocalSceneDAO;

public class WeatherScenePreference extends BasePreferences {

	public WeatherScenePreference() {
		super(AppDelegate.getAppContext());
	}

	@Override
	public String getPreferenceName() {
		return PreferenceNameEnum.WEATHER_BG_PREFER.name();
	}

	@Override
	public int getPreferenceMode() {
		return Context.MODE_PRIVATE;
	}

	public enum KeyConstants implements IPreferKey {
		SYSTEM_CONFIG_MD5,
		SYSTEM_URL,
        PREF_ANIMATION_ENABLE,
		PREF_AD_ENABLE,
		SCENE_DEBUG_INFO,
		SCENE_DEBUG4UI,
		USING_THEME_ID,
		USED_GRAVITY,
		USING_SCENE
	}

    public void setSceneDebug4UI(boolean isSceneDebug) {
        putBoolean(KeyConstants.SCENE_DEBUG4UI, isSceneDebug);
    }

    public boolean isSceneDebugInfo() {
		return getBoolean(KeyConstants.SCENE_DEBUG_INFO, false);
	}

    public void setSceneDebugInfo(boolean isSceneDebug) {
        putBoolean(KeyConstants.SCENE_DEBUG_INFO, isSceneDebug);
    }

	/**
	 * An empty string means no hash has been stored.
	 */
	public String getSystemConfigMd5() {
		return getString(KeyConstants.SYSTEM_CONFIG_MD5, "");
	}

	/**
	 * Defaults to true, so animation stays on until explicitly turned off.
	 */
	public boolean isAnimationEnabled() {
		return getBoolean(KeyConstants.PREF_ANIMATION_ENABLE, true);
	}

    public void setAnimationEnabled(boolean enabled) {
        putBoolean(KeyConstants.PREF_ANIMATION_ENABLE, enabled);
    }

    public boolean isSceneDebug4UI() {
        return getBoolean(KeyConstants.SCENE_DEBUG4UI, false);
    }

    /**
     * Defaults to true, like the animation toggle.
     */
    public boolean isAdEnabled() {
        return getBoolean(KeyConstants.PREF_AD_ENABLE, true);
    }

    public void setAdEnabled(boolean enabled) {
        putBoolean(KeyConstants.PREF_AD_ENABLE, enabled);
    }

    @Deprecated
    public String getThemeName() {
        // The default theme id maps to the stored system config hash and any other id to the
        // package URL hash kept by LocalSceneDAO; because getUsingThemeId is called, this can also
        // trigger its one-time step.
        String usingSceneId = getUsingThemeId();
        if ("gs0001".equals(usingSceneId)) {
            return getSystemConfigMd5();
        } else {
            LocalSceneDAO dao = new LocalSceneDAO(AppDelegate.getAppContext());
            return dao.getPackageUrlHash(usingSceneId);
        }
    }

    public String getDefaultThemeId() {
        return "gs0001";
    }

    /**
     * Until USED_GRAVITY is set, a call returns the default id whatever is stored, rewrites a
     * stored "s0001" to the default, and sets the flag. Later calls return the stored id, or the
     * default if none is stored; a stored "t9" reads as "gs0001" once and as "t9" afterwards.
     */
    public String getUsingThemeId() {
        String defaultThemeId = getDefaultThemeId();
        String themeId = getString(KeyConstants.USING_THEME_ID, defaultThemeId);
        if (!isUsingGravity()) {
            if ("s0001".equals(themeId)) {
                setUsingThemeId(defaultThemeId);
            }
            //标识引力天气已经使用，只处理一次
            markGravityUsed();
            themeId = defaultThemeId;
        }
        return themeId;
    }

    private boolean isUsingGravity() {
        return getBoolean(KeyConstants.USED_GRAVITY, false);
    }

    private void markGravityUsed() {
        putBoolean(KeyConstants.USED_GRAVITY, Boolean.TRUE);
    }

    public void setUsingThemeId(String themeId) {
        putString(KeyConstants.USING_THEME_ID, themeId);
    }
}

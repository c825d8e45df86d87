/*
 * Loads and saves the action bound to each hotspot of a widget size in preferences, with one key
 * per size and position and a TYPE=action string. When nothing is stored a built-in default is
 * used, and an empty default means the hotspot has no action, so loadAction returns null.
 */
package com.dradenix.appwidget.hotspot;

import android.text.TextUtils;

import com.dradenix.appwidget.core.AWPrefer;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.IPreferKey;

public class AWHotspotConfig {
	private AWPrefer prefs;

	/**
	 * The 4x2 and 5x2 sizes get defaults for four positions, 4x1 and 5x1 only for LEFT; every
	 * other combination returns an empty string.
	 */
	private String defaultActionFor(EWidgetSize size, EHotspotPosition p) {
		if (size.equals(EWidgetSize.ST_4x2) || size.equals(EWidgetSize.ST_5x2)) {
			if (p == EHotspotPosition.LEFT) {
				return "TYPE_APP=VoiceAlarm|VoiceAlarm";
			} else if (p == EHotspotPosition.RIGHT) {
				return "TYPE_APP=phone_calendar|phone_calendar";
			} else if (p == EHotspotPosition.BOTTOM_LEFT) {
				return "TYPE_EVENT=change";
			} else if (p == EHotspotPosition.BOTTOM_RIGHT) {
				return "TYPE_EVENT=refresh";
			}
		} else if (size.equals(EWidgetSize.ST_4x1) || size.equals(EWidgetSize.ST_5x1)) {
			if (p == EHotspotPosition.LEFT) {
				return "TYPE_APP=phone_clock|phone_clock";
			}
		}
		return "";
	}

	/**
	 * Concatenates enum names, so ST_4x2 with BOTTOM_LEFT gives ST_4x2BOTTOM_LEFT; a pair absent
	 * from KEYS, such as one with COVER, makes valueOf throw IllegalArgumentException.
	 */
	private KEYS keyFor(EWidgetSize size, EHotspotPosition p) {
		StringBuilder be = new StringBuilder();
		be.append(size.name());
		be.append(p.name());
		return KEYS.valueOf(be.toString());
	}

	public enum KEYS implements IPreferKey {
		ST_4x2LEFT,
		ST_4x2RIGHT,
		ST_4x2BOTTOM_LEFT,
		ST_4x2BOTTOM_MID,
		ST_4x2BOTTOM_RIGHT,
		ST_4x1LEFT,
		ST_4x1RIGHT,
		ST_4x1BOTTOM_LEFT,
		ST_4x1BOTTOM_MID,
		ST_4x1BOTTOM_RIGHT,
		ST_5x2LEFT,
		ST_5x2RIGHT,
		ST_5x2BOTTOM_LEFT,
		ST_5x2BOTTOM_MID,
		ST_5x2BOTTOM_RIGHT,
		ST_5x1LEFT,
		ST_5x1RIGHT,
		ST_5x1BOTTOM_LEFT,
		ST_5x1BOTTOM_MID,
		ST_5x1BOTTOM_RIGHT
	}

	public AWHotspotConfig() {
		prefs = new AWPrefer(AppDelegate.getAppContext());
	}

	public AWCustomAction loadAction(EWidgetSize size, EHotspotPosition p) {
		AWCustomAction ret;

		// 存储格式为 类型=动作
		String scont = prefs.getString(keyFor(size, p), defaultActionFor(size, p));
		if (TextUtils.isEmpty(scont)) {
			return null;
		}
		// For TYPE_EVENT=refresh this yields type TYPE_EVENT and action refresh.
		String[] words = scont.split("=");
		AWCustomAction.EActionTYPE type = AWCustomAction.EActionTYPE.valueOf(words[0]);
		ret = new AWCustomAction(type, words[1]);

		return ret;
	}

	public void saveAction(EWidgetSize size, EHotspotPosition p, AWCustomAction action) {
		// Writes the same type=action form that loadAction parses.
		prefs.setString(keyFor(size, p), action.type.name() + "=" + action.action);
	}
}

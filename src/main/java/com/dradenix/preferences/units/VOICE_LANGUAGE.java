/*
 * Maps each supported voice language to a string resource that describes it, and looks constants
 * up by their enum name, falling back to DEFAULT_VOICE.
 */
package com.dradenix.preferences.units;

import com.dradenix.mjcore.R;

public enum VOICE_LANGUAGE {
	DEFAULT_VOICE("", R.string.follow_show),//0 默认是随机器语言走的
	CN("CN", R.string.voice_language_desc_cn),
	HK("HK", R.string.voice_language_desc_hk),
	TW("TW", R.string.voice_language_desc_tw);

	private int mDescId;

	VOICE_LANGUAGE(String symbol, int descId) {
		this.mDescId = descId;
	}

	public int getDescId() {
		return mDescId;
	}

	//判断所给的语音语言是否符合枚举名称
	public static boolean containsName(String language) {
		boolean containsName = false;
		VOICE_LANGUAGE[] languages = values();
		for (VOICE_LANGUAGE lan : languages) {
			// Compares against the constant name such as CN, not the symbol string, and is
			// case-sensitive; a null argument never matches, so the result is false.
			if (lan.name().equals(language)) {
				containsName = true;
				break;
			}
		}
		return containsName;
	}

	//按名称查找语音语言，找不到时返回默认值
	public static VOICE_LANGUAGE getVoiceLanguageByName(String language) {
		VOICE_LANGUAGE voice_language = DEFAULT_VOICE;
		VOICE_LANGUAGE[] languages = values();
		for (VOICE_LANGUAGE lan : languages) {
			// Uses the same exact name match as containsName, so null, a lowercase name or an
			// unknown name all yield DEFAULT_VOICE.
			if (lan.name().equals(language)) {
				voice_language = lan;
				break;
			}
		}
		return voice_language;
	}

}

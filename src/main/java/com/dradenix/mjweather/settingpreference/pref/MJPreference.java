/*
 * Thin base over android.preference.Preference that forwards every constructor and adds
 * getAppResources, a shortcut to the context's Resources that the row subclasses use for
 * dimensions.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;

public class MJPreference extends Preference {
	public MJPreference(final Context context) {
		super(context);
	}

	protected Resources getAppResources() {
		return getContext().getResources();
	}

	public MJPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);

	}

	public MJPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
}

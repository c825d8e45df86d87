/*
 * An abstract two-state preference whose summary line follows the checked state. Subclasses call
 * syncSummaryView with their bound row view to refresh the text, and setSwitchChecked applies a
 * state the screen read elsewhere.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * An on/off preference of the settings screens: its checked state is kept under its key and
 * its summary follows the state.
 */
public abstract class MJTwoStatePreference extends TwoStatePreference {

    public MJTwoStatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the state the screen read from its settings. */
    public void setSwitchChecked(boolean checked) {
        // TwoStatePreference.setChecked also persists the value under the key.
        setChecked(checked);
    }

    /** The summary line shows the on or off summary for the state, else the plain summary. */
    protected void syncSummaryView(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView == null) {
            return;
        }
        // Example: when checked with an empty on-summary, the plain summary is used; if that is
        // empty too, the view is hidden instead of showing a blank line.
        CharSequence summary = isChecked() ? getSummaryOn() : getSummaryOff();
        if (TextUtils.isEmpty(summary)) {
            summary = getSummary();
        }
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
    }
}

/*
 * A preference row with a toggle switch: at construction it reads its on and off summaries, its
 * dependents state and two custom flags from XML, and on each bind it fills a title, the toggle, a
 * bottom line and a summary. Toggle taps flow back through setChecked and callChangeListener.
 * Saving the boolean can also write it to the SettingNotificationPrefer singleton, under a
 * constant found from the preference key in upper case.
 */
package com.dradenix.mjweather.settingpreference.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.widget.R;

import java.util.Locale;

/**
 * Description:带消息开关的Preference控件
 */
public class MJPreferenceWithSwitchButton extends MJTwoStatePreference {
    /**
     * Reassigned on every bind, so it holds the toggle of the view bound most recently.
     */
    private ToggleButton switchToggle;
    /**
     * Read from XML; when true, onBindView sets the bottom line's margins to zero.
     */
    private boolean removeBottomMargin;
    private boolean persistEnabled;

    public MJPreferenceWithSwitchButton(Context context) {
        this(context, null);
    }

    public MJPreferenceWithSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MJPreferenceWithSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);

    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.summaryOn, android.R.attr.summaryOff,
                android.R.attr.disableDependentsState}, defStyle, 0);
        setSummaryOn(a.getString(0));
        setSummaryOff(a.getString(1));
        setDisableDependentsState(a.getBoolean(2, false));
        a.recycle();
        a = getContext().obtainStyledAttributes(attrs, R.styleable.MJPreferenceWithSwitchButton);
        int indexCount = a.getIndexCount();
        for (int i = indexCount - 1; i >= 0; i--) {
            int attr = a.getIndex(i);
            if (attr == 0) {
                // Only attributes present in the XML are visited, and their index values are
                // compared directly with 0 and 1.
                removeBottomMargin = a.getBoolean(attr, false);
            }
            if (attr == 1) {
                persistEnabled = a.getBoolean(attr,false);
            }
        }
        a.recycle();
        // onBindView expects this layout to hold a ToggleButton with id android.R.id.checkbox and
        // a bottom line inside a LinearLayout.
        setLayoutResource(com.dradenix.mjweather.R.layout.mj_pref_with_switch_button_layout);
    }

    /*
     * 用于存储当前的设置,根据参数：PersistEnabled判断是否同时存入通知设置
     */
    @Override
    protected boolean persistBoolean(boolean value) {
        // The base save always runs first, and its result is ignored.
        super.persistBoolean(value);
        if (shouldPersist() && persistEnabled) {
            // The key is upper-cased with the English locale so the result does not depend on the
            // device language; valueOf throws IllegalArgumentException when no constant matches,
            // so a key "abc" needs a constant ABC.
            SettingNotificationPrefer.getInstance().setFlag(SettingNotificationPrefer.KeyConstant.valueOf(getKey().toUpperCase(Locale.ENGLISH)), value);
            return true;
        }
        // True is returned only when the notification write also happened.
        return false;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            final CharSequence title = getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
                titleView.setTextColor(getContext().getResources().getColor(com.dradenix.mjweather.R.color.setting_titiebar_color));
            } else {
                titleView.setVisibility(View.GONE);
            }
        }


        switchToggle = (ToggleButton) view.findViewById(android.R.id.checkbox);
        switchToggle.setFocusable(true);
        // The listener is removed before setChecked, so syncing a reused view to the stored state
        // does not fire onCheckedChanged and save the value again.
        switchToggle.setOnCheckedChangeListener(null);
        switchToggle.setChecked(this.isChecked());
        switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The state changes before callChangeListener runs, and the listener's return
                // value is ignored.
                setChecked(isChecked);
                callChangeListener(isChecked);

            }
        });
        //移除最底部线的margin
        View viewBottomLine = view.findViewById(com.dradenix.mjweather.R.id.view_bottom_line);
        if (removeBottomMargin) {
            // The cast holds only while the bottom line's parent in this layout is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewBottomLine
                    .getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            viewBottomLine.setLayoutParams(lp);
        }

        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            final CharSequence summary = getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryView.setText(summary);
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }
        }
        // Runs after the plain summary text has been set.
        syncSummaryView(view);
    }

}

/*
 * Backs a language chooser: each row shows languageValues[i] as its title and the adapter item at
 * i as a subtitle. Both the closed view and the drop-down rows are built by createItemView, which
 * inflates a new row every time. The two arrays are indexed together, so languageValueText needs
 * an entry for every position of displayTextArray. The subtitle is hidden when the value is empty
 * or equals the follow-OS string.
 */
package com.dradenix.mjweather.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.tool.AppDelegate;

public class SettingLanguageAdapter extends ArrayAdapter<String> {

    private String[] languageValues = null;

    public SettingLanguageAdapter(Context context, String[] displayTextArray,
                                  String[] languageValueText) {
        // Resource ids are 0 because ArrayAdapter never inflates rows here; createItemView builds
        // them itself.
        super(context, 0, 0, displayTextArray);
        languageValues = languageValueText;
    }

    private View createItemView(int location, View content, ViewGroup parent,
                                int type) {
        final View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_item_change_language, parent, false);
        final TextView title = (TextView) contentView.findViewById(android.R.id.title);
        final TextView subTitle = (TextView) contentView.findViewById(android.R.id.text2);
        // Throws ArrayIndexOutOfBoundsException if languageValues is shorter than the adapter's
        // item list.
        String languageValue = languageValues[location];
        title.setText(languageValue);
        String text = getItem(location);
        // For example, a row whose value equals the follow_os string shows only its title, while
        // any other non-empty value also shows its item text beneath.
        if (!TextUtils.isEmpty(languageValue) && !AppDelegate.getAppContext().getString(R.string.follow_os).equals(languageValue)) {
            subTitle.setText(text);
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public View getDropDownView(int location, View convertView, ViewGroup parent) {
        return createItemView(location, convertView, parent, 0);
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        return createItemView(location, convertView, parent, 0);
    }

}

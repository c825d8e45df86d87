/*
 * Feeds city records into a picker wheel using two parallel lists: the records themselves and the
 * text shown for each. Names longer than four characters are cut to four plus a localized suffix.
 * Items are read by position, and a position past the end gives an empty string or null rather
 * than failing.
 */
package com.dradenix.webview.pickcity;

import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.pickerview.adapter.WheelAdapter;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.R;

import java.util.ArrayList;
import java.util.List;

public class CityWheelAdapter implements WheelAdapter {

    private List<String> displayNames = new ArrayList<>();
    private List<LocalCityDBHelper.CityInfo> cityInfos = new ArrayList<>();
    
    public CityWheelAdapter(List<LocalCityDBHelper.CityInfo> cityInfos) {
        this.cityInfos = cityInfos;
        displayNames.clear();
        for (final LocalCityDBHelper.CityInfo cityInfo: cityInfos) {
            // A six-character name becomes its first four characters followed by the more_dot
            // string, while a name of four or fewer characters is shown whole.
            if (cityInfo.cityName.length() > 4) {
                final String shortName = cityInfo.cityName.substring(0, 4) + AppDelegate.getAppContext().getResources().getString(R.string.more_dot);
                displayNames.add(shortName);
            } else {
                displayNames.add(cityInfo.cityName);
            }
        }
    }
    
    @Override
    public String getItemText(int index) {
        if (displayNames != null && index < displayNames.size()) return displayNames.get(index);
        else return "";
    }

    @Override
    public LocalCityDBHelper.CityInfo getItem(int index) {
        if (cityInfos != null && cityInfos.size() > index) return cityInfos.get(index);
        else return null;
    }

    @Override
    public int getItemsCount() {
        return displayNames == null ? 0 : displayNames.size();
    }

    /**
     * This matches against the shown, possibly shortened text, so looking up the full long name
     * gives -1.
     */
    @Override
    public int indexOf(Object item) {
        int result = 0;
        if (displayNames != null) {
            try {
                result = displayNames.indexOf(item);
            } catch (Exception e) {
                MJLogger.e("CityWheelAdapter", e);
            }
        }
        return result;
    }
}

/*
 * Shows a single-choice list of voice playback languages with one row per VOICE_LANGUAGE constant
 * in ordinal order, and checks the row of the language now in effect. Tapping a row either saves
 * that language through SettingCenter and closes the screen, or shows a toast and restores the
 * previous check. The refusal happens when the avatar id does not unlock every language and the
 * row is not one of the Chinese options. Every tap, accepted or refused, marks all saved areas for
 * a forced weather update and logs the tapped position.
 */
package com.dradenix.mjweather.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjweather.R;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.VOICE_LANGUAGE;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

public class ChangeVoiceLanguageActivity extends MJActivity implements AdapterView.OnItemClickListener {

    /**
     * onCreate compares the stored voice-language preference with this value to detect that the
     * default voice was chosen.
     */
    public static final String DEFAULT_VOICE = "DEFAULT_VOICE";
    protected MJTitleBar titleBar;
    private ListView listView;
    /**
     * Row of the language in effect. It is restored after a refused tap so the list does not keep
     * the refused row checked.
     */
    private int selectedIndex = 0;
    /**
     * Set in onCreate to the number of VOICE_LANGUAGE constants and used to bound tapped
     * positions.
     */
    private int languageCount = 0;
    /**
     * Avatar id read once, when the activity object is constructed. canChooseAnyLanguage uses it
     * to decide whether every row is selectable.
     */
    private int prefLanguageType = new DefaultPrefer().getAvatarId();

    /**
     * True only when the app language is Chinese and the row is DEFAULT_VOICE or CN. Positions are
     * compared with ordinals, so the rows must stay in enum order.
     */
    private boolean isChineseVoiceOption(int position) {
        ELanguage language = SettingCenter.getInstance().getLanguage();
        return language == ELanguage.CN && (position == VOICE_LANGUAGE.DEFAULT_VOICE.ordinal() || position == VOICE_LANGUAGE.CN.ordinal());
    }

    private void initTitleBar() {
        titleBar = (MJTitleBar) findViewById(R.id.title_changevoice);
        titleBar.setTitleText(R.string.setting_personality_function_voice_shop_language);
    }
    private void initContentView() {
        setContentView(R.layout.activity_change_language);
    }
    private ListView getListView() {
        // Looks up the list lazily and caches it, which works only after setContentView has run.
        if (listView == null) {
            this.listView = (ListView) findViewById(android.R.id.list);
        }
        return listView;
    }

    /**是否可以选择任意语言*/
    private boolean canChooseAnyLanguage(){
        // Only avatar ids 8 and 2 unlock every row. Any other id limits the choice to the rows
        // accepted by isChineseVoiceOption.
        return prefLanguageType == 8 || prefLanguageType == 2;
    }

    @Override protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The content view must come first because initTitleBar and getListView find their views
        // in it.
        initContentView();
        initTitleBar();
        languageCount = VOICE_LANGUAGE.values().length;
        String[] displayNames = new String[languageCount];
        for (VOICE_LANGUAGE voice_language : VOICE_LANGUAGE.values()) {
            // Each name is stored at its constant's ordinal, so the array index, list row and enum
            // position all match.
            displayNames[voice_language.ordinal()] = getString(voice_language.getDescId());
        }
        VOICE_LANGUAGE voiceLanguage = SettingCenter.getInstance().getVoiceLanguage();
        selectedIndex = voiceLanguage.ordinal();

        // The default row is checked only when the stored value is DEFAULT_VOICE and the app
        // language is Chinese. An absent key also counts, because the fallback is DEFAULT_VOICE.
        // Otherwise the row of SettingCenter's voice language stays checked.
        if (DEFAULT_VOICE.equals(new ProcessPrefer().getString(ProcessPrefer.KeyConstant.KEY_SETTING_VOICE_LANGUAGE, DEFAULT_VOICE))
                && SettingCenter.getInstance().getLanguage() == ELanguage.CN) {
            selectedIndex = VOICE_LANGUAGE.DEFAULT_VOICE.ordinal();
        }

        // Resource ids of 0 are enough because createItemView inflates its own row layout instead
        // of using the ArrayAdapter default.
        LanguageAdapter languageAdapter = new LanguageAdapter(this, 0, 0, displayNames);
        getListView().setAdapter(languageAdapter);
        getListView().setItemsCanFocus(false);
        // Single-choice mode makes setItemChecked keep exactly one row checked, and a tap moves
        // the check before onItemClick runs.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(selectedIndex, true);
        getListView().setSelector(R.drawable.owner_white_rl_click);
        getListView().setOnItemClickListener(this);

        EventManager.getInstance().logEvent(EVENT_TAG.SET_VOICE_PLAY_LANGUAGE);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions skip the selection logic but still reach the area refresh and the
        // event log below.
        if (position >= 0 && position < languageCount) {
            if(!canChooseAnyLanguage() && !isChineseVoiceOption(position)){
                Toast.makeText(this, R.string.only_xmm_ormona, Toast.LENGTH_SHORT).show();
                // The tap has already moved the check to the refused row, so the previous
                // selection is checked again here.
                getListView().setItemChecked(selectedIndex, true);
            } else {
                // 更新语言
                SettingCenter.getInstance().setVoiceLanguage(VOICE_LANGUAGE.values()[position]);
                finish();
            }
        }
        // Runs for every tap, including refused ones, and marks each saved area for a forced
        // weather update.
        List<AreaInfo> area_infos = MJAreaManager.getAllAreas();
        if (area_infos != null) {
            for (AreaInfo area_info : area_infos) {
                WeatherProvider.getInstance().markForceUpdate(area_info);
            }
        }
        // The logged position is 1-based: tapping the first row sends "1".
        EventManager.getInstance().logEventWithParams(EVENT_TAG.SET_VOICE_PLAY_LANGUAGE_RESULT, (position + 1) + "");
    }

    private class LanguageAdapter extends ArrayAdapter<String> {
        public LanguageAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }
        /**
         * Inflates a new row layout and sets its title to the display name at that position.
         */
        private View createItemView(int position, ViewGroup parent, int type) {
            final String item = getItem(position);
            View view = getLayoutInflater().inflate(R.layout.layout_item_change_voice_language, parent, false);
            TextView title = (TextView) view.findViewById(android.R.id.title);
            title.setText(item);
            return view;
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, 0);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, parent, 0);
        }
    }

    /**
     * Home/up finishes the screen. Every item returns true, so all menu selections are reported as
     * handled.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}

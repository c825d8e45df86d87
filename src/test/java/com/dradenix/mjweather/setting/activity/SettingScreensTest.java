/*
 * Tests four screens in the settings package under Robolectric: the about page, the daily-weather
 * dialog, the city picker against StubServer, and the voice language list. The SettingCenter
 * singleton outlives each test's application. setUp therefore clears its static instance field by
 * reflection, and tearDown sets the avatar back to 8 and the voice language to null. pick builds
 * the voice language list and clicks the row at a language's ordinal, so the list's rows must
 * follow VOICE_LANGUAGE's declaration order.
 */
package com.dradenix.mjweather.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.mjweather.R;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.preferences.units.VOICE_LANGUAGE;
import com.dradenix.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The about page, the city picker, the daily-weather dialog and the voice language list. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /** The settings object outlives a test's app: it is made anew for this one. */
    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field instance = SettingCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The target object is null because the field is static.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        new DefaultPrefer().setAvatarId(8);
        SettingCenter.getInstance().setVoiceLanguage(null);
    }

    @Test
    public void theAboutPageShowsItsLayout() {
        SettingAboutMojiActivity about = Robolectric.buildActivity(SettingAboutMojiActivity.class).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        // Only the layout's root type is checked: the first child of the content frame must be a
        // LinearLayout.
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }

    @Test
    public void theDailyWeatherDialogShowsItsTextAndItsIconOpensTheMessageSettings() {
        Intent intent = new Intent().putExtra("title", "每天一句").putExtra("content", "明天有雨");
        EveryDayDialogActivity dialog = Robolectric.buildActivity(EveryDayDialogActivity.class, intent).setup().get();
        assertEquals("每天一句", ((TextView) dialog.findViewById(R.id.tv_everyday_title)).getText().toString());
        assertEquals("明天有雨", ((TextView) dialog.findViewById(R.id.tv_everyday_describe)).getText().toString());

        dialog.findViewById(R.id.iv_everyday_setting).performClick();
        Intent settings = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings are opened with the message item's key as the intent's data string.
        assertEquals("setting_item_message", settings.getDataString());
        dialog.findViewById(R.id.btn_everyday_know).performClick();
        assertTrue(dialog.isFinishing());

        // without content there is nothing to show: it closes at once
        intent.removeExtra("content");
        assertTrue(Robolectric.buildActivity(EveryDayDialogActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void theCityPickerSearchesTheStandInAndHandsBackTheCityTapped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        InputCityActivity picker = Robolectric.buildActivity(InputCityActivity.class,
                new Intent().putExtra(InputCityActivity.KEY_SHOW_CLEAR_ACTION, true)).setup().get();
        GridView grid = picker.findViewById(R.id.GridDefaultCity);
        ((EditText) picker.findViewById(R.id.EditText01)).setText("上海");
        // Polls until the search yields one city and the grid has switched to one column, for up
        // to 300 rounds of 10 ms, about 3 seconds.
        for (int i = 0; i < 300 && (grid.getAdapter().getCount() != 1 || grid.getNumColumns() != 1); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertTrue(picker.isFinishing());
        assertEquals(InputCityActivity.KEY_SELECT_CITY, shadowOf(picker).getResultCode());
        // The result carries the id and name of the city found by the stub's search, 102 and 上海,
        // with KEY_SELECT_CITY as the result code.
        assertEquals(102, shadowOf(picker).getResultIntent().getIntExtra("cityId", 0));
        assertEquals("上海", shadowOf(picker).getResultIntent().getStringExtra("cityName"));
    }

    private static ChangeVoiceLanguageActivity pick(VOICE_LANGUAGE language) {
        ChangeVoiceLanguageActivity list = Robolectric.buildActivity(ChangeVoiceLanguageActivity.class).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        // The row view comes from the adapter at the ordinal, so the click maps to that enum
        // constant.
        View row = rows.getAdapter().getView(language.ordinal(), null, rows);
        rows.performItemClick(row, language.ordinal(), language.ordinal());
        return list;
    }

    @Test
    public void aVoiceLanguagePickedIsKeptAndAnAvatarWithoutDialectsTakesOnlyTheChineseVoices() throws Exception {
        assertTrue(pick(VOICE_LANGUAGE.HK).isFinishing());
        assertEquals(VOICE_LANGUAGE.HK, SettingCenter.getInstance().getVoiceLanguage());
        // the assistant's settings page names the voice language chosen
        SettingActivity assist = Robolectric.buildActivity(SettingActivity.class, new Intent()
                .setData(Uri.parse("setting_item_personality_assist"))).setup().get();
        PreferenceFragment page = (PreferenceFragment) assist.getFragmentManager().findFragmentById(R.id.fl_container);
        MJPreferenceWithValue entry = (MJPreferenceWithValue) page.findPreference("setting_personality_function_voice_shop_language");
        // The value text is filled asynchronously; the loop waits up to about 3 seconds for 粤语,
        // the name shown for HK.
        for (int i = 0; i < 300 && !"粤语".contentEquals(String.valueOf(entry.getValueText())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("粤语", String.valueOf(entry.getValueText()));

        // With avatar 5, picking TW is refused with the only_xmm_ormona toast, the list stays open
        // and the voice language stays HK.
        new DefaultPrefer().setAvatarId(5);
        ChangeVoiceLanguageActivity refused = pick(VOICE_LANGUAGE.TW);
        assertEquals(refused.getString(R.string.only_xmm_ormona), ShadowToast.getTextOfLatestToast());
        assertTrue(!refused.isFinishing());
        // Avatar 8 is restored before the final check, which confirms that the refused pick stored
        // nothing.
        new DefaultPrefer().setAvatarId(8);
        assertEquals(VOICE_LANGUAGE.HK, SettingCenter.getInstance().getVoiceLanguage());
    }
}

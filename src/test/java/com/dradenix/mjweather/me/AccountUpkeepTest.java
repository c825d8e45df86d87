/*
 * Works the account screens of a logged-in user through Robolectric. Each test opens
 * SettingActivity with a page name as the intent data, taps a preference, and follows the dialog
 * or activity it starts, waiting on the main looper for the StubServer replies. setUp reuses
 * AccountLoginTest's setup and SMS login, after replacing MJProperty's static ProcessPrefer. The
 * helpers open, tap, withText and input find the fragment, click a preference and search view
 * trees depth-first. Each result is checked both on screen and in AccountProvider's stored user
 * info.
 */
package com.dradenix.mjweather.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dradenix.ScreenText;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.common.MJProperty;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.activity.BindMobileActivity;
import com.dradenix.mjweather.me.activity.CloseAccountActivity;
import com.dradenix.mjweather.me.activity.InputSnsCodeActivity;
import com.dradenix.mjweather.me.activity.ModifyPassActivity;
import com.dradenix.mjweather.setting.activity.InputCityActivity;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithValue;
import com.dradenix.stub.routes.AccountRoutes;
import com.dradenix.tool.EncryptTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Account upkeep on the settings' account screens of a logged-in user: the nickname is changed
 * through its input dialog and kept by the stand-in, an empty one is refused, a city is picked by
 * name for the profile and named again after a new login, a mobile is bound with its code, and logging out ends the login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountUpkeepTest {

    @Before
    public void setUp() throws Exception {
        // AccountLoginTest's setUp prepares the app and StubServer; this instance serves only for
        // setUp and loginBySms.
        AccountLoginTest login = new AccountLoginTest();
        login.setUp();
        // the requests' session is read through the ProcessPrefer that MJProperty made once per
        // process; this test's application gets a new one
        Field property = MJProperty.class.getDeclaredField("processPrefer");
        // The field is private and static: setAccessible opens it, and set with a null target
        // writes the static value.
        property.setAccessible(true);
        property.set(null, new ProcessPrefer());
        // The login has to follow the reset, so that the session it stores lands in the new
        // ProcessPrefer.
        login.loginBySms("13655550001", AccountRoutes.codeFor("13655550001"));
        assertTrue(AccountProvider.getInstance().isLoggedIn());
    }

    /** The settings screen that the account entry opens, with the fragment the data names. */
    private static PreferenceFragment open(String page) {
        // The page name travels as the intent's data URI, for example setting_person_info_detail
        // or setting_item_account_manage.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).setData(Uri.parse(page));
        // setup drives the activity through create, start, resume and visible; the idle after it
        // lets posted fragment work run before the fragments are listed.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first PreferenceFragment found is returned; a page without one fails the test here.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return (PreferenceFragment) fragment;
            }
        }
        throw new AssertionError("no account page");
    }

    /**
     * Calls the fragment's own click listener directly with the preference for key, so the
     * fragment must implement OnPreferenceClickListener or the cast throws. The idle then runs
     * whatever the click posted.
     */
    private static void tap(PreferenceFragment page, String key) {
        ((android.preference.Preference.OnPreferenceClickListener) page).onPreferenceClick(page.findPreference(key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; buttons match as
     * well, since Button is a TextView. Returns null if nothing matches, so a caller that clicks
     * the result throws a NullPointerException on a missing label.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, returning the first EditText found; the dialogs here hold a
     * single input.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewNicknameIsKeptAndAnEmptyOneIsRefused() throws Exception {
        PreferenceFragment page = open("setting_person_info_detail");
        tap(page, "pref_key_setting_account_nick");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The save button is found once by its label and reused for both clicks below.
        View save = withText(dialog.getWindow().getDecorView(), page.getString(R.string.save));

        // an empty name cannot be saved
        input(dialog.getWindow().getDecorView()).setText("");
        // After the click the dialog is still showing, which is how the refusal of an empty name
        // is seen.
        save.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        input(dialog.getWindow().getDecorView()).setText("晴天小雨");
        assertTrue(save.isEnabled()); // a finger clicks no disabled button
        save.performClick();
        MJPreferenceWithValue row = (MJPreferenceWithValue) page.findPreference("pref_key_setting_account_nick");
        // Polls up to 500 times at 10 ms until the row shows the new nickname, that is, until the
        // reply has arrived and updated the row. The asserts after it fail if the loop ran out.
        for (int i = 0; i < 500 && !"晴天小雨".contentEquals(row.getValueText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        assertEquals("晴天小雨", AccountProvider.getInstance().getUserInfo().nick);
        assertEquals("晴天小雨", row.getValueText().toString());
    }

    @Test
    public void aCityPickedForTheProfileIsKeptAndShownAfterANewLogin() throws Exception {
        PreferenceFragment page = open("setting_person_info_detail");
        tap(page, "pref_key_setting_account_city");
        // Tapping the city row starts InputCityActivity. Robolectric does not launch it, so its
        // intent is taken from the started-activity queue and the picker is built by hand.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InputCityActivity picker = Robolectric.buildActivity(InputCityActivity.class, next).setup().get();
        GridView grid = picker.findViewById(R.id.GridDefaultCity);
        ((EditText) picker.findViewById(R.id.EditText01)).setText("上海");
        // Typing the name filters the grid; the loop waits until the grid holds one item in a
        // single column, the state that search leads to.
        for (int i = 0; i < 300 && (grid.getAdapter().getCount() != 1 || grid.getNumColumns() != 1); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Clicks the one item at position 0, and the picker sets its result from it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Robolectric passes no results between activities, so the picker's result code and intent
        // are handed to the settings activity as the reply to the same intent.
        shadowOf(page.getActivity()).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        MJPreferenceWithValue row = (MJPreferenceWithValue) page.findPreference("pref_key_setting_account_city");
        // Waits on the stored profile rather than the row, because the city is saved through a
        // request; the row text is checked afterwards.
        for (int i = 0; i < 500 && !"上海".equals(AccountProvider.getInstance().getUserInfo().city_name); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("上海", row.getValueText().toString());
        // The id is the one the stub returns for that city name, kept beside the name.
        assertEquals("102", AccountProvider.getInstance().getUserInfo().city_id);

        // a new login reads the profile back from the account; the page names the city again
        new AccountLoginTest().loginBySms("13655550001", AccountRoutes.codeFor("13655550001"));
        row = (MJPreferenceWithValue) open("setting_person_info_detail").findPreference("pref_key_setting_account_city");
        assertEquals("上海", row.getValueText().toString());
    }

    @Test
    public void closingTheAccountListsWhatGoesThenLogsOut() throws Exception {
        PreferenceFragment page = open("setting_item_account_manage");
        tap(page, "pref_key_setting_account_close");
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        // The close screen is built from the intent the close row started.
        CloseAccountActivity close = Robolectric.buildActivity(CloseAccountActivity.class, next).setup().get();
        // what closing clears, as the stand-in lists it for this account
        assertTrue(ScreenText.await(close, "及你的个人资料").contains("及你的个人资料"));

        close.findViewById(R.id.tv_close_btn).performClick();
        // The confirm dialog's positive button sends the close request.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDefaultPositive).performClick();
        Dialog done = null;
        // Ends when a dialog with the success text shows, or at once if no dialog is showing. done
        // holds the last dialog seen, and it is null only if none was up.
        for (int i = 0; i < 500 && (done = ShadowDialog.getLatestDialog()) != null
                && withText(done.getWindow().getDecorView(), close.getString(R.string.close_account_success)) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The user is still logged in while the success dialog is up; the logout happens only when
        // it is dismissed.
        assertTrue(AccountProvider.getInstance().isLoggedIn());
        done.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountProvider.getInstance().isLoggedIn());
        assertTrue(close.isFinishing());
    }

    @Test
    public void thePasswordIsChangedOnceItDiffersFromTheOldOne() throws Exception {
        PreferenceFragment page = open("setting_item_account_manage");
        tap(page, "pref_key_setting_account_password");
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class, next).setup().get();
        EditText old = modify.findViewById(R.id.et_login_input_old_password);
        EditText fresh = modify.findViewById(R.id.et_input_pass);

        old.setText("rain2024");
        fresh.setText("rain2024");
        // With the new password equal to the old one, the action puts the setting_reset_password
        // text into the old-password error line, and the screen stays.
        modify.findViewById(R.id.tv_action).performClick();
        assertEquals(modify.getString(R.string.setting_reset_password),
                ((TextView) modify.findViewById(R.id.tv_error_old_password)).getText().toString());

        fresh.setText("snow2025");
        modify.findViewById(R.id.tv_action).performClick();
        // Waits up to about 5 s for the screen to finish, which follows a successful reply.
        for (int i = 0; i < 500 && !modify.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(modify.isFinishing());
        // ToastTool shows its text in its own view
        assertEquals("修改密码成功",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString());
        // The stored password is EncryptTool.encrypt of the new password with its fixed suffix, so
        // a change to that rule breaks this assert.
        assertEquals(EncryptTool.encrypt("snow2025_moji"), AccountProvider.getInstance().getUserInfo().password);
    }

    @Test
    public void aMobileBoundWithItsCodeIsKeptAndShown() throws Exception {
        // The sns id of the logged-in user, read before binding, so it can be compared with the
        // one after logging in by the bound mobile.
        String sns = new ProcessPrefer().getSnsId();
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_login_input)).setText("13655550777");
        bind.findViewById(R.id.tv_action).performClick();
        Intent next = null;
        // Waits for the code screen to start. Each round advances the looper clock by 100 ms, so
        // delayed posts run too.
        for (int i = 0; i < 300 && (next = shadowOf(bind).getNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        InputSnsCodeActivity code = Robolectric.buildActivity(InputSnsCodeActivity.class, next).setup().get();
        ((EditText) code.findViewById(R.id.edit_verification_code)).setText(AccountRoutes.codeFor("13655550777"));
        code.findViewById(R.id.tv_action_login).performClick();
        for (int i = 0; i < 300 && (next = shadowOf(code).getNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The next screen receives the bound mobile as intent_mobile, and the stored profile
        // already carries it.
        assertEquals("13655550777", next.getStringExtra("intent_mobile"));
        assertEquals("13655550777", AccountProvider.getInstance().getUserInfo().mobile);
        // the stand-in keeps it: a login by that number reaches the same account
        new AccountLoginTest().loginBySms("13655550777", AccountRoutes.codeFor("13655550777"));
        // The same sns id shows that the login by the bound mobile reached the original account.
        assertEquals(sns, new ProcessPrefer().getSnsId());
    }

    @Test
    public void loggingOutEndsTheLogin() {
        PreferenceFragment page = open("setting_item_account_manage");
        // The logout row opens a confirm dialog; its action_exit_app button ends the login and
        // finishes the settings screen.
        tap(page, "pref_key_setting_account_logout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        withText(dialog.getWindow().getDecorView(), page.getString(R.string.action_exit_app)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AccountProvider.getInstance().isLoggedIn());
        assertTrue(page.getActivity().isFinishing());
    }
}

/*
 * Walks the account recovery screens end to end under Robolectric: finding a password through a
 * code sent to the mobile, binding an email, and asking for a reset mail. It borrows setUp and
 * loginBySms from a held AccountLoginTest instance, so each test can start from a code login. next
 * chains the screens by polling the application's started Intents and building the activity it
 * finds. await advances the main looper in small steps so delayed loading views and dialogs
 * appear. Each test uses its own mobile number, because StubServer keeps accounts for the whole
 * run.
 */
package com.dradenix.mjweather.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.common.MJProperty;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.activity.BindEmailActivity;
import com.dradenix.mjweather.me.activity.FindPassUseEmailActivity;
import com.dradenix.mjweather.me.activity.FindPassUsePhoneActivity;
import com.dradenix.mjweather.me.activity.InputSnsCodeActivity;
import com.dradenix.mjweather.me.activity.ModifyPassActivity;
import com.dradenix.mjweather.me.activity.ResetPassActivity;
import com.dradenix.mjweather.setting.activity.SettingActivity;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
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
import java.util.function.BooleanSupplier;

/**
 * A logged-in user finds a new password by a code sent to the bound mobile (a wrong code is
 * refused), binds an email, and asks for a reset mail at that email; the sign-in stand-in keeps
 * each.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRecoveryTest {
    /**
     * Used only by the password test; the other tests use their own numbers, so state the server
     * keeps cannot cross between tests.
     */
    private static final String MOBILE = "13677770001";
    /**
     * Its setUp and loginBySms are called as plain methods; the runner never runs this instance's
     * own tests here.
     */
    private final AccountLoginTest login = new AccountLoginTest();

    @Before
    public void setUp() throws Exception {
        login.setUp();
        // the requests' session is read through the ProcessPrefer that MJProperty made once per
        // process; this test's application gets a new one
        Field property = MJProperty.class.getDeclaredField("processPrefer");
        // The static field is private, so it is opened by reflection and overwritten before any
        // request of this test reads the session.
        property.setAccessible(true);
        property.set(null, new ProcessPrefer());
    }

    /** Logs in by the mobile's code; the stand-in keeps each account for the whole run. */
    private void login(String mobile) throws InterruptedException {
        login.loginBySms(mobile, AccountRoutes.codeFor(mobile));
        assertTrue(AccountProvider.getInstance().isLoggedIn());
    }

    /**
     * Waits up to 500 rounds and returns on timeout without failing, leaving the next assertion to
     * report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // the loading views stay up for a least time, counted on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The screen the given one starts next, once its answer is in. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda stores the Intent in a one-element array because it cannot assign a local.
        // getNextStartedActivity consumes each Intent, so each start is returned to next only
        // once.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * ShadowToast.getLatestToast returns null until a toast has shown, so callers await one first.
     */
    private static String toast() {
        // ToastTool shows its text in its own view
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString();
    }

    @Test
    public void aPasswordFoundByTheMobilesCodeIsTheOneTheAccountTakes() throws Exception {
        login(MOBILE);
        ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class).setup().get();
        // Forgetting the password leads from the modify screen to the phone screen.
        modify.findViewById(R.id.tv_password_forget).performClick();
        FindPassUsePhoneActivity find = next(modify, FindPassUsePhoneActivity.class);
        ((EditText) find.findViewById(R.id.et_login_input)).setText(MOBILE);
        // Ticks the agreement box; without it the code request below would not start the code
        // screen.
        find.findViewById(R.id.cb_treaty).performClick();
        find.findViewById(R.id.tv_action).performClick();
        InputSnsCodeActivity code = next(find, InputSnsCodeActivity.class);

        EditText codeInput = code.findViewById(R.id.edit_verification_code);
        // A wrong code must be refused with a toast and must start no screen.
        codeInput.setText("000000");
        code.findViewById(R.id.tv_action_login).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", toast());
        // Nothing may have been started, or the next call to next would take this stray Intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The right code from AccountRoutes.codeFor leads on to the reset screen.
        codeInput.setText(AccountRoutes.codeFor(MOBILE));
        code.findViewById(R.id.tv_action_login).performClick();
        ResetPassActivity reset = next(code, ResetPassActivity.class);
        ((EditText) reset.findViewById(R.id.et_input_pass)).setText("rain2025");
        // Submits the new password typed into et_input_pass.
        reset.findViewById(R.id.tv_action).performClick();
        Dialog[] done = new Dialog[1];
        // Only a dialog that holds buttonDefaultPositive counts, so any other dialog shown in the
        // meantime is passed over.
        await(() -> (done[0] = ShadowDialog.getLatestDialog()) != null && done[0].findViewById(R.id.buttonDefaultPositive) != null);
        done[0].findViewById(R.id.buttonDefaultPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the whole find-password flow closes
        assertTrue(reset.isFinishing() && code.isFinishing() && find.isFinishing());

        LoginResultEntity[] answer = new LoginResultEntity[1];
        LoginParams params = new LoginParams();
        params.loginName = MOBILE;
        // Sends the digest of the suffixed new password, as the login path does for a typed
        // rain2025; OK proves that the reset was stored for the account.
        params.loginPwd = EncryptTool.encrypt("rain2025_moji");
        new AccountApi().login(params, "", new MJBaseHttpCallback<LoginResultEntity>() {
            @Override
            protected void onSuccess(LoginResultEntity result) {
                answer[0] = result;
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
        await(() -> answer[0] != null);
        assertTrue(answer[0].OK());
    }

    @Test
    public void anEmailIsBoundOnceWellFormedAndThenTakesTheResetMail() throws Exception {
        login("13677770002");
        // The data Uri selects the settings item to open. The fragment is then found by type among
        // the activity's fragments, and the last PreferenceFragment found wins.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).setData(Uri.parse("setting_item_account_manage"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment page = null;
        for (Fragment fragment : settings.getFragmentManager().getFragments()) {
            page = fragment instanceof PreferenceFragment ? (PreferenceFragment) fragment : page;
        }
        ((Preference.OnPreferenceClickListener) page).onPreferenceClick(page.findPreference("pref_key_setting_account_bind_email"));
        BindEmailActivity bind = next(settings, BindEmailActivity.class);
        EditText email = bind.findViewById(R.id.et_login_input);
        // The address has no @, so it is refused with account_mail_register_account_norm shown in
        // tv_error_info.
        email.setText("rain.example.com");
        bind.findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bind.getString(R.string.account_mail_register_account_norm), ((TextView) bind.findViewById(R.id.tv_error_info)).getText().toString());

        // A well-formed address is bound, and the confirming dialog shows.
        email.setText("rain@example.com");
        bind.findViewById(R.id.tv_action).performClick();
        Dialog[] done = new Dialog[1];
        await(() -> (done[0] = ShadowDialog.getLatestDialog()) != null && done[0].findViewById(R.id.buttonDefaultPositive) != null);
        assertTrue(done[0].isShowing());

        // the reset mail goes to a bound email only
        FindPassUseEmailActivity find = Robolectric.buildActivity(FindPassUseEmailActivity.class).setup().get();
        EditText input = find.findViewById(R.id.et_login_input);
        TextView error = find.findViewById(R.id.tv_error_info);
        // An email that no account has bound gets account_not_exist, and no mail is sent.
        input.setText("snow@example.com");
        find.findViewById(R.id.tv_action).performClick();
        await(() -> error.getText().length() > 0);
        assertEquals(find.getString(R.string.account_not_exist), error.getText().toString());

        input.setText("rain@example.com");
        find.findViewById(R.id.tv_action).performClick();
        // The latest dialog must differ from the bind dialog; otherwise that dialog, still the
        // latest, would satisfy the wait at once.
        await(() -> ShadowDialog.getLatestDialog() != done[0] && ShadowDialog.getLatestDialog().findViewById(R.id.buttonDefaultPositive) != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        sent.findViewById(R.id.buttonDefaultPositive).performClick();
        // Confirming the sent dialog closes the screen.
        assertTrue(find.isFinishing());
    }

    @Test
    public void aMalformedEmailStaysInTheBoxAfterItIsRefused() {
        // Built without a login; only the field's content after the refusal is checked.
        BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        EditText email = bind.findViewById(R.id.et_login_input);
        email.setText("rain.example.com");
        bind.findViewById(R.id.tv_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rain.example.com", email.getText().toString());
    }
}

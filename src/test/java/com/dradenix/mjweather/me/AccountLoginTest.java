/*
 * Exercises the login presenters and screens against StubServer's account routes. view builds a
 * dynamic proxy for a presenter's view interface. The proxy records each call in calls and chains
 * the callbacks a login screen makes: a login success saves the login, a saved login fetches the
 * user, and a fetched user is saved. await polls calls by prefix while idling the main looper.
 * presenter must be set to the presenter under test before its first request, because the proxy
 * calls back into it. setUp must run before any request.
 */
package com.dradenix.mjweather.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dradenix.ScreenText;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.http.ugc.bean.account.LoginParams;
import com.dradenix.http.ugc.bean.account.LoginResultEntity;
import com.dradenix.http.ugc.bean.account.UserInfoEntity;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.http.HttpListenerImpl;
import com.dradenix.mjweather.me.activity.InputSnsCodeActivity;
import com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity;
import com.dradenix.mjweather.me.activity.LoginByUsernameActivity;
import com.dradenix.mjweather.me.activity.LoginDialogActivity;
import com.dradenix.mjweather.me.presenter.InputSnsCodePresenter;
import com.dradenix.mjweather.me.presenter.LoginByUsernamePresenter;
import com.dradenix.mjweather.me.presenter.LoginPresenter;
import com.dradenix.mjweather.me.view.IInputSnsCodeView;
import com.dradenix.mjweather.me.view.ILoginByUsernameView;
import com.dradenix.mvpframe.delegate.ILoadingCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.stub.StubServer;
import com.dradenix.stub.routes.AccountRoutes;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.EncryptTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login jobs through the presenters the login screens use, against the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * Every view call in order, stored as "name" or "name:firstStringArg". Tests clear it between
     * steps so that calls from an earlier step cannot satisfy a later await or contains.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The presenter that the proxy forwards the chained callbacks to; if it is still null when
     * onLoginSuccess arrives, the proxy throws a NullPointerException.
     */
    private LoginPresenter<?> presenter;

    @Before
    public void setUp() throws Exception {
        AppDelegate.init(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        StubServer.start();
        RequestManagerCenter.getInstance().setHttpListener(HttpListenerImpl.getInstance());
    }

    /**
     * A view that does what the login screens do on each answer: keep the login, fetch the user,
     * keep the user.
     */
    @SuppressWarnings("unchecked")
    private <V> V view(Class<V> type) {
        return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            // For example, showLoading("x") is stored as showLoading:x, while a call whose first
            // argument is not a String, such as onLoginSuccess, is stored by name alone.
            calls.add(name + (args != null && args.length > 0 && args[0] instanceof String ? ":" + args[0] : ""));
            switch (name) {
                case "getMJContext":
                    return RuntimeEnvironment.getApplication();
                // When a loading callback is passed, it is told at once that loading is hidden, so
                // the presenter's follow-up work runs without waiting for a real loader to close.
                case "hideLoading":
                    if (args != null) {
                        ((ILoadingCallback) args[0]).onLoadingHidden();
                    }
                    return null;
                case "onLoginSuccess":
                    presenter.saveLoginInfo((LoginResultEntity) args[0], (Integer) args[1]);
                    return null;
                case "saveLoginInfoSuccess":
                    // Fetches the user with the access token from the saved login; the first two
                    // arguments are fixed values, passed as they stand.
                    presenter.fetchUserInfo(1, "", ((LoginResultEntity) args[0]).access_token, (Integer) args[1]);
                    return null;
                case "getUserInfoSuccess":
                    presenter.saveUserInfo((UserInfoEntity) args[0], (Integer) args[1]);
                    return null;
                default:
                    // Returning null where a method declares another primitive, such as int, makes
                    // the proxy throw. So the view methods called in these tests may return only
                    // boolean, an object or void.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    /**
     * Waits up to 500 rounds, each a 10 ms real sleep plus a main-looper idle, for a recorded call
     * that starts with call. On timeout it returns silently and the next assertion reports the
     * failure. Matching by prefix lets "onLoginFailed" also match "onLoginFailed:message".
     */
    private void await(String call) throws InterruptedException {
        for (int i = 0; i < 500 && calls.stream().noneMatch(c -> c.startsWith(call)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Public so that AccountRecoveryTest can reuse it through its own instance. It decides up
     * front what to wait for: the right code from AccountRoutes.codeFor should end in
     * saveUserInfoSuccess, and any other code in onLoginFailed.
     */
    public void loginBySms(String mobile, String code) throws InterruptedException {
        InputSnsCodePresenter sms = new InputSnsCodePresenter(view(IInputSnsCodeView.class));
        presenter = sms;
        // The third argument is passed as it stands.
        sms.bindMobile(mobile, code, "");
        await(code.equals(AccountRoutes.codeFor(mobile)) ? "saveUserInfoSuccess" : "onLoginFailed");
    }

    @Test
    public void smsCodeLoginKeepsTheUser() throws Exception {
        loginBySms("13812345678", AccountRoutes.codeFor("13812345678"));

        assertTrue(AccountProvider.getInstance().isLoggedIn());
        UserInfo user = AccountProvider.getInstance().getUserInfo();
        assertNotNull(user);
        assertEquals("13812345678", user.mobile);
        assertEquals("13812345678", user.account);
        // showLoginSuccessTip falls to the proxy's default branch, so this only proves that the
        // presenter asked for the tip.
        assertTrue(calls.contains("showLoginSuccessTip"));
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        loginBySms("13800000001", "000000");

        assertTrue(calls.contains("onLoginFailed"));
        assertFalse(AccountProvider.getInstance().isLoggedIn());
    }

    @Test
    public void passwordLoginChecksThePassword() throws Exception {
        String mobile = "13900001111";
        loginBySms(mobile, AccountRoutes.codeFor(mobile));
        // The reset stores the digest of the suffixed password, which must equal what the login
        // presenter sends when the user types secret1; otherwise the later login below fails.
        String digest = EncryptTool.encrypt("secret1_moji");
        // A one-element array lets the anonymous callback hand its result back. onFailed leaves it
        // null, so a failed reset ends in a NullPointerException at the assertion.
        final MJBaseRespRc[] reset = new MJBaseRespRc[1];
        new AccountApi().resetPassword(mobile, digest, AccountRoutes.codeFor(mobile), new MJHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc rc) {
                reset[0] = rc;
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
        for (int i = 0; i < 500 && reset[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reset[0].OK());
        // Logs out so that the password logins below start logged out and isLoggedIn reflects only
        // their result.
        AccountProvider.getInstance().logout(RuntimeEnvironment.getApplication());

        LoginByUsernamePresenter byName = new LoginByUsernamePresenter(view(ILoginByUsernameView.class));
        presenter = byName;
        // Drops the calls recorded during the code login, which already contain
        // saveUserInfoSuccess and would end the next await at once.
        calls.clear();
        // A wrong password must end in onLoginFailed and leave the user logged out.
        byName.login(params(mobile, "wrong1"), "");
        await("onLoginFailed");
        assertFalse(AccountProvider.getInstance().isLoggedIn());

        calls.clear();
        byName.login(params(mobile, "secret1"), "");
        await("saveUserInfoSuccess");
        assertTrue(AccountProvider.getInstance().isLoggedIn());
        assertEquals(mobile, AccountProvider.getInstance().getUserInfo().mobile);
    }

    @Test
    public void theCodeScreenAsksForACodeOnlyForAWellFormedNumberWithTheAgreementTicked() throws Exception {
        // The number is typed while the agreement box is still unticked, so the first click must
        // start no screen.
        LoginBySnsCodeActivity screen = Robolectric.buildActivity(LoginBySnsCodeActivity.class).setup().get();
        EditText number = screen.findViewById(R.id.et_login_input);
        View ask = screen.findViewById(R.id.tv_action);
        number.setText("13755550003");
        ask.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((CheckBox) screen.findViewById(R.id.cb_treaty)).setChecked(true);
        // With the agreement ticked, a seven-digit number is refused with
        // account_not_norm_phone_num and still starts nothing.
        number.setText("1375555");
        ask.performClick();
        // ToastTool shows its text in its own view
        assertEquals(screen.getString(R.string.account_not_norm_phone_num),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.dradenix.tool.R.id.content)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A full eleven-digit number with the box ticked asks for a code, and the code screen
        // starts only after a delay.
        number.setText("13755550003");
        ask.performClick();
        Intent next = null;
        // Polls up to 500 rounds, advancing the looper's clock by 100 ms each round, until the
        // delayed start is recorded.
        for (int i = 0; i < 500 && (next = shadowOf(screen).getNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            // the sending notice stays up a second before the code screen opens
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(InputSnsCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theNumbersClearButtonShowsOnceTypedAndEmptiesTheField() {
        LoginBySnsCodeActivity screen = Robolectric.buildActivity(LoginBySnsCodeActivity.class).setup().get();
        EditText number = screen.findViewById(R.id.et_login_input);
        View clear = screen.findViewById(R.id.iv_input_clear);
        number.setText("13755550003");
        // Idles so the text watcher's visibility change and the layout pass run; a width of zero
        // would mean the clear button was never laid out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clear.isShown() && clear.getWidth() > 0);
        clear.performClick();
        assertEquals("", number.getText().toString());
    }

    @Test
    public void theAccountScreensNameThemselvesInTheirTitleBars() throws Exception {
        // Each screen is started from the login screen and then built from its recorded Intent, so
        // its title bar reads whatever that Intent sets up.
        LoginBySnsCodeActivity login = Robolectric.buildActivity(LoginBySnsCodeActivity.class).setup().get();
        assertEquals("登录", title(login));
        login.startActivity(new Intent(login, LoginByUsernameActivity.class));
        assertEquals("账号密码登录", titleOfNext(login));
        NavigationManager.gotoFindPassByEmail(login);
        assertEquals("通过邮箱找回密码", titleOfNext(login));
        NavigationManager.openFixEmail(login, "lilei@example.com");
        assertEquals("修改邮箱", titleOfNext(login));
        NavigationManager.openBindPhoneResult(login, "13812345678");
        assertEquals("绑定手机", titleOfNext(login));
    }

    private static String title(Activity screen) {
        // Reads the title from the MJTitleBar that ScreenText.find locates under the decor view.
        return ScreenText.find(screen.getWindow().getDecorView(), MJTitleBar.class).getTitleText();
    }

    /** The title of the screen that the activity opened last, opened as it asked. */
    private static String titleOfNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return title(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    @Test
    public void malformedAccountOrEmptyPasswordIsNotSent() {
        // No request is expected here: each malformed input must be refused with onErrorShow
        // before any showLoading.
        LoginByUsernamePresenter byName = new LoginByUsernamePresenter(view(ILoginByUsernameView.class));
        // Five digits is not a well-formed account, giving account_not_norm; the empty password
        // below gives password_null.
        byName.login(params("12345", "secret1"), "");
        byName.login(params("13900001111", ""), "");
        // An empty account gives account_null, an error distinct from the malformed-account one.
        byName.login(params("", "x"), "");

        String accountError = RuntimeEnvironment.getApplication().getString(com.dradenix.mjweather.R.string.account_not_norm);
        String passwordError = RuntimeEnvironment.getApplication().getString(com.dradenix.mjweather.R.string.password_null);
        String emptyError = RuntimeEnvironment.getApplication().getString(com.dradenix.mjweather.R.string.account_null);
        assertTrue(calls.contains("onErrorShow:" + accountError));
        assertTrue(calls.contains("onErrorShow:" + passwordError));
        assertTrue(calls.contains("onErrorShow:" + emptyError));
        // A showLoading call with this text would mean a request had started, so its absence shows
        // that none of the three logins reached the server.
        assertFalse(calls.contains("showLoading:" + "请稍候..."));
    }

    @Test
    public void aLoginAskedForByTheLoginDialogClosesItWithTheLogin() throws Exception {
        String mobile = "13822223333";
        // Registers the account with the server first, then logs out so that the code screen has
        // to log in again.
        loginBySms(mobile, AccountRoutes.codeFor(mobile));
        AccountProvider.getInstance().logout(RuntimeEnvironment.getApplication());
        // The dialog is created before the login so that it is alive to receive the login and
        // finish.
        LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();

        // the known account logs in again on the code screen
        InputSnsCodeActivity code = Robolectric.buildActivity(InputSnsCodeActivity.class,
                new Intent().putExtra("mobile", mobile)).setup().get();
        ((EditText) code.findViewById(R.id.edit_verification_code)).setText(AccountRoutes.codeFor(mobile));
        code.findViewById(R.id.tv_action_login).performClick();
        // Polls until the code screen finishes, which happens only after the whole login chain
        // completes.
        for (int i = 0; i < 500 && !code.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(AccountProvider.getInstance().isLoggedIn());
        assertTrue(dialog.isFinishing());
        // The dialog must close with RESULT_OK, not merely finish.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    private static LoginParams params(String name, String password) {
        LoginParams params = new LoginParams();
        params.loginName = name;
        params.loginPwd = password;
        // userType is set to 0 as it stands.
        params.userType = 0;
        return params;
    }

    @Test
    public void aSpaceTypedAfterAWholeNumberLeavesTheNumberAsItWas() {
        LoginBySnsCodeActivity screen = Robolectric.buildActivity(LoginBySnsCodeActivity.class).setup().get();
        EditText number = screen.findViewById(R.id.et_login_input);
        // typed into an empty box, whatever account an earlier login left in it
        number.setText("");
        number.setText("13755550003");
        // Puts the cursor after the last digit before the space is appended, as a user typing at
        // the end would.
        number.setSelection(number.length());
        number.getText().append(" ");
        // The field groups an eleven-digit number as 3-4-4, and the extra space neither adds a
        // group nor shifts the existing ones.
        assertEquals("137 5555 0003", number.getText().toString());
    }
}

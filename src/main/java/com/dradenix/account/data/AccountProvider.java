/*
 * Manages the logged-in user's session through one shared instance. Session values such as SNS id,
 * token, mobile and VIP flag live in ProcessPrefer, while the full user record is looked up in
 * UserInfoSQLiteManager by that SNS id. saveLoginInfo writes a new session, then notifies and
 * discards every registered LoginStateListener, whereas notifyLogout reports a logout but keeps
 * them. The start methods open login or user-center screens named by class string.
 */
package com.dradenix.account.data;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dradenix.account.R;
import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.bus.Bus;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 用户基本信息获取
 * </p>
 * <p>
 */
public class AccountProvider {
    private List<LoginStateListener> loginStateListeners;
    /**
     * Application context; used by getUserInfo and as the package source for every ComponentName,
     * while each start call launches through the caller's own context.
     */
    private Context context;

    private AccountProvider() {
        context = AppDelegate.getAppContext();
    }

    public void addLoginStateListener(LoginStateListener listener) {
        if (loginStateListeners == null) {
            // A synchronized list keeps single add and clear calls consistent; the same listener
            // can be added twice and is then notified once per entry.
            loginStateListeners = Collections.synchronizedList(loginStateListeners = new ArrayList<>());
        }
        loginStateListeners.add(listener);
    }

    public String getMobile() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            return userInfo.mobile;
        }
        return null;
    }

    public UserInfo getUserInfo() {
        String accountKey = new ProcessPrefer().getSnsId();
        // With a null or empty SNS id no database lookup happens and null is returned, so
        // getMobile also returns null.
        if (!Utils.isEmptyOrNull(accountKey)) {
            return UserInfoSQLiteManager.getInstance(context).getUserInfo(accountKey);
        }
        return null;
    }

    public String getToken() {
        return new ProcessPrefer().getAccessToken();
    }

    public String getAccountKey() {
        return new ProcessPrefer().getSnsId();
    }

    public boolean isLoggedIn() {
        return new ProcessPrefer().isLogin();
    }

    public void logout(Context context) {
        ProcessPrefer prefer = new ProcessPrefer();
        // The key is read before clearSession so the row deletion and the VIP event use the id of
        // the session being ended.
        String accountKey1 = prefer.getSnsId();
        UserInfoSQLiteManager.getInstance(context).deleteUserInfo(accountKey1);
        prefer.clearSession();
        // The logout event is posted only for a VIP session, after the flag is reset to false.
        if (prefer.isVip()) {
            prefer.setVip(false);
            Bus.getInstance().post(new VipUserLoginEvent(false, accountKey1));
        }
    }

    public void notifyLogout() {
        if (loginStateListeners != null && !loginStateListeners.isEmpty()) {
            for (LoginStateListener listener : loginStateListeners) {
                // Logout notifications pass an empty mobile and false; listeners stay registered
                // afterwards, unlike after saveLoginInfo.
                listener.onLoginStateChanged("", false);
            }
        }
    }

    public void startLoginActivity(Context context) {
        String strClassName = "com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity";
        // The screen is named by a fixed class string resolved within the package of this.context,
        // so a renamed or missing class fails only when startActivity runs.
        ComponentName componentName = new ComponentName(this.context, strClassName);
        Intent intent = new Intent();
        intent.putExtra("from_other", true);
        intent.setComponent(componentName);
        context.startActivity(intent);
        try {
            // The slide-in transition is applied only when the caller is an Activity; other
            // contexts open the screen with the default animation.
            if (context instanceof Activity) {
                // 转场动画
                ((Activity) context).overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.anim_empty_instead);
            }
        } catch (Exception e) {
            MJLogger.error("AccountProvider", "the context is not  instance of activity");
        }
    }

    public void startLoginActivityForResult(Activity context, int requestCode) {
        String strClassName = "com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity";
        ComponentName componentName = new ComponentName(this.context, strClassName);
        Intent intent = new Intent();
        intent.putExtra("from_other", true);
        intent.setComponent(componentName);
        context.startActivityForResult(intent, requestCode);
        try {
            // 转场动画
            context.overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.anim_empty_instead);
        } catch (Exception e) {
            MJLogger.error("AccountProvider", "the context is not  instance of activity");
        }
    }

    public void startLoginActivityForResultFromFragment(Fragment context, int requestCode) {
        String strClassName = "com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity";
        ComponentName componentName = new ComponentName(this.context, strClassName);
        Intent intent = new Intent();
        intent.putExtra("from_other", true);
        intent.setComponent(componentName);
        context.startActivityForResult(intent, requestCode);
        try {
            // 转场动画
            context.getActivity().overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.anim_empty_instead);
        } catch (Exception e) {
            MJLogger.error("AccountProvider", "the context is not  instance of activity");
        }
    }

    public void startLoginActivityFromFeedDetail(Context context) {
        String strClassName = "com.dradenix.mjweather.me.activity.LoginBySnsCodeActivity";
        ComponentName componentName = new ComponentName(this.context, strClassName);
        Intent intent = new Intent();
        intent.putExtra("from_other", true);
        intent.putExtra("is_from_feed_detail", true);
        intent.setComponent(componentName);
        context.startActivity(intent);
        try {
            if (context instanceof Activity) {
                // 转场动画
                ((Activity) context).overridePendingTransition(R.anim.open_activity_bottom_in, R.anim.anim_empty_instead);
            }
        } catch (Exception e) {
            MJLogger.error("AccountProvider", "the context is not  instance of activity");
        }
    }

    public void startUserCenter(Context context, long snsId) {
        String strClassName = "com.dradenix.user.homepage.UserCenterActivity";
        ComponentName componentName = new ComponentName(this.context, strClassName);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("extra_data_sns_id", snsId);
        context.startActivity(intent);
    }

    public void startUserCenterFromString(Context context, String snsId) {
        long sid = 0;
        try {
            // A parse failure leaves sid at 0: "123" opens user 123, while "abc", null or "-5"
            // open nothing because only positive ids pass.
            sid = Long.parseLong(snsId);
        } catch (Exception e) {
        }
        if (sid > 0) {
            startUserCenter(context, sid);
        }
    }

    public void clearLoginStateListeners() {
        if (loginStateListeners == null) {
            return;
        }
        loginStateListeners.clear();
    }

    public void saveLoginInfo(String accountKey, String mobile, String token, boolean hasMember) {
        ProcessPrefer prefer = new ProcessPrefer();
        // Null or empty arguments are written as empty strings.
        prefer.setSnsId(Utils.isEmptyOrNull(accountKey) ? "" : accountKey);
        prefer.setMobile(Utils.isEmptyOrNull(mobile) ? "" : mobile);
        prefer.setAccessToken(Utils.isEmptyOrNull(token) ? "" : token);
        prefer.setVip(hasMember);
        if (loginStateListeners != null && !loginStateListeners.isEmpty()) {
            for (LoginStateListener listener : loginStateListeners) {
                // Listeners receive the raw mobile argument, which may be null even though an
                // empty string was stored.
                listener.onLoginStateChanged(mobile, true);
            }
            // Listeners are one-shot: all are removed after one login, so callers must register
            // again for the next.
            clearLoginStateListeners();
        }
    }

    private static class SingletonHolder {
        /**
         * Built when getInstance first loads the holder class; JVM class initialisation makes that
         * happen once across threads.
         */
        private static AccountProvider INSTANCE = new AccountProvider();
    }

    public static AccountProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface LoginStateListener {
        void onLoginStateChanged(String mobile, boolean isLoggedIn);
    }

}

/*
 * Stores account and membership values in a private SharedPreferences file named after the
 * ACCOUNT_INFO constant, using BasePreferences' typed get and put calls keyed by KeyConstant. One
 * lazily created instance is shared app-wide, built on the application context read when the class
 * is loaded. Getters return fixed defaults for keys never written: empty strings, 0 for the dates,
 * and true for the two first-open flags.
 */
package com.dradenix.preferences;

import android.content.Context;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.preferences.core.IPreferKey;

public class AccountPrefer extends BasePreferences {

    /**
     * Read once at class initialization, so AppDelegate must already hold the app context before
     * this class is first used. Otherwise the constructor receives whatever value it held at that
     * moment.
     */
    private static Context context = AppDelegate.getAppContext();

    private static AccountPrefer instance;

    private AccountPrefer() {
        super(context);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a separate instance.
     */
    public synchronized static AccountPrefer getInstance() {
        if (instance == null) {
            instance = new AccountPrefer();
        }
        return instance;
    }

    @Override
    public String getPreferenceName() {
        // DailyDetailPrefer uses name() on the same constant, so both classes share one file
        // whenever this enum's toString returns its name.
        return PreferenceNameEnum.ACCOUNT_INFO.toString();
    }

    @Override
    public int getPreferenceMode() {
        return Context.MODE_PRIVATE;
    }

    /**
     * Each constant is a preference key; BIND_PHONE_DATA backs the bind-phone date accessors.
     */
    private enum KeyConstant implements IPreferKey {
        HISTORY_LOGIN_NAME,

        USER_ID,
        SNS_NAME,
        TYPE,
        STATUS,
        CREATE_TIME,
        FACE,
        NICK,
        BACKGROUND_URL,
        EMAIL,
        MOBILE,
        SEX,
        BIRTH,
        SIGN,
        CITY,
        FOLLOWED_COUNT,
        FOLLOWING_COUNT,
        SESSION_ID,

        SNS_ID,

        BIND_PHONE_DATA,

        CARD_END_TIME,

        GOING_EXPIRE_FIRST_OPEN,
        EXPIRED_FIRST_OPEN,
        OPEN_MEMBER_DATE,
        USER_INFO_CHANGED,
        MEMBER_INFO_CHANGED
    }

    public String getHistoryLoginName() {
        return getString(KeyConstant.HISTORY_LOGIN_NAME, "");
    }

    public void setHistoryLoginName(String name) {
        putString(KeyConstant.HISTORY_LOGIN_NAME, name);
    }

    public String getFace() {
        return getString(KeyConstant.FACE, "");
    }

    public String getNick() {
        return getString(KeyConstant.NICK, "");
    }

    public void setCardEndTime(long time) {
        putLong(KeyConstant.CARD_END_TIME, time);
    }

    public void setBindPhoneDate(long time){
        putLong(KeyConstant.BIND_PHONE_DATA, time);
    }

    public long getBindPhoneDate(){
        return getLong(KeyConstant.BIND_PHONE_DATA, 0);
    }

    /**
     * Defaults to true, so a flag that was never written reads as a first open.
     */
    public boolean isExpiredFirstOpen(){
        return getBoolean(KeyConstant.EXPIRED_FIRST_OPEN, true);
    }

    public void setExpiredFirstOpen(boolean isFirst){
        putBoolean(KeyConstant.EXPIRED_FIRST_OPEN, isFirst);
    }

    public boolean isGoingExpireFirstOpen(){
        return getBoolean(KeyConstant.GOING_EXPIRE_FIRST_OPEN, true);
    }

    public void setGoingExpireFirstOpen(boolean isFirst){
        putBoolean(KeyConstant.GOING_EXPIRE_FIRST_OPEN, isFirst);
    }

    /**
     * The member open date is stored as an int, unlike the long card end time and bind-phone date.
     */
    public void setOpenMemberDate(int time){
        putInt(KeyConstant.OPEN_MEMBER_DATE, time);
    }

    public int getOpenMemberDate(){
        return getInt(KeyConstant.OPEN_MEMBER_DATE, 0);
    }

    public void setUserInfoChanged(boolean changed) {
        putBoolean(KeyConstant.USER_INFO_CHANGED, changed);
    }

    public void setMemberInfoChanged(boolean changed) {
        putBoolean(KeyConstant.MEMBER_INFO_CHANGED, changed);
    }
}

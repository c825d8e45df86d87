package com.dradenix.mjweather.setting.view;

import android.graphics.Bitmap;

import com.dradenix.account.data.UserInfo;
import com.dradenix.mvpframe.IMJMvpView;

/**
 * MVP view contract for profile fields. The presenter pushes each field on its own, or the whole
 * UserInfo at once through showUserInfo.
 */
public interface IAccountPreferenceView extends IMJMvpView {

    /**
     * the view of setting a headview of the profile .
     */
    void setHead(Bitmap bitmap);

    /**
     * the view of setting a sign of the profile .
     */
    void setSign(String sign);

    /**
     * the view of setting a sex of the profile .
     */
    void setSex(String sex);

    /**
     * the view of setting a birthday of the profile .
     */
    void setBirthday(String birthday);

    /**
     * the view of setting a city of the profile .
     */
    void setCity(String province, String city);

    /**
     * the view of setting a nick of the profile .
     */
    void setNick(String nick);

    /**
     * show the whole view of the userInfo .
     */
    void showUserInfo(UserInfo userInfo);

    /**
     * used to remind user head was uploaded successful .
     */
    void onHeadUploaded(String tip);

}

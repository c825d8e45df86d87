/*
 * Empty base interface for setting screens that adds nothing to IMJMvpView.
 */
package com.dradenix.mjweather.setting.view;

import com.dradenix.mvpframe.IMJMvpView;

public  interface  SettingView extends IMJMvpView{

}

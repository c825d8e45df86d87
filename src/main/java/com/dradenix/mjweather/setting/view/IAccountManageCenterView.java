/*
 * Extends the account preference view contract with a method taking an integer account level.
 */
package com.dradenix.mjweather.setting.view;

public interface IAccountManageCenterView extends IAccountPreferenceView{
    void showAccountLevel(int accountLevel);
}

/*
 * Adds nothing to IAccountPreferenceView; it only gives that contract its own type.
 */
package com.dradenix.mjweather.setting.view;

public  interface  IAccountInfoView extends IAccountPreferenceView{

}

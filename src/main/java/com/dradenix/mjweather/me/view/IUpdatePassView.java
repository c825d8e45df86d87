/*
 * View contract adding no callbacks to the shared account input ones; UpdatePassPresenter drives
 * it.
 */
package com.dradenix.mjweather.me.view;

public interface IUpdatePassView extends IBaseAccountInputView{

}

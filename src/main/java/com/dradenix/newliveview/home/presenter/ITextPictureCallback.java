/*
 * Shared tap hook; HotCityCallBack extends it to hand tile taps to HomeImageLayout.
 */
package com.dradenix.newliveview.home.presenter;

import com.dradenix.http.snsforum.entity.ITextPicture;

/**
 * Tap on a picture tile with a title (a category, a city) of the live-view home.
 */
public interface ITextPictureCallback {
    void onTextPictureClick(ITextPicture textPicture);
}

/*
 * The view contract a city weather page implements for its presenter. It has commands to show
 * cards, content, location dialogs and errors, the notification prompt and ad positions, plus
 * three queries: whether there is content, whether it is loading, and whether a location warning
 * is shown.
 */
package com.dradenix.mjweather.weather;

import com.dradenix.http.fdsapi.entity.cards.BaseCard;
import com.dradenix.mvpframe.IMJMvpView;

import java.util.List;

/**
 * What WeatherPagePresenter asks of a city's weather page: its cards, the location prompts and
 * states, the notification prompt and the load state.
 */
public interface IWeatherPageView extends IMJMvpView {

    void updateCards(List<BaseCard> cards);

    void showContentView();

    boolean hasContent();

    void showLocationClosedDialog();

    void showLocationAccuracyDialog(boolean isLocationFailedWifi);

    void showNoLocationPermissionDialog();

    void showLocationError(int errorStatus);

    void checkLocationPermission();

    boolean isLocationWarningShowing();

    void showNotifyDialogIfNeeded();

    void refreshAdPositions();

    boolean isLoading();
}

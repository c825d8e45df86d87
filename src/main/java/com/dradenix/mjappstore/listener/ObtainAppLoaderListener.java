/*
 * Callback for an app list request. The default onAppsLoaded and onAppsFailed forward to onSuccess
 * and onFailure, which implementers must provide.
 */
package com.dradenix.mjappstore.listener;

import com.dradenix.http.appmoji001.data.AppInfoResult;

import java.util.List;

/**
 * The answer of an app list request.
 */
public interface ObtainAppLoaderListener {

    void onSuccess(List<AppInfoResult.AppInfo> apps);

    void onFailure(Exception e);

    default void onAppsLoaded(List<AppInfoResult.AppInfo> apps) {
        onSuccess(apps);
    }

    default void onAppsFailed(Exception e) {
        onFailure(e);
    }
}

/*
 * Supplies the app pages for the base list screen by sending the current token, page size,
 * category and city id in a list request. It records the result's list type before handing the
 * items to the listener, so that the numbering rule applies while the rows are built.
 */
package com.dradenix.mjappstore.activity;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.appmoji001.GetAppStoreListRequest;
import com.dradenix.http.appmoji001.data.AppInfoResult;
import com.dradenix.mjappstore.listener.ObtainAppLoaderListener;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;

/**
 * 图文类广告
 *
 */
public class AppStorePictureAdActivity extends AppStoreBasePictureAdActivity {
    @Override
    protected void initData() {
    }

    @Override
    protected void requestAppList(final ObtainAppLoaderListener listener) {
        GetAppStoreListRequest request = new GetAppStoreListRequest(token, pageSize, requestId, MJAreaManager.getCurrentCityId());
        request.enqueue(new MJHttpCallback<AppInfoResult>() {
            @Override
            protected void onSuccess(AppInfoResult result) {
                // Set before listener.onSuccess, because getMyView reads listType while it builds
                // each row.
                listType = result.listtype;
                listener.onSuccess(result.data);
            }

            @Override
            protected void onFailed(MJException e) {
                listener.onFailure(e);
            }
        });
    }

}

/*
 * Loads one paged list of spots. The request shape depends on the sakura type read from the
 * intent: type 0 sends a location-aware request, type 1 a plain list request. handleIntent stores
 * both types, reports them through skipType and loads page 0 of city 0; loadPage and loadNextPage
 * then reuse the stored city and page. Each request reports through a new SakuraListHttp, which
 * records pageEnd and forwards spots or errors to the callback.
 */
package com.dradenix.sakura.presenter;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.sakura.SakuraListlRequest;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.http.sakura.entity.SakuraSpotListInfo;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.AppDelegate;

import java.util.List;

public class SakuraListPresenter extends MJPresenter<SakuraListPresenter.SakuraListCallback> {
    public interface SakuraListCallback extends ICallback {
        void loadSuccess(List<SakuraListContentInfo> sakuraSpotList);

        void loadFailed(MJException e);

        void skipType(int sakuraType, int spotType);
    }

    private int page = 0;
    private int cityId;
    /**
     * Copied from each successful response; a non-zero value stops loadNextPage from requesting
     * more pages.
     */
    private int pageEnd = 0;
    private int sakuraType;
    private int spotType;

    public SakuraListPresenter(SakuraListCallback callback) {
        super(callback);
    }

    /**
     * An inner, non-static class so it can write pageEnd and reach the presenter's callback.
     */
    class SakuraListHttp extends MJBaseHttpCallback<SakuraSpotListInfo> {

        @Override
        protected void onSuccess(SakuraSpotListInfo sakuraSpotListInfo) {
            // A null or not-OK body becomes loadFailed with code 600; an OK body without spot_list
            // still counts as success, with null.
            if (sakuraSpotListInfo != null && sakuraSpotListInfo.OK()) {
                pageEnd = sakuraSpotListInfo.page_end;
                if (sakuraSpotListInfo.spot_list != null) {
                    callback.loadSuccess(sakuraSpotListInfo.spot_list);
                } else {
                    callback.loadSuccess(null);
                }
            } else {
                callback.loadFailed(new MJException(600));
            }
        }

        @Override
        protected void onFailed(MJException e) {
            callback.loadFailed(e);
        }
    }

    private SakuraListlRequest createListRequest(int cityId, int page) {
        return new SakuraListlRequest(cityId, sakuraType, spotType, page);
    }

    /**
     * This request constructor takes sakuraType before cityId, while createListRequest passes
     * cityId first; keep each order as it is.
     */
    private SakuraListlRequest createLocationRequest(int cityId, double lon, double lat, int locCityId, int page) {
        return new SakuraListlRequest(sakuraType, cityId, spotType, lon, lat, locCityId, page);
    }

    public void loadPage(int newPage) {
        loadList(cityId, newPage);
    }

    public void loadList(int cityId, int page) {
        this.cityId = cityId;
        this.page = page;
        // Any sakuraType other than 0 or 1 sends no request and calls no callback.
        if (sakuraType == 0) {
            MJLocation historyLocation =
                    HistoryLocationHelper.getHistoryLocation(AppDelegate.
                            getAppContext(), MJLocationSource.AMAP_LOCATION);
            AreaInfo currentArea = MJAreaManager.getCurrentArea();
            AreaInfo locationArea = MJAreaManager.getLocationArea();
            // -1 stands for no current area being set.
            int areaCityId = currentArea == null ? -1 : currentArea.cityId;
            double lon = 0.0;
            double lat = 0.0;
            // Coordinates stay 0.0 unless both a location area and a stored history location
            // exist; with a history location but no location area, the request still carries lon
            // 0.0 and lat 0.0.
            if (locationArea != null && historyLocation != null) {
                lon = historyLocation.getLongitude();
                lat = historyLocation.getLatitude();
            }

            createLocationRequest(cityId, lon, lat, areaCityId, page).execute(new SakuraListHttp());
        } else if (1 == sakuraType) {
            createListRequest(cityId, page).execute(new SakuraListHttp());
        }

    }

    public void handleIntent(@Nullable Intent intent) {
        if (intent != null) {
            this.sakuraType = intent.getIntExtra("sakura_type", 0);
            this.spotType = intent.getIntExtra("spot_type", 0);
            callback.skipType(sakuraType, spotType);
            loadList(0, 0);
        } else {
            // Without an intent there are no types to act on, so the view gets code 1005 and no
            // request is sent.
            callback.loadFailed(new MJException(1005));
        }
    }

    public void loadNextPage() {
        if (pageEnd == 0) {
            loadList(cityId, ++page);
        } else {
            // At the last page the view receives loadSuccess(null), the same signal an OK response
            // without spots produces.
            callback.loadSuccess(null);
        }
    }

}

/*
 * Pairs a map screen with its presenter. The view hands itself to a presenter, the presenter runs
 * geocoding, tile, event and radar requests, and results come back through the view's callbacks.
 */
package com.dradenix.mjweather.shorttimedetail.map;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.rdimg.SFCRadarResp;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.geo.MJReGeoCodeResult;
import com.dradenix.mjweather.shorttime.moji.TileData;
import com.dradenix.mjweather.shorttimedetail.model.EventModel;

public class MapViewContracts {
    public interface IMapView {

        void setPresenter(IMapViewPresenter presenter);

        Context getContext();

        void onGeoSuccess(MJReGeoCodeResult result, int rCode);

        void onGeoFail();

        void showTileData(TileData tileData);

        void showEvent(EventModel eventModel);

        /**
         * The presenter checks this before delivering geocode, tile and radar results, and drops
         * any result that arrives while it returns false.
         */
        boolean isResumed();

        void onRadarError();

        void showRadarData(SFCRadarResp sfcRadarResp);
    }

    public interface IMapViewPresenter {
        void reGeocode(LatLng latLng);

        MJLocation getLocation();

        void requestTile();

        void loadEvent(AreaInfo areaInfo);

        void requestRadar(double latitude, double longitude);
    }

}

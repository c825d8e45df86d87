/*
 * Prepares snow map content for an AMap view: city markers whose icon depends on snow level, and
 * filled grid polygons with white border lines grouped by level. Level icons are decoded once and
 * cached by level for the presenter's lifetime. loadSnowData asks ShortSnowDataModel for detail
 * around a point and reports back through SnowCallback, which also supplies the Context used for
 * decoding. The map center comes from coordinates held statically in ShortSnowDataModel, or else
 * from the last stored AMap location.
 */
package com.dradenix.mjsnowmodule.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.snow.bean.SnowDetailResp;
import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.provider.HistoryLocationHelper;
import com.dradenix.mjsnowmodule.R;
import com.dradenix.mjsnowmodule.ShortSnowDataModel;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.AppDelegate;

import java.util.ArrayList;
import java.util.List;

public class SnowMapPresenter extends MJPresenter<SnowMapPresenter.SnowCallback> {
    /**
     * Keys are snow levels; one decoded bitmap is reused by every marker of that level.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    private ShortSnowDataModel dataModel = new ShortSnowDataModel();

    public SnowMapPresenter(SnowCallback callback) {
        super(callback);
    }

    /**
     * Decodes only on a cache miss: the first call for level 3 decodes and stores the image, and
     * later calls return the stored bitmap. A level outside 1 to 4 is cached under its own key but
     * holds the level 1 image.
     */
    private Bitmap getLevelBitmap(int level) {
        Bitmap bitmap = bitmapCache.get(level);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(callback.getContext().getResources(), getLevelIconRes(level));
            bitmapCache.put(level, bitmap);
        }
        return bitmap;
    }

    /**
     * Any level not in 1 to 4, including 0 or negative values, falls back to the level 1 icon.
     */
    private int getLevelIconRes(int level) {
        switch (level) {
            case 1:
                return R.drawable.snow_level_1;
            case 2:
                return R.drawable.snow_level_2;
            case 3:
                return R.drawable.snow_level_3;
            case 4:
                return R.drawable.snow_level_4;
            default:
                return R.drawable.snow_level_1;
        }
    }

    /**
     * Calls a static release on the data model, so it acts on shared state rather than only on
     * this presenter's dataModel instance.
     */
    public void release() {
        ShortSnowDataModel.release();
    }

    public MarkerOptions createCityMarker(SnowDetailResp.CityList cityList) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(getLevelBitmap(cityList.level));
        // An anchor of 0.5, 0.5 centers the icon on the city point; the snippet is the same fixed
        // tag text for every city.
        return new MarkerOptions()
                .icon(descriptor)
                .anchor(0.5f, 0.5f)
                .snippet("SNOW_MARKER_ZINDEX")
                .position(new LatLng(cityList.coordinate.lat, cityList.coordinate.lon));
    }

    /**
     * Returns null for a null or empty grid list. Otherwise, each level's option array stays null
     * when that level has no grids, and borderOptions stays null when no grid was usable.
     */
    public SnowPolygon buildPolygons(List<SnowDetailResp.GridList> grids) {
        if (grids == null || grids.isEmpty()) {
            return null;
        }

        List<List<LatLng>> level1List = new ArrayList<>();
        List<List<LatLng>> level2List = new ArrayList<>();
        List<List<LatLng>> level3List = new ArrayList<>();
        List<List<LatLng>> level4List = new ArrayList<>();
        List<PolylineOptions> polylineList = new ArrayList<>();
        for (SnowDetailResp.GridList girdItem : grids) {
            // Skips null grids, grids without points and level 0 grids. A grid with any other
            // level outside 1 to 4 falls through the switch, so it gets no polygon but still gets
            // a border line.
            if (girdItem == null
                    || girdItem.coordinate_list == null
                    || girdItem.coordinate_list.isEmpty()
                    || girdItem.level == 0) {
                continue;
            }
            List<LatLng> latLngs = new ArrayList<>();
            for (SnowDetailResp.GridList.CoordinateList coordinate : girdItem.coordinate_list) {
                latLngs.add(new LatLng(coordinate.lon, coordinate.lat));
            }
            // close the ring by repeating the first point
            SnowDetailResp.GridList.CoordinateList first = girdItem.coordinate_list.get(0);
            latLngs.add(new LatLng(first.lon, first.lat));
            switch (girdItem.level) {
                case 1:
                    level1List.add(latLngs);
                    break;
                case 2:
                    level2List.add(latLngs);
                    break;
                case 3:
                    level3List.add(latLngs);
                    break;
                case 4:
                    level4List.add(latLngs);
                    break;
            }
            // Each border uses the same point list as its polygon, including the closing point.
            polylineList.add(new PolylineOptions().addAll(latLngs));
        }

        // Arrays are sized exactly to each level's grid count; for example, three level 2 grids
        // give a level2Options array of length 3.
        SnowPolygon polygons = new SnowPolygon();
        if (!level4List.isEmpty()) {
            int fillColor = ContextCompat.getColor(AppDelegate.getAppContext(), R.color.snow_level_4);
            polygons.level4Options = new PolygonOptions[level4List.size()];
            for (int i = 0; i < level4List.size(); i++) {
                // Fill and stroke use the same level color, so the polygon edge blends into its
                // fill and the white polyline forms the visible outline.
                polygons.level4Options[i] = new PolygonOptions().addAll(level4List.get(i)).fillColor(fillColor).strokeColor(fillColor);
            }
        }

        if (!level3List.isEmpty()) {
            int fillColor = ContextCompat.getColor(AppDelegate.getAppContext(), R.color.snow_level_3);
            polygons.level3Options = new PolygonOptions[level3List.size()];
            for (int i = 0; i < level3List.size(); i++) {
                polygons.level3Options[i] = new PolygonOptions().addAll(level3List.get(i)).fillColor(fillColor).strokeColor(fillColor);
            }
        }

        if (!level2List.isEmpty()) {
            int fillColor = ContextCompat.getColor(AppDelegate.getAppContext(), R.color.snow_level_2);
            polygons.level2Options = new PolygonOptions[level2List.size()];
            for (int i = 0; i < level2List.size(); i++) {
                polygons.level2Options[i] = new PolygonOptions().addAll(level2List.get(i)).fillColor(fillColor).strokeColor(fillColor);
            }
        }

        if (!level1List.isEmpty()) {
            int fillColor = ContextCompat.getColor(AppDelegate.getAppContext(), R.color.snow_level_1);
            polygons.level1Options = new PolygonOptions[level1List.size()];
            for (int i = 0; i < level1List.size(); i++) {
                polygons.level1Options[i] = new PolygonOptions().addAll(level1List.get(i)).fillColor(fillColor).strokeColor(fillColor);
            }
        }

        // Every border line gets the same style: round caps and joins, width 1, white.
        if (!polylineList.isEmpty()) {
            for (int i = 0; i < polylineList.size(); i++) {
                polylineList.get(i)
                        .lineCapType(PolylineOptions.LineCapType.LineCapRound)
                        .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                        .width(1f)
                        .color(Color.WHITE);
            }
            polygons.borderOptions = polylineList;
        }
        return polygons;
    }

    public LatLng getCenterLatLng() {
        // A zero in either stored coordinate is taken as no position yet and falls back to the
        // history location. The method returns null when that is missing too.
        if (ShortSnowDataModel.longitude == 0.0 || ShortSnowDataModel.latitude == 0.0) {
            MJLocation historyLocation = HistoryLocationHelper.getHistoryLocation(AppDelegate.getAppContext(), MJLocationSource.AMAP_LOCATION);
            if (historyLocation == null) {
                return null;
            } else {
                return new LatLng(historyLocation.getLatitude(), historyLocation.getLongitude());
            }
        } else {
            return new LatLng(ShortSnowDataModel.latitude, ShortSnowDataModel.longitude);
        }
    }

    public void loadSnowData(double lat, double lon, int level, boolean showLoading) {
        // A true showLoading marks a foreground load: it cancels any load in progress on the data
        // model and shows the loading view. With false, both are left untouched.
        if (showLoading) {
            dataModel.cancelLoad();
            callback.showLoading();
        }

        dataModel.loadDetail(0, lat, lon, level, new ShortSnowDataModel.LoadSnowDataCallBack() {
            @Override
            public void onDetailLoaded(SnowDetailResp snowDetailResp) {
                // Failed or non-OK responses only hide the loading view if this call showed it.
                if (snowDetailResp != null && snowDetailResp.OK()) {
                    // The flag is passed along so the view can tell whether this load showed the
                    // loading view.
                    callback.onDataLoaded(snowDetailResp, showLoading);
                } else if (showLoading) {
                    callback.hideLoading();
                }
            }

            @Override
            public void onDetailFailed(MJException e) {
                // A failure during a load with showLoading false produces no callback at all.
                if (showLoading) {
                    callback.hideLoading();
                }
            }
        });
    }

    public interface SnowCallback extends MJPresenter.ICallback {
        Context getContext();

        void showLoading();

        void hideLoading();

        void onDataLoaded(SnowDetailResp content, boolean isShowLoading);
    }

    /**
     * buildPolygons fills only the options fields and borderOptions; nothing in this class sets
     * the Polygon and Polyline fields. As a non-static inner class, each instance keeps a
     * reference to the presenter that created it.
     */
    public class SnowPolygon {
        public List<PolylineOptions> borderOptions;

        public PolygonOptions[] level1Options;
        public PolygonOptions[] level2Options;
        public PolygonOptions[] level3Options;
        public PolygonOptions[] level4Options;

        public Polygon[] level1Polygons;
        public Polygon[] level2Polygons;
        public Polygon[] level3Polygons;
        public Polygon[] level4Polygons;

        public List<Polyline> polylines;
    }
}

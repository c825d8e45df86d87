/*
 * Drives the storm map screen. It reads the storm number and name from the launching Intent,
 * fetches map data for that number, and turns wind-radius data into an overlay bitmap plus the
 * geographic rectangle to place it in. getBitmapBounds and createWindCircleBitmap read the same
 * WindCircle geometry (width, height and center), so the bitmap's pixel center lands on the given
 * LatLng when the bitmap is stretched over the returned bounds. Network outcomes reach the
 * callback as success, failure, or a network error when offline.
 */
package com.dradenix.mjweather.typhoon.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.show.TyphoonMapInfo;
import com.dradenix.http.show.TyphoonMapInfoRequest;
import com.dradenix.http.show.WindCircle;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

public class TyphoonMapPresenter extends MJPresenter<TyphoonMapPresenter.TyphoonMapCallBack> {
    public TyphoonMapPresenter(TyphoonMapCallBack callback) {
        super(callback);
    }

    /**
     * typhoonNum goes to the request as given; this method does no emptiness check.
     */
    public void loadTyphoonMap(String typhoonNum) {
        if (DeviceTool.isConnected()) {
            TyphoonMapInfoRequest request = new TyphoonMapInfoRequest(typhoonNum);
            request.enqueue(new MJBaseHttpCallback<TyphoonMapInfo>() {
                @Override
                protected void onSuccess(TyphoonMapInfo typhoonMapInfo) {
                    // Precondition: the body must be non-null, since toString is called on it
                    // before the callback runs.
                    MJLogger.debug("TyphoonMap", typhoonMapInfo.toString());
                    callback.loadTyphoonMapSuccess(typhoonMapInfo);
                }

                @Override
                protected void onFailed(MJException e) {
                    callback.loadTyphoonMapFailed();
                }
            });
        } else {
            callback.netWorkError();
        }
    }

    // Moves the point by the given distance along the bearing in degrees, at 111 units per degree of latitude.
    private LatLng offsetLatLng(float metters, LatLng origin, double degree) {
        // Same formula as TyphoonDetailPresenter.offsetLatLng, so the two must change together.
        // Bearings used here are 0 north, 90 east, 180 south and 270 west.
        double distance = metters;
        double radians = degree * Math.PI / 180.0;
        double lat2 = origin.latitude + (distance * Math.cos(radians) / 111);
        double lng2 = origin.longitude + (distance * Math.sin(radians) / (111 * Math.cos(origin.latitude * Math.PI / 180.0)));
        return new LatLng(lat2, lng2);
    }

    /**
     * Treats the bitmap's pixel extents as distances from the center: centerY northward, height
     * minus centerY southward, centerX westward and width minus centerX eastward. For example,
     * width 200, height 160 and center (80,60) give 60 north, 100 south, 80 west and 120 east.
     * Returns null when either argument is null.
     */
    public LatLngBounds getBitmapBounds(WindCircle windCircle, LatLng center) {
        if (windCircle == null || center == null) {
            return null;
        }

        MJLogger.debug("getBitmapBounds", "windCircle centerY:" + windCircle.getCenterY() + ", centerX:"
                + windCircle.getCenterX() + ", height:" + windCircle.getHeight() + ", width:" +
                windCircle.getWidth());
        LatLng centerLatLng = center;
        LatLng centerTopLatLng = offsetLatLng(windCircle.getCenterY(), center, 0);
        LatLng centerBottomLatLng = offsetLatLng(windCircle.getHeight() - windCircle.getCenterY(), center, 180);
        LatLng centerLeftLatLng = offsetLatLng(windCircle.getCenterX(), center, 270);
        LatLng centerRightLatLng = offsetLatLng(windCircle.getWidth() - windCircle.getCenterX(), center, 90);

        MJLogger.debug("getBitmapBounds", "Center:" + centerLatLng.latitude + ":" + centerLatLng.longitude +
                ",Top:" + centerTopLatLng.latitude + ":" + centerTopLatLng.longitude + ",Bottom:" +
                centerBottomLatLng.latitude + ":" + centerBottomLatLng.longitude + ",Left:" +
                centerLeftLatLng.latitude + ":" + centerLeftLatLng.longitude + ",Right:" +
                centerRightLatLng.latitude + ":" + centerRightLatLng.longitude);
        // Each corner pairs a north or south latitude with a west or east longitude. Including all
        // four makes the builder span the full rectangle.
        LatLngBounds latLngBounds = new LatLngBounds.Builder().
                include(new LatLng(centerTopLatLng.latitude, centerLeftLatLng.longitude)).
                include(new LatLng(centerTopLatLng.latitude, centerRightLatLng.longitude)).
                include(new LatLng(centerBottomLatLng.latitude, centerRightLatLng.longitude)).
                include(new LatLng(centerBottomLatLng.latitude, centerLeftLatLng.longitude)).build();
        return latLngBounds;
    }

    /**
     * Pass the same first entry to getBitmapBounds, because this bitmap's size and center come
     * from that entry, and the overlay only lines up when both use it.
     */
    public Bitmap createWindCircleBitmap(List<WindCircle> circleList) {
        if (circleList == null || circleList.isEmpty()) {
            return null;
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        WindCircle firstWindCircle = circleList.get(0);
        if (firstWindCircle == null) {
            return null;
        }
        int height = firstWindCircle.getHeight();
        int width = firstWindCircle.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 建立一个空的矩形图片
        Canvas canvas = new Canvas(bitmap); // 画布
        int itemCenterX = firstWindCircle.getCenterX();
        int itemCenterY = firstWindCircle.getCenterY();
        for (int index = 0; index < circleList.size(); index++) {
            WindCircle itemWindCircle = circleList.get(index);
            if (itemWindCircle == null) {
                continue;
            }
            // Quadrants as in the detail presenter: 0–90 uses ES as radius, 90–180 WS, 180–270 NW
            // and 270–360 NE, each drawn as a filled wedge from the shared center.
            paint.setColor(itemWindCircle.getColor());
            RectF rectREF = new RectF(itemCenterX - itemWindCircle.ES, itemCenterY - itemWindCircle.ES, itemCenterX + itemWindCircle.ES, itemCenterY + itemWindCircle.ES);
            canvas.drawArc(rectREF, 0, 90, true, paint);
            rectREF = new RectF(itemCenterX - itemWindCircle.WS, itemCenterY - itemWindCircle.WS, itemCenterX + itemWindCircle.WS, itemCenterY + itemWindCircle.WS);
            canvas.drawArc(rectREF, 90, 90, true, paint);
            rectREF = new RectF(itemCenterX - itemWindCircle.NW, itemCenterY - itemWindCircle.NW, itemCenterX + itemWindCircle.NW, itemCenterY + itemWindCircle.NW);
            canvas.drawArc(rectREF, 180, 90, true, paint);
            rectREF = new RectF(itemCenterX - itemWindCircle.NE, itemCenterY - itemWindCircle.NE, itemCenterX + itemWindCircle.NE, itemCenterY + itemWindCircle.NE);
            canvas.drawArc(rectREF, 270, 90, true, paint);
        }
        return bitmap;
    }

    /**
     * Missing extras reach loadIntentInfo as nulls; empty strings are substituted only when the
     * Intent itself is null, so the callback must handle both. The name is passed before the
     * number.
     */
    public void handleIntent(Intent intent) {
        if (intent != null) {
            String typhoonNum = intent.getStringExtra("typhoonNum");
            String typhoonName = intent.getStringExtra("typhoonName");
            callback.loadIntentInfo(typhoonName, typhoonNum);
        } else {
            callback.loadIntentInfo("", "");
        }
    }

    public interface TyphoonMapCallBack extends MJPresenter.ICallback {
        void loadIntentInfo(String typhoonName, String typhoonNum);

        void loadTyphoonMapSuccess(TyphoonMapInfo typhoonMapInfo);

        void loadTyphoonMapFailed();

        void netWorkError();
    }
}

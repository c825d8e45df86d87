/*
 * Renders wind-radius data into a bitmap of quarter-circle wedges, and shifts a map coordinate by
 * a distance along a bearing. createWindCircleBitmap takes its canvas size and one shared center
 * from the first list entry, then paints each entry's four quadrants over the previous ones in
 * list order. The callback interface declares no methods, so this presenter only passes it to its
 * base class.
 */
package com.dradenix.mjweather.typhoon.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.amap.api.maps.model.LatLng;
import com.dradenix.base.MJPresenter;
import com.dradenix.http.show.WindCircle;

import java.util.List;

public class TyphoonDetailPresenter extends MJPresenter<TyphoonDetailPresenter.TyphoonDetailCallBack> {
    public TyphoonDetailPresenter(TyphoonDetailCallBack callback) {
        super(callback);
    }

    /**
     * Returns null for a null or empty list, or when the first entry is null. Null entries after
     * the first are skipped. Later entries paint over earlier ones, so where radii overlap, list
     * order decides which color shows.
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
        // Every entry is drawn around the first entry's center, not around its own.
        for (int index = 0; index < circleList.size(); index++) {
            WindCircle itemWindCircle = circleList.get(index);
            if (itemWindCircle == null) {
                continue;
            }
            // Android arcs start at 3 o'clock and sweep clockwise in screen space. So 0–90 is the
            // lower-right quadrant with ES as radius, 90–180 is lower-left with WS, 180–270 is
            // upper-left with NW, and 270–360 is upper-right with NE. useCenter=true closes each
            // arc into a filled wedge. For example, center (100,100) with ES=40 gives oval bounds
            // (60,60)-(140,140).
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

    public interface TyphoonDetailCallBack extends MJPresenter.ICallback {

    }

    // Moves the point by the given distance along the bearing in degrees, at 111 units per degree of latitude.
    public LatLng offsetLatLng(float metters, LatLng origin, double degree) {
        // Latitude moves by distance·cos(bearing) and longitude by distance·sin(bearing), so
        // bearing 0 moves north and 90 moves east. The longitude step is divided by cos(latitude)
        // so that the same distance spans more degrees away from the equator. For example, 111 at
        // bearing 0 adds exactly 1 degree of latitude. Near the poles cos(latitude) nears zero and
        // the longitude shift grows without bound.
        double distance = metters;
        double radians = degree * Math.PI / 180.0;
        double lat2 = origin.latitude + (distance * Math.cos(radians) / 111);
        double lng2 = origin.longitude + (distance * Math.sin(radians) / (111 * Math.cos(origin.latitude * Math.PI / 180.0)));
        return new LatLng(lat2, lng2);
    }
}

/*
 * Shows the 4x1 widget as the face image face_41.png in layout widget4x1_image, with
 * CMojiWidget4x1 as provider, and makes its left and right areas clickable. Both click intents
 * target HotSpotService and carry widgetsize 41. The inherited getSupportPendingIntent wraps each
 * one with request code 41.
 */
package com.dradenix.appwidget.image;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.mjweather.CMojiWidget4x1;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

//desc: ImageRemoteViews4X1 对应的渲染widget方式
class ImageRemoteViews4X1 extends ImageRemoteViews {
    public static final String FACE_NAME = "face_41.png";

    public ImageRemoteViews4X1(Context context) {
        super(context, R.layout.widget4x1_image, CMojiWidget4x1.class);

    }
    //给需要添加事件的区域设置响应
    @Override
    public void setHotspotAction(Context context) {
        MJLogger.debug(getClass().getSimpleName(), "setHotspotAction");
        String packageName = context.getPackageName();
        WeatherRepeater repeater = new WeatherRepeater();
        // Only whether weather is present matters: with it the two areas get distinct LEFT and
        // RIGHT actions, and without it both send COVER.
        Weather currentWeather = repeater.getCurrentWeather();
        Intent leftIntent = new Intent(context, HotSpotService.class);
        Intent rightIntent = new Intent(context, HotSpotService.class);

        if (currentWeather != null) {
            leftIntent.setAction(packageName + EHotspotPosition.LEFT.mActionSuffix);
            rightIntent.setAction(packageName + EHotspotPosition.RIGHT.mActionSuffix);
        } else {
            leftIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            rightIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
        }

        //将当前widget的大小放到Intent中
        leftIntent.putExtra("widgetsize", 41);
        rightIntent.putExtra("widgetsize", 41);

        // Both calls use request code 41 and identical extras, so the two intents differ only in
        // action, and only when weather is present.
        PendingIntent leftPendingIntent = getSupportPendingIntent(context, 41, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.leftHotspot, leftPendingIntent);//给id = leftHotspot绑定onClick事件发生时,所需要展现的PendingIntent对象

        PendingIntent rightPendingIntent = getSupportPendingIntent(context, 41, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rightHotspot, rightPendingIntent);
    }

    @Override
    public String facePictureName() {
        return FACE_NAME;
    }
}

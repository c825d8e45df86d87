/*
 * Shows the 5x1 widget as the face image face_51.png, reusing the 4x1 image layout but with
 * CMojiWidget5x1 as provider, and makes its left and right areas clickable. Hotspot wiring matches
 * the 4x1 variant, except that the widgetsize extra and the request code are 51.
 */
package com.dradenix.appwidget.image;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.mjweather.CMojiWidget5x1;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

//desc: ImageRemoteViews5X1 对应的渲染widget方式
class ImageRemoteViews5X1 extends ImageRemoteViews {
    public static final String FACE_NAME = "face_51.png";

    public ImageRemoteViews5X1(Context context) {
        //加载4x1_image布局文件,并明确哪个类接收点击事件
        super(context, R.layout.widget4x1_image, CMojiWidget5x1.class);

    }

    @Override
    public String facePictureName() {
        return FACE_NAME;
    }

    @Override
    public void setHotspotAction(Context context) {
        MJLogger.debug(getClass().getSimpleName(), "setHotspotAction");
        String packageName = context.getPackageName();
        WeatherRepeater repeater = new WeatherRepeater();
        // With no current weather both areas send the COVER action instead of LEFT and RIGHT, so
        // both areas produce the same click.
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

        // The number 51 is the only value that sets these intents apart from the 4x1 widget's,
        // since the layout, service and hotspot actions are the same.
        leftIntent.putExtra("widgetsize", 51);
        rightIntent.putExtra("widgetsize", 51);

        PendingIntent leftPendingIntent = getSupportPendingIntent(context, 51, leftIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.leftHotspot, leftPendingIntent);

        PendingIntent rightPendingIntent = getSupportPendingIntent(context, 51, rightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rightHotspot, rightPendingIntent);
    }
}

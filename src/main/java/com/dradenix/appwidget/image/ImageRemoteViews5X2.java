/*
 * Shows the 5x2 widget as the face image face_52.png in layout widget5x2_image, with
 * CMojiWidget5x2 as provider. It wires five clickable areas: left, right, and bottom left, middle
 * and right. Each area gets an explicit intent to HotSpotService tagged widgetsize 52. The action
 * is the package name plus that area's suffix when weather is available, or the COVER suffix for
 * all five when it is not. The inherited getSupportPendingIntent wraps every intent with request
 * code 52 and FLAG_UPDATE_CURRENT before it is bound to its view.
 */
package com.dradenix.appwidget.image;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.mjweather.CMojiWidget5x2;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

//desc: ImageRemoteViews5X2 对应的渲染widget方式
class ImageRemoteViews5X2 extends ImageRemoteViews {
    public static final String FACE_NAME = "face_52.png";

    public ImageRemoteViews5X2(Context context) {
        //加载5x2_image布局文件,并明确哪个类接收点击事件
        super(context, R.layout.widget5x2_image, CMojiWidget5x2.class);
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
        // The weather object is only tested for null; its content is not read here.
        Weather currentWeather = repeater.getCurrentWeather();
        Intent leftIntent = new Intent(context, HotSpotService.class);
        Intent rightIntent = new Intent(context, HotSpotService.class);
        Intent bottomLeftIntent = new Intent(context, HotSpotService.class);
        Intent bottomRightIntent = new Intent(context, HotSpotService.class);
        Intent bottomMidIntent = new Intent(context, HotSpotService.class);

        // Here the extras are set before the actions, unlike the 4x1 and 5x1 variants; the order
        // has no effect because each call sets a separate field of the intent.
        leftIntent.putExtra("widgetsize", 52);
        rightIntent.putExtra("widgetsize", 52);
        bottomLeftIntent.putExtra("widgetsize", 52);
        bottomRightIntent.putExtra("widgetsize", 52);
        bottomMidIntent.putExtra("widgetsize", 52);

        if (currentWeather != null) {
            leftIntent.setAction(packageName + EHotspotPosition.LEFT.mActionSuffix);
            rightIntent.setAction(packageName + EHotspotPosition.RIGHT.mActionSuffix);
            bottomLeftIntent.setAction(packageName + EHotspotPosition.BOTTOM_LEFT.mActionSuffix);
            bottomRightIntent.setAction(packageName + EHotspotPosition.BOTTOM_RIGHT.mActionSuffix);
            bottomMidIntent.setAction(packageName + EHotspotPosition.BOTTOM_MID.mActionSuffix);
        } else {
            // In the no-weather case the five intents end up with the same component, action and
            // extras, so every area triggers the same COVER handling.
            leftIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            rightIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            bottomLeftIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            bottomRightIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            bottomMidIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
        }

        // Request code 52 is shared by all five, so when weather exists only their differing
        // actions keep the areas apart.
        PendingIntent leftPendingIntent = getSupportPendingIntent(context, 52, leftIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.leftHotspot, leftPendingIntent);

        PendingIntent rightPendingIntent = getSupportPendingIntent(context, 52, rightIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rightHotspot, rightPendingIntent);

        PendingIntent bottomLeftPendingIntent = getSupportPendingIntent(context, 52, bottomLeftIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomLeftHotspot, bottomLeftPendingIntent);

        PendingIntent bottomRightPendingIntent = getSupportPendingIntent(context, 52, bottomRightIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomRightHotspot, bottomRightPendingIntent);

        PendingIntent bottomMidPendingIntent = getSupportPendingIntent(context, 52, bottomMidIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomMidHotspot, bottomMidPendingIntent);
    }
}

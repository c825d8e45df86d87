/*
 * Remote views for the 4x2 widget. They use the widget5x2_image layout and pass CMojiWidget4x2 to
 * the parent along with it. setHotspotAction binds five click areas to HotSpotService intents, all
 * carrying widgetsize 42 and request code 42. When cached weather exists, each area gets the
 * package name plus its own position suffix as its action; otherwise all five get the COVER
 * suffix. facePictureName supplies the face image file name.
 */
package com.dradenix.appwidget.image;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.appwidget.service.HotSpotService;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

class CImageRemoteViews4X2 extends ImageRemoteViews {

    /**
     * Returned by facePictureName as the name of the face picture for this widget size.
     */
    public static final String FACE_NAME = "face_42.png";

    public CImageRemoteViews4X2(Context context) {
        super(context, R.layout.widget5x2_image, CMojiWidget4x2.class);
    }

    @Override
    public void setHotspotAction(Context context) {
        MJLogger.d(getClass().getSimpleName(), "setHotspotAction");
        String packageName = context.getPackageName();

        // A new WeatherRepeater is created on each call; a null result from getCurrentWeather
        // selects the COVER branch below.
        WeatherRepeater widgetLoadTool = new WeatherRepeater();
        Weather weather = widgetLoadTool.getCurrentWeather();

        Intent leftHotspotIntent = new Intent(context, HotSpotService.class);
        Intent rightHotspotIntent = new Intent(context, HotSpotService.class);
        Intent bottomLeftHotspotIntent = new Intent(context, HotSpotService.class);
        Intent bottomRightHotspotIntent = new Intent(context, HotSpotService.class);
        Intent bottomMidHotspotIntent = new Intent(context, HotSpotService.class);

        // All five intents carry the same target, extra and request code, so the action is the
        // only thing that tells them apart.
        leftHotspotIntent.putExtra("widgetsize", 42);
        rightHotspotIntent.putExtra("widgetsize", 42);
        bottomLeftHotspotIntent.putExtra("widgetsize", 42);
        bottomRightHotspotIntent.putExtra("widgetsize", 42);
        bottomMidHotspotIntent.putExtra("widgetsize", 42);

        if (weather != null) { //本地有数据时
            leftHotspotIntent.setAction(packageName + EHotspotPosition.LEFT.mActionSuffix);
            rightHotspotIntent.setAction(packageName + EHotspotPosition.RIGHT.mActionSuffix);
            bottomLeftHotspotIntent.setAction(packageName
                    + EHotspotPosition.BOTTOM_LEFT.mActionSuffix);
            bottomRightHotspotIntent.setAction(packageName
                    + EHotspotPosition.BOTTOM_RIGHT.mActionSuffix);
            bottomMidHotspotIntent.setAction(packageName
                    + EHotspotPosition.BOTTOM_MID.mActionSuffix);

        } else {
            // Without weather data every area gets the same COVER action, so any tap triggers the
            // same action.
            EHotspotPosition lefthotspot = EHotspotPosition.COVER;
            leftHotspotIntent.setAction(packageName + lefthotspot.mActionSuffix);
            rightHotspotIntent.setAction(packageName + lefthotspot.mActionSuffix);
            bottomLeftHotspotIntent.setAction(packageName + lefthotspot.mActionSuffix);
            bottomRightHotspotIntent.setAction(packageName + lefthotspot.mActionSuffix);
            bottomMidHotspotIntent.setAction(packageName + lefthotspot.mActionSuffix);
        }

        // With FLAG_UPDATE_CURRENT, a matching PendingIntent that already exists keeps its
        // identity but has its extras replaced by these.
        PendingIntent leftPendingIntent = getSupportPendingIntent(context, 42, leftHotspotIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.leftHotspot, leftPendingIntent);

        PendingIntent rightPendingIntent = getSupportPendingIntent(context, 42, rightHotspotIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rightHotspot, rightPendingIntent);

        PendingIntent bottomLeftPendingIntent = getSupportPendingIntent(context, 42,
                bottomLeftHotspotIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomLeftHotspot, bottomLeftPendingIntent);

        PendingIntent bottomRightPendingIntent = getSupportPendingIntent(context, 42,
                bottomRightHotspotIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomRightHotspot, bottomRightPendingIntent);

        PendingIntent bottomMidPendingIntent = getSupportPendingIntent(context, 42,
                bottomMidHotspotIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomMidHotspot, bottomMidPendingIntent);

    }

    /**
     * Always the constant face_42.png, which has no dependence on the context or the weather.
     */
    @Override
    public String facePictureName() {
        return FACE_NAME;
    }

}

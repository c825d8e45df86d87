/*
 * Renders the 4x2 widget from a prebuilt face image. The constructor binds layout widget4x2_org to
 * the CMojiWidget4x2 provider, and facePictureName tells the inherited image code to show
 * face_42.png. setHotspotAction attaches a click broadcast to each of five hotspot views. Each
 * broadcast is an explicit intent to the provider class, limited to this app's package and tagged
 * with widgetsize 42. Its action is the package name plus a hotspot suffix.
 */
package com.dradenix.appwidget.image;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dradenix.appwidget.R;
import com.dradenix.appwidget.WeatherRepeater;
import com.dradenix.appwidget.hotspot.EHotspotPosition;
import com.dradenix.mjweather.CMojiWidget4x2;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Weather;

class DImageRemoteViews4X2 extends ImageRemoteViews {

    /**
     * Name of the face picture file, which the inherited showFace code looks up in the app's files
     * directory.
     */
    public static final String FACE_NAME = "face_42.png";

    public DImageRemoteViews4X2(Context context) {
        super(context, R.layout.widget4x2_org, CMojiWidget4x2.class);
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
        // Weather is fetched once and only its null-ness is used: it decides whether the hotspots
        // get their own actions or all share the COVER action.
        Weather currentWeather = repeater.getCurrentWeather();
        // Each click intent names the provider class passed to the constructor as its explicit
        // component.
        Class clz = getProviderClz();
        Intent leftIntent = new Intent(context, clz);
        leftIntent.setPackage(context.getPackageName());

        Intent rightIntent = new Intent(context, clz);
        rightIntent.setPackage(context.getPackageName());

        Intent bottomLeftIntent = new Intent(context, clz);
        bottomLeftIntent.setPackage(context.getPackageName());

        Intent bottomRightIntent = new Intent(context, clz);
        bottomRightIntent.setPackage(context.getPackageName());

        Intent bottomMidIntent = new Intent(context, clz);
        bottomMidIntent.setPackage(context.getPackageName());

        // The value 42 tags the intent with the 4x2 size, and the same number is the request code
        // for every PendingIntent below.
        leftIntent.putExtra("widgetsize", 42);
        rightIntent.putExtra("widgetsize", 42);
        bottomLeftIntent.putExtra("widgetsize", 42);
        bottomRightIntent.putExtra("widgetsize", 42);
        bottomMidIntent.putExtra("widgetsize", 42);

        if (currentWeather != null) {
            leftIntent.setAction(packageName + EHotspotPosition.LEFT.mActionSuffix);
            rightIntent.setAction(packageName + EHotspotPosition.RIGHT.mActionSuffix);
            bottomLeftIntent.setAction(packageName + EHotspotPosition.BOTTOM_LEFT.mActionSuffix);
            bottomRightIntent.setAction(packageName + EHotspotPosition.BOTTOM_RIGHT.mActionSuffix);
            bottomMidIntent.setAction(packageName + EHotspotPosition.BOTTOM_MID.mActionSuffix);
        } else {
            // Without current weather all five hotspots send the same COVER action, so every
            // hotspot produces the same broadcast.
            leftIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            rightIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            bottomLeftIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            bottomRightIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
            bottomMidIntent.setAction(packageName + EHotspotPosition.COVER.mActionSuffix);
        }


        // getBroadcast is used because the target is the provider class given to the constructor;
        // the same call is made for every hotspot.
        PendingIntent leftPendingIntent = PendingIntent.getBroadcast(context, 42, leftIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // All five PendingIntents share request code 42 and FLAG_UPDATE_CURRENT. With distinct
        // hotspot actions they stay separate. With the COVER action the five intents are equal
        // under Intent.filterEquals, which ignores extras, so they map to one PendingIntent.
        setOnClickPendingIntent(R.id.leftHotspot, leftPendingIntent);

        PendingIntent rightPendingIntent = PendingIntent.getBroadcast(context, 42, rightIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.rightHotspot, rightPendingIntent);

        PendingIntent bottomLeftPendingIntent = PendingIntent.getBroadcast(context, 42, bottomLeftIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomLeftHotspot, bottomLeftPendingIntent);

        PendingIntent bottomRightPendingIntent = PendingIntent.getBroadcast(context, 42, bottomRightIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomRightHotspot, bottomRightPendingIntent);

        PendingIntent bottomMidPendingIntent = PendingIntent.getBroadcast(context, 42, bottomMidIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setOnClickPendingIntent(R.id.bottomMidHotspot, bottomMidPendingIntent);
    }

}

/*
 * Applies a chosen skin to the CAWFaceDrawer instances for each requested size and reports the
 * result to a WidgetConfigListener. Only updateConfigLayer does any work; every other layer method
 * is empty. For each size the skin is loaded by name through SkinManager.loadSkinInfo, handed to
 * that size's drawer and drawn with updateView. The resulting RemoteViews are not pushed to the
 * widget here.
 */
package com.dradenix.appwidget.image;

import android.content.Context;
import android.text.TextUtils;

import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.core.AWUpdateStrategy;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.appwidget.skin.SkinManager;
import com.dradenix.tool.log.MJLogger;

public class FakeImageUpdateStrategy extends AWUpdateStrategy {
    @Override   // 点击皮肤切换后,更新widget
    public void updateConfigLayer(Context context, String skinName, boolean drawSkin, WidgetConfigListener listener, EWidgetSize... size) {
        MJLogger.info("FakeImageUpdateStrategy", "config:" + drawSkin + ":" + skinName);
        // success turns true once any size is drawn and never turns back, so a later failing size
        // does not undo it. An empty skinName, or drawSkin false, leaves it false.
        boolean success = false;
        if(!TextUtils.isEmpty(skinName)) {
            for (EWidgetSize item : size) {
                SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText> skinInfo = new SkinManager().loadSkinInfo(context,skinName,item);
                // A size without skin info is logged and skipped.
                if(skinInfo == null){
                    MJLogger.error("HelloK","null == info");
                    continue;
                }
                // Sizes outside the four handled cases leave drawer null and reach the else
                // branch, where they are logged just like drawSkin false.
                AWFaceDrawer drawer = null;
                if (item != null) {
                    switch (item) {
                        case ST_4x1:
                            drawer = CAWFaceDrawer4X1.getInstance(context);
                            break;
                        case ST_4x2:
                            drawer = CAWFaceDrawer4X2.getInstance(context);
                            break;
                        case ST_5x1:
                            drawer = CAWFaceDrawer5X1.getInstance(context);
                            break;
                        case ST_5x2:
                            drawer = CAWFaceDrawer5X2.getInstance(context);
                            break;
                        default:
                            break;
                    }

                    if (drawSkin && drawer != null) {
                        //skinInfo 数据传递
                        drawer.setSkinInfo(skinInfo);
                        drawer.updateView(context);
                        success = true;
                    }else{
                        MJLogger.info("FakeImageUpdateStrategy","drawable = null");
                    }
                }
            }
        }

        // The listener, if given, is told the outcome even when nothing was attempted, for
        // instance with an empty skinName.
        if (null != listener) {
            listener.onConfigChanged(success);
        }
    }

    @Override
    public void updateFaceLayer(Context context, String skinName, boolean showWeather, EWidgetSize... size) {

    }

    @Override
    public void updateBackgroundLayer(Context context, String skinName, boolean showSuccess, EWidgetSize... size) {

    }

    @Override
    public void updateSettingLayer(Context context, String skinName, boolean showFail, EWidgetSize... size) {

    }

    @Override
    public void updateTimeTickLayer(Context context, String skinName, boolean showClock, EWidgetSize... size) {

    }

    @Override
    public void updateContentLayer(Context context, String skinName, boolean showCover, EWidgetSize... size) {

    }

    @Override
    public void updateAllLayers(Context context, String skinName, boolean showAdvance, EWidgetSize... size) {

    }
}

/*
 * Redraws widget faces for one or more sizes by mapping each EWidgetSize to its drawer
 * (DAWFaceDrawer4X1, 4X2, 5X1 or 5X2) and pushing that drawer's RemoteViews through updateWidget.
 * updateConfigLayer is where a drawer gets its skin: it looks the skin up through SkinManager.
 * When none is found and the ORG skins are not yet stored for the device resolution, it seeds the
 * SkinInfoSqliteManager store from the ORG skin list. The face, background, time-tick and
 * all-layers updates only redraw a drawer that already holds skin info, so they rely on an earlier
 * config update. The setting and content layers do nothing.
 */
package com.dradenix.appwidget.image;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.core.AWUpdateStrategy;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.skin.Resolution;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.appwidget.skin.SkinInfoSqliteManager;
import com.dradenix.appwidget.skin.SkinManager;

import java.util.List;

public class DImageUpdateStrategy extends AWUpdateStrategy {


    @Override
    public void updateConfigLayer(Context context, String skinName, boolean drawSkin, WidgetConfigListener listener, EWidgetSize... size) {
        for (EWidgetSize item : size) {

            // First try the skin already known for this size; null means it has to be found in the
            // ORG list below.
            SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText>  skinInfo1 = new SkinManager().getSkinInfo(context,item);
            if ( skinInfo1 == null){


                // When the lookup failed but ORG is already stored for this resolution, nothing is
                // seeded and skinInfo1 stays null, so the drawer below receives a null skin if
                // drawSkin is set.
                SkinInfoSqliteManager manager = SkinInfoSqliteManager.getInstance();
                // the default "ORG" skins are not stored for this resolution yet: load and store them
                if (!manager.exists("ORG",new Resolution().detectResolution(context))){

                    SkinManager skinMgr = new SkinManager();
                    // readSkinList returns ORG skins for all sizes and resolutions; a null or
                    // empty list leaves skinInfo1 null.
                    List<SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText>> skinInfos = skinMgr.readSkinList(context, "ORG");
                    if (skinInfos != null && !skinInfos.isEmpty() ){

                        for (SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText> skinInfoItem : skinInfos) {
                            String resolution = new Resolution().detectResolution(context);
                            // Only an entry whose type equals this size and whose resolution
                            // equals the detected one is taken for drawing; if several match, the
                            // last one wins.
                            if ( item.equals(skinInfoItem.skinType) && resolution.equals(skinInfoItem.resolution) ){
                                skinInfo1 = skinInfoItem;
                            }
                            // Every entry in the list is stored under the ORG name, including
                            // those for other sizes and resolutions. The anonymous TypeToken
                            // subclass gives Gson the full generic type SkinInfo<DrawPicture,
                            // DrawText>, which it would otherwise see only as the raw class.
                            String _skinInfo = new Gson().toJson(skinInfoItem, new TypeToken<SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText>>() {
                            }.getType());
                            manager.insert(skinInfoItem.resolution, skinInfoItem.skinType, _skinInfo, "ORG");

                        }

                    }


                }

            }

            // A null size, or an EWidgetSize other than the four handled cases, leaves drawer null
            // and that size is skipped.
            AWFaceDrawer drawer = null;
            if (item != null) {
                switch (item) {
                    case ST_4x1:
                        drawer = DAWFaceDrawer4X1.getInstance(context);
                        break;
                    case ST_4x2:
                        drawer = DAWFaceDrawer4X2.getInstance(context);
                        break;
                    case ST_5x1:
                        drawer = DAWFaceDrawer5X1.getInstance(context);
                        break;
                    case ST_5x2:
                        drawer = DAWFaceDrawer5X2.getInstance(context);
                        break;
                    default:
                        break;
                }


                // With drawSkin the drawer takes the skin found above, possibly null, and redraws.
                // Without drawSkin no redraw happens, yet the drawer's current RemoteViews are
                // still pushed below.
                if (drawSkin && drawer != null) {

                    //skinInfo 数据传递
                    drawer.setSkinInfo(skinInfo1);

                    drawer.updateView(context);
                }
                if (drawer != null) {
                    // updateWidget runs for every resolved drawer regardless of drawSkin, so the
                    // widget is refreshed with whatever the drawer last produced.
                    updateWidget(context, drawer.getRemoteViews());
                }
            }

        }
    }

    @Override
    public void updateFaceLayer(Context context, String skinName, boolean showWeather, EWidgetSize... size) {
        for (EWidgetSize item : size) {
            AWFaceDrawer drawer = null;
            if (item != null) {
                switch (item) {
                    case ST_4x1:
                        drawer = DAWFaceDrawer4X1.getInstance(context);
                        break;
                    case ST_4x2:
                        drawer = DAWFaceDrawer4X2.getInstance(context);
                        break;
                    case ST_5x1:
                        drawer = DAWFaceDrawer5X1.getInstance(context);
                        break;
                    case ST_5x2:
                        drawer = DAWFaceDrawer5X2.getInstance(context);
                        break;
                    default:
                        break;
                }

                // The skinInfo check keeps a drawer that has never been configured from redrawing;
                // with showWeather false or no skin, the existing RemoteViews are still
                // republished.
                if (showWeather && drawer != null && drawer.skinInfo != null) {
                    drawer.updateView(context);
                }
                if (drawer != null) {
                    updateWidget(context, drawer.getRemoteViews());
                }
            }
        }
    }

    @Override
    public void updateBackgroundLayer(Context context, String skinName, boolean showSuccess, EWidgetSize... size) {
        for (EWidgetSize item : size) {
            AWFaceDrawer drawer = null;
            if (item != null) {
                switch (item) {
                    case ST_4x1:
                        drawer = DAWFaceDrawer4X1.getInstance(context);
                        break;
                    case ST_4x2:
                        drawer = DAWFaceDrawer4X2.getInstance(context);
                        break;
                    case ST_5x1:
                        drawer = DAWFaceDrawer5X1.getInstance(context);
                        break;
                    case ST_5x2:
                        drawer = DAWFaceDrawer5X2.getInstance(context);
                        break;
                    default:
                        break;
                }

                // Same rule as updateFaceLayer: redraw only when showSuccess is set and a skin is
                // present, then push the views either way.
                if (showSuccess && drawer != null && drawer.skinInfo != null) {
                    drawer.updateView(context);
                }
                if (drawer != null) {
                    updateWidget(context, drawer.getRemoteViews());
                }
            }
        }
    }

    @Override
    public void updateSettingLayer(Context context, String skinName, boolean showFail, EWidgetSize... size) {
        //do nothing
    }

    @Override
    public void updateTimeTickLayer(Context context, String skinName, boolean showClock, EWidgetSize... size) {
        for (EWidgetSize item : size) {
            AWFaceDrawer drawer = null;
            if (item != null) {
                switch (item) {
                    case ST_4x1:
                        drawer = DAWFaceDrawer4X1.getInstance(context);
                        break;
                    case ST_4x2:
                        drawer = DAWFaceDrawer4X2.getInstance(context);
                        break;
                    case ST_5x1:
                        drawer = DAWFaceDrawer5X1.getInstance(context);
                        break;
                    case ST_5x2:
                        drawer = DAWFaceDrawer5X2.getInstance(context);
                        break;
                    default:
                        break;
                }
                // With showClock false, or before any skin is set, this only republishes the
                // drawer's last RemoteViews.
                if (showClock && drawer != null && drawer.skinInfo != null) {
                    drawer.updateView(context);
                }
                if (drawer != null) {
                    updateWidget(context, drawer.getRemoteViews());
                }
            }
        }
    }

    @Override
    public void updateContentLayer(Context context, String skinName, boolean showCover, EWidgetSize... size) {
        //do nothing
    }

    @Override
    public void updateAllLayers(Context context, String skinName, boolean showAdvance, EWidgetSize... size) {
        for (EWidgetSize item : size) {
            AWFaceDrawer drawer = null;
            if (item != null) {
                switch (item) {
                    case ST_4x1:
                        drawer = DAWFaceDrawer4X1.getInstance(context);
                        break;
                    case ST_4x2:
                        drawer = DAWFaceDrawer4X2.getInstance(context);
                        break;
                    case ST_5x1:
                        drawer = DAWFaceDrawer5X1.getInstance(context);
                        break;
                    case ST_5x2:
                        drawer = DAWFaceDrawer5X2.getInstance(context);
                        break;
                    default:
                        break;
                }

                // Same flow as the other layer methods, gated on showAdvance and a non-null skin.
                if (showAdvance && drawer != null && drawer.skinInfo != null) {
                    drawer.updateView(context);
                }
                if (drawer != null) {
                    updateWidget(context, drawer.getRemoteViews());
                }
            }
        }
    }
}

/*
 * Routes widget update requests for the image faces to per-size drawers. Each active method walks
 * the given sizes and maps 4x1, 4x2, 5x1 and 5x2 to the drawer returned by that size's
 * getInstance. Depending on hadSkin, it attaches skin info, calls updateView and hands the
 * drawer's remote views to updateWidget. The background, face, time-tick and all-layers methods
 * share one flow: reuse a skin already on the drawer, or load one through loadSkinInfo and store
 * it on the drawer. The config method differs in two ways: it loads the skin on every call, and it
 * pushes remote views even when hadSkin is false.
 */
package com.dradenix.appwidget.image;

import android.content.Context;

import com.dradenix.appwidget.activity.WidgetConfigListener;
import com.dradenix.appwidget.core.AWUpdateStrategy;
import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.tool.log.MJLogger;

/**
 * Update strategy for the image widget faces. Each method maps every requested size to its shared
 * drawer and, when hadSkin is true, redraws and pushes that drawer's remote views.
 */
public class CImageUpdateStrategy extends AWUpdateStrategy {

    /**
     * Has an empty body, so setting-layer requests change nothing on the image faces.
     */
    @Override
    public void updateSettingLayer(Context context, String from, boolean hadSkin, EWidgetSize... sizes) {

    }

    /**
     * Unlike the other layer methods, this fetches the skin afresh on every call and sets it on
     * the drawer before redrawing, even if the drawer already holds one.
     */
    @Override
    public void updateConfigLayer(Context context, String from, boolean hadSkin, WidgetConfigListener listener, EWidgetSize... sizes) {
        MJLogger.debug("CImageUpdateStrategy", "config:" + hadSkin + ":" + from);
        for (EWidgetSize size : sizes) {
            SkinInfo skinInfo = loadSkinInfo(context, size);
            AWFaceDrawer drawer = null;
            // Null entries in the sizes varargs are skipped; without this check, switching on a
            // null enum would throw a NullPointerException.
            if (size == null) {
                continue;
            }
            // Any size other than the four listed falls to default and leaves drawer null, so
            // nothing is drawn or pushed for it.
            switch (size) {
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
            // When hadSkin is false the drawer is not redrawn, but its remote views are still pushed
            // below.
            if (!hadSkin || drawer == null) {
                MJLogger.debug("CImageUpdateStrategy", "drawer = null");
            } else {
                MJLogger.debug("CImageUpdateStrategy", "config:--------------");
                // The skin must be set before updateView so the redraw uses the skin loaded for
                // this size in this call.
                drawer.setSkinInfo(skinInfo);
                drawer.updateView(context);
            }
            // This push runs whether or not the view was redrawn, so a config call with hadSkin false
            // still sends fresh, undrawn remote views for each known size.
            if (drawer != null) {
                updateWidget(context, drawer.getRemoteViews());
            }
        }
    }

    /**
     * Redraws each known size when hadSkin is true. A cached skin is reused; otherwise the skin is
     * loaded once and kept on the drawer.
     */
    @Override
    public void updateBackgroundLayer(Context context, String from, boolean hadSkin, EWidgetSize... sizes) {
        MJLogger.debug("CImageUpdateStrategy", "updateBackground:" + hadSkin + ":" + from);
        for (EWidgetSize size : sizes) {
            AWFaceDrawer drawer = null;
            if (size == null) {
                continue;
            }
            switch (size) {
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
            // Sizes without a drawer, and every size when hadSkin is false, are skipped and never
            // pushed.
            if (!hadSkin || drawer == null) {
                continue;
            }
            // The drawer keeps its skin between calls, so only the first redraw of a size pays for
            // loadSkinInfo.
            if (drawer.skinInfo != null) {
                MJLogger.debug("CImageUpdateStrategy", "updateBackground:---------");
                drawer.updateView(context);
            } else {
                MJLogger.debug("CImageUpdateStrategy", "updateBackground:+++++++++");
                SkinInfo skinInfo = loadSkinInfo(context, size);
                // When no skin can be loaded, the view is not redrawn, but the drawer's remote
                // views are still pushed below.
                if (skinInfo != null) {
                    drawer.setSkinInfo(skinInfo);
                    drawer.updateView(context);
                }
            }
            // This push is reached only when hadSkin is true and the size has a drawer.
            updateWidget(context, drawer.getRemoteViews());
        }
    }

    /**
     * Uses the same skin-reuse steps as updateBackgroundLayer but logs each skipped case. With
     * hadSkin false, nothing is pushed. A missing skin still pushes undrawn views. An unknown size
     * is logged and pushes nothing.
     */
    @Override
    public void updateFaceLayer(Context context, String from, boolean hadSkin, EWidgetSize... sizes) {
        MJLogger.debug("CImageUpdateStrategy", "updateFace:" + hadSkin + ":" + from);
        for (EWidgetSize size : sizes) {
            AWFaceDrawer drawer = null;
            if (size == null) {
                continue;
            }
            switch (size) {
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
            // This test comes after the drawer lookup, so getInstance is still called for each
            // known size even when nothing will be drawn.
            if (!hadSkin) {
                continue;
            }
            if (drawer != null) {
                if (drawer.skinInfo != null) {
                    MJLogger.debug("CImageUpdateStrategy", "updateFace:---------");
                    drawer.updateView(context);
                } else {
                    MJLogger.debug("CImageUpdateStrategy", "updateFace:+++++++++");
                    SkinInfo skinInfo = loadSkinInfo(context, size);
                    if (skinInfo != null) {
                        drawer.setSkinInfo(skinInfo);
                        drawer.updateView(context);
                    } else {
                        MJLogger.debug("CImageUpdateStrategy", "updateFace:---------info null");
                    }
                }

                updateWidget(context, drawer.getRemoteViews());
            } else {
                MJLogger.debug("CImageUpdateStrategy", "updateFace:---------drawable null");
            }
        }
    }

    /**
     * Has an empty body, so content-layer requests change nothing on the image faces.
     */
    @Override
    public void updateContentLayer(Context context, String from, boolean hadSkin, EWidgetSize... sizes) {

    }

    /**
     * For a known size with hadSkin true, remote views are pushed even when no skin could be
     * loaded and the view was not redrawn.
     */
    @Override
    public void updateTimeTickLayer(Context context, String from, boolean hadSkin, EWidgetSize... sizes) {
        MJLogger.debug("CImageUpdateStrategy", "updateTimeTick:" + hadSkin + ":" + from);
        for (EWidgetSize size : sizes) {
            AWFaceDrawer drawer = null;
            if (size == null) {
                continue;
            }
            switch (size) {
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
            if (hadSkin) {
                if (drawer != null) {
                    if (drawer.skinInfo != null) {
                        MJLogger.debug("CImageUpdateStrategy", "updateTimeTick:---------");
                        drawer.updateView(context);
                    } else {
                        MJLogger.debug("CImageUpdateStrategy", "updateTimeTick:+++++++++");
                        SkinInfo skinInfo = loadSkinInfo(context, size);
                        if (skinInfo != null) {
                            drawer.setSkinInfo(skinInfo);
                            drawer.updateView(context);
                        } else {
                            MJLogger.debug("CImageUpdateStrategy", "updateTimeTick:---------fuck info null");
                        }
                    }
                    updateWidget(context, drawer.getRemoteViews());
                } else {
                    MJLogger.debug("CImageUpdateStrategy", "updateTimeTick:---------fuck drawable null");
                }
            }
        }
    }

    /**
     * Its per-size steps match updateBackgroundLayer exactly; any split of work by layer happens
     * inside the drawer's updateView, not here.
     */
    @Override
    public void updateAllLayers(Context context, String from, boolean hadSkin, EWidgetSize... sizes) {
        MJLogger.debug("CImageUpdateStrategy", "updateAllLayer:" + hadSkin + ":" + from);
        for (EWidgetSize size : sizes) {
            AWFaceDrawer drawer = null;
            if (size == null) {
                continue;
            }
            switch (size) {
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
            if (!hadSkin || drawer == null) {
                continue;
            }
            if (drawer.skinInfo != null) {
                MJLogger.debug("CImageUpdateStrategy", "updateAllLayer:---------");
                drawer.updateView(context);
            } else {
                MJLogger.debug("CImageUpdateStrategy", "updateAllLayer:+++++++++");
                SkinInfo skinInfo = loadSkinInfo(context, size);
                if (skinInfo != null) {
                    drawer.setSkinInfo(skinInfo);
                    drawer.updateView(context);
                }
            }
            updateWidget(context, drawer.getRemoteViews());
        }
    }

}

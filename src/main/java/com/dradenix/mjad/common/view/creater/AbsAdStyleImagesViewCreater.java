/*
 * Binds up to three sub-ads from adThirds to three fixed sets of views, using a list of already
 * decoded bitmaps, and sizes each image to its slot. The width of each description view is matched
 * to the image width. Listener setters are overridden to store closeListener2 and shownListener2,
 * and binding and close clicks report only through those. bindAd pairs bitmaps[i] with adThirds[i]
 * by index. onClick maps the view tags "adView1Click" to "adView3Click" onto adThirds entries 0 to
 * 2 and hands each click to a new CommonAdControl. showAd copies showingCached into attached and
 * binds directly, without calling the parent's showAd.
 */
package com.dradenix.mjad.common.view.creater;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.tool.DeviceTool;

public abstract class AbsAdStyleImagesViewCreater extends AbsAdStyleViewCreater implements View.OnClickListener {

    protected ImageView signView1;
    protected ImageView imageView1;
    protected TextView titleView1;
    protected TextView descView1;
    protected ImageView closeView1;
    protected RelativeLayout descLayout1;
    /**
     * Size inputs for the first slot, passed to resizeView. When the fixedWidth flag is true, the
     * height is held at maxHeight and the width is derived from the bitmap.
     */
    protected int maxWidth1;
    protected boolean fixedWidth1;
    protected int maxHeight1;

    protected ImageView signView2;
    protected ImageView imageView2;
    protected TextView titleView2;
    protected TextView descView2;
    protected ImageView closeView2;
    protected RelativeLayout descLayout2;
    protected int imageWidth2;
    protected boolean fixedWidth2;
    protected int imageHeight2;

    protected ImageView signView3;
    protected ImageView imageView3;
    protected TextView titleView3;
    protected TextView descView3;
    protected ImageView closeView3;
    protected RelativeLayout descLayout3;
    protected int imageWidth3;
    protected boolean fixedWidth3;
    protected int imageHeight3;

    protected AdViewCloseListener closeListener2;
    protected AdViewShownListener shownListener2;
    /**
     * Last ad passed to createView or bindAd; onClick reads its adThirds to find the sub-ad that
     * was clicked.
     */
    private AdCommon adData2;

    /**
     * Built with a null context, so getDimension returns 0 and clicks build CommonAdControl with
     * a null context until context is set.
     */
    protected AbsAdStyleImagesViewCreater() {
        super(null);
    }

    /**
     * Only records the ad and returns null.
     */
    @Override
    public View createView(AdCommon ad, String adName) {
        adData2 = ad;
        return null;
    }

    @Override
    protected float getDimension(int res) {
        if (context != null) {
            return context.getResources().getDimension(res);
        }
        return 0.0F;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    /**
     * Saves the current time as the close time for this position in MojiAdPreference. The close
     * button of each slot calls it.
     */
    @Override
    protected void recordShowTime(String position) {
        long currentTime = System.currentTimeMillis();
        MojiAdPreference mojiAdPreference = new MojiAdPreference();
        mojiAdPreference.setMojiAdCloseTime(position, currentTime);
    }

    @Override
    public void setExternalCloseListener(AdViewCloseListener listener) {
        closeListener2 = listener;
    }

    @Override
    public void setShownListener(AdViewShownListener listener) {
        shownListener2 = listener;
    }

    /**
     * Reports gone if there are no bitmaps or fewer adThirds than bitmaps; for example, three
     * bitmaps with two sub-ads bind nothing. It reports visible if at least one index had both a
     * sub-ad and a bitmap.
     */
    @Override
    public void bindAd(AdCommon adData, String adKey) {
        adData2 = adData;
        if (adData == null || bitmaps == null || bitmaps.size() <= 0 || adData.adThirds == null || adData.adThirds.size() < bitmaps.size()) {
            if (shownListener2 != null) {
                shownListener2.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
            }
            return;
        }
        boolean bound = false;
        // Indexes past 2 have no slot, but a non-null pair there still sets bound to true.
        for (int i = 0; i < bitmaps.size(); i++) {
            AdCommon third = adData.adThirds.get(i);
            Bitmap bitmap = bitmaps.get(i);
            // A null sub-ad or null bitmap skips only that slot, so the other slots still bind.
            if (third != null && bitmap != null) {
                bound = true;
            } else {
                continue;
            }
            if (i == 0) {
                bindItem(i, third, titleView1, imageView1, bitmap, maxWidth1, maxHeight1, fixedWidth1, closeView1, adKey, signView1, descView1, descLayout1);
            } else if (i == 1) {
                bindItem(i, third, titleView2, imageView2, bitmap, imageWidth2, imageHeight2, fixedWidth2, closeView2, adKey, signView2, descView2, descLayout2);
            } else if (i == 2) {
                bindItem(i, third, titleView3, imageView3, bitmap, imageWidth3, imageHeight3, fixedWidth3, closeView3, adKey, signView3, descView3, descLayout3);
            }
        }
        if (bound) {
            if (shownListener2 != null) {
                shownListener2.onAdViewVisible(this);
            }
        } else {
            if (shownListener2 != null) {
                shownListener2.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
            }
        }
    }

    /**
     * Fills one slot's title, image, close button, sign and description from its sub-ad. The image
     * width returned by resizeView is then used to set the description width.
     */
    private void bindItem(final int pos, final AdCommon adData, TextView titleView, ImageView imageView, Bitmap bitmap,
                          int imageWidth, int imageHeight, boolean fixedWidth, ImageView closeView, final String adKey, ImageView signView, TextView descView, RelativeLayout descLayout) {
        if (titleView != null) {
            if (!TextUtils.isEmpty(adData.title)) {
                titleView.setText(adData.title);
            }
            // The title's compound drawables are removed only when the sub-ad shows neither the ad
            // sign nor the logo.
            if (!adData.showAdSign && adData.isShowLogo == 0) {
                titleView.setCompoundDrawables(null, null, null, null);
            }
        }
        int width = 0;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
            width = resizeView(pos, bitmap.getWidth(), bitmap.getHeight(), imageView, imageWidth, imageHeight, fixedWidth);
        }
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
            // A close click saves the close time, but only if the sub-ad has a position, and then
            // notifies closeListener2 with the shared adKey.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adData.position != null) {
                        recordShowTime(adData.position.name());
                    }
                    if (closeListener2 != null) {
                        closeListener2.onAdViewClose(adKey);
                    }
                }
            });
        }
        if (adData.showAdSign && signView != null) {
            signView.setVisibility(View.VISIBLE);
        } else if (signView != null) {
            signView.setVisibility(View.GONE);
        }
        if (descView != null) {
            if (TextUtils.isEmpty(adData.description)) {
                if (descLayout != null) {
                    descLayout.setVisibility(View.GONE);
                }
                descView.setVisibility(View.GONE);
            } else {
                if (descLayout != null) {
                    descLayout.setVisibility(View.VISIBLE);
                }
                descView.setText(adData.description);
                descView.setVisibility(View.VISIBLE);
            }
            // resizeView returns 0 when the bitmap has no positive size; in that case the
            // description keeps its own width.
            if (width > 0) {
                ViewGroup.LayoutParams layoutParams = descView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = width;
                    descView.setLayoutParams(layoutParams);
                    if (descView.getParent() != null) {
                        descView.getParent().requestLayout();
                    }
                }
            }
        }
    }

    /**
     * The fixedHeight parameter receives the slot's fixedWidth flag. When it is true, the height
     * is maxHeight and the width is derived: maxHeight 100 with a 300x200 bitmap gives a width of
     * 150. When it is false, the width is maxWidth and the height is derived: maxWidth 300 with a
     * 400x200 bitmap gives a height of 150.
     */
    private int resizeView(int pos, int displayWidth, int displayHeight, ImageView imageView, int maxWidth, int maxHeight, boolean fixedHeight) {
        int width = 0;
        if (displayWidth > 0 && displayHeight > 0) {
            width = maxWidth;
            if (fixedHeight) {
                width = (int) ((float) (maxHeight * displayWidth) / displayHeight);
            } else {
                maxHeight = (int) ((float) (maxWidth * displayHeight) / displayWidth);
            }
            // Only the first slot's height goes into videoHeight.
            if (pos == 0) {
                videoHeight = maxHeight;
            }
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                // With three images, the second and third share the height of the first
                if (bitmaps != null && bitmaps.size() == 3 && (pos == 1 || pos == 2)) {
                    // Half of the moji_ad_margin_left dimension is taken off the height, so the
                    // two stacked images plus the gap between them roughly match the first image's
                    // height.
                    layoutParams.height = (int) (maxHeight - DeviceTool.getDimension(R.dimen.moji_ad_margin_left) / 2.0F);
                } else {
                    layoutParams.height = maxHeight;
                }
                imageView.setLayoutParams(layoutParams);
                if (imageView.getParent() != null) {
                    imageView.getParent().requestLayout();
                }
            }
        }
        return width;
    }

    @Override
    public void onClick(View view) {
        // Only String tags are dispatched; any other tag, or a tag that matches no case, makes the
        // click do nothing.
        if (view != null && view.getTag() != null && view.getTag() instanceof String) {
            String tag = (String) view.getTag();
            switch (tag) {
                case "adView1Click":
                    if (adData2 != null && adData2.adThirds != null && adData2.adThirds.size() > 0) {
                        // A new CommonAdControl is built for each click, with the current context,
                        // which is null until a subclass sets it.
                        CommonAdControl commonAdControl = new CommonAdControl(context);
                        commonAdControl.setAdInfo(adData2.adThirds.get(0));
                        commonAdControl.setClick(view);
                    }
                    break;
                case "adView2Click":
                    if (adData2 != null && adData2.adThirds != null && adData2.adThirds.size() > 1) {
                        CommonAdControl commonAdControl = new CommonAdControl(context);
                        commonAdControl.setAdInfo(adData2.adThirds.get(1));
                        commonAdControl.setClick(view);
                    }
                    break;
                case "adView3Click":
                    if (adData2 != null && adData2.adThirds != null && adData2.adThirds.size() > 2) {
                        CommonAdControl commonAdControl = new CommonAdControl(context);
                        commonAdControl.setAdInfo(adData2.adThirds.get(2));
                        commonAdControl.setClick(view);
                    }
                    break;
            }
        }
    }

    @Override
    public void showAd(AdCommon ad, String adKey) {
        // attached is set before binding so binding code can read it. showCachedAd keeps it
        // true through this method.
        attached = showingCached;
        // Binds from the bitmaps already held; unlike AbsAdImageViewCreater, no image is loaded
        // here.
        bindAd(ad, adKey);
    }

    @Override
    public void showCachedAd(AdCommon ad, String adKey) {
        super.showCachedAd(ad, adKey);
    }
}

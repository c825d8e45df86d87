/*
 * Loads an ad's image into logoView, sizes the view to keep the image's aspect ratio, and reports
 * load timing and outcome to AdStatistics and visibility to shownListener. showAd runs the
 * parent's showAd, then bindImage, which takes one of three paths. URLs ending in "gif" go through
 * LoadGifTask on the IO thread. Other URLs with nonzero metadata width and height go to Picasso
 * with a resize and a Callback. The rest go to Picasso with the shared MyTarget, which sizes from
 * the decoded bitmap. On success the URL becomes the view's tag and on failure the tag is cleared
 * to "", which lets a repeat bind of the same URL skip the reload.
 */
package com.dradenix.mjad.common.view.creater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.base.view.LoadGifTask;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.tool.thread.ThreadType;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import pl.droidsonroids.gif.GifDrawable;

public abstract class AbsAdImageViewCreater extends AbsAdStyleViewCreater {

    /**
     * When false, MyTarget still shows the bitmap but leaves the view's layout params and
     * videoHeight untouched.
     */
    public boolean autoResize = true;
    /**
     * One target per creator, reused by every bind that has no image metadata; each setData call
     * overwrites the view, ad and key that the next callback reports for. Picasso keeps only a
     * weak reference to a Target, so this field also keeps it alive while the load runs.
     */
    protected MyTarget imageTarget;

    public AbsAdImageViewCreater(Context context) {
        super(context);
        imageTarget = new MyTarget();
    }

    /**
     * Picasso Target for loads without metadata size. setData or setDataWithHeight must run before
     * into(), because the callbacks read only these fields to know which view to fill and which ad
     * to report.
     */
    public class MyTarget implements Target {

        private AdCommon adData;
        private String imageUrl;
        private ImageView imageView;
        private String adKey;
        /**
         * Set only by setDataWithHeight; setData leaves the previous value in place, and it starts
         * false.
         */
        private boolean fixedHeight;

        /**
         * Closes the image timing first, then either shows the bitmap or, if the bitmap or the
         * view is null, reports the same failure as onBitmapFailed without recording the end time
         * a second time.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            if (adData != null && adData.position != null) {
                if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    AdStatistics.getInstance().markThirdShowImgEnd(adData.sessionId, adData.position.value, System.currentTimeMillis());
                } else {
                    AdStatistics.getInstance().endImgRequest(adData.sessionId, adData.position.value, System.currentTimeMillis());
                }
            }
            if (bitmap != null && imageView != null) {
                imageView.setImageBitmap(bitmap);
                if (autoResize) {
                    int bitmapDrawableWidth = bitmap.getWidth();
                    int bitmapDrawableHeight = bitmap.getHeight();
                    // Sizing starts from adWidth and maskHeight and rescales one side to keep the
                    // bitmap's aspect ratio. For example, adWidth 720 and a 600x300 bitmap give a
                    // height of 360.
                    int displayWidth = adWidth;
                    int displayHeight = maskHeight;
                    // Width-driven sizing with a cap. For example, adWidth 300 and a 600x400
                    // bitmap give a height of 200, which stays under 300 and is kept as is.
                    if (fixedHeight) {
                        displayHeight = (int) ((float) (bitmapDrawableHeight * displayWidth) / bitmapDrawableWidth);
                        // Images taller than 300px fall back to the feed height and keep their aspect ratio
                        if (displayHeight > 300) {
                            displayHeight = (int) context.getResources().getDimension(R.dimen.mj_ad_feed_height);
                            displayWidth = (int) ((float) (bitmapDrawableWidth * displayHeight) / bitmapDrawableHeight);
                        }
                    } else if (!vipChecked) {
                        // Without vipChecked the width stays adWidth and only the height follows
                        // the bitmap's ratio.
                        displayHeight = (int) ((float) (bitmapDrawableHeight * displayWidth) / bitmapDrawableWidth);
                    } else {
                        // With vipChecked the height stays maskHeight and the width follows
                        // instead. For example, maskHeight 200 and a 600x300 bitmap give a width
                        // of 400.
                        displayWidth = (int) ((float) (bitmapDrawableWidth * displayHeight) / bitmapDrawableHeight);
                    }
                    // Stores the final display height in the shared videoHeight field.
                    videoHeight = displayHeight;
                    ViewGroup.LayoutParams imageViewPatams = imageView.getLayoutParams();
                    if (imageViewPatams != null) {
                        imageViewPatams.width = displayWidth;
                        imageViewPatams.height = displayHeight;
                        imageView.setLayoutParams(imageViewPatams);
                        // The parent is asked to lay out again so the container re-measures around
                        // the new size.
                        if (imageView.getParent() != null) {
                            imageView.getParent().requestLayout();
                        }
                    }
                }
                if (shownListener != null) {
                    shownListener.onAdViewVisible(AbsAdImageViewCreater.this);
                }
                // This tag is what bindImage compares against to skip loading the same URL again.
                imageView.setTag(imageUrl);
                return;
            }
            // Reached only when the bitmap or the view is null; this counts as a failed show.
            if (this.adData != null && this.adData.position != null) {
                if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    AdStatistics.getInstance().setShowTypeEleven(adData.sessionId, adData.position.value);
                } else {
                    AdStatistics.getInstance().setShowTypeFive(adData.sessionId, adData.position.value);
                }
            }
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
            }
            if (imageView != null) {
                imageView.setTag("");
            }
        }

        /**
         * Records both the end time and the failure type here, because onBitmapLoaded never ran
         * for this load.
         */
        @Override
        public void onBitmapFailed(Drawable drawable) {
            if (this.adData != null && this.adData.position != null) {
                if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                    AdStatistics.getInstance().markThirdShowImgEnd(adData.sessionId, adData.position.value, System.currentTimeMillis());
                    AdStatistics.getInstance().setShowTypeEleven(adData.sessionId, adData.position.value);
                } else {
                    AdStatistics.getInstance().endImgRequest(adData.sessionId, adData.position.value, System.currentTimeMillis());
                    AdStatistics.getInstance().setShowTypeFive(adData.sessionId, adData.position.value);
                }
            }
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
            }
            if (imageView != null) {
                imageView.setTag("");
            }
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }

        public void setData(AdCommon adData, String imageUrl, ImageView imageView, String adKey) {
            this.imageUrl = imageUrl;
            this.adData = adData;
            this.imageView = imageView;
            this.adKey = adKey;
        }

        /**
         * Same as setData but also sets fixedHeight, which switches onBitmapLoaded to width-driven
         * sizing with the 300px cap.
         */
        public void setDataWithHeight(AdCommon adData, String imageUrl, ImageView imageView, String adKey, boolean fixedHeight) {
            this.imageUrl = imageUrl;
            this.adData = adData;
            this.imageView = imageView;
            this.adKey = adKey;
            this.fixedHeight = fixedHeight;
        }
    }

    @Override
    public void showAd(AdCommon ad, String adKey) {
        super.showAd(ad, adKey);
        bindImage(ad, adKey);
    }

    // Hook for subclasses; does nothing by default
    protected void onAdBound(AdCommon adData) {}

    /**
     * Fails fast when there is no logoView or no image URL, reporting the ad as gone instead of
     * loading anything.
     */
    protected void bindImage(final AdCommon adData, final String adKey) {
        if (logoView == null || adData == null || adData.imageInfo == null || TextUtils.isEmpty(adData.imageInfo.imageUrl)) {
            if (shownListener != null) {
                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
            }
            return;
        }

        final int imageWidth = adData.imageInfo.width;
        final int imageHeight = adData.imageInfo.height;
        // The view already shows this URL and the ad is not from cache, so the load is skipped and
        // only visibility is reported again.
        if (logoView.getTag() != null && logoView.getTag().equals(adData.imageInfo.imageUrl) && !fromCache) {
            if (logoView.getTag() != null && logoView.getTag().equals(adData.imageInfo.imageUrl) && shownListener != null) {
                shownListener.onAdViewVisible(this);
            }
            return;
        }
        // Image timing starts before the path is chosen, so every path's success or error callback
        // can close it.
        if (adData.position != null) {
            if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                AdStatistics.getInstance().setImgRequestTypeTen(adData.sessionId, adData.position.value, System.currentTimeMillis());
            } else {
                AdStatistics.getInstance().startImgRequest(adData.sessionId, adData.position.value, System.currentTimeMillis());
            }
        }
        // Only the URL's suffix decides the path, and the check is case-sensitive, so a URL ending
        // in "GIF" goes to Picasso.
        if (adData.imageInfo.imageUrl.endsWith("gif")) {
            new LoadGifTask(adData.imageInfo.imageUrl, adData.imageInfo.imageId) {
                @Override
                protected void onPostExecute(GifDrawable gifDrawable) {
                    super.onPostExecute(gifDrawable);
                    if (adData != null && adData.position != null) {
                        if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                            AdStatistics.getInstance().markThirdShowImgEnd(adData.sessionId, adData.position.value, System.currentTimeMillis());
                        } else {
                            AdStatistics.getInstance().endImgRequest(adData.sessionId, adData.position.value, System.currentTimeMillis());
                        }
                    }
                    // A null drawable means the GIF load failed. The outcome is reported as on the
                    // other paths, and the tag is cleared so a later bind retries.
                    if (gifDrawable == null) {
                        if (adData != null && adData.position != null) {
                            if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                AdStatistics.getInstance().setShowTypeEleven(adData.sessionId, adData.position.value);
                            } else {
                                AdStatistics.getInstance().setShowTypeFive(adData.sessionId, adData.position.value);
                            }
                        }
                        if (shownListener != null) {
                            shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
                        }
                        if (logoView != null) {
                            logoView.setTag("");
                        }
                    } else {
                        // Visibility is reported before the view is resized and before the
                        // drawable is set.
                        if (shownListener != null) {
                            shownListener.onAdViewVisible(AbsAdImageViewCreater.this);
                        }
                        int displayWidth = adWidth;
                        int displayHeight = maskHeight;
                        // Sizing needs positive metadata sizes; otherwise the view keeps its
                        // current layout params and videoHeight is left unchanged.
                        if (imageWidth > 0 && imageHeight > 0) {
                            if (vipChecked) {
                                // With vipChecked the height stays maskHeight. For example,
                                // maskHeight 200 and a 300x150 image give a width of 400.
                                displayWidth = (int) ((float) (displayHeight * imageWidth) / (float) imageHeight);
                            } else {
                                displayHeight = (int) ((float) (displayWidth * imageHeight) / (float) imageWidth);
                            }
                            videoHeight = displayHeight;
                            if (logoView != null) {
                                // If setting the layout throws, the ad is reported gone, but
                                // control still falls through to start the GIF and set it on the
                                // view.
                                try {
                                    ViewGroup.LayoutParams imageViewPatams = logoView.getLayoutParams();
                                    if (imageViewPatams != null) {
                                        imageViewPatams.width = displayWidth;
                                        imageViewPatams.height = displayHeight;
                                        logoView.setLayoutParams(imageViewPatams);
                                        if (logoView.getParent() != null) {
                                            logoView.getParent().requestLayout();
                                        }
                                    }
                                } catch (Exception e) {
                                    if (shownListener != null) {
                                        shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
                                    }
                                }
                            }
                        }
                        // The animation is started before the drawable is handed to the view.
                        gifDrawable.start();
                        if (logoView != null) {
                            logoView.setImageDrawable(gifDrawable);
                            if (adData != null && adData.imageInfo != null) {
                                logoView.setTag(adData.imageInfo.imageUrl);
                            }
                        }
                    }
                }
            }.execute(ThreadType.IO_THREAD, new Void[0]);
        } else {
            // Non-GIF path. Whether metadata width and height are nonzero decides between a
            // resized Callback load and the bitmap-driven MyTarget load.
            int displayWidth = adWidth;
            int displayHeight = maskHeight;
            // A nonzero metadata size lets Picasso decode at display size. For example, adWidth 720
            // and a 1080x540 image give a resize of 720x360.
            if (imageWidth != 0 && imageHeight != 0) {
                // Picasso needs a context; without one the ad is reported gone and no load starts.
                if (context != null) {
                    if (vipChecked) {
                        displayWidth = (int) ((float) (displayHeight * imageWidth) / imageHeight);
                    } else {
                        displayHeight = (int) ((float) (displayWidth * imageHeight) / imageWidth);
                    }
                    videoHeight = displayHeight;
                    // Picasso decodes straight into logoView at the computed size; the Callback
                    // only handles statistics, listener calls and the tag.
                    RequestCreator requestCreator = Picasso.with(context).load(adData.imageInfo.imageUrl);
                    requestCreator.resize(displayWidth, displayHeight);
                    requestCreator.into(logoView, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (adData != null && adData.position != null) {
                                if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                    AdStatistics.getInstance().markThirdShowImgEnd(adData.sessionId, adData.position.value, System.currentTimeMillis());
                                } else {
                                    AdStatistics.getInstance().endImgRequest(adData.sessionId, adData.position.value, System.currentTimeMillis());
                                }
                            }
                            if (shownListener != null) {
                                shownListener.onAdViewVisible(AbsAdImageViewCreater.this);
                            }
                            // The tag is set only after a successful load, so a failed or pending
                            // load never blocks a retry of the same URL.
                            if (adData != null && adData.imageInfo != null) {
                                logoView.setTag(adData.imageInfo.imageUrl);
                            }
                        }

                        @Override
                        public void onError() {
                            if (adData != null && adData.position != null) {
                                if (adData.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
                                    AdStatistics.getInstance().markThirdShowImgEnd(adData.sessionId, adData.position.value, System.currentTimeMillis());
                                    AdStatistics.getInstance().setShowTypeEleven(adData.sessionId, adData.position.value);
                                } else {
                                    AdStatistics.getInstance().endImgRequest(adData.sessionId, adData.position.value, System.currentTimeMillis());
                                    AdStatistics.getInstance().setShowTypeFive(adData.sessionId, adData.position.value);
                                }
                            }
                            if (shownListener != null) {
                                shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
                            }
                            logoView.setTag("");
                        }
                    });
                } else {
                    if (shownListener != null) {
                        shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
                    }
                }
            } else {
                // No metadata size, so the bitmap is decoded unresized and MyTarget computes the
                // size from it. setData does not touch fixedHeight, so whatever value the target
                // last had still applies.
                if (imageTarget != null && context != null) {
                    imageTarget.setData(adData, adData.imageInfo.imageUrl, logoView, adKey);
                    Picasso.with(context).load(adData.imageInfo.imageUrl).into(imageTarget);
                } else {
                    if (shownListener != null) {
                        shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, adKey);
                    }
                    logoView.setTag("");
                }
            }
        }
    }
}

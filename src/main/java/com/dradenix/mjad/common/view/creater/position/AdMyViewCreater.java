/*
 * Builds the my-page ad item: createView inflates the layout, binds its views and two badges, caps
 * the icon at a square size and calls showAd. showAd picks a random fallback icon if none is set
 * and lets the parent show the ad. It then chooses between the small image and the red dot and
 * sets the description. Only self-priority ads with an image URL load that image through Picasso,
 * and each outcome writes a matching badge value. Third-party ads show the fallback icon instead
 * of going through the parent's icon loading.
 */
package com.dradenix.mjad.common.view.creater.position;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgePreference;
import com.dradenix.badge.BadgeUtil;
import com.dradenix.badge.BadgeView;
import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdIconViewCreater;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.ThirdAdPartener;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class AdMyViewCreater extends AbsAdIconViewCreater {
    /**
     * Click marker, visible only for third-party ads from the GDT partner.
     */
    private ImageView adClickIcon;
    private BadgeView redDotBadge;
    /**
     * Red-dot area; updateImage shows it whenever it hides imageLayout, and hides it when the
     * image loads.
     */
    private RelativeLayout redDotLayout;
    private LinearLayout imageLayout;
    /**
     * Attached to logoView in code; stays null without a context.
     */
    private BadgeView smallIconBadge;
    /**
     * Fallback icons for showAd, which indexes them with nextInt(4), so this array needs at least
     * four entries.
     */
    private int[] iconResIds = new int[]{
            R.drawable.ad_me_icon_one,
            R.drawable.ad_me_icon_two,
            R.drawable.ad_me_icon_three,
            R.drawable.ad_me_icon_four};

    public AdMyViewCreater(Context context) {
        super(context);
    }

    /**
     * Null for a null ad; callers skip the badge update on null.
     */
    private BadgeEvent.TYPE getBadgeType(AdCommon adCommon) {
        if (adCommon != null) {
            return AdUtil.toBadgeType(adCommon.position);
        }
        return null;
    }

    /**
     * The do-while(false) is a chain of early exits: each failed check clears canUseImage and
     * breaks out.
     */
    private void updateImage(final AdCommon adCommon) {
        boolean canUseImage = true;
        do {
            if (logoView == null) {
                canUseImage = false;
                break;
            }
            if (adCommon == null) {
                canUseImage = false;
                break;
            }
            // Only self-priority ads use their own image; any other state falls to the red-dot
            // path.
            if (adCommon == null || adCommon.adPositionStat
                    != MojiAdPositionStat.AD_SELF_PRIORITY) {
                canUseImage = false;
                break;
            }
            if (adCommon.imageInfo == null) {
                canUseImage = false;
                break;
            }
            if (TextUtils.isEmpty(adCommon.imageInfo.imageUrl)) {
                canUseImage = false;
                break;
            }

        } while (false);

        // A usable image without a context also falls to the red-dot branch below.
        if (canUseImage && context != null) {
            // The callback can run after this method returns, so the views keep their current
            // state until Picasso reports back.
            Picasso.with(context).load(adCommon.imageInfo.imageUrl).into(logoView,  new Callback() {
                @Override
                public void onError() {
                    logoView.setVisibility(View.GONE);
                    if (imageLayout != null) {
                        imageLayout.setVisibility(View.GONE);
                    }

                    if (redDotLayout != null) {
                        redDotLayout.setVisibility(View.VISIBLE);
                    }

                    if (adCommon != null) {
                        BadgeEvent.TYPE badgeType = getBadgeType(adCommon);
                        if (badgeType != null && redDotBadge != null) {
                            BadgePreference badgePreference = new BadgePreference(context);
                            // Saves -0xfffe, and moves the live badge number to it only when it
                            // currently holds -0xffff; other live values are left alone.
                            badgePreference.saveBadgeNum(badgeType, -0xfffe);
                            if (BadgeUtil.getBadgeNum(context, badgeType) == -0xffff) {
                                BadgeUtil.setBadgeNum(context, badgeType, -0xfffe);
                            }
                            redDotBadge.updateBadge(badgeType);
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    if (logoView != null) {
                        logoView.setVisibility(View.VISIBLE);
                    }
                    if (imageLayout != null) {
                        imageLayout.setVisibility(View.VISIBLE);
                    }
                    if (redDotLayout != null) {
                        redDotLayout.setVisibility(View.GONE);
                    }

                    if (adCommon != null) {
                        BadgeEvent.TYPE badgeType = getBadgeType(adCommon);
                        if (badgeType != null && smallIconBadge != null) {
                            BadgePreference badgePreference = new BadgePreference(context);
                            // Mirror of the error path with the values swapped: saves -0xffff, and
                            // a live -0xfffe becomes -0xffff before the small badge refreshes.
                            badgePreference.saveBadgeNum(badgeType, -0xffff);
                            // 刷新徽章
                            if (BadgeUtil.getBadgeNum(context, badgeType) == -0xfffe) {
                                BadgeUtil.setBadgeNum(context, badgeType, -0xffff);
                            }
                            smallIconBadge.updateBadge(badgeType);
                        }
                    }
                }
            });
        } else if (logoView != null) {
            // Same result as the load error, but reached at once.
            logoView.setVisibility(View.GONE);
            if (imageLayout != null) {
                imageLayout.setVisibility(View.GONE);
            }
            if (redDotLayout != null) {
                redDotLayout.setVisibility(View.VISIBLE);
            }
            // Context is checked again because this branch also runs when only the context was
            // missing.
            if (adCommon != null && context != null) {
                BadgeEvent.TYPE badgeType = getBadgeType(adCommon);
                if (badgeType != null && redDotBadge != null) {
                    BadgePreference badgePreference = new BadgePreference(context);
                    badgePreference.saveBadgeNum(badgeType, -0xfffe);
                    if (BadgeUtil.getBadgeNum(context, badgeType) == -0xffff) {
                        BadgeUtil.setBadgeNum(context, badgeType, -0xfffe);
                    }
                    redDotBadge.updateBadge(badgeType);
                }
            }
        }
    }

    /**
     * Third-party SDK or API ads hide the description and show the click marker only for GDT.
     * Other ads show the description only if its text is non-empty, and hide the marker. A null ad
     * changes nothing.
     */
    private void updateDescription(AdCommon adCommon) {
        if (adCommon != null) {
            if (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY || adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY) {
                if (descriptionView != null) {
                    descriptionView.setVisibility(View.GONE);
                }
                if (adClickIcon != null && adCommon.partener == ThirdAdPartener.PARTENER_GDT) {
                    adClickIcon.setVisibility(View.VISIBLE);
                } else if (adClickIcon != null) {
                    adClickIcon.setVisibility(View.GONE);
                }
            } else {
                if (descriptionView != null) {
                    if (!TextUtils.isEmpty(adCommon.description)) {
                        descriptionView.setVisibility(View.VISIBLE);
                    } else {
                        descriptionView.setVisibility(View.GONE);
                    }
                }
                if (adClickIcon != null) {
                    adClickIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Third-party ads show defaultImageRes and report visibility to the listener at once, without
     * the parent's loading; the listener is not called if iconView is null.
     */
    @Override
    public void loadIcon(final AdCommon adCommon,String skinId) {
        boolean canShowIcon = adCommon != null && (adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY
                || adCommon.adPositionStat == MojiAdPositionStat.AD_THIRD_API_PRIORITY);
        if (canShowIcon) {
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(defaultImageRes);

                if (shownListener != null) {
                    shownListener.onAdViewVisible(this);
                }
            }
        } else {
            super.loadIcon(adCommon,skinId);
        }
    }

    /**
     * Views must be bound before the size cap, because iconView is assigned in bindMyViews.
     */
    @Override
    public View createView(AdCommon adCommon,String skinId) {
        adView = this.inflateAdView(adCommon, R.layout.layout_my_ad_item);
        bindMyViews(adView);
        int size = (int) DeviceTool.getDimension(R.dimen.ad_my_width);
        iconView.setMaxWidth(size);
        iconView.setMaxHeight(size);
        setMaxSize(size, size);
        showAd(adCommon,skinId);
        return adView;
    }

    /**
     * Looks views up through the adView field, not the parent argument, so adView must be inflated
     * first.
     */
    protected void bindMyViews(View parent) {
        redDotLayout = (RelativeLayout) adView.findViewById(R.id.rl_red_dot);
        imageLayout = (LinearLayout) adView.findViewById(R.id.ll_image);
        redDotBadge = (BadgeView) adView.findViewById(R.id.bv_red_dot);
        redDotBadge.setBadgeStyle(0);
        iconView = (ImageView) adView.findViewById(R.id.gf_icon);
        titleView = (TextView) adView.findViewById(R.id.tv_my_ad_title);
        logoView = (ImageView) adView.findViewById(R.id.iv_adert_small_icon);
        adClickIcon = (ImageView) adView.findViewById(R.id.iv_adert_click);
        descriptionView = (TextView) adView.findViewById(R.id.tv_adert_des);
        // Without a context there is no small-icon badge, so the image success path skips its
        // badge update.
        if (context != null) {
            smallIconBadge = new BadgeView(context);
            smallIconBadge.setBadgeMargin(0, 0, 0, 0);
            smallIconBadge.setBadgeStyle(2);
            smallIconBadge.setTargetView(logoView);
        }
    }

    /**
     * The pick happens once, since later calls see a value other than -1, and a subclass that sets
     * defaultImageRes beforehand keeps its own. For example, nextInt returning 2 gives
     * ad_me_icon_three.
     */
    @Override
    public void showAd(AdCommon adCommon,String skinId) {
        Random random = new Random();
        if (defaultImageRes == -1) {
            defaultImageRes = iconResIds[random.nextInt(4)];
        }
        // 展示普通广告或者第三方广告
        super.showAd(adCommon,skinId);
        // Run after the parent, so these visibility choices are the last ones applied.
        updateImage(adCommon);
        updateDescription(adCommon);
    }
}

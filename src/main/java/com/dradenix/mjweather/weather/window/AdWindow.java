/*
 * Builds and drives a floating ad window from an AvatarCard. Binding a card inflates one of three
 * layouts chosen by the card's style and decides whether the window pops up automatically or waits
 * for a manual trigger. It then fills the background, button, text, icon and click handling,
 * loading remote images with Picasso and reporting image requests to AdStatistics. The window
 * starts hidden and is shown or hidden by toggling its root view's visibility. Queue getters
 * expose the card's queue limits and starts, plus mutable start times and a queued flag; clicks
 * and shows are delegated to AvatarCardAdControl.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.avatar.AvatarCardAdControl;
import com.dradenix.mjad.avatar.data.AvatarCard;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.view.PicassoButton;
import com.dradenix.mjweather.weather.view.PicassoLinearLayout;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class AdWindow implements IWindow, View.OnClickListener {
    protected ImageView iconView;
    protected RelativeLayout rootView;
    protected ViewGroup parent;
    protected Context context;
    protected TextView wordsView;
    protected PicassoLinearLayout textLayout;
    protected PicassoButton buttonView;
    /**
     * Set to AUTO in initViews, then recomputed by resolveShowType.
     */
    protected IWindow.SHOW_TYPE showType;

    protected AvatarCard avatarCard;
    /**
     * Manual-queue start time, seeded from the card by initQueueTimes and replaceable through
     * setManualStartTime.
     */
    private long manualStartTime;
    /**
     * Pop-queue start time, seeded and replaceable the same way through setPopStartTime.
     */
    private long popStartTime;
    private boolean queued;
    /**
     * Created before any card is bound, because bindCard hands the card to it first.
     */
    protected AvatarCardAdControl adControl;

    /**
     * Binding runs before initQueueTimes so the start times come from the new card. With a null
     * card no views are inflated, so methods that touch views need a later bindCard.
     */
    public AdWindow(Context context, ViewGroup parent, AvatarCard adInfo) {
        this.parent = parent;
        this.context = context;
        this.adControl = new AvatarCardAdControl(context);
        if (adInfo != null) {
            bindCard(adInfo);
        }
        initQueueTimes();
    }

    /**
     * Visibility always applies to the icon, but spacing changes only for styles 0 and 1. With the
     * icon shown, the text block moves down 20.5dp and gets 30.5dp top padding; with it hidden,
     * the block returns to 10dp top padding and no margin.
     */
    private void applyIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
        if (avatarCard == null) {
            return;
        }
        if (avatarCard.adStyle != 1 && avatarCard.adStyle != 0) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
        if (visibility == View.VISIBLE) {
            textLayout.setPadding(DeviceTool.dpToPx(0), DeviceTool.dpToPx(30.5f), DeviceTool.dpToPx(6), DeviceTool.dpToPx(10));
            layoutParams.setMargins(0, DeviceTool.dpToPx(20.5f), 0, 0);
        } else {
            textLayout.setPadding(DeviceTool.dpToPx(0), DeviceTool.dpToPx(10), DeviceTool.dpToPx(6), DeviceTool.dpToPx(10));
            layoutParams.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Without a words image URL, the text block falls back to a local drawable, and style 3 also
     * gets 10/10/15/10dp padding. With a URL, the request start is logged when the card has a
     * position, and Picasso loads the image into the text layout, replacing the drawable set in
     * initViews.
     */
    private void bindWordsBackground() {
        if (avatarCard == null || avatarCard.wordsImg == null || TextUtils.isEmpty(avatarCard.wordsImg.imageUrl)) {
            if (avatarCard != null && avatarCard.adStyle == 3) {
                textLayout.setBackgroundResource(R.drawable.big_label_window);
                textLayout.setPadding(DeviceTool.dpToPx(10),
                        DeviceTool.dpToPx(10),
                        DeviceTool.dpToPx(15),
                        DeviceTool.dpToPx(10)
                );
            } else {
                textLayout.setBackgroundResource(R.drawable.big_window);
            }
            return;
        }
        if (avatarCard.position != null) {
            AdStatistics.getInstance().startImgRequest(avatarCard.sessionId, avatarCard.position.value, System.currentTimeMillis());
        }
        Picasso.with(context)
                .load(avatarCard.wordsImg.imageUrl)
                .into(textLayout);
    }

    public void setManualStartTime(long time) {
        manualStartTime = time;
    }

    /**
     * Covers layouts that have an icon view and style 2, which has none.
     */
    public void bindIcon() {
        if (iconView != null) {
            if (avatarCard == null || avatarCard.iconInfo == null || TextUtils.isEmpty(avatarCard.iconInfo.iconUrl)) {
                // A missing icon URL hides the icon and, for styles 0 and 1, resets the text block
                // spacing.
                applyIconVisibility(View.GONE);
            } else {
                applyIconVisibility(View.VISIBLE);
                if (avatarCard.position != null) {
                    AdStatistics.getInstance().startImgRequest(avatarCard.sessionId, avatarCard.position.value, System.currentTimeMillis());
                }
                Picasso.with(context)
                        .load(avatarCard.iconInfo.iconUrl)
                        .into(iconView, new Callback() {
                            // On a successful load, the image request is closed in AdStatistics.
                            @Override
                            public void onSuccess() {
                                if (avatarCard.position != null) {
                                    AdStatistics.getInstance().endImgRequest(avatarCard.sessionId, avatarCard.position.value, System.currentTimeMillis());
                                }
                            }

                            // A failed load marks the card with show type three instead of closing
                            // the request.
                            @Override
                            public void onError() {
                                if (avatarCard != null && avatarCard.position != null) {
                                    AdStatistics.getInstance().setShowTypeThree(avatarCard.sessionId, avatarCard.position.value);
                                }
                            }
                        });
            }
        } else {
            // Style 2 has no icon view, so its text block always gets the iconless spacing: 10dp
            // vertical padding, 6dp right and no margins.
            if (avatarCard != null) {
                if (avatarCard.adStyle == 2) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
                    textLayout.setPadding(DeviceTool.dpToPx(0), DeviceTool.dpToPx(10), DeviceTool.dpToPx(6), DeviceTool.dpToPx(10));
                    layoutParams.setMargins(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Clicks are wired only when the card has a click URL. The button takes precedence, and the
     * root view is used only when the layout has no button, as in style 3.
     */
    public void bindClick() {
        if (avatarCard == null || TextUtils.isEmpty(avatarCard.clickUrl)) {
            return;
        }
        if (null != buttonView) {
            buttonView.setOnClickListener(this);
        } else if (null != rootView) {
            rootView.setOnClickListener(this);
        }
    }

    /**
     * Cards that eject or carousel, and a missing card, show automatically; every other card waits
     * for a manual trigger.
     */
    protected void resolveShowType() {
        if (avatarCard == null || avatarCard.isEject || avatarCard.isCarousel) {
            showType = IWindow.SHOW_TYPE.AUTO;
        } else {
            showType = IWindow.SHOW_TYPE.MANUAL;
        }
    }

    /**
     * initViews must run first because every later step uses the views it inflates, and
     * resolveShowType must follow it because initViews resets showType. Each call inflates a new
     * root view rather than updating the old one.
     */
    public void bindCard(AvatarCard adInfo) {
        this.avatarCard = adInfo;
        adControl.setAdInfo(adInfo);
        initViews();
        resolveShowType();
        bindWordsBackground();
        bindButton();
        bindWords();
        bindIcon();
        bindClick();
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void showWithState(boolean hasState, boolean showByGuideState) {
        show();
        if (adControl != null) {
            adControl.recordShow();
        }
    }

    @Override
    public boolean isAttached() {
        return rootView.getParent() != null;
    }

    @Override
    public long getShowTime() {
        if (avatarCard != null) {
            long cardShowTime = avatarCard.cardShowTime;
            if (cardShowTime > 0) {
                return cardShowTime * 1000;
            }

        }
        return 0;
    }

    @Override
    public IWindow.SHOW_TYPE getShowType() {
        return showType;
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * The queue getters return the card's raw values, or 0 when no card is bound.
     */
    public long getPopQueueLimit() {
        if (avatarCard != null) {
            return avatarCard.popQueueLimit;
        }
        return 0;
    }


    public long getPopStartTime() {
        return popStartTime;
    }

    public long getPopQueueStart() {
        if (avatarCard != null) {
            return avatarCard.popQueueStart;
        }
        return 0;
    }

    public boolean isQueued() {
        return queued;
    }

    public long getManualQueueLimit() {
        if (avatarCard != null) {
            return avatarCard.manualQueueLimit;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (adControl != null) {
            adControl.setClick(v);
        }
    }

    public long getManualStartTime() {
        return manualStartTime;
    }

    public long getManualQueueStart() {
        if (avatarCard != null) {
            return avatarCard.manualQueueStart;
        }
        return 0;
    }

    /**
     * intervalTime is read in minutes, so 3 gives 3 × 60 × 1000 = 180000 ms; the long literals
     * keep the product in long arithmetic.
     */
    public long getIntervalMillis() {
        if (adControl != null && adControl.getAdInfo() != null) {
            return adControl.getAdInfo().intervalTime * 60L * 1000L;
        }
        return 0;
    }

    /**
     * Style 1 and unlisted values, including 0, share the style-one layout with a button and an
     * icon. Style 2 has a button but no icon, and style 3 has an icon but no button.
     */
    protected void initViews() {
        switch (avatarCard.adStyle) {
            case 1:
                rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_window_style_one, parent, false);
                buttonView = rootView.findViewById(R.id.big_window_button);
                iconView = (ImageView) rootView.findViewById(R.id.iv_big_window_icon);
                break;
            case 2:
                rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_window_style_two, parent, false);
                buttonView = rootView.findViewById(R.id.big_window_button);
                iconView = null;
                break;
            case 3:
                rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_window_style_three, parent, false);
                buttonView = null;
                iconView = (ImageView) rootView.findViewById(R.id.iv_big_window_icon);
                break;
            default:
                rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_window_style_one, parent, false);
                buttonView = rootView.findViewById(R.id.big_window_button);
                iconView = (ImageView) rootView.findViewById(R.id.iv_big_window_icon);
                break;
        }

        wordsView = (TextView) rootView.findViewById(R.id.big_window_text);
        rootView.setVisibility(View.GONE);
        TextView titleView = (TextView) rootView.findViewById(R.id.big_window_title);
        textLayout = (PicassoLinearLayout) rootView.findViewById(R.id.ll_big_window_text);
        // This default background is replaced by bindWordsBackground during bindCard.
        textLayout.setBackgroundDrawable(new MJStateDrawable(R.drawable.big_label_window));
        showType = IWindow.SHOW_TYPE.AUTO;
    }

    @Override
    public void stop() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * endTime is read as epoch milliseconds. The window counts as in range up to and including
     * that instant, and as out of range when no ad info is set.
     */
    public boolean isWithinEndTime() {
        if (adControl != null && adControl.getAdInfo() != null) {
            Date date = new Date(((AvatarCard) adControl.getAdInfo()).endTime);
            Date d = new Date();
            return !d.after(date);
        }
        return false;
    }

    /**
     * Copies the card's queue starts into the mutable start times, or 0 without a card. Calling it
     * again discards values set through the setters.
     */
    public void initQueueTimes() {
        if (avatarCard != null) {
            manualStartTime = avatarCard.manualQueueStart;
            popStartTime = avatarCard.popQueueStart;
        } else {
            manualStartTime = 0;
            popStartTime = 0;
        }
    }

    public void setPopStartTime(long time) {
        this.popStartTime = time;
    }

    /**
     * The button is hidden when there is no button text. A text color is applied only for values
     * starting with '#'; Color.parseColor throws on malformed ones, and the exception is caught
     * and logged so binding continues. A button image URL replaces the background; otherwise the
     * default selector is used.
     */
    public void bindButton() {
        if (buttonView != null) {
            if (avatarCard == null || TextUtils.isEmpty(avatarCard.buttonContent)) {
                buttonView.setVisibility(View.GONE);
            } else {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setText(avatarCard.buttonContent);
                if (!TextUtils.isEmpty(avatarCard.buttonColor) && avatarCard.buttonColor.startsWith("#")) {
                    try {
                        buttonView.setTextColor(Color.parseColor(avatarCard.buttonColor));
                    } catch (Exception e) {
                        MJLogger.e("AdWindow", e);
                    }
                }
                if (avatarCard.buttonImg != null
                        && !TextUtils.isEmpty(avatarCard.buttonImg.imageUrl)) {
                    if (avatarCard.position != null) {
                        AdStatistics.getInstance().startImgRequest(avatarCard.sessionId, avatarCard.position.value, System.currentTimeMillis());
                    }
                    Picasso.with(context)
                            .load(avatarCard.buttonImg.imageUrl)
                            .into(buttonView);
                } else {
                    buttonView.setBackgroundResource(R.drawable.big_window_button_selector);
                }
            }
        }
    }

    /**
     * Follows the button's rule: empty text hides the view, and only '#'-prefixed colors are
     * parsed, with parse failures logged and the default color kept.
     */
    public void bindWords() {
        if (avatarCard == null || TextUtils.isEmpty(avatarCard.wordsContent)) {
            wordsView.setVisibility(View.GONE);
        } else {
            wordsView.setVisibility(View.VISIBLE);
            wordsView.setText(avatarCard.wordsContent);
            if (!TextUtils.isEmpty(avatarCard.wordsColor) && avatarCard.wordsColor.startsWith("#")) {
                try {
                    wordsView.setTextColor(Color.parseColor(avatarCard.wordsColor));
                } catch (Exception e) {
                    MJLogger.e("AdWindow", e);
                }
            }
        }
    }

    public void setQueued(boolean queued) {
        this.queued = queued;

    }
}

/*
 * Base for ad mask overlays. The subclass inflates a layout in setView and fills the protected
 * view fields, then the constructor wires close, open-VIP and mask clicks to the IAdMask callback.
 * setMaskHeight sizes the mask and scales text and spacing from the given height, startCountDown
 * fades the mask out after five seconds, and animateAlpha runs the fades, hiding the view when one
 * reaches zero. A field stays null when the layout lacks that view, and each use here checks for
 * it.
 */
package com.dradenix.mjad.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjad.R;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.tool.DeviceTool;

public abstract class AbsAdMaskView extends RelativeLayout implements IAbstractMask {
    /**
     * 释放倒计时
     */
    private CountDownTimer mCountDownTimer;
    protected TextView mCloseButton;
    protected TextView mOpenVipButton;
    protected RelativeLayout mMaskView;
    /**
     * A positive value replaces the height passed to setMaskHeight for the mask's own layout
     * params, while 0 keeps the passed height; text scaling still uses the passed height.
     */
    private int mMultiMaxHeight = 0;
    protected View mCenterFillView;
    /**
     * Read at click time, so it can be set after construction; while it is null, clicks do
     * nothing.
     */
    public IAdMask mCallback;
    protected TextView mTipText;

    public AbsAdMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbsAdMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * setView runs first because it assigns the fields checked below. It runs inside the base
     * constructor, before any subclass field initializer or constructor body. Listeners set here
     * replace any that setView put on the same three views.
     */
    private void init(Context context) {
        Context mContext = context.getApplicationContext();
        LayoutInflater from = LayoutInflater.from(context);
        setView(context);
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onClose();
                    }
                }
            });
        }

        if (mOpenVipButton != null) {
            mOpenVipButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onOpenVip();
                    }
                }
            });
        }
        if (mMaskView != null) {
            mMaskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onMaskClick();
                    }
                }
            });
        }


    }

    /**
     * Must inflate the layout into this view and assign the protected fields; fields left null are
     * skipped by the rest of this class.
     */
    abstract void setView(Context context);

    @Override
    public void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    // 利用比例自适应屏幕
    @Override
    public void setMaskHeight(int height) {
        if (mMaskView != null) {
            // Example: height 200 with mMultiMaxHeight 300 gives the mask 300 pixels, but the
            // ratio below still uses 200.
            int mRealHeight = height;
            if (mMultiMaxHeight > 0) {
                mRealHeight = mMultiMaxHeight;
            }
            RelativeLayout.LayoutParams mRealParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mRealHeight);
            mMaskView.setLayoutParams(mRealParams);
        }
        // Scaling is relative to a 72dp reference, radio = height / dpToPx(72). If height equals
        // dpToPx(144), radio is 2, so the tip size doubles from the style-one value and is then
        // clamped between that value and the style-two value.
        if (mTipText != null && height > 0) {
            float mDefaultATipDimen = (int) DeviceTool.getDimension(R.dimen.mj_ad_vip_style_one_tip);
            float mMaxATipDimen = DeviceTool.getDimension(R.dimen.mj_ad_vip_style_two_tip);
            int mCurrentHeight = DeviceTool.dpToPx(72);
            float radio = height / (float) mCurrentHeight;
            int mRealATipDimen = (int) (mDefaultATipDimen * radio);
            if (mRealATipDimen > mMaxATipDimen) {
                mRealATipDimen = (int) mMaxATipDimen;
            } else if (mRealATipDimen < mDefaultATipDimen) {
                mRealATipDimen = (int) mDefaultATipDimen;
            }
            // The pixel size goes through pxToDp before setTextSize, which reads its argument in
            // scaled-pixel units.
            mTipText.setTextSize(DeviceTool.pxToDp(mRealATipDimen));
            if (mCloseButton != null && mOpenVipButton != null) {
                // Button text scales by the same ratio and is capped by the style-two tip size,
                // with no lower bound.
                float mDefaultBtnDimen = DeviceTool.getDimension(R.dimen.mj_ad_vip_btn_size);
                int mRealBtnDimen = (int) (mDefaultBtnDimen * radio);
                if (mRealBtnDimen > mMaxATipDimen) {
                    mRealBtnDimen = (int) mMaxATipDimen;
                }
                mCloseButton.setTextSize(DeviceTool.pxToDp(mRealBtnDimen));
                mOpenVipButton.setTextSize(DeviceTool.pxToDp(mRealBtnDimen));
            }
            if (mCenterFillView != null) {
                // The centred spacer's height is radio times the style-one tip margin, capped at
                // the margin maximum; at radio 0.5 it is half the margin.
                float mDefaultFillATipDimen = DeviceTool.getDimension(R.dimen.mj_ad_vip_style_one_tip_margin);
                int mRealFillATipDimen = (int) (radio * mDefaultFillATipDimen);
                if (mRealFillATipDimen > (int) DeviceTool.getDimension(R.dimen.mj_ad_vip_margin_max)) {
                    mRealFillATipDimen = (int) DeviceTool.getDimension(R.dimen.mj_ad_vip_margin_max);
                }
                RelativeLayout.LayoutParams mRealFillParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mRealFillATipDimen);
                mRealFillParams.addRule(CENTER_IN_PARENT);
                mCenterFillView.setLayoutParams(mRealFillParams);
            }

        }

    }

    /**
     * 开启释放广告的倒计时
     */
    @Override
    public void startCountDown() {
        // Five seconds in total, with one-second ticks that do nothing; each call stores a newly
        // started timer in the field.
        mCountDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Fades out only if the mask is still visible when the timer ends.
                if (getAbsVisibility() == View.VISIBLE) {
                    animateAlpha(1.0f, 0.0f);
                }
            }
        }.start();
    }

    @Override
    public void animateAlpha(float start, float end) {
        final AlphaAnimation alpha = new AlphaAnimation(start, end);
        alpha.setDuration(300);
        clearAnimation();
        // A fade-in keeps its final alpha via fillAfter, and a fade to exactly 0 sets GONE when it
        // ends. Any other fade, such as 1 to 0.5, returns to full alpha after 300 ms.
        if (start < end) {
            alpha.setFillAfter(true);
        } else if (start > end && end == 0) {
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        startAnimation(alpha);
    }

    @Override
    public int getAbsVisibility() {
        return getVisibility();
    }


    public long getLastVipMaskTouchTime(){
        return new MojiAdPreference().getVipLastTouchTime();
    }

    @Override
    public void setAbsVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setIAdMaskCallback(IAdMask callback) {
        this.mCallback = callback;
    }

    /**
     * Takes effect on the next setMaskHeight call and does not resize the mask now.
     */
    public void setMultiMaxHeight(int mMultiMaxHeight) {
        this.mMultiMaxHeight = mMultiMaxHeight;
    }

}

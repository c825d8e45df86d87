/*
 * Displays a like control: an icon that scales with a bounce when praised, and a count that is
 * hidden when it is zero or below. Both the selected state and the view tag are forwarded to the
 * icon, so isPraised and getTag read the icon rather than this container.
 */
package com.dradenix.mjweather.ipc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.tool.ToastTool;

public class WaterFallPraiseView extends LinearLayout {
    private ImageView praiseIcon;
    private TextView praiseNumView;

    public WaterFallPraiseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterFallPraiseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setClickable(true);
        setFocusable(true);
        // Children cannot take focus, so the whole row acts as one clickable target.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        inflate(context, R.layout.view_water_fall_praise, this);
    }

    @Override
    protected void onFinishInflate() {
        // The children are looked up here, after inflation completes, and the fields stay null
        // until this callback has run.
        super.onFinishInflate();
        praiseIcon = findViewById(R.id.iv_praise);
        praiseNumView = findViewById(R.id.tv_praise);
    }

    public void showAlreadyPraisedTip() {
        ToastTool.showStringRes(R.string.already_praised_tip);
    }

    public boolean isPraised() {
        return praiseIcon.isSelected();
    }

    public void playPraiseAnimation() {
        // Marks the view as praised first, then scales the icon from 1.0 to 1.3, down to 0.86 and
        // back to 1.0 over 600 ms.
        setSelected(true);
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.30f, 0.86f ,1.0f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float animatedValue = (float) animator.getAnimatedValue();
                praiseIcon.setScaleX(animatedValue);
                praiseIcon.setScaleY(animatedValue);
            }
        });
        animator.start();
    }

    public void setPraiseNum(long praiseNum) {
        // Zero or negative counts hide the number entirely.
        if(praiseNum <= 0){
            praiseNumView.setVisibility(GONE);
        }else{
            praiseNumView.setVisibility(VISIBLE);
            praiseNumView.setText(praiseNum + "");
        }
    }

    public void setPraised(boolean selected){
        setSelected(selected);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Mirroring the state onto the icon lets its drawable state show the praised look and lets
        // isPraised read it back.
        praiseIcon.setSelected(selected);
    }

    @Override
    public void setTag(Object tag) {
        // The tag is stored on the icon, not on this view.
        praiseIcon.setTag(tag);
    }

    @Override
    public Object getTag() {
        return praiseIcon.getTag();
    }

}

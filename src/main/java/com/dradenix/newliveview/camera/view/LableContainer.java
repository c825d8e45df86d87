/*
 * Holds the draggable labels placed on a photo, plus an optional centred hint, inside one
 * FrameLayout. getLables turns each label child into a Label whose place is divided by this view's
 * size. Touch dispatch checks whether a gesture begins on a label and reports its start and end to
 * a listener. Each label is passed on unchanged to the children.
 */
package com.dradenix.newliveview.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradenix.http.snsforum.entity.Label;
import com.dradenix.newliveview.R;

import java.util.ArrayList;

/**
 * Holds the draggable labels placed on a photo. Their places are handed on as fractions of this
 * view's size, as the photo detail's LableView reads them. Touching a label is reported to the
 * listener, so the page can hide its bars while the label is dragged.
 */
public class LableContainer extends FrameLayout {

    public interface OnLableTouchListener {
        void onLableTouchStart();

        void onLableTouchEnd();
    }

    private OnLableTouchListener lableTouchListener;
    private TextView hintView;
    /**
     * Set on ACTION_DOWN for the whole gesture, so the end is only reported for a gesture that
     * began on a label.
     */
    private boolean touchingLable;

    public LableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLableTouchListener(OnLableTouchListener listener) {
        this.lableTouchListener = listener;
    }

    /**
     * Shows the hint that a tap adds a label, until the first label is added.
     */
    public void enableHint() {
        // At most one hint view is ever created.
        if (hintView != null) {
            return;
        }
        hintView = new TextView(getContext());
        hintView.setText(R.string.edit_lable_hint);
        hintView.setTextColor(0xffffffff);
        hintView.setShadowLayer(2, 0, 0, 0xff000000);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public boolean hasLable(String text) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The match is on exact text; a null text never matches.
            if (child instanceof Lable && text != null && text.equals(((Lable) child).text)) {
                return true;
            }
        }
        return false;
    }

    public void addLable(String text) {
        // The hint is hidden rather than removed, so enableHint will not add it again later.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        Lable lable = new Lable(getContext());
        lable.setText(text);
        // Each label starts at the top-left corner of this container.
        addView(lable, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ArrayList<Label> getLables() {
        ArrayList<Label> labels = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The hint and any other non-label children are skipped.
            if (!(child instanceof Lable)) {
                continue;
            }
            Lable lable = (Lable) child;
            Label label = new Label();
            label.tag_name = lable.text;
            // A container not yet laid out has a width of 0; the place then becomes 0 and nothing
            // is divided by zero.
            label.tag_x = getWidth() > 0 ? lable.lastX / getWidth() : 0;
            label.tag_y = getHeight() > 0 ? lable.lastY / getHeight() : 0;
            labels.add(label);
        }
        return labels;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The masked action keeps a second finger's events from being misread as a first touch.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchingLable = lableAt((int) event.getX(), (int) event.getY());
            if (touchingLable && lableTouchListener != null) {
                lableTouchListener.onLableTouchStart();
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchingLable) {
            touchingLable = false;
            if (lableTouchListener != null) {
                lableTouchListener.onLableTouchEnd();
            }
        }
        // Always passed on, so the label itself still gets the drag.
        return super.dispatchTouchEvent(event);
    }

    private boolean lableAt(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Lable) {
                // getHitRect is in this view's coordinates, the same space as event.getX and getY.
                child.getHitRect(rect);
                if (rect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}

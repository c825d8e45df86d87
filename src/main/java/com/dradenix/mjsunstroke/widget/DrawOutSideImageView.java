/*
 * ImageView that, when attached to a window, turns off child and padding clipping on each ancestor
 * ViewGroup. Its image can then draw past its own bounds and past those of its containers.
 */
package com.dradenix.mjsunstroke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class DrawOutSideImageView extends ImageView {

    public DrawOutSideImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawOutSideImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recurses upward and stops at the first parent that is null or not a ViewGroup, which is the
     * top of the hierarchy.
     */
    private void clipParents(View view){
        ViewParent parent = view.getParent();
        if(parent == null || !(parent instanceof ViewGroup)){
            return;
        }
        ViewGroup viewGroup = (ViewGroup)parent;
        viewGroup.setClipToPadding(false);
        viewGroup.setClipChildren(false);
        clipParents((View) parent);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        clipParents(this);
        // Requests a new layout pass so the changed clipping takes effect.
        requestLayout();
    }
}

/*
 * Lets the layout slide upward over a nested scrolling child until an inflated detail view is
 * hidden, then slide back. It is a vertical LinearLayout whose first child is that detail view.
 * Before the nested child scrolls, onNestedPreScroll re-lays out this whole view by the drag
 * distance and reports that distance as consumed. Upward drags stop when the top reaches minus the
 * detail height, and downward drags stop at top zero. Every nested scroll is accepted; accept and
 * stop go to a NestedScrollingParentHelper, while fling and post-scroll go to the LinearLayout
 * defaults.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.dradenix.mjweather.R;

public class CorrectParentView extends LinearLayout implements NestedScrollingParent {
    private boolean expanded;
    private LayoutInflater inflater;
    private View detailView;
    private NestedScrollingParentHelper nestedHelper;

    public CorrectParentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    void init(Context context){
        setOrientation(VERTICAL);
        nestedHelper = new NestedScrollingParentHelper(this);
        inflater = LayoutInflater.from(context);
        // Inflated with no parent and then added, so it sits as the first (top) child and its
        // height is the distance this view may slide up.
        detailView = inflater.inflate(R.layout.correct_detail, null,false);
        addView(detailView);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return true;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int height = detailView.getHeight();
        if(dy>0){//上滑，dy为正

            // Moves by the whole dy while the new top stays within the detail height; e.g. height
            // 200, top 0, dy 30 gives top -30 and consumes 30.
            if(Math.abs(getTop()- dy)<=height){
                //当前view部分隐藏,向上滑动，上滑的距离小于隐藏的View距离
                layout(getLeft(), getTop()-dy, getRight(),getBottom()-dy);
                // Runs once per instance: the first upward move enlarges the layout height by the
                // detail height, so the view still reaches its old bottom edge after shifting up.
                if(!expanded){
                    expanded = true;
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = (getHeight()+height);
                    setLayoutParams(params);
                    requestLayout();
                }
                // Reporting dy in consumed[1] keeps the nested child from scrolling by that same
                // amount.
                consumed[1] += dy;
            }
            //到达顶部
            else if((getTop()+height)>0){
                //剩余可上移的距离
                int remaining = getTop()+height;
                // Clamps the last step; e.g. height 200, top -190, dy 30 moves only 10 to reach
                // top -200.
                layout(getLeft(), getTop()-remaining,getRight(),getBottom()-remaining);
                consumed[1] += remaining;
            }

        }
        if(dy<0){//下滑,dy为负
            // Downward drag moves back by |dy| only while the top stays at or above zero offset;
            // e.g. top -200, dy -30 gives top -170.
            if(getTop()+Math.abs(dy)<=0){
                layout(getLeft(), getTop()+ Math.abs(dy),getRight(), getBottom()+ Math.abs(dy));
                consumed[1] += (dy);
            }else if(getTop()<0){
                //剩余距离
                int remaining = Math.abs(getTop());
                // Snaps the remaining gap; e.g. top -10 with dy -30 moves down 10 so the top lands
                // exactly at 0.
                layout(getLeft(), getTop()+remaining,getRight(),getBottom()+remaining);
                consumed[1] += remaining;
            }

        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedHelper.onStopNestedScroll(target);
    }


    public CorrectParentView(Context context,
                             AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

package com.dradenix.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that moves a page at a time, like a ViewPager, and tells its listeners when the
 * current page changes.
 */
public class RecyclerViewPager extends RecyclerView {
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> mListeners = new ArrayList<>();
    private float mTriggerOffset = 0.25f;
    private float mSpeedFactor = 1f;
    private int mCurrentPosition;

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    public RecyclerViewPager(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mSnapHelper.attachToRecyclerView(this);
    }

    /** How far, as a part of a page, a drag must go to move to the next page. */
    public void setTriggerOffset(float triggerOffset) {
        mTriggerOffset = triggerOffset;
    }

    public float getTriggerOffset() {
        return mTriggerOffset;
    }

    /** Scales fling speed. */
    public void setSpeedFactor(float speedFactor) {
        mSpeedFactor = speedFactor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * mSpeedFactor), (int) (velocityY * mSpeedFactor));
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangedListener(OnPageChangedListener listener) {
        mListeners.remove(listener);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public FragmentStatePagerAdapter getAdapter() {
        return (FragmentStatePagerAdapter) super.getAdapter();
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        pageTo(position);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
        pageTo(position);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snap = mSnapHelper.findSnapView(getLayoutManager());
            if (snap != null) {
                pageTo(getChildAdapterPosition(snap));
            }
        }
    }

    private void pageTo(int position) {
        if (position < 0 || position == mCurrentPosition) {
            return;
        }
        int old = mCurrentPosition;
        mCurrentPosition = position;
        for (OnPageChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onPageChanged(old, position);
        }
    }
}

/*
 * Lays out avatar child views at fixed positions. Each child carries an AdRect in its tag and is
 * placed exactly there, while the group always measures to the static avatar size.
 */
package com.dradenix.mjweather.weather.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAvatarView extends ViewGroup {
    public BaseAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAssistVisiblity(boolean visible);

    public abstract void setChangeMode(boolean onlyOnce);

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children with a null tag are measured but never laid out. A tag of any other type
            // fails this cast.
            AdRect rect = (AdRect) child.getTag();
            if (rect != null) {
                child.layout(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The parent's specs only measure the children. The group itself always takes the fixed
        // avatar size.
        setMeasuredDimension(BaseAvatar.avatarWidth, BaseAvatar.avatarHeight);
    }

    /**
     * Event object carrying only a page position.
     */
    public static class OnPageAvatarViewChange {
        public int position;

        public OnPageAvatarViewChange(int position) {
            this.position = position;
        }
    }
}

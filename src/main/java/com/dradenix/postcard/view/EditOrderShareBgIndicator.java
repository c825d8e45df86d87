/*
 * A horizontally scrolling strip of share backgrounds for an order. setData turns each
 * OrderShareBgBean into a TabView with a Picasso-loaded thumbnail and a small caption below it. A
 * tap or setCurrentItem restyles every tab so that only the chosen one has a blue border, then
 * posts a runnable that scrolls that tab to the centre. That runnable is the only pending scroll:
 * a new request replaces it, detaching removes it, attaching reposts it, and it clears itself
 * after running.
 */
package com.dradenix.postcard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.http.postcard.entity.OrderShareBgBean;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class EditOrderShareBgIndicator extends HorizontalScrollView {
    private OnItemClickListener itemClickListener;
    private LinearLayout tabContainer;
    /**
     * Pending centring scroll, or null after it runs; kept so a newer request or a detach can
     * remove it.
     */
    private Runnable scrollRunnable;
    /**
     * Selected index, kept across setData so a refresh keeps the same position.
     */
    private int currentItem;

    /**
     * Reads the tab's index from its position in tabContainer, selects it, and only then notifies
     * the listener.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = ((TabView) v).getIndex();
            setCurrentItem(index);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(index);
            }
        }
    };

    /**
     * Hides the scroll bar and adds the tab row as the only child, aligned to the bottom.
     */
    public EditOrderShareBgIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(tabContainer, layoutParams);
    }

    /**
     * Wires the tab for clicks and starts its image load. The 6dp side margins leave 12dp between
     * neighbouring tabs.
     */
    private LinearLayout.LayoutParams configureTab(TabView tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.loadImage();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        int margin = DeviceTool.dpToPx(6);
        lp.setMargins(margin, 0, margin, 0);
        return lp;
    }

    // Scrolls so that the given tab ends up horizontally centered.
    private void scrollToTab(final int tabIndex) {
        // The view is captured now, and its bounds are read only when the runnable runs.
        final View tabView = tabContainer.getChildAt(tabIndex);
        // Drops an older pending scroll, so only the most recently selected tab is centred.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: tab left 250, strip width 360 and tab width 60 give 250 - (360 - 60) /
                // 2 = 100.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        // Posting defers reading getLeft and getWidth until the queued runnable runs, after tabs
        // added by setData have had a chance to be laid out.
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reposts a scroll that was removed on detach, since the field still holds it.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the runnable without clearing the field, so the next attach can post it again.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * An index outside the tab range only updates currentItem: every tab is restyled as unselected
     * and no scroll is posted.
     */
    public void setCurrentItem(int item) {
        currentItem = item;
        final int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TabView childView = (TabView) tabContainer.getChildAt(i);
            boolean isSelected = (i == item);
            childView.updateState(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    /**
     * Rebuilds every tab from the list, then reapplies currentItem.
     */
    public void setData(List<OrderShareBgBean> list) {
        tabContainer.removeAllViews();
        for (OrderShareBgBean model : list) {
            TabView view = new TabView(getContext(), model);
            LinearLayout.LayoutParams lp = configureTab(view);
            tabContainer.addView(view, lp);
        }
        final int count = list.size();
        // With 4 beans, a stored 6 drops to 3, but a stored 4 is left unchanged.
        if (currentItem > count) {
            currentItem = count - 1;
        }
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * One tab: a thumbnail inside a padded container, and a 10dp caption below it with a 4.5dp top
     * margin.
     */
    private class TabView extends LinearLayout {
        private OrderShareBgBean model;
        private ImageView imageView;
        private TextView titleText;
        private ViewGroup container;

        public TabView(Context context, OrderShareBgBean model) {
            super(context);
            this.model = model;
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(VERTICAL);

            // The container starts white, the same as the unselected state, so the border is
            // visible only on the selected tab.
            container = new RelativeLayout(context);
            int padding = DeviceTool.dpToPx(1.5f);
            container.setPadding(padding, padding, padding, padding);
            container.setBackgroundColor(Color.WHITE);

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceTool.dpToPx(55), DeviceTool.dpToPx(59.4f));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(imageView, lp);

            addView(container);

            titleText = new TextView(context);
            LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lparm.setMargins(0, DeviceTool.dpToPx(4.5f), 0, 0);
            titleText.setTextColor(0xff323232);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            titleText.setGravity(Gravity.CENTER);
            addView(titleText, lparm);
        }

        public int getIndex() {
            ViewGroup p = (ViewGroup) getParent();
            return p.indexOfChild(this);
        }

        /**
         * No placeholder or error drawable is set, so the image view's white background shows
         * until a load succeeds.
         */
        public void loadImage() {
            RequestCreator view = Picasso.with(getContext()).load(model.imgRes);
            view.config(Bitmap.Config.RGB_565);
            view.centerCrop();
            view.fit();
            view.into(imageView);

            titleText.setText(model.name);
        }

        /**
         * Selection changes the border to blue and darkens the caption; unselected tabs go back to
         * a white border and a grey caption.
         */
        public void updateState(boolean isSelected) {
            if (isSelected) {
                container.setBackgroundColor(0xff4294ea);
                titleText.setTextColor(0xff323232);
            } else {
                container.setBackgroundColor(Color.WHITE);
                titleText.setTextColor(0xff999999);
            }
        }
    }


    /**
     * Called with the tapped tab's index after the indicator has selected it.
     */
    public interface OnItemClickListener {
        void onItemClick(int item);
    }
}

/*
 * A horizontally scrolling strip of background choices. setData builds one TabView per model
 * inside a row LinearLayout, and each tab loads its thumbnail through Picasso and shows the model
 * name. Tapping a tab or calling setCurrentItem restyles every tab so that only the chosen one is
 * highlighted, then posts a runnable that scrolls that tab to the centre. The pending runnable is
 * shared state: a newer request replaces it, detaching removes it, attaching reposts it, and it
 * clears itself once it runs.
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

import com.dradenix.http.postcard.entity.BgUrlListResult;
import com.dradenix.postcard.R;
import com.dradenix.tool.DeviceTool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class EditBackgroundIndicator extends HorizontalScrollView {
    private OnItemClickListener itemClickListener;
    private LinearLayout tabContainer;
    /**
     * The pending centring scroll, or null once it has run. It is kept so that a newer request or
     * a detach can remove it from the queue.
     */
    private Runnable scrollRunnable;
    /**
     * The last selected index. It survives setData, so a data refresh keeps the same position
     * selected.
     */
    private int currentItem;

    /**
     * The index comes from the tab's current position in tabContainer, not a stored number. The
     * listener is told only after the selection has been applied.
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
     * The only constructor takes attributes, which is the signature XML inflation uses. The scroll
     * bar is hidden, and the single child is the tab row, aligned to the bottom.
     */
    public EditBackgroundIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(tabContainer, layoutParams);
    }

    /**
     * Wires the new tab for clicks and starts its image load. The returned params centre the tab
     * with a 7dp margin on each side, giving 14dp between neighbouring tabs.
     */
    private LinearLayout.LayoutParams configureTab(TabView tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.loadImage();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        int margin = DeviceTool.dpToPx(7);
        lp.setMargins(margin, 0, margin, 0);
        return lp;
    }

    // Scrolls so that the given tab ends up horizontally centered.
    private void scrollToTab(final int tabIndex) {
        // Captured here, so the runnable measures this tab view even if it runs later.
        final View tabView = tabContainer.getChildAt(tabIndex);
        // Only the latest request counts: an older pending scroll is removed, so quick taps end on
        // the last tab chosen.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Centring example: tab left 400, strip width 300 and tab width 100 give 400 -
                // (300 - 100) / 2 = 300, which leaves 100px of space on each side of the tab.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        // The position is read when the posted runnable runs, not now, so a tab just added by
        // setData and laid out by then reports real bounds.
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A scroll requested while detached is still pending here. Reposting it lets it run once
        // the view is attached again.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is removed from the queue but not cleared, which is what lets
        // onAttachedToWindow post it again.
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * The range is not checked. An index with no matching tab leaves every tab unselected and
     * requests no scroll, but currentItem still stores it.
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
     * Discards all tabs, builds one per model in list order, then reapplies the remembered
     * selection.
     */
    public void setData(List<BgUrlListResult.Model> list) {
        tabContainer.removeAllViews();
        for (BgUrlListResult.Model model : list) {
            TabView view = new TabView(getContext(), model);
            LinearLayout.LayoutParams lp = configureTab(view);
            tabContainer.addView(view, lp);
        }
        final int count = list.size();
        // For example, with 3 models a stored 5 becomes 2, while a stored 3 is kept as it is.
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
     * One tab: a bordered thumbnail with a tag icon over its top-right corner, and a 35dp title
     * line below. updateState switches the border and title colours and the tag between the
     * selected and unselected looks.
     */
    private class TabView extends LinearLayout {
        private BgUrlListResult.Model model;
        private ImageView imageView;
        private TextView titleText;
        private ImageView tagIcon;
        private ViewGroup container;

        public TabView(Context context, BgUrlListResult.Model model) {
            super(context);
            this.model = model;
            initViews(context);
        }

        private void initViews(Context context) {
            setOrientation(VERTICAL);

            // The container's background shows through the 1.5dp padding around the image as a
            // border, and updateState recolours it.
            container = new RelativeLayout(context);
            int padding = DeviceTool.dpToPx(1.5f);
            container.setPadding(padding, padding, padding, padding);
            container.setBackgroundColor(0xff999999);

            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceTool.dpToPx(127), DeviceTool.dpToPx(85));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(imageView, lp);

            tagIcon = new ImageView(context);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Aligned right and, by RelativeLayout's default, to the top, so the tag sits over the
            // image's top-right corner.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            container.addView(tagIcon, lp);

            addView(container);

            titleText = new TextView(context);
            LinearLayout.LayoutParams lparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(35));
            titleText.setTextColor(0xff323232);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            titleText.setGravity(Gravity.CENTER);
            addView(titleText, lparm);
        }

        /**
         * Derived from the current parent, so this works only while the tab sits in tabContainer.
         */
        public int getIndex() {
            ViewGroup p = (ViewGroup) getParent();
            return p.indexOfChild(this);
        }

        /**
         * fit() delays the request until the ImageView has a size and crops to it. The default
         * drawable covers both the loading time and a failed load, and RGB_565 uses 2 bytes per
         * pixel instead of 4.
         */
        public void loadImage() {
            RequestCreator view = Picasso.with(getContext()).load(model.url);
            view.config(Bitmap.Config.RGB_565);
            view.centerCrop();
            view.fit();
            view.placeholder(R.drawable.mjpostcard_background_default_res);
            view.error(R.drawable.mjpostcard_background_default_res);
            view.into(imageView);

            titleText.setText(model.name);
        }

        /**
         * Selected gives a blue border, the tag and a blue title. Unselected gives a
         * half-transparent grey border, no tag and a dark title.
         */
        public void updateState(boolean isSelected) {
            if (isSelected) {
                container.setBackgroundColor(0xff4294ea);
                tagIcon.setImageResource(R.drawable.mjpostcard_background_indicator_tag);
                titleText.setTextColor(0xff4294ea);
            } else {
                container.setBackgroundColor(0x80999999);
                tagIcon.setImageBitmap(null);
                titleText.setTextColor(0xff323232);
            }
        }
    }


    /**
     * Receives the tapped tab's index after the indicator has already selected that tab.
     */
    public interface OnItemClickListener {
        void onItemClick(int item);
    }
}

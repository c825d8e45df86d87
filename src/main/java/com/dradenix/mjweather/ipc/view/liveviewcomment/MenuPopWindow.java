/*
 * Shows a small horizontal popup menu of text items, centered on screen just above an anchor view,
 * and passes the tapped title together with a caller-supplied data value to an
 * OnMenuItemClickListener. showMenu and showMenuItems store the data, build or clear the content,
 * add the item views and then position the window. While the menu is open the anchor gets a
 * highlight background, and onDismiss restores defaultBackgroundRes on it. One instance can be
 * reused, because each show call replaces both the items and the data.
 */
package com.dradenix.mjweather.ipc.view.liveviewcomment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.tool.DeviceTool;

public class MenuPopWindow<T> implements PopupWindow.OnDismissListener{

    private Context context;


    private PopupWindow popupWindow;
    private View anchorView;
    private View contentView;

    private LinearLayout contentLayout;


    /**
     * Background put back on the anchor when the menu closes; set it with setDefaultBackgroundRes
     * before dismissal for it to take effect.
     */
    private int defaultBackgroundRes = R.drawable.d_transparent;

    private OnMenuItemClickListener menuItemListener;
    /**
     * Value from the latest show call, handed back unchanged with the clicked title.
     */
    private T data;

    public interface OnMenuItemClickListener<T> {
        void onMenuItemClick(String title, T data);
    }

    /**
     * Configures the window once: wrap-content size, a transparent background drawable, the menu
     * animation style, and this object as dismiss listener. Focusable ends up false because the
     * second setFocusable call replaces the first.
     */
    public MenuPopWindow(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(this.context);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.MenuPopupAnimation);

        popupWindow.setOnDismissListener(this);
    }


    public void setDefaultBackgroundRes(int defaultBackgroundRes) {
        this.defaultBackgroundRes = defaultBackgroundRes;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemListener = menuItemClickListener;
    }

    /**
     * Adds one centered white text item whose tag is its own title, so the click listener can read
     * the title back. showSplit appends a 1px-wide, full-height white divider after the item.
     * Padding values are raw pixels.
     */
    private void addItemView(String title, boolean showSplit) {
        TextView tv = new TextView(context);
        tv.setPadding(34, 16, 34, 16);
        tv.setTextColor(DeviceTool.getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setGravity(Gravity.CENTER);
        tv.setText(title);
        tv.setTag(title);
        tv.setOnClickListener(menuClickListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.contentLayout.addView(tv, params);

        if (showSplit) {
            View split = new View(context);
            split.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            split.setBackgroundResource(R.color.white);
            this.contentLayout.addView(split);
        }
    }

    /**
     * Inflates the content on first use only and attaches it to the window; later calls reuse it
     * and just remove the previous items.
     */
    private void resetContent() {
        if (contentView == null) {
            contentView = View.inflate(context, R.layout.view_menupop, null);
            contentLayout = (LinearLayout) contentView.findViewById(R.id.ll_content);
            popupWindow.setContentView(contentView);
        }

        this.contentLayout.removeAllViews();
    }

    /**
     * Single-item variant, so no divider is drawn.
     */
    public void showMenu(View anchor, String title, T data) {
        this.data = data;
        resetContent();
        addItem(title);
        showAt(anchor);
    }

    private void addItem(String title) {
        addItemView(title, false);
    }

    /**
     * Dividers go between items only: with three items, indexes 0 and 1 get one and the last does
     * not. An empty array adds no items, but the window is still shown.
     */
    private void addItems(String[] items) {
        int length = items.length;

        for (int si = 0; si < length; si++) {
            addItemView(items[si], si < length - 1);
        }
    }

    public void showMenuItems(View anchor, String[] menuItems, T data) {
        this.data = data;
        resetContent();
        addItems(menuItems);
        showAt(anchor);
    }



    /**
     * Centers the menu horizontally on the screen and places its bottom 10px above the anchor's
     * top. For example, a 300x100px menu over an anchor at y=800 on a 1080px-wide screen is shown
     * at x=390, y=690.
     */
    private void showAt(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();

        int showX = (DeviceTool.getScreenWidth() - width) / 2;
        int showY = location[1] - height - 10;

        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, showX, showY);
        // The anchor is remembered so that onDismiss can restore its background.
        this.anchorView = anchor;
        this.anchorView.setBackgroundResource(R.drawable.d_eeeeee);
    }


    /**
     * With no listener set, taps do nothing and the menu stays open; otherwise the window closes
     * before the listener runs.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (menuItemListener != null) {
                popupWindow.dismiss();
                String title = (String) view.getTag();
                menuItemListener.onMenuItemClick(title, data);
            }
        }
    };

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Runs on every dismissal, whether it comes from dismiss() or from an item tap. It restores
     * the anchor's background and clears the reference so that the restore happens once.
     */
    @Override
    public void onDismiss() {
        if (this.anchorView != null) {
            this.anchorView.setBackgroundResource(defaultBackgroundRes);
            this.anchorView = null;
        }
    }
}

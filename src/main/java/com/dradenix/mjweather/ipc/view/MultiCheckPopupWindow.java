/*
 * Shows a popup of menu entries that the user can tick on or off, and hands the ticked entries to
 * a listener on confirm. setMenus builds one row view per entry and keeps it in a list parallel to
 * the entries, so index i of both lists refers to the same item. showCentered puts those rows into
 * the container and displays the popup. A row's tick state lives in the visibility of its check
 * icon, which is held as the row's tag. The listener hears when the popup shows, when dismiss runs
 * and which entries were confirmed.
 */
package com.dradenix.mjweather.ipc.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.ArrayList;

public class MultiCheckPopupWindow extends PopupWindow{
    private Context context;
    private TextView confirmView;
    private LinearLayout menuContainer;
    private TextView titleView;
    private ImageView closeView;
    private ArrayList<Menu> menus;
    private ArrayList<RelativeLayout> menuItemLayouts;
    private PopWindowActionListener actionListener;

    /**
     * This is an inner non-static class, so instances are created through an existing popup
     * instance.
     */
    public class Menu {
        public String key;
        public String title;
    }

    public interface PopWindowActionListener {
        void onConfirm(ArrayList<Menu> selectedMenus);

        void isShowing(boolean isShowing);
    }

    public MultiCheckPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Builds one row with the title centred and the check icon to its left at a 20 dp gap; the
     * icon starts hidden, so the row starts unticked.
     */
    private RelativeLayout createMenuItem(Menu menu){
        RelativeLayout menuItemLayout = new RelativeLayout(context);
        TextView menuItemText = new TextView(context);
        ImageView menuItemCheckBox = new ImageView(context);
        // The id lets the icon's LEFT_OF rule find the text, and it only needs to be unique within
        // this row.
        menuItemText.setId(R.id.multi_check_popupwindow_textview);
        menuItemText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        menuItemText.setTextColor(0xFF323232);
        menuItemText.setGravity(Gravity.CENTER);
        menuItemText.setText(menu.title);
        menuItemText.setMaxLines(1);

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        menuItemLayout.addView(menuItemText, textLayoutParams);

        menuItemCheckBox.setImageResource(R.drawable.multi_check_icon);
        RelativeLayout.LayoutParams checkboxLayoutParams = new RelativeLayout.LayoutParams(DeviceTool.dpToPx(21), DeviceTool.dpToPx(17));
        checkboxLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.multi_check_popupwindow_textview);
        checkboxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkboxLayoutParams.rightMargin = DeviceTool.dpToPx(20);
        menuItemLayout.addView(menuItemCheckBox, checkboxLayoutParams);
        // The tag is how both the row's click handler and confirm reach the icon.
        menuItemLayout.setTag(menuItemCheckBox);
        menuItemCheckBox.setVisibility(View.GONE);

        menuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView checkbox = (ImageView) v.getTag();
                // Each click flips the tick by toggling the icon's visibility.
                if(checkbox.getVisibility() == View.GONE){
                    checkbox.setVisibility(View.VISIBLE);
                }else{
                    checkbox.setVisibility(View.GONE);
                }
            }
        });
        return menuItemLayout;
    }

    private void initView() {
        View view = View.inflate(context, R.layout.multi_check_popup_window, null);
        menuContainer = view.findViewById(R.id.ll_menu_container);
        confirmView = view.findViewById(R.id.tv_confirm);
        titleView = view.findViewById(R.id.tv_title);
        closeView = view.findViewById(R.id.iv_close);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background means the popup draws no frame of its own; setBackgroundRes
        // replaces it.
        ColorDrawable background = new ColorDrawable(0x00000000);
        super.setBackgroundDrawable(background);
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(view);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no menus or rows, confirm does nothing and the popup stays open.
                if(menus != null && !menus.isEmpty() && menuItemLayouts != null && !menuItemLayouts.isEmpty()){
                    ArrayList<Menu> selectedMenus = new ArrayList<>();
                    // Walks the rows by index and takes the menu at the same index, relying on
                    // setMenus keeping the two lists aligned.
                    for(int i=0; i<menuItemLayouts.size(); i++){
                        RelativeLayout menuLayout = menuItemLayouts.get(i);
                        ImageView checkbox = (ImageView) menuLayout.getTag();
                        if(checkbox.getVisibility() == View.VISIBLE){
                            selectedMenus.add(menus.get(i));
                        }
                    }
                    // When nothing is ticked, a toast is shown and the handler returns before
                    // notifying or dismissing, so the popup stays open.
                    if(selectedMenus.isEmpty()){
                        ToastTool.showToast("请至少选择一项");
                        return;
                    }
                    if(actionListener != null){
                        actionListener.onConfirm(selectedMenus);
                    }
                    dismiss();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dismissals through this method report isShowing(false), pairing with the true reported
        // in showCentered.
        if(actionListener != null){
            actionListener.isShowing(false);
        }
    }

    public MultiCheckPopupWindow setBackgroundRes(@DrawableRes int res) {
        super.setBackgroundDrawable(DeviceTool.getDrawable(res));
        return this;
    }

    public MultiCheckPopupWindow setAnimationStyleRes(int res) {
        setAnimationStyle(res);
        return this;
    }

    public MultiCheckPopupWindow setContainerWidth(int width){
        // Changes the container's existing params in place; if it has none, the width is not
        // applied.
        ViewGroup.LayoutParams params = menuContainer.getLayoutParams();
        if(params != null){
            params.width = width;
        }
        return this;
    }

    public MultiCheckPopupWindow setMenus(ArrayList<Menu> menus){
        // The lists are created lazily and cleared on each call, so calling again replaces the
        // earlier entries and drops their previous tick states.
        if(this.menus == null){
            this.menus = new ArrayList<>();
        }
        if(this.menuItemLayouts == null){
            this.menuItemLayouts = new ArrayList<>();
        }
        this.menus.clear();
        this.menuItemLayouts.clear();
        // The passed list must not be null, and each entry gets a fresh unticked row.
        for (Menu menu : menus) {
            RelativeLayout menuItemLayout = createMenuItem(menu);
            this.menus.add(menu);
            this.menuItemLayouts.add(menuItemLayout);
        }
        return this;
    }

    public MultiCheckPopupWindow setActionListener(PopWindowActionListener actionListener){
        this.actionListener = actionListener;
        return this;
    }

    public MultiCheckPopupWindow setTitle(String title){
        this.titleView.setText(title);
        return this;
    }

    /**
     * setMenus must have been called first, since the row list is iterated here.
     */
    public void showCentered(View view, int marginTop){
        if(actionListener != null){
            actionListener.isShowing(true);
        }
        // Clearing first lets repeated shows reuse the same rows without adding them twice; ticks
        // made earlier persist because the row views are kept.
        menuContainer.removeAllViews();
        for (View menuItemLayout : menuItemLayouts) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(50));
            layoutParams.gravity = Gravity.CENTER;
            menuContainer.addView(menuItemLayout, layoutParams);

            // Each row, including the last, is followed by a 1 dp divider.
            View line = new View(context);
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(1));
            line.setBackgroundColor(0x0a000000);
            menuContainer.addView(line, lineLayoutParams);
        }
        // The horizontal offset centres the container on the screen, which assumes
        // setContainerWidth gave it a pixel width. Example: a 1080 px screen and an 800 px
        // container give (1080 - 800) / 2 = 140 px from the anchor's left edge.
        showAsDropDown(view, (DeviceTool.getScreenWidth() - menuContainer.getLayoutParams().width) / 2, marginTop);
    }
}

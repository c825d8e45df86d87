/*
 * Builds a drop-down list popup whose rows are single-line TextViews, one per title given to
 * setMenuItems. setMenuItems must run before a show call, because both show methods iterate over
 * menus. Each show call empties the container and rebuilds it from the stored rows, adding 1dp
 * separators between them. Row clicks color the chosen row and report its title and index to the
 * listener. Every dismissal, and the start of every show, is reported through isShowing.
 */
package com.dradenix.mjweather.ipc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.dradenix.mjweather.ipc.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;

/**
 * 自定义的列表popwindow
 */
public class CommonPopupWindow extends PopupWindow {
    private Context context;
    //默认的文本布局是居中
    private int gravity = Gravity.CENTER;
    //文本字体大小的单位
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    /**
     * Row height for showMenuWithBadge. showMenuCentered uses its own fixed 50dp.
     */
    private int itemHeight = DeviceTool.dpToPx(50);
    private float textSize = 16;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    private LinearLayout menuContainer;
    /**
     * Ordered rows. A row's index in this list is the position passed to onMenuItemClick.
     */
    private ArrayList<Menu> menus;
    private Menu selectedMenu;
    private int selectedTextColor;
    private int normalTextColor;
    private PopWindowActionListener actionListener;
    private ProcessPrefer processPrefer;

    public CommonPopupWindow setActionListener(PopWindowActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    /**
     * Callbacks for row clicks and for show or hide changes. isShowing(false) comes from dismiss,
     * including the dismiss that follows every row click.
     */
    public interface PopWindowActionListener {
        /**
         * 点击事件的回调
         *
         * @param menuName
         */
        void onMenuItemClick(String menuName, int pos);

        /**
         * 是否在展示
         *
         * @param isShow
         */
        void isShowing(boolean isShow);
    }

    public CommonPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Colors are compared by identity. Only the row that is the same Menu object gets
     * selectedTextColor, and every other row gets normalTextColor.
     */
    private void updateSelection(Menu menu) {
        for (Menu temp : menus) {
            if (temp == menu) {
                temp.textView.setTextColor(selectedTextColor);
            } else {
                temp.textView.setTextColor(normalTextColor);
            }
        }
    }

    /**
     * A TextView can still belong to a wrapper row from an earlier show. Removing it from that
     * parent first lets it be added again without an already-has-parent error.
     */
    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Text size, gravity and padding are read when the row is created. Changing those fields later
     * does not restyle rows that already exist.
     */
    private Menu createMenuItem(String menuText) {
        Menu menu = new Menu();
        menu.title = menuText;
        menu.textView = new TextView(context);
        menu.textView.setTextSize(textSizeUnit, textSize);
        menu.textView.setGravity(gravity);
        menu.textView.setMaxLines(1);
        menu.textView.setEllipsize(TextUtils.TruncateAt.END);
        menu.textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        menu.textView.setText(menuText);
        // Recovers the Menu from the tag set below rather than from the outer variable. It then
        // moves the highlight, remembers the selection, reports the index and closes the popup.
        menu.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Menu menu = (Menu) view.getTag();
                updateSelection(menu);
                selectedMenu = menu;
                if (actionListener != null) {
                    actionListener.onMenuItemClick(menu.title, menus.indexOf(menu));
                }
                dismiss();
            }
        });
        menu.textView.setTag(menu);
        return menu;
    }

    /**
     * The popup wraps its content in both dimensions. Its content is the inflated layout, whose
     * ll_menu_container later receives the rows.
     */
    private void initView() {
        View contentView = View.inflate(context, R.layout.common_popup_window, null);
        menuContainer = (LinearLayout) contentView.findViewById(R.id.ll_menu_container);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background. Together with outside-touchable and focusable, it lets a touch
        // outside the window dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(contentView);
    }

    /**
     * Every close path reports isShowing(false), including row clicks and outside touches.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (actionListener != null) {
            actionListener.isShowing(false);
        }
    }

    public CommonPopupWindow setContainerBackground(@DrawableRes int resid) {
        menuContainer.setBackgroundResource(resid);
        return this;
    }

    public CommonPopupWindow applyAnimation(int animationStyle) {
        setAnimationStyle(animationStyle);
        return this;
    }

    /**
     * The width is in pixels. If the container has no layout params, the call does nothing.
     */
    public CommonPopupWindow setContainerWidth(int width) {
        ViewGroup.LayoutParams params = menuContainer.getLayoutParams();
        if (params != null) {
            params.width = width;
        }
        return this;
    }

    /**
     * An empty argument list keeps the previous rows. Otherwise the rows are rebuilt, and the
     * first one is colored as selected using the colors set at this moment. Color setters must
     * therefore be called before this method for the initial colors to apply.
     */
    public CommonPopupWindow setMenuItems(String... titles) {
        if (titles.length < 1) {
            return this;
        }
        if (menus == null) {
            menus = new ArrayList<>();
        }
        menus.clear();
        for (String item : titles) {
            Menu menu = createMenuItem(item);
            menus.add(menu);
        }
        if (menus.size() > 0) {
            updateSelection(menus.get(0));
        }
        return this;
    }

    public CommonPopupWindow setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        return this;
    }

    public CommonPopupWindow setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        return this;
    }

    /**
     * 显示菜单
     */
    public void showMenuWithBadge(View anchor, int xOff, int yOff) {
        // The listener hears isShowing(true) before the popup is actually on screen.
        if (actionListener != null) {
            actionListener.isShowing(true);
        }
        // Clearing first makes repeated shows rebuild the list instead of appending duplicate
        // rows.
        menuContainer.removeAllViews();
        for (final Menu menu : menus) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

            // A row whose title equals the localized collection string is wrapped in a horizontal
            // container, so a badge can sit beside its text.
            if (menu.title.equals(DeviceTool.getString(R.string.collection))) {  //收藏的特殊布局
                LinearLayout collectLl = new LinearLayout(context);
                collectLl.setOrientation(LinearLayout.HORIZONTAL);
                collectLl.setGravity(Gravity.CENTER);
                detachFromParent(menu.textView);
                collectLl.addView(menu.textView);
                // Taps that land on the wrapper but outside the TextView report the row without
                // updating the highlight. Taps on the text itself use the TextView's own listener,
                // which does update the highlight.
                collectLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            actionListener.onMenuItemClick(menu.title, menus.indexOf(menu));
                        }
                        dismiss();
                    }
                });
                if (processPrefer == null) {
                    processPrefer = new ProcessPrefer();
                }
                // The preference flag limits the NEW badge to the first show where it is still
                // false. Setting it right away means later shows omit the badge.
                if (!processPrefer.getBoolean(ProcessPrefer.KeyConstant.COLLECTION_PIC_NEW, false)) {//没展示过
                    processPrefer.setBoolean(ProcessPrefer.KeyConstant.COLLECTION_PIC_NEW, true);
                    LinearLayout.LayoutParams llLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    llLp.leftMargin = DeviceTool.dpToPx(5);
                    TextView newTv = new TextView(context);
                    newTv.setLayoutParams(llLp);
                    newTv.setPadding(DeviceTool.dpToPx(4), 0, DeviceTool.dpToPx(4), 0);
                    newTv.setText("NEW");
                    newTv.setTextColor(Color.parseColor("#FFFFFF"));
                    newTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                    newTv.setBackgroundResource(R.drawable.half_circle_red_bg);
                    collectLl.addView(newTv);
                }
                menuContainer.addView(collectLl, params);
            } else {
                menuContainer.addView(menu.textView, params);
            }
            // 添加间隔线，最后一个item不需要
            if (menus.indexOf(menu) < menus.size() - 1) {
                // A divider is added after every row except the last one. It is 1dp high, inset
                // 15dp on each side, and colored with a low-alpha ARGB black.
                View sepView = new View(context);
                LinearLayout.LayoutParams pv = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DeviceTool.dpToPx(1));
                pv.leftMargin = DeviceTool.dpToPx(15);
                pv.rightMargin = DeviceTool.dpToPx(15);
                sepView.setBackgroundColor(0x0a000000);
                menuContainer.addView(sepView, pv);
            }
        }
        // xOff and yOff are offsets from the anchor's bottom-left corner.
        showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * 显示菜单
     */
    public void showMenuCentered(View anchor, int yOff, int selectedIndex) {
        // Unlike showMenuWithBadge, it uses no badge wrapper and has a fixed 50dp row height. The
        // highlighted row comes from selectedIndex, not from the last click.
        if (actionListener != null) {
            actionListener.isShowing(true);
        }
        menuContainer.removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            Menu menu = menus.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DeviceTool.dpToPx(50));
            // A row may still sit inside a wrapper added by showMenuWithBadge, so it is detached
            // before being re-added.
            detachFromParent(menu.textView);
            menuContainer.addView(menu.textView, params);
            // An index outside the list leaves every row in normalTextColor. selectedMenu is not
            // changed here.
            if (selectedIndex == i) {
                menu.textView.setTextColor(selectedTextColor);
            } else {
                menu.textView.setTextColor(normalTextColor);
            }
            // 添加间隔线，最后一个item不需要
            if (menus.indexOf(menu) < menus.size() - 1) {
                View sepView = new View(context);
                LinearLayout.LayoutParams pv = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DeviceTool.dpToPx(1));
                pv.leftMargin = DeviceTool.dpToPx(15);
                pv.rightMargin = DeviceTool.dpToPx(15);
                sepView.setBackgroundColor(0x0a000000);
                menuContainer.addView(sepView, pv);
            }
        }
        // Offsets a 175dp-wide box so it sits in the middle of the screen width. For example, on a
        // 1080px screen where 175dp is 525px, xOff is (1080 - 525) / 2 = 277. The offset is
        // measured from the anchor's left edge.
        int xOff = (DeviceTool.getScreenWidth() - DeviceTool.dpToPx(175)) / 2;
        showAsDropDown(anchor, xOff, yOff);
    }

    /**
     * Pairs a row's title with the TextView that shows it. The TextView's tag points back to this
     * object.
     */
    class Menu {
        public String title;
        public TextView textView;
    }
}

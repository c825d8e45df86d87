/*
 * Shows a clear icon in the right compound-drawable slot whenever the field holds text, and hides
 * it when focus is lost. The field registers itself as its own focus listener and text watcher, so
 * both focus changes and edits go through setClearIconVisible, which swaps only the right slot. On
 * finger-up, touch handling hit-tests the right and left drawables for optional listeners, then
 * falls through to normal EditText handling.
 */
package com.garvenia.area.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.garvenia.area.R;

/**
 * 可以一个drawableRight的EditText。当输入框输入不为空时显示drawableRight;当输入框输入为空时，不显示Right
 */

public class EditTextCancelable extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;

    public EditTextCancelable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditTextCancelable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化，获得删除图标的引用,并设置焦点改变事件的监听器
     */
    private void initView() {
        // Index 2 of the compound drawables array is the right slot (order left, top, right,
        // bottom), so an icon set in layout XML is reused as the clear icon.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.search_weather_clear);
        }
        if (clearIcon != null) {
            // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
            // variant, draws with whatever bounds the drawable already has.
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                    clearIcon.getIntrinsicHeight());
        }
        // 默认开始不显示删除按钮
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // Because the field watches itself, every edit reaches onTextChanged and updates the icon.
        addTextChangedListener(this);
    }



    /** 当输入框焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏 */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /** 当编辑框文本内容发生变化的时候显示清除图标 */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Visibility follows the text length after the edit, so deleting the last character hides
        // the icon even while focused.
        setClearIconVisible(getText().length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置删除图标的显示与隐藏
     */
    public void setClearIconVisible(boolean visible) {
        // Falls back to the default icon when none is held, giving it intrinsic bounds the same
        // way initView does.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.search_weather_clear);
            if (clearIcon != null) {
                clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                        clearIcon.getIntrinsicHeight());
            }
        }
        Drawable rightDrawable = visible ? clearIcon : null;
        // Only the right slot changes; the left, top and bottom drawables are read back and passed
        // through unchanged.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], rightDrawable,
                getCompoundDrawables()[3]);
    }

    /**
     * 当手指抬起的位置在右侧或左侧图标的区域时，回调对应的监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (rightListener != null) {
                    Drawable rightDrawable = getCompoundDrawables()[2];
                    if (rightDrawable != null) {
                        // Measured from the right edge: with a width of 400 and an icon 48 wide,
                        // taps at x 352 or more count. The icon is removed while hidden, so no
                        // right click fires on an empty field.
                        if (event.getX() >= (getWidth() - rightDrawable.getBounds().width())) {
                            rightListener.onRightClick(this);
                        }
                    }
                }
                if (leftListener != null) {
                    Drawable leftDrawable = getCompoundDrawables()[0];
                    if (leftDrawable != null) {
                        // Mirrors the right-side test, counting taps from x 0 up to the left
                        // icon's width.
                        if (event.getX() <= leftDrawable.getBounds().width()) {
                            leftListener.onLeftClick(this);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Always returns the normal EditText result, so focus and cursor handling still run after
        // any callback.
        return super.onTouchEvent(event);
    }

    DrawableRightListener rightListener;

    DrawableLeftListener leftListener;

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        leftListener = listener;
    }

    public void setDrawableRightListener(DrawableRightListener listener) {
        rightListener = listener;
    }

    public interface DrawableRightListener {
        public void onRightClick(View view);
    }

    public interface DrawableLeftListener {
        public void onLeftClick(View view);
    }

}

package com.dradenix.newliveview.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that keeps one RadioButton checked, like RadioGroup, but also tracks RadioButtons
 * nested one level inside a direct child ViewGroup. Buttons are hooked only when they, or their
 * wrapper, are added directly to this group.
 */
public class RadioGroupExtend extends LinearLayout {

    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    // when true, checkedChangeListener discards events
    private boolean checkLocked;
    // passes hierarchy changes of the children on to the user listener
    private PassThroughHierarchyChangeListener passThroughListener;
    // user-supplied listener
    private OnCheckedChangeListener onCheckedChangeListener;

    public RadioGroupExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init 初始化
     */
    private void init() {
        checkedChangeListener = new CheckedStateTracker();
        passThroughListener = new PassThroughHierarchyChangeListener();
        // Calls super because the override below only stores the user listener inside the
        // pass-through listener.
        super.setOnHierarchyChangeListener(passThroughListener);
    }

    private void setChildChecked(int id, boolean check) {
        // findViewById searches the whole subtree, so nested buttons are found as well.
        View checkView = findViewById(id);
        if (null != checkView && checkView instanceof RadioButton) {
            ((RadioButton) checkView).setChecked(check);
        }
    }

    /**
     * <p>The internal pass-through {@link ViewGroup.OnHierarchyChangeListener}.
     * It hooks radio buttons up to the checked state tracker when they are added and
     * releases them when removed, then propagates the event to the listener passed to
     * {@link #setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener)}.</p>
     */
    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {

        private ViewGroup.OnHierarchyChangeListener listener;

        @Override
        public void onChildViewAdded(View parent, View child) {
            if (parent == RadioGroupExtend.this) {

                prepareRadioButton(child);

                // Only one level is scanned. Buttons deeper down, or added to the wrapper later,
                // never get the tracker.
                if (child instanceof ViewGroup) {
                    ViewGroup childGroup = (ViewGroup) child;
                    for (int i = 0; i < childGroup.getChildCount(); i++) {
                        View view = childGroup.getChildAt(i);
                        prepareRadioButton(view);
                    }
                }
            }

            if (null != listener) {
                listener.onChildViewAdded(parent, child);
            }
        }

        private void prepareRadioButton(View view) {
            if (view instanceof RadioButton) {
                if (view.getId() == View.NO_ID) {
                    // A button needs an id so the tracker can report it and later uncheck it.
                    view.setId(view.hashCode());
                }
                ((RadioButton) view).setOnCheckedChangeListener(checkedChangeListener);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

            if (parent == RadioGroupExtend.this) {

                if (child instanceof RadioButton) {
                    ((RadioButton) child).setOnCheckedChangeListener(null);
                }

                if (child instanceof ViewGroup) {
                    ViewGroup childGroup = (ViewGroup) child;
                    for (int i = 0; i < childGroup.getChildCount(); i++) {
                        View view = childGroup.getChildAt(i);
                        if (view instanceof RadioButton) {
                            ((RadioButton) view).setOnCheckedChangeListener(null);
                        }
                    }
                }
            }

            if (null != listener) {
                listener.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked radio button changed in
     * this group.</p>
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is -1.</p>
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(RadioGroupExtend group, int checkedId);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A direct RadioButton child and the buttons of a directly added wrapper are examined
        // here, so a checked button in either place changes checkedId.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                // The lock stops the tracker from treating the old button's unchecking as a new
                // selection.
                checkLocked = true;
                if (checkedId != View.NO_ID) {
                    setChildChecked(checkedId, false);
                }
                checkLocked = false;
                // The listener fires before the button is attached by super.addView.
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View grandChild = group.getChildAt(i);
                if (grandChild instanceof RadioButton && ((RadioButton) grandChild).isChecked()) {
                    checkLocked = true;
                    if (checkedId != View.NO_ID) {
                        setChildChecked(checkedId, false);
                    }
                    checkLocked = false;
                    setCheckedId(grandChild.getId());
                }
            }
        }

        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * <p>Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection.</p>
     *
     * @param id the unique id of the radio button to select in this group
     * @see #getCheckedRadioButtonId()
     */
    public void check(int id) {
        // don't even bother
        if (id != View.NO_ID && (id == checkedId)) {
            return;
        }

        if (checkedId != View.NO_ID) {
            // checkLocked stays false here, so these setChecked calls also run the tracker, which
            // calls setCheckedId with that button's id.
            setChildChecked(checkedId, false);
        }

        if (id != View.NO_ID) {
            setChildChecked(id, true);
        }

        setCheckedId(id);
    }

    private void setCheckedId(int id) {
        checkedId = id;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected radio button in this group
     * @see #check(int)
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            // Locked so the tracker ignores this setChecked. The listener is then notified once
            // through setCheckedId.
            checkLocked = true;
            setChildChecked(checkedId, true);
            checkLocked = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * 保持和RadioButton同步状态。
     */
    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        /**
         * isChecked is ignored: any state change of a button, unchecking included, makes that
         * button the selection unless the lock is held.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (checkLocked) {
                return;
            }
            // Unchecking the previous button fires this tracker again. The lock makes that nested
            // call return at once.
            checkLocked = true;

            if (checkedId != View.NO_ID) {
                setChildChecked(checkedId, false);
            }

            checkLocked = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * A missing layout_width or layout_height falls back to WRAP_CONTENT instead of the base
         * class throwing.
         */
        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttribute, int heightAttribute) {

            if (a.hasValue(widthAttribute)) {
                width = a.getLayoutDimension(widthAttribute, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttribute)) {
                height = a.getLayoutDimension(heightAttribute, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * <p>Register a callback to be invoked when the checked radio button
     * changes in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        passThroughListener.listener = listener;
    }
}

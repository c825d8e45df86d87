package com.dradenix.forum.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * LinearLayout that keeps a single checked RadioButton among its direct children and the children
 * of directly nested ViewGroups.
 */
public class RadioGroupExtend extends LinearLayout {
    // holds the checked id; the selection is empty by default
    private int checkedId = -1;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedStateTracker;
    // when true, checkedStateTracker discards events
    private boolean checking = false;
    // called upon radio button checked state changed
    private OnCheckedChangeListener onCheckedChangeListener;
    // forwards hierarchy change events to the user listener
    private PassThroughHierarchyChangeListener passThroughListener;

    public RadioGroupExtend(Context context, AttributeSet attrs) {
        super(context, attrs);

        initListeners();
    }

    private void initListeners() {
        checkedStateTracker = new CheckedStateTracker();
        passThroughListener = new PassThroughHierarchyChangeListener();
        // Registers through super, so later calls to the overridden setter only replace the
        // delegate and the internal listener stays installed.
        super.setOnHierarchyChangeListener(passThroughListener);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listner is delegated to our pass-through listner
        passThroughListener.delegate = listener;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1) {
            // The flag stops the tracker from reacting to this programmatic change.
            checking = true;
            setChildChecked(checkedId, true);
            checking = false;
            // The listener is notified even though the id did not change.
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Direct RadioButton children and the buttons of directly nested ViewGroups are checked
        // here, so a checked button in either place updates checkedId.
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            if (button.isChecked()) {
                checking = true;
                if (checkedId != -1) {
                    // The previously checked button is unchecked, so the last checked button added
                    // wins.
                    setChildChecked(checkedId, false);
                }
                checking = false;
                setCheckedId(button.getId());
            }
        } else if (child instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) child;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View grandChild = group.getChildAt(i);
                if (grandChild instanceof RadioButton && ((RadioButton) grandChild).isChecked()) {
                    checking = true;
                    if (checkedId != -1) {
                        setChildChecked(checkedId, false);
                    }
                    checking = false;
                    setCheckedId(grandChild.getId());
                }
            }
        }
        super.addView(child, index, params);
    }

    private void setChildChecked(int childId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found.
        final View view = findViewById(childId);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    /**
     * <p>
     * Stores the identifier of the checked radio button and notifies the
     * registered listener.
     * </p>
     * 
     * @param id
     *            the unique id of the checked radio button in this group
     * 
     * @see #getCheckedRadioButtonId()
     */
    private void setCheckedId(int id) {
        this.checkedId = id;

        if (this.onCheckedChangeListener != null) {
            this.onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params are rejected so that ViewGroup converts them to this type.
        return p instanceof LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttribute, int heightAttribute) {

            // A missing layout_width or layout_height becomes WRAP_CONTENT instead of being
            // required.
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
     * <p>
     * Returns the identifier of the selected radio button in this group. Upon
     * empty selection, the returned value is -1.
     * </p>
     * 
     * @return the unique id of the selected radio button in this group
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }
    
    /**
     * <p>
     * Register a callback to be invoked when the checked radio button changes
     * in this group.
     * </p>
     * 
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    /**
     * <p>
     * Interface definition for a callback to be invoked when the checked radio button changed in this group.
     * </p>
     */
    public interface OnCheckedChangeListener {
        /**
         * <p>
         * Called when the checked radio button has changed.
         * </p>
         * 
         * @param view the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(RadioGroupExtend view, int checkedId);
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevent from triggering the setCheckedId
            if (checking) {
                return;
            }
            checking = true;
            if (checkedId != -1) {
                setChildChecked(checkedId, false);
            }
            checking = false;
            // isChecked is not read: any outside state change makes this button the checked id.
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    private class PassThroughHierarchyChangeListener implements
        ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        /**
         * {@inheritDoc }
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct children and their immediate children are wired. Deeper buttons, and
            // buttons added later to a nested group, get no tracker.
            if (parent == RadioGroupExtend.this) {
                prepareRadioButton(child);

                if (child instanceof ViewGroup) {
                    ViewGroup childGroup = (ViewGroup) child;
                    for (int i = 0; i < childGroup.getChildCount(); i++) {
                        prepareRadioButton(childGroup.getChildAt(i));
                    }
                }
            }

            // The delegate runs after the internal wiring, so it already sees the tracker
            // attached.
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        private void prepareRadioButton(View child) {
            if (child instanceof RadioButton) {
                // generates an id if it has no id
                if (child.getId() == -1) {
                    // Without an id, findViewById could not find the button in setChildChecked.
                    child.setId(child.hashCode());
                }
                // sets the on checked changed registered to our custom listener
                RadioButton button = (RadioButton) child;
                button.setOnCheckedChangeListener(checkedStateTracker);
            }
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == RadioGroupExtend.this) {

                if (child instanceof RadioButton) {
                    ((RadioButton) child).setOnCheckedChangeListener(null);
                }

                if (child instanceof ViewGroup) {
                    ViewGroup childGroup = (ViewGroup) child;
                    for (int i = 0; i < childGroup.getChildCount(); i++) {
                        View grandChild = childGroup.getChildAt(i);
                        if (grandChild instanceof RadioButton) {
                            ((RadioButton) grandChild).setOnCheckedChangeListener(null);
                        }
                    }
                }
            }

            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }
}

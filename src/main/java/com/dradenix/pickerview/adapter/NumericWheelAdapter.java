/*
 * Wheel adapter over a range of integers with no backing list. Each index maps arithmetically to
 * minValue + index, and the text appends the label. With validate, one extra final slot has no
 * value and shows INVALID_TEXT.
 */
package com.dradenix.pickerview.adapter;

/**
 * Numbers from minValue to maxValue followed by a label, e.g. "2024年". With validate, one more
 * item "--" closes the list and stands for "not chosen".
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    public static final String INVALID_TEXT = "--";

    private final int minValue;
    private final int maxValue;
    private final String label;
    private final boolean validate;

    public NumericWheelAdapter(int minValue, int maxValue, String label) {
        this(minValue, maxValue, label, false);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String label, boolean validate) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // A null label becomes empty, so getItemText never appends "null".
        this.label = label == null ? "" : label;
        this.validate = validate;
    }

    public boolean isValidate() {
        return validate;
    }

    @Override
    public int getItemsCount() {
        // Counts the range inclusively, plus the extra slot. For example, 2020..2024 with validate
        // gives 5 + 1 = 6 items.
        return maxValue - minValue + 1 + (validate ? 1 : 0);
    }

    @Override
    public Integer getItem(int index) {
        // Only range indexes yield a value, so the validate slot (index 5 in the example) returns
        // null.
        if (index >= 0 && index <= maxValue - minValue) {
            return minValue + index;
        }
        return null;
    }

    @Override
    public String getItemText(int index) {
        Integer value = getItem(index);
        if (value == null) {
            // Only the last slot of a validating adapter shows "--". Every other index without a
            // value shows an empty string.
            return validate && index == getItemsCount() - 1 ? INVALID_TEXT : "";
        }
        return value + label;
    }

    @Override
    public int indexOf(Object o) {
        if (o instanceof Integer) {
            int value = (Integer) o;
            if (value >= minValue && value <= maxValue) {
                // Reverses getItem; 2022 in 2020..2024 gives 2. The "--" slot is never returned
                // here, and values outside the range or of another type give -1.
                return value - minValue;
            }
        }
        return -1;
    }
}

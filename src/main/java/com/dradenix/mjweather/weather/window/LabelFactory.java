/*
 * Maps LABEL_TYPE to a Label or a BigLabel built for the given position. Any other case throws
 * IllegalArgumentException, and a null type fails the enum switch with NullPointerException.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;

public class LabelFactory {
    public static ILabel create(Context context, LABEL_TYPE type, LabelWindow.LABEL_POSITION position) {
        switch (type) {
            case LABEL: {
                return new Label(context, position);
            }
            case BIG_LABEL: {
                return new BigLabel(context, position);
            }
            default: {
                throw new IllegalArgumentException("label type error");
            }
        }
    }

    public enum LABEL_TYPE {
        LABEL, BIG_LABEL;
    }
}

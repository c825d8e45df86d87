/*
 * Label subclass that adds nothing of its own: it passes the context and slot straight to Label.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;

/**
 * The big kind of label that LabelFactory makes: a Label at the given slot.
 */
public class BigLabel extends Label {

    public BigLabel(Context context, LabelWindow.LABEL_POSITION position) {
        super(context, position);
    }
}

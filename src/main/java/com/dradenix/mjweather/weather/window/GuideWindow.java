/*
 * A BigWindow that suppresses show reporting; reportShow does nothing here.
 */
package com.dradenix.mjweather.weather.window;

import android.content.Context;
import android.view.ViewGroup;

public class GuideWindow extends BigWindow {
    public GuideWindow(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void reportShow(int showState) {
    }
}

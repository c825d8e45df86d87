/*
 * Subclasses MapView only to pass through its two constructors, one for creation in code and one
 * for inflation with layout attributes.
 */
package com.dradenix.base;

import android.content.Context;
import android.util.AttributeSet;

import com.amap.api.maps.MapView;

/**
 * The AMap view that ScenesLocationMapFragment creates in code.
 */
public class CustomMapView extends MapView {

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

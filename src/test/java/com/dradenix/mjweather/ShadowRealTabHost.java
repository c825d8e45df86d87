package com.dradenix.mjweather;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test host: the tab host runs the framework's own code (Robolectric's default shadow keeps its
 * tabs out of the tab widget).
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /** Its tab specs run the framework's own code too. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}

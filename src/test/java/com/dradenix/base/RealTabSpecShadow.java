package com.dradenix.base;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setting beside RealTabHostShadow: the framework's TabSpec runs as it is. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}

package com.dradenix.base;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow keeps tabs in a list of its own and finds the
 * TabWidget only through an activity; this one shadows nothing, so the framework's TabHost runs
 * (MJFragmentTabHost builds the home screen's tabs on it). Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}

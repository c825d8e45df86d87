/*
 * Data control for tab ads. It holds a public list of state-list drawables that callers fill,
 * presumably selected and unselected tab images.
 */
package com.dradenix.mjad.tab;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import com.dradenix.mjad.base.AbsAdDataControl;
import com.dradenix.mjad.tab.data.AdTab;

import java.util.List;

public class TabAdControl extends AbsAdDataControl<AdTab> {
    public List<StateListDrawable> drawables;

    public TabAdControl(Context context) {
        super(context);
    }
}

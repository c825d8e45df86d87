/*
 * Deprecated data control for background ads, built on the plain ad data control rather than the
 * click-data one.
 */
package com.dradenix.mjad.background.control;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.base.AbsAdDataControl;

@Deprecated
public class BgDynamicAdControl extends AbsAdDataControl<AdBg> {
    public BgDynamicAdControl(Context context) {
        super(context);
    }

    /**
     * Delegates click handling to the base class unchanged.
     */
    @Override
    public void setClick(View view) {
        super.setClick(view);
    }
}

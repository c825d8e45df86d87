/*
 * Binds the click-data control base to background ad records, passing only the context up to it.
 */
package com.dradenix.mjad.background.control;

import android.content.Context;

import com.dradenix.mjad.background.data.AdBg;
import com.dradenix.mjad.base.AdClickDataControl;

public class BgAdControl extends AdClickDataControl<AdBg> {

    public BgAdControl(Context context) {
        super(context);
    }

}

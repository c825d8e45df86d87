/*
 * Reuses the inherited ad view control as it is and adds only a public isAvailable flag.
 */
package com.dradenix.mjad.common.control;

import android.content.Context;

public class MyAdViewControl extends CommonAdStyleViewControl {
    public boolean isAvailable;

    public MyAdViewControl(Context context) {
        super(context);
    }
}

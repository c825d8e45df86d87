package com.dradenix.tool.permission;

import android.app.Dialog;

/**
 * The constructor is protected, so instances come only from subclasses or this package.
 */
public class RationalDialog extends Dialog {
    protected RationalDialog() {
        super(null);
    }

}

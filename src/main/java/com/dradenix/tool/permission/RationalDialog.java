/*
 * Bare Dialog subclass whose protected constructor only forwards the context.
 */
package com.dradenix.tool.permission;

import android.app.Dialog;
import android.content.Context;

public class RationalDialog extends Dialog {
    protected RationalDialog(Context context) {
        super(context);
    }

}

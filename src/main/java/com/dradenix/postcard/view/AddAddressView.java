/*
 * A LinearLayout subclass with no behaviour of its own; its two constructors pass the context,
 * attributes and default style straight to LinearLayout, which lets XML layouts inflate it.
 */
package com.dradenix.postcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class AddAddressView extends LinearLayout {

    public AddAddressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AddAddressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Supplies the view a guide overlay adds; Guide.show calls createView with an inflater built from
 * the application context.
 */
package com.dradenix.novice.guide;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
	View createView(LayoutInflater inflater);
}

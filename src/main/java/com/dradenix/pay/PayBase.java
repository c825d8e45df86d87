/*
 * Gives each payment subclass the application context, fetched once in the constructor.
 */
package com.dradenix.pay;

import android.content.Context;

import com.dradenix.tool.AppDelegate;

public abstract class PayBase {
	protected Context context;

	public PayBase() {
		context = AppDelegate.getAppContext();
	}

}

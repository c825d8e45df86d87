/*
 * Callback that receives the resolved redirect URL string from GoToCreditPage.
 */
package com.dradenix.credit.util;

public abstract class GetDuiBaUrlListener {
	public abstract void onUrlResolved(String redUrl);
}

/*
 * Callback with one success and one failure path that the deprecated fetch methods forward results
 * to.
 */
package com.dradenix.opevent;

import com.dradenix.requestcore.MJException;

public interface MeServiceEntityListener<T> {
	void onSuccess(T result);

	void onFailed(MJException error);
}

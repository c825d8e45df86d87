/*
 * Result-free callback that reports whether an event refresh finished or failed.
 */
package com.dradenix.opevent;

public interface OperationEventUpdateListener{
	void onSuccess();
	void onFailed();
}

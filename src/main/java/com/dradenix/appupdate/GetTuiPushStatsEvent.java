/*
 * Event object that carries one public boolean flag, set once when it is constructed.
 */
package com.dradenix.appupdate;

public class GetTuiPushStatsEvent {
	public boolean enabled;

	public GetTuiPushStatsEvent(boolean enabled) {
		this.enabled = enabled;
	}
}

/*
 * Lets callers start and finish a refresh; listeners hear both events.
 */
package com.dradenix.pulltorefresh;

public interface PullRefresher {

	void startRefresh();

	void finishRefresh();

	public interface OnContainerRefreshListener {
		
		void onRefresh();
		
		void onRefreshComplete();
	}

}

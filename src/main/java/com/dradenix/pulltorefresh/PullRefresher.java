package com.dradenix.pulltorefresh;

public interface PullRefresher {

	/**
	 * Receives a call when a refresh starts and another when it is finished.
	 */
	public interface OnContainerRefreshListener {
		
		void onRefresh();
		
		void onRefreshComplete();
	}

}

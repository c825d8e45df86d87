/*
 * A scroll listener that calls its callback when scrolling stops (state 0) with the last item of
 * the list visible. onScroll does nothing. The callback runs on every such stop, so the caller has
 * to guard against repeated loads.
 */
package com.dradenix.skinshop;

import android.widget.AbsListView;

import com.dradenix.tool.log.MJLogger;

/**
 * 加载更多监听
 */
class AutoLoadListener implements AbsListView.OnScrollListener {

	private AutoLoadCallBack callback;

	public AutoLoadListener(AutoLoadCallBack callback) {
		this.callback = callback;
	}

	public interface AutoLoadCallBack {
		void execute();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 0) { // 停止滚动
			int lastVisiblePosition = view.getLastVisiblePosition();
			// 判断是否滚动到最底部
			if (lastVisiblePosition == view.getCount() - 1) { // 执行回调接口
				MJLogger.log("AutoLoadListener", "onScrollStateChanged");
				callback.execute();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}


}

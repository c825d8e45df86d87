/*
 * Lets channel-editing RecyclerView rows be reordered by dragging but never swiped. Grid layouts
 * may drag in four directions and other layouts only vertically. A move is accepted only between
 * rows of the same view type, and each accepted move is passed to the adapter when it implements
 * OnItemMoveListener. Holders that implement OnDragVHListener are told when their drag starts and
 * ends.
 */
package com.dradenix.mjweather.feed.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 频道编辑时的拖拽实现
 **/
public class ChannelItemDragHelperCallback extends ItemTouchHelper.Callback {

	@Override
	public boolean isLongPressDragEnabled() {
		// Long press is off, so a drag only begins when code calls ItemTouchHelper.startDrag for a
		// holder.
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder) {
		int dragFlags;
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
					| ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		} else {
			dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
		}
		// Swipe flags are 0, which matches isItemViewSwipeEnabled returning false.
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcVH,
			RecyclerView.ViewHolder targetVH) {
		// Refusing a move over a row of another view type leaves both rows where they are.
		if (srcVH.getItemViewType() != targetVH.getItemViewType()) {
			return false;
		}
		// ItemTouchHelper calls onMove once per neighbour passed, so the listener gets one step at
		// a time using current adapter positions.
		if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
			((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(srcVH.getAdapterPosition(), targetVH.getAdapterPosition());
		}
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
		//不处理
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// Since swiping is off, a non-idle state means a drag has just started; an idle call
		// passes a null holder.
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
			if (viewHolder instanceof OnDragVHListener) {
				((OnDragVHListener) viewHolder).onDragStarted();
			}
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// clearView runs after the interaction and its settle animation end, so this pairs with
		// onDragStarted.
		if (viewHolder instanceof OnDragVHListener) {
			((OnDragVHListener) viewHolder).onDragFinished();
		}
		super.clearView(recyclerView, viewHolder);
	}

	public interface OnItemMoveListener {
		void onItemMove(int srcPosition, int dstPosition);
	}

	public interface OnDragVHListener {
		//拖动结束
		void onDragFinished();

		//拖动开始
		void onDragStarted();
	}
}

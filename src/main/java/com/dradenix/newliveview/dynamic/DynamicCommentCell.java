/*
 * Shows one top-level comment and its replies in a CommentView and passes taps on names, the
 * expand control and reply rows to the screen's CommentCellCallBack. A selected cell flashes a
 * highlight colour for one second on its next bind.
 */
package com.dradenix.newliveview.dynamic;

import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.mjweather.ipc.view.liveviewcomment.CommentView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewReplyCommentView;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.CustomViewHolder;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;

public class DynamicCommentCell extends BaseCell<DynamicComment> implements View.OnClickListener,
		LiveViewReplyCommentView.OnReplyCommentListener {
	/**
	 * Set by the screen for the highlighted comment and cleared after the first bind, so later
	 * binds use the plain white background.
	 */
	public boolean selected;
	private CommentCellCallBack callback;

	public DynamicCommentCell(DynamicComment item, CommentCellCallBack callback) {
		super(item);
		this.callback = callback;

	}

	@Override
	public CustomViewHolder createViewHolder(ViewGroup parent, int viewType) {
		return new CustomViewHolder(new CommentView(parent.getContext()));
	}


	@Override
	public void onNickClick(long userId) {
		if (callback != null) {
			callback.onAvatarClick(userId);
		}
	}

	@Override
	public void onExpandClick() {
		if (callback != null) {
			callback.onDataChanged();
		}
	}

	@Override
	public void onReplyLayoutClick(View view, ILiveViewComment comment) {
		if (callback != null) {
			callback.onCommentLongClick(view, comment);
		}
	}

	@Override
	public void bindViewHolder(final CustomViewHolder holder, int position) {
		CommentView commentItemView = (CommentView) holder.getView();
		commentItemView.setComment((ILiveViewComment) data);
		commentItemView.setOnReplyCommentListener(this);
		// Uses the highlight colour, then switches back to white after 1000 ms through a runnable
		// posted on the view.
		if (selected) {
			holder.getView().setBackgroundColor(DeviceTool.getColor(R.color.dynamic_comment_selected));
			holder.getView().postDelayed(new Runnable() {
				@Override
				public void run() {
					holder.getView().setBackgroundColor(DeviceTool.getColor(R.color.white));
				}
			}, 1000);
			selected = false;
		} else {
			holder.getView().setBackgroundColor(DeviceTool.getColor(R.color.white));
		}
	}

	/**
	 * 回调
	 */
	public interface CommentCellCallBack {
		/**
		 * 选择头像事件
		 */
		void onAvatarClick(long userId);

		/**
		 * 点击展开更多评论
		 */
		void onDataChanged();

		/**
		 * 点击评论事件处理
		 */
		void onCommentLongClick(View view, ILiveViewComment item);
	}

	@Override
	public void onClick(View v) {
		// Continues only when isFastClick() returns true and a callback exists; avatar and name
		// both open the author's user page.
		if (!Utils.isFastClick()) {// 防重复点击
			return;
		}
		if (callback == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.riv_item_face || id == R.id.tv_item_name) {
			callback.onAvatarClick(data.sns_id);
		} else if (id == R.id.tv_item_content) {
			callback.onCommentLongClick(v, (ILiveViewComment) data);
		}
	}

	@Override
	public int getViewType() {
		return 2;
	}
}

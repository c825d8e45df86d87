/*
 * Shows a slide-up sheet of comments for one video, whose id comes from the launching Intent, and
 * lets the user page through, post, reply to, like, copy and delete comments. onCreate builds the
 * views, wires the adapter and CommentPresenter, then loads the first page; later pages load when
 * the adapter calls onLoadMore. Text from the input screen comes back through onActivityResult to
 * the presenter, and the presenter callback methods call addComment. Loading, adding and deleting
 * each keep a busy flag and their request object, so repeated taps are ignored and onDestroy can
 * cancel work still running. Each change to the comment count updates the header and is posted on
 * EventBus.
 */
package com.dradenix.tab.video.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.http.videotab.VideoAddCommentRequest;
import com.dradenix.http.videotab.VideoCommentPraiseRequest;
import com.dradenix.http.videotab.VideoCommentRequest;
import com.dradenix.http.videotab.VideoDeleteCommentRequest;
import com.dradenix.http.videotab.entity.VideoAddCommentResult;
import com.dradenix.http.videotab.entity.VideoComment;
import com.dradenix.http.videotab.entity.VideoCommentResult;
import com.dradenix.http.videotab.entity.VideoReplyComment;
import com.dradenix.mjweather.ipc.view.ActionDownListenerLinearLayout;
import com.dradenix.mjweather.ipc.view.liveviewcomment.MenuPopWindow;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.comment.CommentPresenter;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tab.video.R;
import com.dradenix.tab.video.adapter.VideoCommentAdapter;
import com.dradenix.tab.video.event.VideoCommentEvent;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for the close icon, the header and the comment box, all registered in
 * initView.
 */
public class VideoCommentActivity extends MJActivity implements View.OnClickListener {
	/**
	 * Intent extra holding the video id as a long; if it is absent, initData leaves the id at 0.
	 */
	public static final String KEY_ID = "key_id";
	/**
	 * Passed to VideoCommentRequest as the direction: PAGE_PAST_NEW restarts with an empty cursor
	 * and replaces the list on success, while PAGE_PAST_NEXT continues from mPageCursor and
	 * appends.
	 */
	public static final int PAGE_PAST_NEW = 0;
	public static final int PAGE_PAST_NEXT = 1;
	/**
	 * Number of comments asked for per page request.
	 */
	public static final int PAGE_LENGTH = 20;

	/**
	 * Cursor from the last non-empty page; it is reset to empty on a fresh load and left unchanged
	 * when a page comes back empty.
	 */
	public String mPageCursor;

	private RecyclerView recyclerView;
	private VideoCommentAdapter commentAdapter;
	private View contentLayout;
	private long videoId;

	private TextView commentNumView;
	private CommentPresenter commentPresenter;
	/**
	 * Makes the slide-in run only on the first onResume, not again when the user returns from the
	 * input screen.
	 */
	private boolean entryAnimated;
	private MenuPopWindow menuPopWindow;
	private ActionDownListenerLinearLayout rootLayout;
	private View emptyView;
	/**
	 * Total shown in the header; it starts from the server total on a fresh load and moves by one
	 * on each add or delete.
	 */
	private int commentCount;

	/**
	 * Each busy flag stays true from enqueue until its callback runs, and onDestroy cancels only
	 * requests whose flag is still set.
	 */
	private boolean loadingComments;
	private VideoCommentRequest commentRequest;
	private boolean addingComment;
	private VideoAddCommentRequest addCommentRequest;
	private boolean deletingComment;
	private VideoDeleteCommentRequest deleteCommentRequest;

	private MJMultipleStatusLayout statusLayout;

	protected boolean useDefaultBehavior() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The presenter receives the input screen's result, which leads back to presenterCallback
		// and then addComment.
		commentPresenter.onInputResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back plays the slide-out first; finish() is called only when that animation ends.
		slideOutAndFinish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_close || id == R.id.view_header) {
			slideOutAndFinish();
			EventManager.getInstance().notifyEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_FORK_CLICK);
		} else if (id == R.id.btn_comment) {
			// The fast-comment strings are handed to the presenter together with the video id, to
			// be offered on the input screen.
			String[] fastComments = DeviceTool.getStringArray(R.array.fast_comment_video);
			commentPresenter.startReplyWithFastInput(this, videoId, fastComments);
			EventManager.getInstance().notifyEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_REVIEWBOX_CLICK);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mjvideo_activity_comment);
		initView();
		initData();
		// A fresh load: the cursor is cleared and the list is filled from the first page.
		loadData(PAGE_PAST_NEW);
		EventManager.getInstance().notifyEvent(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_SHOW);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling and dropping the pending requests keeps their callbacks from touching views
		// after the activity is gone.
		if (loadingComments && commentRequest != null) {
			commentRequest.cancel();
			commentRequest = null;
		}
		if (addingComment && addCommentRequest != null) {
			addCommentRequest.cancel();
			addCommentRequest = null;
		}
		if (deletingComment && deleteCommentRequest != null) {
			deleteCommentRequest.cancel();
			deleteCommentRequest = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!entryAnimated) {
			int screenHeight = DeviceTool.getScreenHeight();
			// Moves the content from one screen height below its place up to 0 over 200 ms.
			ObjectAnimator.ofFloat(contentLayout, "translationY", screenHeight, 0).setDuration(200).start();
			entryAnimated = true;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Uses the same animation resource for both the enter and the exit transition, so the
		// custom slide stays the visible exit.
		overridePendingTransition(com.dradenix.newliveview.R.anim.empty_instead_time_0,
						com.dradenix.newliveview.R.anim.empty_instead_time_0);
	}

	private void addComment(long commentId, long replyCommentId, String commentContent) {
		// A second submit while one add is pending is dropped rather than queued.
		if (addingComment) {
			return;
		}
		if (!DeviceTool.isNetworkAvailable()) {
			ToastTool.showStringRes(R.string.no_network);
			return;
		}
		// The author's sns id and nickname are sent along with the comment text.
		int snsId = GlobalUtils.getSnsId();
		String nickName = GlobalUtils.getNickName();

		addingComment = true;
		addCommentRequest = new VideoAddCommentRequest(videoId, commentId, replyCommentId, commentContent, snsId,
						nickName);
		addCommentRequest.enqueue(new MJSimpleCallback<VideoAddCommentResult>() {
			@Override
			protected void onSuccess(VideoAddCommentResult entity) {
				addingComment = false;
				// The result holds either a new top-level comment or a new reply; a top-level
				// comment is added and the list scrolls to position 0, while a reply goes through
				// addReplyComment. Both raise the count by one. The analytics tag records "0" here
				// and "1" on error.
				if (entity.add_comment_bean != null) {
					// The empty view has to be hidden before the first comment appears, or it
					// would stay over the list.
					if (!commentAdapter.hasItems()) {
						hideEmptyView();
					}
					commentAdapter.addComment(entity.add_comment_bean);
					commentAdapter.notifyDataSetChanged();
					recyclerView.scrollToPosition(0);

					commentCount++;
					updateCommentCount();
					EventBus.getDefault().post(new VideoCommentEvent(videoId, commentCount));
				} else if (entity.add_reply_bean != null) {
					commentAdapter.addReplyComment(entity.add_reply_bean);
					commentAdapter.notifyDataSetChanged();

					commentCount++;
					updateCommentCount();
					EventBus.getDefault().post(new VideoCommentEvent(videoId, commentCount));
				}
				// 评论成功
				EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_SUCCESS, "0");
			}

			@Override
			protected void onError(int code, @NonNull String desc) {
				addingComment = false;
				ToastTool.showMessage(desc);
				// 评论失败
				EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_SUCCESS, "1");
			}
		});
	}

	private void slideOutAndFinish() {
		int screenHeight = DeviceTool.getScreenHeight();
		// Reverse of the entry slide: from 0 down to the screen height over 200 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationY", 0, screenHeight).setDuration(
						200);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}
		});
		animator.start();
	}

	private void praiseComment(final VideoComment videoComment) {
		// Likes have no busy flag, so each tap sends its own request; the local like state changes
		// only after the server reports success.
		if (videoComment == null) {
			return;
		}
		if (!DeviceTool.isNetworkAvailable()) {
			ToastTool.showStringRes(R.string.no_network);
			return;
		}

		VideoCommentPraiseRequest request = new VideoCommentPraiseRequest(videoId, videoComment.comment_id);
		request.enqueue(new MJSimpleCallback<MJBaseRespRc>() {
			@Override
			protected void onSuccess(MJBaseRespRc entity) {
				videoComment.is_praise = true;
				// Changing the shared model object and calling notifyDataSetChanged redraws the
				// like count without reloading.
				videoComment.praise_num++;
				commentAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onError(int code, @NonNull String desc) {
				ToastTool.showMessage(desc);
			}
		});
	}

	private void deleteComment(final ILiveViewComment comment) {
		if (deletingComment) {
			return;
		}
		if (!DeviceTool.isNetworkAvailable()) {
			ToastTool.showStringRes(R.string.no_network);
			return;
		}

		// The ids are captured before the request so the callback removes exactly the item that
		// was chosen, even if the list has changed meanwhile.
		final long commentId = comment.getCommentId();
		final long replyCommentId = comment.getReplyCommentId();

		deletingComment = true;
		deleteCommentRequest = new VideoDeleteCommentRequest(videoId, commentId, replyCommentId);
		deleteCommentRequest.enqueue(new MJSimpleCallback<MJBaseRespRc>() {
			@Override
			protected void onSuccess(MJBaseRespRc entity) {
				deletingComment = false;
				// The adapter removes the item matching both ids. The count drops by one, and when
				// the last item goes the empty view is shown.
				commentAdapter.deleteItem(commentId, replyCommentId);
				commentCount--;
				updateCommentCount();
				ToastTool.showStringRes(com.dradenix.newliveview.R.string.delete_success);
				if (!commentAdapter.hasItems()) {
					showEmptyView();
				}
				EventBus.getDefault().post(new VideoCommentEvent(videoId, commentCount));
			}

			@Override
			protected void onError(int code, @NonNull String desc) {
				deletingComment = false;
				ToastTool.showMessage(desc);
			}
		});
	}

	private void initView() {
		contentLayout = findViewById(R.id.ll_content);

		commentNumView = (TextView) findViewById(R.id.tv_comment_num);
		findViewById(R.id.iv_close).setOnClickListener(this);
		findViewById(R.id.view_header).setOnClickListener(this);
		findViewById(R.id.btn_comment).setOnClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.rv_comment);

		statusLayout = (MJMultipleStatusLayout) findViewById(R.id.view_status_layout);
		statusLayout.setOnRetryClickListener(retryListener);

		rootLayout = (ActionDownListenerLinearLayout) findViewById(R.id.root_layout);
		rootLayout.setOnActionDownListener(actionDownListener);

		emptyView = findViewById(R.id.view_empty);
	}

	private void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A null Intent or a missing extra leaves videoId at 0, and that value is still used
			// in every request.
			videoId = intent.getLongExtra(KEY_ID, (long) 0);
		}

		commentAdapter = new VideoCommentAdapter(this);
		commentAdapter.setUserHandlerListener(adapterListener);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(commentAdapter);

		// The presenter is created after the adapter; its callback routes submitted text into
		// addComment.
		commentPresenter = new CommentPresenter(this, presenterCallback);
	}

	private void updateCommentCount() {
		// For example, a count of 12 shows as "(12)".
		commentNumView.setText("(" + commentCount + ")");
	}

	private void showEmptyView() {
		emptyView.setVisibility(View.VISIBLE);
	}

	public void loadData(final int direction) {
		// Any load while another is running is ignored, which also absorbs repeated onLoadMore
		// calls.
		if (loadingComments) {
			return;
		}
		if (!DeviceTool.isNetworkAvailable()) {
			// Offline: with comments already listed, the footer is set to state 5; with none, a
			// full-screen no-network view offers a retry.
			if (commentAdapter.hasItems()) {
				commentAdapter.setFooterState(5);
			} else {
				statusLayout.showNoNetworkListener(retryListener);
			}
			return;
		}
		// The full-screen loading view is shown only for an empty list, so paging does not hide
		// comments that are already visible.
		if (!commentAdapter.hasItems()) {
			hideEmptyView();
			statusLayout.showLoadingView();
		}
		if (direction == PAGE_PAST_NEW) {
			mPageCursor = "";
		}
		loadingComments = true;
		commentRequest = new VideoCommentRequest(videoId, direction, PAGE_LENGTH, mPageCursor);
		commentRequest.enqueue(new MJSimpleCallback<VideoCommentResult>() {
			@Override
			protected void onSuccess(VideoCommentResult entity) {
				loadingComments = false;
				statusLayout.showContentView();
				List<VideoComment> comments = entity.comment_list;
				// A fresh load takes the server total as the count and clears old items before
				// appending, so a reload replaces the list instead of repeating it. has_more is
				// passed on to the adapter.
				if (comments != null && comments.size() > 0) {
					if (direction == PAGE_PAST_NEW) {
						commentCount = entity.comment_number;
						updateCommentCount();
						commentAdapter.clearComments();
					}
					commentAdapter.appendComments(entity, entity.has_more);
					mPageCursor = entity.page_cursor;
				} else {
					// An empty page sets footer state 4 when comments are listed, or shows the
					// empty view when there are none; the cursor is kept.
					if (commentAdapter.hasItems()) {
						commentAdapter.setFooterState(4);
					} else {
						showEmptyView();
					}
				}
			}

			@Override
			protected void onError(int code, @NonNull String desc) {
				loadingComments = false;
				if (commentAdapter.hasItems()) {
					// On failure with items present, the footer field is set to 2 and the list
					// redrawn; with no items, a full-screen server error offers a reload.
					commentAdapter.footerState = 2;
					commentAdapter.notifyDataSetChanged();
				} else {
					statusLayout.showErrorMessageListener(DeviceTool.getString(R.string.server_error),
									reloadListener);
				}
			}
		});
	}

	private CommentPresenter.CommentPresenterCallback presenterCallback = new CommentPresenter
					.CommentPresenterCallback() {
		@Override
		public void onCommentSubmitted(LiveViewCommentImpl commentParent, String commentContent) {
			// A reply to a chosen comment uses that comment's own ids as its parent.
			addComment(commentParent.getCommentId(), commentParent.getReplyCommentId(), commentContent);
		}

		@Override
		public void onReplySubmitted(long replyCommentId, String replyContent) {
			// Passes -1 for both parent ids along with the text.
			addComment(-1, -1, replyContent);
		}
	};

	public void showCommentMenuPopWindow(View v, ILiveViewComment songReplyCommentImpl) {
		// The popup is created on first use and reused afterwards.
		if (menuPopWindow == null) {
			menuPopWindow = new MenuPopWindow(this);
			menuPopWindow.setOnMenuItemClickListener(new MenuItemClickListener());
		}
		// A tap while the menu is already open does nothing; the root layout's touch-down listener
		// closes it.
		if (!menuPopWindow.isShowing()) {
			if (AccountProvider.getInstance().isLoggedIn()) {
				String snsId = AccountProvider.getInstance().getAccountKey();
				// A logged-in user whose account key equals the comment's author id in string form
				// gets copy/delete; other users get reply/copy. A comment that is neither a
				// VideoComment nor a VideoReplyComment gets no menu in the non-author case.
				if (String.valueOf(songReplyCommentImpl.getSnsId()).equals(snsId)) {
					menuPopWindow.showMenuItems(v, DeviceTool.getStringArray(com.dradenix.newliveview.R.array
													.copy_and_delete), songReplyCommentImpl);
				} else {
					if (songReplyCommentImpl instanceof VideoComment) {
						menuPopWindow.showMenuItems(v, DeviceTool.getStringArray(com.dradenix.newliveview.R.array
														.reply_and_copy), songReplyCommentImpl);
					} else if (songReplyCommentImpl instanceof VideoReplyComment) {
						if (String.valueOf(songReplyCommentImpl.getSnsId()).equals(snsId)) {
							menuPopWindow.showMenuItems(v, DeviceTool.getStringArray(com.dradenix.newliveview.R.array
															.copy_and_delete), songReplyCommentImpl);
						} else {
							menuPopWindow.showMenuItems(v, DeviceTool.getStringArray(com.dradenix.newliveview.R.array
															.reply_and_copy), songReplyCommentImpl);
						}
					}
				}
			} else {
				if (String.valueOf(songReplyCommentImpl.getSnsId()).equals("")) {
					menuPopWindow.showMenuItems(v, DeviceTool.getStringArray(com.dradenix.newliveview.R.array
									.copy_and_delete), songReplyCommentImpl);
				} else {
					menuPopWindow.showMenuItems(v, DeviceTool.getStringArray(com.dradenix.newliveview.R.array
									.reply_and_copy), songReplyCommentImpl);
				}
				
			}
		}
	}

	/**
	 * The chosen item is matched by its display text against the localized delete and copy
	 * strings; anything else is treated as a reply, which casts the comment to
	 * LiveViewCommentImpl.
	 */
	private class MenuItemClickListener implements MenuPopWindow.OnMenuItemClickListener<ILiveViewComment> {
		@Override
		public void onMenuItemClick(String menuName, ILiveViewComment songReplyCommentImpl) {
			if (menuName.equals(DeviceTool.getString(com.dradenix.newliveview.R.string.delete))) {
				deleteComment(songReplyCommentImpl);
				//删除自己的评论
				EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_ALONE_CLICK, "3");
			} else if (menuName.equals(DeviceTool.getString(com.dradenix.newliveview.R.string.copy))) {
				String commentContent = songReplyCommentImpl.getComment();
				// The copy is skipped if no clipboard service is returned; the clip is given a
				// null label.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (cmb != null) {
					ClipData clipData = ClipData.newPlainText(null, commentContent);
					cmb.setPrimaryClip(clipData);
				}
				//复制评论
				EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_ALONE_CLICK, "2");
			} else {
				// 回复别人的评论
				String[] fastComments = DeviceTool.getStringArray(R.array.fast_comment_video);
				commentPresenter.startCommentWithFastInput(VideoCommentActivity.this, (LiveViewCommentImpl)
												songReplyCommentImpl, fastComments);
				//回复别人的评论
				EventManager.getInstance().onEventWithValue(EVENT_TAG.SMALL_VIDEO_DETAIL_COMMENT_ALONE_CLICK, "1");
			}
		}
	}

	// 全局监控点击事件
	private ActionDownListenerLinearLayout.OnActionDownListener actionDownListener = new
					ActionDownListenerLinearLayout.OnActionDownListener() {
						@Override
						public boolean onActionDown() {
							// Any touch-down closes an open menu; the listener returns true only
							// when it did so, and false otherwise.
							if (menuPopWindow != null && menuPopWindow.isShowing()) {
								menuPopWindow.dismiss();
								return true;
							}
							return false;
						}
					};

	// 重新加载
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry after the no-network view restarts from the first page.
			loadData(PAGE_PAST_NEW);
		}
	};

	private VideoCommentAdapter.OnUserHandlerListener adapterListener = new VideoCommentAdapter
					.OnUserHandlerListener() {
		@Override
		public void onPraise(VideoComment comment) {
			praiseComment(comment);
		}

		@Override
		public void onCommentAction(View v, ILiveViewComment comment) {
			showCommentMenuPopWindow(v, comment);
		}

		@Override
		public void onLoadMore() {
			// The adapter asks for the next page, which uses the stored cursor.
			loadData(PAGE_PAST_NEXT);
		}
	};

	//重新加载
	private View.OnClickListener reloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reload after a server error also restarts from the first page.
			loadData(PAGE_PAST_NEW);
		}
	};
}

/*
 * Shows one picture post above its paged comment list, with praise, a follow button, and adding,
 * copying or deleting comments. initData reads either the whole post or only its id from the
 * Intent; initView then loads the first comment page or asks DynamicCommentPresenter for the post
 * detail. The presenter answers through DynamicCommentCallbackImpl, whose methods update the
 * shared comments list and commentCount. refreshCommentList then rebuilds every adapter cell: the
 * post at position 0, the header at 1, one cell per comment, and the footer. Text entered through
 * CommentPresenter returns via presenterCallback to sendComment, and changes are posted on Bus.
 */
package com.dradenix.newliveview.dynamic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.common.MJProperty;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.http.snsforum.ILiveViewComment;
import com.dradenix.http.snsforum.LiveViewCommentImpl;
import com.dradenix.http.snsforum.entity.DynamicComment;
import com.dradenix.http.snsforum.entity.DynamicReplyComment;
import com.dradenix.http.snsforum.entity.PictureDynamic;
import com.dradenix.mjweather.ipc.view.liveviewcomment.LiveViewCommentInputView;
import com.dradenix.mjweather.ipc.view.liveviewcomment.MenuPopWindow;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.NeedShowInputBoxActivity;
import com.dradenix.newliveview.base.utils.GlobalUtils;
import com.dradenix.newliveview.comment.CommentPresenter;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.newliveview.dynamic.presenter.DynamicCommentPresenter;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class DynamicCommentActivity extends NeedShowInputBoxActivity implements View.OnClickListener,
		MenuPopWindow.OnMenuItemClickListener<ILiveViewComment> {
	public static final String DYNAMIC_COMMENT_ID = "comment_id";
	public static final String DYNAMIC_ID = "dynamic_id";
	public static final String DYNAMIC_ITEM = "dynamic";
	/**
	 * A page with fewer items than this is taken as the last page, which stops further paging.
	 */
	public static final int PAGE_LENGTH = 20;
	private RecyclerView commentRecyclerView;
	private DynamicCommentPresenter presenter;
	private FooterCell footerCell;
	private CustomRecyclerAdapter adapter;
	private CommentHeaderCell headerCell;
	private DynamicCell dynamicCell;
	private long lastResumeTime;/*活动最新resume*/
	private DynamicCommentCallbackImpl dynamicCallback;
	private long highlightCommentId; /*高亮显示评论id*/
	private CommentPresenter commentPresenter;
	private TextView editCommentView;
	private LiveViewCommentInputView commentInputView;
	private MenuPopWindow<ILiveViewComment> menuPopWindow;
	/**
	 * Mirrors the server total and is copied into pictureDynamic.comment_count whenever it
	 * changes, so the post cell at position 0 shows the same number.
	 */
	private int commentCount;
	private CommentCellCallBackImpl commentCellCallBack;
	private MJTitleBar titleBar;
	private LinearLayout stickyLayout;// 粘性布局
	private TextView commentNumView;
	private ArrayList<DynamicComment> comments = new ArrayList<>();
	private PictureDynamic pictureDynamic;
	private long dynamicId;
	/**
	 * 1 means more pages may follow; 4 means the last page came back shorter than PAGE_LENGTH, and
	 * scroll paging stops.
	 */
	private int loadState = 1;/*加载状态*/

	/**
	 * Reply ids of -1 mean no target. A null atComment makes a top-level comment, and a
	 * DynamicComment target passes only its comment id. Any other target is a reply, so its reply
	 * id is passed too. Empty or whitespace-only text only shows a toast.
	 */
	private void sendComment(String comment, LiveViewCommentImpl atComment) {
		if (TextUtils.isEmpty(comment.trim())) {
			ToastTool.showStringRes(R.string.input_empty);
		} else {
			if (atComment == null) {
				presenter.addComment(comment, pictureDynamic.dynamic_id, -1, -1, 0, "", atComment);
			} else {
				if (atComment instanceof DynamicComment) {
					presenter.addComment(comment, pictureDynamic.dynamic_id, atComment.getCommentId(), -1, 0, "", atComment);
				} else {
					presenter.addComment(comment, pictureDynamic.dynamic_id, atComment.getCommentId(), atComment.getReplyCommentId(), 0, "", atComment);
				}
			}
		}
	}

	private void updateFooter(int state) {
		// The footer is created once and then reused. It is inserted at comments.size() + 2, after
		// the post cell and the header, and only when at least one comment is loaded, so an empty
		// list has no footer. This relies on refreshCommentList having cleared the cells first.
		if (footerCell == null) {
			footerCell = new FooterCell(state);
			footerCell.setFooterEnabled(false);
			footerCell.setLoadingText(DeviceTool.getString(R.string.upglide_load_more_comment));
		}
		footerCell.setStatus(state);
		if (comments.size() != 0) {
			adapter.addCellAt(comments.size() + 2, footerCell);
		}
	}


	private void loadComments(boolean fromStart) {
		presenter.loadComments(pictureDynamic.dynamic_id, fromStart);
	}

	/**
	 * 更新评论按钮
	 */
	private void updateCommentHint(int commentCount) {
		// Zero comments shows the invitation to be first; any other count shows the normal prompt.
		if (commentCount == 0) {
			editCommentView.setText(DeviceTool.getString(R.string.rob_sofa));
		} else {
			editCommentView.setText(DeviceTool.getString(R.string.write_you_want_to_say));
		}
	}

	@Override
	protected void initListener() {
		// This wires views found in initView, so initView must already have run or these fields
		// are still null.
		super.initListener();
		titleBar.setTitleText(R.string.dynamic_comment_detail);
		menuPopWindow.setOnMenuItemClickListener(this);
		editCommentView.setOnClickListener(this);
		commentInputView.setOnCommentSendListener(new LiveViewCommentInputView.OnCommentSendListener<ILiveViewComment>() {
			@Override
			public void onSend(String comment, ILiveViewComment atComment) {
				// Texts of up to 512 characters are accepted; a null or longer text only shows the
				// limit toast. A logged-out user is sent to the login dialog with request code
				// 111, and the text is not sent.
				if (comment != null && comment.length() <= 512) {
					if (!AccountProvider.getInstance().isLoggedIn()) {
						Intent intent = new Intent();
						intent.setClassName(DynamicCommentActivity.this, "com.dradenix.mjweather.me.activity.LoginDialogActivity");
						startActivityForResult(intent, 111);
					} else {
						sendComment(comment, (LiveViewCommentImpl) atComment);
					}
				} else {
					ToastTool.showStringRes(R.string.max_char_limit);
				}
			}
		});
		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry reloads only when the post is known. If it arrived only as an id and its
				// detail never came, the tap does nothing.
				if (pictureDynamic != null) {
					statusLayout.showLoadingView();
					loadComments(true);
				}
			}
		});

		commentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Scrolling that stops or settles with offset + extent >= range is at the bottom.
				// Example: offset 1400, extent 600, range 2000 gives 2000 >= 2000, so the next
				// page loads unless a request is running or loadState is 4.
				if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING)
						&& recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent() >= recyclerView.computeVerticalScrollRange()) {
					if (!presenter.loading && loadState != 4) {
						loadComments(false);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// Position 0 is the post cell. Once it scrolls away, the sticky comment-count bar
				// shows.
				int position = layoutManager.findFirstVisibleItemPosition();
				if (position >= 1) {
					stickyLayout.setVisibility(View.VISIBLE);
				} else {
					stickyLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void addPraiseEvent(AddPraiseEvent event) {
		// Applied only when the event's praiseId is this post; onPraised also ignores a post
		// already praised, so the count is not raised twice.
		if (event.praiseId == pictureDynamic.dynamic_id && dynamicCallback != null) {
			dynamicCallback.onPraised(dynamicCell);
		}
	}

	@Override
	protected void initData() {
		EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_MOVES_DETAIL_SHOW);
		setContentView(R.layout.activity_dynamic_comment);
		// 4.4+软键盘输入法bug
		if (DeviceTool.isKitKatOrLater()) {
			if (Build.VERSION.RELEASE.equals("4.4.4") && DeviceTool.isGoogleInputMethodActive(this)) {
				this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				new AndroidBug5497Workaround(this).setFullScreen(true);
			}
		}
		Intent intent = getIntent();
		if (intent != null) {
			//清除一次评论列表
			pictureDynamic = intent.getParcelableExtra(DYNAMIC_ITEM);
			if (pictureDynamic != null) {
				pictureDynamic.comment_list = null;
				highlightCommentId = intent.getLongExtra(DYNAMIC_COMMENT_ID, 0L);
				dynamicCell = new DynamicCell(pictureDynamic, new CellClickCallBackImpl(), 2);
				dynamicCell.hideDeleteButton();
				dynamicCell.showAttentionButton();
				headerCell = new CommentHeaderCell(commentCount);
				headerCell.setClickListener(this);
			} else {
				// Without the parcelable only the id is kept, and initView fetches the post detail
				// with it.
				dynamicId = intent.getLongExtra(DYNAMIC_ID, 0L);
			}
		}
	}

	@Override
	protected void resetCommentInput() {
		commentInputView.hideInput();
	}

	@Override
	protected void initView() {
		super.initView();
		// Registered here and unregistered in onDestroy; the two @Subscribe methods get events
		// only in between.
		Bus.getInstance().register(this);
		stickyLayout = (LinearLayout) findViewById(R.id.sticky_layout);
		commentNumView = (TextView) findViewById(R.id.tv_comment_num);
		statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
		statusLayout.showLoadingMessage("");
		editCommentView = (TextView) findViewById(R.id.edit_comment);
		commentInputView = (LiveViewCommentInputView) findViewById(R.id.view_comment_input);
		titleBar = (MJTitleBar) findViewById(R.id.title_layout);
		commentRecyclerView = (RecyclerView) findViewById(R.id.tv_dynamic_comment);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		commentRecyclerView.setLayoutManager(linearLayoutManager);
		adapter = new CustomRecyclerAdapter();
		commentRecyclerView.setAdapter(adapter);
		dynamicCallback = new DynamicCommentCallbackImpl();
		presenter = new DynamicCommentPresenter(dynamicCallback);

		// This choice depends on initData having already set either pictureDynamic or dynamicId.
		if (pictureDynamic != null) {
			loadComments(true);
		} else {
			presenter.loadDetail(dynamicId);
		}
		menuPopWindow = new MenuPopWindow<>(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Every result goes to commentPresenter first for its own input requests. Codes 100 (login
		// before praise) and 101 (login from the post cell) only record a success statistic if the
		// user is now logged in.
		commentPresenter.onInputResult(requestCode, resultCode, result);
		if (requestCode == 100) {//赞之前需要登陆
			if (AccountProvider.getInstance().isLoggedIn()) {
				EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "2");
			}
		} else if (requestCode == 101) {
			if (AccountProvider.getInstance().isLoggedIn()) {
				EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SUCCESS, "4");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (pictureDynamic != null) {
			// Hands the final count and loaded comments to Bus listeners so they can update their
			// copy of this post; this happens on back press only.
			Bus.getInstance().post(new EventDynamicData(pictureDynamic.dynamic_id, commentCount, comments));
		}

	}

	@Override
	public void onClick(View view) {
		// Continues only when Utils.isFastClick() returns true; otherwise the click is dropped.
		if (!Utils.isFastClick()) {// 防重复点击
			return;
		}
		int id = view.getId();
		if (id == R.id.edit_comment) {
			commentPresenter.startReplyForResult(this, dynamicId);
		} else if (id == R.id.iv_no_data) {
			commentPresenter.startReplyForResult(this, dynamicId);
		}
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// presenterCallback is a field initializer, so it already exists when the presenter is
		// built here; onActivityResult depends on this presenter.
		commentPresenter = new CommentPresenter(this, presenterCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bus.getInstance().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		long nowTimeInMillis = System.currentTimeMillis();
		// The time visible since the last onResume is reported as a duration event on every pause.
		long timeInterval = nowTimeInMillis - lastResumeTime;
		EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_MOVES_DETAIL_DURATION, "", timeInterval);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lastResumeTime = System.currentTimeMillis();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshAttentionEvent(AttentionEvent event) {
		if (pictureDynamic == null) {
			return;
		}
		// Follow state belongs to the author's sns_id; the full redraw updates the post cell's
		// follow button.
		if (event.snsId == pictureDynamic.sns_id) {
			pictureDynamic.is_concern = event.concerned;  //变更当前页面的关注状态
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean dismissMenuIfShowing() {
		if (menuPopWindow.isShowing()) {
			menuPopWindow.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * 设置评论数量
	 *
	 * @param commentNum 评论数量
	 */
	public void setStickyLayoutText(int commentNum) {
		// Example: 12 gives "(12)"; zero or less clears the text.
		if (commentNum <= 0) {
			commentNumView.setText("");
		} else {
			String comments = "(" + commentNum + ")";
			commentNumView.setText(comments);
		}
	}

	@Override
	public void onMenuItemClick(String menuItem, ILiveViewComment comment) {
		// Labels are matched against the localized strings, so the menu arrays and these strings
		// must match. For a top-level comment, -1 stands for no reply id. Any other label opens
		// the reply input for that comment.
		if (menuItem.equals(DeviceTool.getString(R.string.delete))) {
			if (comment instanceof DynamicComment) {
				presenter.deleteComment(pictureDynamic.dynamic_id, comment.getCommentId(), -1L);
			} else {
				presenter.deleteComment(pictureDynamic.dynamic_id, comment.getCommentId(), comment.getReplyCommentId());
			}
		} else if (menuItem.equals(DeviceTool.getString(R.string.copy))) {
			String content = comment.getComment();
			((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, content));
		} else {
			commentPresenter.startCommentForResult(this, (LiveViewCommentImpl) comment);
		}
	}

	/**
	 * 刷新评论列表
	 */
	private void refreshCommentList() {
		// Rebuilt from scratch on every change in a fixed order: post at 0, header at 1, comments
		// from 2, then the footer. New cells are made each time, so the highlighted comment is
		// marked selected and expanded again on every rebuild.
		adapter.clearCells();
		adapter.addCell(dynamicCell);
		headerCell.setCommentCount(commentCount);
		adapter.addCell(headerCell);
		if (commentCellCallBack == null) {
			commentCellCallBack = new CommentCellCallBackImpl();
		}
		ArrayList<Cell> items = new ArrayList<>();
		for (DynamicComment item : comments) {
			DynamicCommentCell commentCell = new DynamicCommentCell(item, commentCellCallBack);
			items.add(commentCell);
			if (highlightCommentId == item.getCommentId()) {
				commentCell.selected = true;
				item.expand = true;/*如果高亮评论，默认展开回复内容*/
			}
		}

		adapter.addCells(items);
		updateFooter(loadState);
		setStickyLayoutText(commentCount);
	}

	class CellClickCallBackImpl implements DynamicCell.CellClickCallBack {

		@Override
		public void launchIntent(Intent intent) {
			startActivity(intent);
		}

		@Override
		public void onCommentClick(View view, DynamicComment item) {
			// Only the placeholder comment with id -1 on a post with a real id opens the top-level
			// reply input.
			if (item.id == -1 && item.dynamic_id != -1) {
				commentPresenter.startReplyForResult(DynamicCommentActivity.this, dynamicId);
			}
		}

		@Override
		public void onLoginRequired() {
			AccountProvider.getInstance().startLoginActivityForResult(DynamicCommentActivity.this, 101);
			EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "4");
		}

		@Override
		public void onPraiseClick(DynamicCell cell) {
			PictureDynamic item = cell.getData();
			// A dynamic_id of -1 marks a post without a real id, and praising it does nothing.
			if (item.dynamic_id != -1) {
				if (AccountProvider.getInstance().isLoggedIn()) {
					presenter.praise(cell);

				} else {
					AccountProvider.getInstance().startLoginActivityForResult(DynamicCommentActivity.this, 100);
					EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_LOGIN_ENTRANCE_SHOW, "2");
				}
			}
		}

		@Override
		public void onUserClick(long userId) {
			if (userId != 0) {
				AccountProvider.getInstance().startUserCenter(DynamicCommentActivity.this, userId);
			}
		}

		@Override
		public void onDeleteClick(DynamicCell cell) {
		}
	}

	class CommentCellCallBackImpl implements DynamicCommentCell.CommentCellCallBack {

		@Override
		public void onAvatarClick(long userId) {
			AccountProvider.getInstance().startUserCenter(DynamicCommentActivity.this, userId);
		}

		@Override
		public void onDataChanged() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onCommentLongClick(View view, ILiveViewComment item) {
			// A user's own comments, where the sns id equals the logged-in one, get copy and
			// delete; other comments get reply and copy. An empty stored sns id always gives reply
			// and copy.
			if (!TextUtils.isEmpty(MJProperty.getSnsId()) && item.getSnsId() == Long.valueOf(MJProperty.getSnsId())) {
				menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.copy_and_delete), item);
			} else {
				menuPopWindow.showMenuItems(view, DeviceTool.getStringArray(R.array.reply_and_copy), item);
			}
		}
	}

	/**
	 * 动态回调实现
	 */
	class DynamicCommentCallbackImpl implements DynamicCommentPresenter.DynamicCommentCallback {

		@Override
		public void onCommentsLoaded(ArrayList<DynamicComment> items, int totalCount, boolean fromStart) {
			// The server total replaces the local count, and notifyItemChanged(0) refreshes the
			// post cell that shows it.
			commentCount = totalCount;
			pictureDynamic.comment_count = commentCount;
			adapter.notifyItemChanged(0);
			if (fromStart) {
				comments.clear();
			}
			if (items != null) {
				comments.addAll(items);
			}
			// Example: a page of 20 keeps loadState 1, while a page of 7 or a null page sets 4,
			// which ends paging.
			if (items == null || items.size() < PAGE_LENGTH) {
				loadState = 4;
			} else {
				loadState = 1;
			}
			refreshCommentList();
			updateCommentHint(totalCount);
		}

		@Override
		public void onDynamicDetail(PictureDynamic dynamicComments) {
			if (dynamicComments == null) {
				return;
			}
			// Builds the same cells that initData builds when the post comes in the Intent.
			pictureDynamic = dynamicComments;
			pictureDynamic.comment_list = null;
			dynamicCell = new DynamicCell(pictureDynamic, new CellClickCallBackImpl(), 2);
			dynamicCell.hideDeleteButton();
			dynamicCell.showAttentionButton();
			headerCell = new CommentHeaderCell(commentCount);
			headerCell.setClickListener(DynamicCommentActivity.this);
		}

		@Override
		public void onCommentAdded(ILiveViewComment item, boolean isTopLevel, ILiveViewComment atComment) {
			// A reply carries its parent's comment id, so the parent is found by that id. Adding a
			// 4th reply (size 4 > 3) expands the reply list. A top-level comment goes to the
			// front, and the list scrolls to position 1, the header just above it.
			if (!isTopLevel) {
				for (DynamicComment comment : comments) {
					if (comment.getCommentId() == item.getCommentId()) {
						if (comment.reply_comment_list == null) {
							comment.reply_comment_list = new ArrayList<>();
						}
						DynamicReplyComment reply = (DynamicReplyComment) item;
						comment.reply_comment_list.add(reply);
						int linesCount = comment.reply_comment_list.size();
						if (linesCount > 3) {
							comment.expand = true;
						}
						comment.dynamic_id = pictureDynamic.dynamic_id;
						Bus.getInstance().post(new EventDynamicComment(true, comment, true, false));
						break;
					}
				}
			} else {
				DynamicComment dynamicComment = (DynamicComment) item;
				comments.add(0, dynamicComment);
				dynamicComment.dynamic_id = pictureDynamic.dynamic_id;
				//滚动到头部
				commentRecyclerView.scrollToPosition(1);
				Bus.getInstance().post(new EventDynamicComment(true, dynamicComment, false, false));
			}

			// The count is raised locally instead of reloaded, and removeCachedInput drops any
			// draft saved for the target comment.
			updateCommentHint(++commentCount);
			refreshCommentList();
			commentInputView.reset();
			pictureDynamic.comment_count = commentCount;
			adapter.notifyItemChanged(0);
			commentPresenter.removeCachedInput((LiveViewCommentImpl) atComment);
		}

		@Override
		public void onPraised(DynamicCell cell) { // 点赞成功
			// This guard stops a second increment when the praise comes from both the presenter
			// and the Bus event.
			if (!pictureDynamic.is_praised) {
				pictureDynamic.is_praised = true;
				pictureDynamic.praise_number = pictureDynamic.praise_number + 1;
				dynamicCell.playPraiseAnimation();
				CreditTaskHelper.completeTaskWithFlag(DynamicCommentActivity.this, CreditTaskType.DAILY_PRAISE, null, false);
			}
		}

		@Override
		public void onCommentDeleted(long commentId, long replyId) {
			// A replyId of -1 removes a top-level comment by id; otherwise every comment's replies
			// are searched for that reply id. Iterators allow removal during the loop, and the
			// count falls by one in either case.
			for (Iterator<DynamicComment> it = comments.iterator(); it.hasNext(); ) {
				DynamicComment comment = it.next();
				if (comment.getCommentId() == commentId && replyId == -1) {
					it.remove();
					comment.dynamic_id = pictureDynamic.dynamic_id;
					Bus.getInstance().post(new EventDynamicComment(false, comment, false, false));
					continue;
				}
				List<DynamicReplyComment> replies = comment.getReplyCommentList();
				if (replies != null) {
					for (Iterator<DynamicReplyComment> itt = replies.iterator(); itt.hasNext(); ) {
						DynamicReplyComment reply = itt.next();
						if (reply.getReplyCommentId() == replyId) {
							itt.remove();
							comment.dynamic_id = pictureDynamic.dynamic_id;
							Bus.getInstance().post(new EventDynamicComment(false, comment, false, true));
						}
					}
				}
			}
			updateCommentHint(--commentCount);
			refreshCommentList();
			pictureDynamic.comment_count = commentCount;
			adapter.notifyItemChanged(0);
		}

		@Override
		public void onLoadFinished(boolean success) {
			if (success) {
				statusLayout.showContent();
			} else {
				showErrorView();
			}
		}
	}

	/**
	 * onReplySubmitted sends a top-level comment (null target); onCommentSubmitted sends a reply
	 * to atComment.
	 */
	private CommentPresenter.CommentPresenterCallback presenterCallback = new CommentPresenter.CommentPresenterCallback() {

		@Override
		public void onReplySubmitted(long dynamicId, String content) {
			sendComment(content, null); //发表一级评论
		}

		@Override
		public void onCommentSubmitted(LiveViewCommentImpl atComment, String content) {
			sendComment(content, atComment); //发表二级评论
		}
	};
}

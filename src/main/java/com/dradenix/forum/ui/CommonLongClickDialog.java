/*
 * Builds the long-press action menu for forum topics and carries out the delete and report actions
 * it offers. The three public menu entry points map their arguments onto showMenu, which inflates
 * a custom Dialog, picks the visible rows from reply permission, ownership and moderator rights,
 * and wires each row's click. A delete goes through showDeleteConfirm, a confirmation dialog, and
 * then deleteTopic, which sends a DeleteTopicRequest and reports the outcome to an
 * OnLongClickResultListener. A report opens ReportOrGagActivity. Every toast is shown on
 * ForumUtil.appContext rather than the passed context.
 */
package com.dradenix.forum.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.http.mqn.DeleteTopicRequest;
import com.dradenix.http.mqn.entity.Topic;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.DeviceTool;

public class CommonLongClickDialog {
	/**
	 * 删除话题
	 *
	 * @param context      上下文
	 * @param id           要删除的话题id
	 * @param isModerator  是否斑竹
	 * @param resultListener 点击回调
	 */
	public static void deleteTopic(final Context context, final String id, final boolean isModerator, String message, final OnLongClickResultListener resultListener) {
		// The second argument is 3 when the caller is a moderator and 1 otherwise. message passes
		// through unchanged and is null on the showTopicMenu and showTopicListMenu paths.
		DeleteTopicRequest request = new DeleteTopicRequest(id, isModerator ? 3 : 1, message);
		request.execute(new MJHttpCallback<MJBaseRespRc>() {
			@Override
			protected void onFailed(MJException e) {
				// A failed request only shows a toast and the listener is never called, so the
				// caller keeps the item on screen.
				Toast.makeText(ForumUtil.appContext, R.string.delete_comment_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(MJBaseRespRc mqnBaseRespRc) {
				// A response can arrive yet still carry a failure. OK() separates the two cases:
				// only the OK case notifies the listener with the deleted id, and any other case
				// toasts the server's description instead.
				if (mqnBaseRespRc.OK()) {
					Toast.makeText(ForumUtil.appContext, R.string.delete_skin_ok, Toast.LENGTH_SHORT).show();
					if (resultListener != null) {
						resultListener.onDeleteSuccessListener(id);
					}
				} else {
					Toast.makeText(ForumUtil.appContext, mqnBaseRespRc.getDesc(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static void reportTopic(Context context, String id) {
		// Report type 1 and the topic id travel as intent extras; the activity is started directly
		// from the given context.
		Intent report = new Intent(context, ReportOrGagActivity.class);
		report.putExtra("report_or_gag_type", 1);
		report.putExtra("topic_id", id);
		context.startActivity(report);
	}


	/**
	 * 显示删除对话框
	 *
	 * @param context      上下文
	 * @param id           删除话题的id
	 * @param isModerator  是否斑竹
	 * @param resultListener 删除结果回调
	 */
	public static void showDeleteConfirm(final Context context, final String id, final boolean isModerator, final String message, final OnLongClickResultListener resultListener) {
		MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(context);
		builder.setTitleRes(R.string.point_info);
		builder.setMessageRes(R.string.make_sure_delete_topic);
		builder.setPositiveTextRes(R.string.ok);
		builder.setNegativeTextRes(R.string.cancel);
		// Only the positive button triggers the delete. Cancelling leaves the topic untouched and
		// the listener is not called.
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
				deleteTopic(context, id, isModerator, message, resultListener);
			}
		});
		builder.show();
	}

	/**
	 * 显示话题菜单
	 *
	 * @param context         上下文
	 * @param topic           长按的item
	 * @param canReply        能否回复
	 * @param resultListener 长按item回调
	 */
	public static void showTopicMenu(final Context context, final Topic topic, final boolean canReply, final OnLongClickResultListener resultListener) {
		// Topic rows pass their own pinned flag, so a pinned topic never gets the moderator-only
		// delete row. No delete message is supplied here.
		showMenu(context, topic.sns_id, topic.is_moderator, topic.is_top, topic.id, null, canReply, resultListener);
	}

	/**
	 * 显示话题菜单
	 *
	 * @param context         上下文
	 * @param topic           长按的item
	 * @param resultListener 长按item回调
	 */
	public static void showTopicListMenu(final Context context, final TopicList.Topic topic, final boolean canReply, final OnLongClickResultListener resultListener) {
		// List rows are always treated as not pinned and never offer reply, whatever canReply
		// holds.
		showMenu(context, topic.sns_id, topic.is_moderator, false, topic.id, null, false, resultListener);

	}

	/**
	 * 显示话题菜单
	 *
	 * @param context         上下文
	 * @param topicId         话题id
	 * @param resultListener 长按item回调
	 */
	public static void showSnsMenu(final Context context, final String id, String topicId, String message, final boolean isModerator, final OnLongClickResultListener resultListener) {
		// This entry point never offers reply; isModerator decides delete rights and the message
		// is forwarded with the delete.
		showMenu(context, id, isModerator, false, topicId, message, false, resultListener);

	}

	/**
	 * 显示话题菜单
	 *
	 * @param context         上下文
	 * @param snsId           话题uid
	 * @param id              话题的id
	 * @param isModerator     是否斑竹
	 * @param isTop 是否置顶话题
	 * @param canReply        能否回复
	 * @param resultListener 长按item回调
	 */
	public static void showMenu(final Context context, final String snsId, final boolean isModerator, final boolean isTop, final String id, final String message, final boolean canReply, final OnLongClickResultListener resultListener) {
		// The layout is a picture menu reused for topics, so its rows are repurposed: the
		// save-to-SD row becomes Reply.
		final Dialog dialog = new Dialog(context, R.style.dialog_report);
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.sns_picture_menu, null);
		dialog.setContentView(view);
		TextView btnSendCommentLike = (TextView) view.findViewById(R.id.tv_send_comment_like);
		ImageView btnSendCommentLikeIcon = (ImageView) view.findViewById(R.id.iv_send_comment_like);
		TextView btnSaveToSD = (TextView) view.findViewById(R.id.btn_save_to_sd);
		ImageView btnSaveToSDIcon = (ImageView) view.findViewById(R.id.iv_save_to_sd);
		TextView btnReport = (TextView) view.findViewById(R.id.btn_report);
		ImageView btnReportIcon = (ImageView) view.findViewById(R.id.iv_report);
		TextView btnDelete = (TextView) view.findViewById(R.id.btn_delete);
		ImageView btnDeleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
		TextView btnCancel = (TextView) view.findViewById(R.id.btn_cancle);

		//禁言
		TextView tvGag = (TextView) view.findViewById(R.id.btn_gag);
		ImageView ivGag = (ImageView) view.findViewById(R.id.iv_gag);
		//解除禁言
		TextView tvUgag = (TextView) view.findViewById(R.id.btn_ungag);
		ImageView ivUgag = (ImageView) view.findViewById(R.id.iv_ungag);

		// Like, save, gag and ungag start hidden. After this point only reply, report, delete and
		// cancel can become visible.
		btnSendCommentLike.setVisibility(View.GONE);
		btnSendCommentLikeIcon.setVisibility(View.GONE);

		btnSaveToSD.setVisibility(View.GONE);
		btnSaveToSDIcon.setVisibility(View.GONE);

		tvGag.setVisibility(View.GONE);
		ivGag.setVisibility(View.GONE);

		tvUgag.setVisibility(View.GONE);
		ivUgag.setVisibility(View.GONE);

		if (canReply) {
			btnSaveToSD.setVisibility(View.VISIBLE);
			btnSaveToSD.setText(R.string.reply);

			btnSaveToSDIcon.setVisibility(View.VISIBLE);

			// Ownership means a non-empty snsId equal to ForumUtil.getSnsId(). Owners get delete
			// in place of report.
			if (!TextUtils.isEmpty(snsId) && snsId.equals(ForumUtil.getSnsId())) {
				btnReport.setVisibility(View.GONE);
				btnReportIcon.setVisibility(View.GONE);
				btnDelete.setVisibility(View.VISIBLE);
				btnDeleteIcon.setVisibility(View.VISIBLE);
			} else {
				btnReport.setVisibility(View.VISIBLE);
				btnReportIcon.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.GONE);
				btnDeleteIcon.setVisibility(View.GONE);

				btnReport.setText(R.string.report);
			}
		} else {
			if (!TextUtils.isEmpty(snsId) && snsId.equals(ForumUtil.getSnsId())) {
				btnReport.setVisibility(View.GONE);
				btnReportIcon.setVisibility(View.GONE);
				btnDelete.setVisibility(View.VISIBLE);
				btnDeleteIcon.setVisibility(View.VISIBLE);

				// Without a reply row, the single remaining action is the topmost item, so it
				// takes the top-rounded selector and a fixed height of 57 times
				// ResUtil.getDensity(). For example, density 3 gives 171 px.
				btnDelete.setBackgroundResource(R.drawable.common_dialog_top_selector);
				((LinearLayout.LayoutParams) btnDelete.getLayoutParams()).height = (int) (ResUtil.getDensity() * 57);
			} else {
				btnReport.setVisibility(View.VISIBLE);
				btnReportIcon.setVisibility(View.VISIBLE);
				btnDelete.setVisibility(View.GONE);
				btnDeleteIcon.setVisibility(View.GONE);

				btnReport.setBackgroundResource(R.drawable.common_dialog_top_selector);
				btnReport.setText(R.string.report);
				((LinearLayout.LayoutParams) btnReport.getLayoutParams()).height = (int) (ResUtil.getDensity() * 57);
			}
		}
		// Moderators also get delete on topics that are not pinned, even ones they don't own. A
		// moderator viewing another user's post can therefore see both report and delete.
		if (isModerator && !isTop) {
			btnDelete.setVisibility(View.VISIBLE);
			btnDeleteIcon.setVisibility(View.VISIBLE);
		}

		btnCancel.setVisibility(View.VISIBLE);

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The menu is dismissed first so that the confirmation dialog does not open on top
				// of it.
				dialog.dismiss();
				showDeleteConfirm(context, id, isModerator, message, resultListener);
			}
		});

		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Reporting needs a signed-in user. Otherwise ForumUtil.logout is called with the
				// context and no report screen opens.
				if (ForumUtil.isSnsLogin()) {
					reportTopic(context, id);
				} else {
					ForumUtil.logout(context);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		btnSaveToSD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// The reply row only forwards to the listener. With a null listener, tapping it
				// just closes the menu.
				if (resultListener != null) {
					resultListener.onReply();
				}
			}
		});


		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp2 = window.getAttributes();
		// Sets the width on the window's attribute object to about 73.6% of the screen width,
		// truncated to an int.
		lp2.width = (int) (DeviceTool.getScreenWidth() * 0.7361111f);  //Dialog的宽度
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Receives the menu's outcomes: onReply when the reply row is tapped, and
	 * onDeleteSuccessListener with the topic id only after the server confirms the delete.
	 */
	public interface OnLongClickResultListener {
		/**
		 * 回复
		 */
		public void onReply();

		/**
		 * 删除成功
		 *
		 * @param id 要删除话题的id
		 */
		public void onDeleteSuccessListener(String id);
	}
}

/*
 * Binds TopicComment items to recycled topic_item rows. Each row shows avatar, rank, floor label,
 * text or a deleted notice, the quoted comment it replies to, up to three images, and a praise
 * count with an optional hot badge. getView caches child views in a ViewHolder stored as the row's
 * tag, and stores the bound comment or image as the tag of each clickable child. onClick reads
 * those tags back and forwards them to the CommentAdapterListener given to setListener. With no
 * listener, clicks are dropped apart from the praise event log. The praise drawables are created
 * lazily and shared by all rows.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.http.mqn.entity.TopicComment;
import com.dradenix.http.mqn.entity.TopicComment.CommentImage;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 显示评论的列表适配器
 */
public class CommentAdapter extends WrapAdapter<TopicComment> implements View.OnClickListener {

	private CommentAdapterListener listener;
	private Drawable praiseDrawable;
	private Drawable hasPraiseDrawable;
	/**
	 * The three hot-badge images. nextHotSignDrawableId reorders this list in place.
	 */
	private List<Integer> hotSignDrawables = Arrays.asList(R.drawable.topic_high_brother,
			R.drawable.topic_high_mai, R.drawable.topic_high_sister);
	/**
	 * Starts at 3 so the first call shuffles before handing out an icon.
	 */
	private int hotSignIndex = 3;

	/**
	 * 下次显示的热门标志图片id，每轮打乱一次顺序
	 */
	private int nextHotSignDrawableId() {
		// Hands out each of the three icons once per round in random order. For example, calls 1
		// to 3 give a permutation, and call 4 reshuffles and restarts at index 0.
		// Collections.shuffle works on this Arrays.asList list because it only swaps elements.
		if (hotSignIndex == 3) {
			Collections.shuffle(hotSignDrawables);
			hotSignIndex = 0;
		}
		return hotSignDrawables.get(hotSignIndex++);
	}

	/**
	 * Callbacks for row actions. onImageClick receives one image from a comment's image list,
	 * while onCommentImageClick receives the comment itself when it has a single path image.
	 */
	public interface CommentAdapterListener {

		void onReplyClick(TopicComment comment);

		void onFaceClick(TopicComment comment);

		void onImageClick(CommentImage image);

		void onCommentImageClick(TopicComment comment);

		void onDeleteClick(TopicComment comment);

		void onPraiseClick(TopicComment comment);

	}

	public void setListener(CommentAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * 更新图片显示
	 * 
	 * @param imageView
	 * @param commentImage
	 */
	private void bindImage(ImageView imageView, CommentImage commentImage) {
		// An empty path hides this slot even though setImageVisibility has just shown it.
		if (!TextUtils.isEmpty(commentImage.path)) {
			imageView.setBackgroundResource(R.drawable.topic_pic_loading_bg);
			// Resizes and reloads only when the current tag is not equal to the path. The tag is
			// then set to the CommentImage itself so onClick can forward it.
			if (imageView.getTag() == null || !commentImage.path.equals(imageView.getTag())) {
				sizeImageView(imageView, commentImage.width, commentImage.height);
				ForumUtil.loadImage(imageView, commentImage.path);
			}
		} else {
			imageView.setVisibility(View.GONE);
		}
		imageView.setTag(commentImage);
		imageView.setOnClickListener(this);
	}

	/**
	 * 按照图片显示大小
	 * 
	 * @param imageView
	 */
	private void sizeImageView(ImageView imageView, int width, int height) {
		// Width is the screen width minus 16dp on each side, and height keeps the image's aspect
		// ratio. For example, 1080px at density 3 gives 1080 - 96 = 984, so a 500x250 image
		// becomes 984x492. A width of 0 divides to float infinity, which the int cast turns into
		// Integer.MAX_VALUE.
		int itemWidth = (int) (DeviceTool.getScreenWidth() - 2 * 16 * ResUtil.getDensity());
		int itemHeight = (int) (itemWidth / (float) width * height);
		// Missing params are created as LinearLayout.LayoutParams, existing ones are edited in
		// place, and requestLayout applies either.
		if (imageView.getLayoutParams() == null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			imageView.setLayoutParams(lp);
		} else {
			imageView.getLayoutParams().width = itemWidth;
			imageView.getLayoutParams().height = itemHeight;
		}
		imageView.requestLayout();
	}

	public CommentAdapter(ArrayList<TopicComment> items, Context context) {
		super(context, items);
	}

	/**
	 * 设置图片的显示和隐藏
	 * 
	 * @param holder
	 * @param count：0~3
	 */
	private void setImageVisibility(ViewHolder holder, int count) {
		switch (count) {
			case 0:
				holder.image1.setVisibility(View.GONE);
				holder.image2.setVisibility(View.GONE);
				holder.image3.setVisibility(View.GONE);
				break;
			case 1:
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.GONE);
				holder.image3.setVisibility(View.GONE);
				break;
			case 2:
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.GONE);
				break;
			// A list of four or more shows the first three, like a list of three.
			case 3:
			default:
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				break;
		}
	}

	public void onRangeInserted(int position) {
	}

	public void onRangeRemoved(int position) {
	}

	public void onRangeChanged(int position) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// Inflates and looks up the children once per new row, while recycled rows reuse the
		// holder from their tag. Every view below must therefore be set on each call, or the
		// previous comment's state would show.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.replyLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_item_reply_comment);
			viewHolder.replyContent = (TextView) convertView.findViewById(R.id.tv_item_reply_content);
			viewHolder.replyName = (TextView) convertView.findViewById(R.id.tv_item_reply_name);
			viewHolder.face = (RoundCornerImageView) convertView.findViewById(R.id.riv_item_face);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_item_time);
			viewHolder.floor = (TextView) convertView.findViewById(R.id.tv_item_floor);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_item_content);
			viewHolder.image1 = (ImageView) convertView.findViewById(R.id.iv_item_image_1);
			viewHolder.image2 = (ImageView) convertView.findViewById(R.id.iv_item_image_2);
			viewHolder.image3 = (ImageView) convertView.findViewById(R.id.iv_item_image_3);
			viewHolder.reply = (TextView) convertView.findViewById(R.id.tv_reply);
			viewHolder.replyTime = (TextView) convertView.findViewById(R.id.tv_item_reply_time);
			viewHolder.replyOwnerIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_reply_is_owner);
			viewHolder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_item_rank_icon);
			viewHolder.rankName = (TextView) convertView.findViewById(R.id.tv_item_rank_name);
			viewHolder.firstFloorIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_first_floor);
			viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.tv_praise_count);
			viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
			viewHolder.hotSignIcon = (ImageView) convertView.findViewById(R.id.iv_hot_sign);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.position = position;
		final TopicComment comment = items.get(position);

		// The avatar reloads only when the comment last bound to this view had a null or different
		// face URL. That comment is stored as the view's tag near the end of getView.
		if (!TextUtils.isEmpty(comment.face)) {
			if (viewHolder.face.getTag() == null ||
					((TopicComment) viewHolder.face.getTag()).face == null ||
					!((TopicComment) viewHolder.face.getTag()).face.equals(comment.face)) {
				// sex 2 picks the female default as placeholder, and any other value picks the
				// generic one.
				if (comment.sex == 2) {
					ForumUtil.loadImageWithPlaceholder(viewHolder.face, comment.face, R.drawable.sns_female_face_default);
				} else {
					ForumUtil.loadImageWithPlaceholder(viewHolder.face, comment.face, R.drawable.sns_face_default);
				}
			}
		} else {
			if (comment.sex == 2) {
				viewHolder.face.setImageResource(R.drawable.sns_female_face_default);
			} else {
				viewHolder.face.setImageResource(R.drawable.sns_face_default);
			}
		}

		if (comment.is_moderator) {
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteButton.setVisibility(View.GONE);
		}
		// A deleted comment shows a generic name and a deleted notice and hides its reply button
		// and time. Delete button, floor and images still follow the other fields.
		if (comment.is_del) {
			viewHolder.name.setText(R.string.user);
			viewHolder.content.setText(R.string.comment_is_delete);
			viewHolder.reply.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.GONE);
		} else {
			viewHolder.name.setText(comment.nick);
			viewHolder.content.setText(ForumUtil.createLinkSpannable(context, comment.comment, comment.sid_list, null));
			// Highlight color 0 removes the tint normally drawn while a link span is pressed.
			viewHolder.content.setHighlightColor(0);
			ForumUtil.setupSpanClickListener(viewHolder.content);
			viewHolder.reply.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.VISIBLE);
		}
		if (comment.is_own) {
			viewHolder.firstFloorIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.firstFloorIcon.setVisibility(View.GONE);
		}

		// Set visible first because a recycled row may still be INVISIBLE from an earlier -1
		// floor.
		viewHolder.floor.setVisibility(View.VISIBLE);
		if (comment.floor == -1) { //非正常返回的数据，
			viewHolder.floor.setVisibility(View.INVISIBLE);
		} else if (comment.floor == 0) {
			viewHolder.floor.setText(R.string.sofa);
		} else if (comment.floor == 1) {
			viewHolder.floor.setText(R.string.bench);
		} else {
			// Floor 0 and 1 get named labels, and higher floors show floor + 1 with a suffix. For
			// example, floor 4 shows "5" followed by R.string.floor.
			viewHolder.floor.setText((comment.floor + 1) + ResUtil.getString(R.string.floor));
		}

		viewHolder.time.setText(DateFormatTool.formatPublishTimeLocalized(new Date(comment.create_time)));

		// 回复的评论
		if (!TextUtils.isEmpty(comment.to_comment) && !TextUtils.isEmpty(comment.to_nick)) {
			// The reply box shows only when both the quoted text and the quoted nick are
			// non-empty.
			viewHolder.replyLayout.setVisibility(View.VISIBLE);
			viewHolder.replyContent.setText(TextUtil.buildEmojiSpannable(comment.to_comment));
			viewHolder.replyName.setText(comment.to_nick);
			viewHolder.replyTime.setText(DateFormatTool.formatPublishTimeLocalized(new Date(comment.to_createTime)));
			if (comment.to_is_own) {
				viewHolder.replyOwnerIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.replyOwnerIcon.setVisibility(View.GONE);
			}
		} else {
			viewHolder.replyLayout.setVisibility(View.GONE);
		}

		// 图片
		if (comment.imageList != null && comment.imageList.size() != 0) {
			// 显示图片
			setImageVisibility(viewHolder, comment.imageList.size());
			// Only the first three entries are bound, matching the at most three slots that
			// setImageVisibility shows.
			for (int i = 0; i < comment.imageList.size(); i++) {
				if (i == 0) { // 第一张
					bindImage(viewHolder.image1, comment.imageList.get(i));
				} else if (i == 1) { // 第二张
					bindImage(viewHolder.image2, comment.imageList.get(i));
				} else if (i == 2) { // 第三张
					bindImage(viewHolder.image3, comment.imageList.get(i));
				}
			}
		} else if (!TextUtils.isEmpty(comment.path)) {
			// With no image list, a single comment-level path fills the first slot. Its tag is the
			// comment, which onClick sends to onCommentImageClick.
			setImageVisibility(viewHolder, 1);
			viewHolder.image1.setBackgroundResource(R.drawable.topic_pic_loading_bg);
			if (viewHolder.image1.getTag() == null || !comment.path.equals(viewHolder.image1.getTag())) {
				sizeImageView(viewHolder.image1, comment.width, comment.height);
				ForumUtil.loadImage(viewHolder.image1, comment.path);
			}
			viewHolder.image1.setTag(comment);
			viewHolder.image1.setOnClickListener(this);
		} else {
			setImageVisibility(viewHolder, 0);
		}

		// 用户等级icon
		if (!TextUtils.isEmpty(comment.rank_icon)) {
			ForumUtil.loadImage(viewHolder.rankIcon, comment.rank_icon);
			viewHolder.rankIcon.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the rank icon's space, unlike the rank name, which collapses with
			// GONE.
			viewHolder.rankIcon.setVisibility(View.INVISIBLE);
		}

		// 用户等级称谓
		if (!TextUtils.isEmpty(comment.rank_name)) {
			viewHolder.rankName.setVisibility(View.VISIBLE);
			viewHolder.rankName.setText(comment.rank_name);
		} else {
			viewHolder.rankName.setVisibility(View.GONE);
		}

		// 点赞相关
		if (!TextUtils.isEmpty(comment.praise_count) && !comment.praise_count.equals("0")) {
			// The count shows only when it is non-empty and not the string "0". Otherwise the
			// do_praise label replaces it and no hot badge shows.
			viewHolder.praiseCount.setText(comment.praise_count);
			if (comment.is_hot) {
				viewHolder.hotSignIcon.setVisibility(View.VISIBLE);
				// The badge is stored on the comment, where 0 means none chosen yet, so a comment
				// keeps the same icon when its row is rebound.
				if (comment.hotSighDrawableId == 0) {
					comment.hotSighDrawableId = nextHotSignDrawableId();
					viewHolder.hotSignIcon.setImageResource(comment.hotSighDrawableId);
				} else {
					viewHolder.hotSignIcon.setImageResource(comment.hotSighDrawableId);
				}
			} else {
				viewHolder.hotSignIcon.setVisibility(View.GONE);
			}
			if (comment.is_praise) {
				// setCompoundDrawables draws nothing without bounds. Each lazily created drawable
				// therefore gets its intrinsic size once and is then shared by every row.
				if (hasPraiseDrawable == null) {
					hasPraiseDrawable = ResUtil.getDrawable(R.drawable.topic_has_praise_icon);
					hasPraiseDrawable.setBounds(0, 0, hasPraiseDrawable.getIntrinsicWidth(),
							hasPraiseDrawable.getIntrinsicHeight());
				}
				viewHolder.praiseCount.setCompoundDrawables(hasPraiseDrawable, null, null, null);
			} else {
				if (praiseDrawable == null) {
					praiseDrawable = ResUtil.getDrawable(R.drawable.topic_praise_icon);
					praiseDrawable.setBounds(0, 0, praiseDrawable.getIntrinsicWidth(),
							praiseDrawable.getIntrinsicHeight());
				}
				viewHolder.praiseCount.setCompoundDrawables(praiseDrawable, null, null, null);
			}
		} else {
			viewHolder.hotSignIcon.setVisibility(View.GONE);
			viewHolder.praiseCount.setText(R.string.do_praise);
			if (praiseDrawable == null) {
				praiseDrawable = ResUtil.getDrawable(R.drawable.topic_praise_icon);
				praiseDrawable.setBounds(0, 0, praiseDrawable.getIntrinsicWidth(),
						praiseDrawable.getIntrinsicHeight());
			}
			viewHolder.praiseCount.setCompoundDrawables(praiseDrawable, null, null, null);
		}

		// These tags tie each button to the comment bound now, so onClick acts on this row's
		// current comment even after the view is recycled.
		viewHolder.reply.setTag(comment);
		viewHolder.reply.setOnClickListener(this);

		viewHolder.praiseCount.setTag(comment);
		viewHolder.praiseCount.setOnClickListener(this);

		viewHolder.deleteButton.setTag(comment);
		viewHolder.deleteButton.setOnClickListener(this);

		viewHolder.face.setTag(comment);
		viewHolder.face.setOnClickListener(this);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Taps rejected by ForumUtil.isClickAllowed are dropped before any event log or listener
		// call.
		if (!ForumUtil.isClickAllowed()) {
			return;
		}
		int id = v.getId();
		// The three image slots are told apart by tag type: a CommentImage set by bindImage, or a
		// TopicComment from the single-path case.
		if (id == R.id.iv_item_image_1 || id == R.id.iv_item_image_2 || id == R.id.iv_item_image_3) {
			if (listener != null && v.getTag() != null && v.getTag() instanceof CommentImage) {
				listener.onImageClick((CommentImage) v.getTag());
			} else if (listener != null && v.getTag() != null && v.getTag() instanceof TopicComment) {
				listener.onCommentImageClick((TopicComment) v.getTag());
			}
		} else if (id == R.id.tv_reply) {
			if (listener != null && v.getTag() != null && v.getTag() instanceof TopicComment) {
				listener.onReplyClick(((TopicComment) v.getTag()));
			}
		} else if (id == R.id.riv_item_face) {
			if (listener != null && v.getTag() != null && v.getTag() instanceof TopicComment) {
				listener.onFaceClick(((TopicComment) v.getTag()));
			}
		} else if (id == R.id.tv_praise_count) { // 点赞
			// Logged on every allowed praise tap, before the listener and login checks.
			EventManager.getInstance().logEventWithParams(EVENT_TAG.POST_GOOD_CLICK, "2");
			if (listener != null && v.getTag() != null && v.getTag() instanceof TopicComment) {
				// If isSnsLogin is false, the tap calls ForumUtil.logout instead of reaching the
				// listener.
				if (ForumUtil.isSnsLogin()) {
					listener.onPraiseClick(((TopicComment) v.getTag()));
				} else {
					ForumUtil.logout(context);
				}
			}
		} else if (id == R.id.tv_delete) {
			if (listener != null && v.getTag() != null && v.getTag() instanceof TopicComment) {
				listener.onDeleteClick(((TopicComment) v.getTag()));
			}
		}
	}

	/**
	 * Child views of one row, kept as that row view's tag.
	 */
	public static class ViewHolder {

		public LinearLayout replyLayout;
		public TextView replyContent;
		public TextView replyName;
		public TextView replyTime;
		public RoundCornerImageView face;
		public TextView name;
		public TextView time;
		public TextView floor;
		public TextView content;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public TextView reply;
		public ImageView replyOwnerIcon;
		public ImageView rankIcon;// 用户等级相关
		public TextView rankName;// 用户等级相关
		public ImageView firstFloorIcon;
		public TextView praiseCount; // 点赞次数

		public TextView deleteButton;
		public ImageView hotSignIcon;

		// 方便获取position
		public int position;

	}

}

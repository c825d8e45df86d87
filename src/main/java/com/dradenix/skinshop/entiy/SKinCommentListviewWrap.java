/*
 * Binds a list of skin comments to a ListView and opens an action dialog when a comment is tapped.
 * The constructor creates the inner adapter and attaches it to the list. getView inflates or
 * recycles a row and tags it with a ViewHolder; each new row gets a click listener on its content
 * area. Tapping that area opens a menu whose buttons depend on commentType, the account name and
 * who wrote the comment. DialogOnClickListener routes each choice to the CommentListener. The
 * single comments list is shared by reference: getComments() hands it out, and the adapter, both
 * listeners, bindFace and bindDate all read it by position.
 */
package com.dradenix.skinshop.entiy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.imageview.RemoteImageView;
import com.dradenix.skinshop.R;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Date;

public class SKinCommentListviewWrap {
    /**
     * The one backing list for the adapter and both click listeners. It is final and getComments()
     * returns it, so callers change its contents in place instead of replacing it.
     */
    private final ArrayList<SkinCommentsInfo> comments = new ArrayList<>();
    private final Activity activity;
    private final LayoutInflater inflater;
    public final CommentsAdapter adapter;
    private final ListView listView;
    /**
     * Number of leading rows treated as hot comments. For list types other than airnut, aqi and
     * skin, getView gives row 0 the hot title and the row whose index equals this count the new
     * title.
     */
    private int hotCommentCount = 0;
    /**
     * Chooses layout variants: "skin", "airnut_comment" and "aqi_comment" each change which
     * titles, counts, ratings and dialog buttons appear. It stays null when the two-argument
     * constructor is used.
     */
    private String commentType;
    /**
     * Compared with the logged-in account name to choose between the two dialog layouts. When it
     * is empty, the dialog uses only the own-versus-other comment rules.
     */
    private String currentUserId;
    /**
     * Total count held as a string. When non-empty it must parse as an integer, because getView
     * passes it to Integer.parseInt for row 0 of non-skin lists without catching a failure.
     */
    public String totalCommentCount;
    /**
     * Receives dialog actions. Every call site checks it for null, so with no listener set the
     * dialog just closes.
     */
    private CommentListener listener;

    public SKinCommentListviewWrap(ListView listView, Activity activity) {
        this.listView = listView;
        this.activity = activity;

        // The adapter keeps its own inflater for rows, while the outer inflater field is used only
        // to build the dialog content.
        this.adapter = new CommentsAdapter(activity);
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(R.color.transparent);  //此行是取消点击时listview的黑色背景
        listView.setDrawSelectorOnTop(true);
    }

    /**
     * Delegates to the two-argument constructor first, so the adapter is already attached when
     * commentType is set.
     */
    public SKinCommentListviewWrap(ListView listView, Activity activity, String type) {
        this(listView, activity);
        this.commentType = type;
    }

    public interface CommentListener {
        void onDelete(SkinCommentsInfo commentsInfo);

        void onReport(SkinCommentsInfo commentsInfo);

        void onGag(SkinCommentsInfo commentsInfo);

        void onUnGag(SkinCommentsInfo commentsInfo);

        void onSaveToSd(SkinCommentsInfo commentsInfo);

    }

    /**
     * Returns false after showing the network-error toast when DeviceTool reports no network,
     * otherwise true.
     */
    private boolean checkNetworkAvailable() {
        if (!DeviceTool.isNetworkAvailable()) {
            Toast.makeText(activity, R.string.network_exception, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Handles taps on a row's content area. One instance is made per inflated row and stays with
     * the row while it is recycled.
     */
    private class CommentListOnClickListener implements View.OnClickListener {
        final ViewHolder holder;
        /**
         * This is a field initialiser, so it runs once when the listener is built. A row keeps the
         * account name current at inflation, even after it is recycled.
         */
        String userId = SkinShopPref.getInstance().getAccountName();

        public CommentListOnClickListener(View rowView) {
            this.holder = (ViewHolder) rowView.getTag();
        }

        public void onClick(View view) {
            int position;
            SkinCommentsInfo commentInfo;

            // Any tap is dropped when Util.isClickIntervalPassed() returns false.
            if (!Util.isClickIntervalPassed()) {
                return;
            }
            // The content layout's tag is the same ViewHolder as the row's, and getView updates
            // its position on each bind. A recycled row therefore resolves to the comment it
            // currently shows.
            if (view.equals(this.holder.contentLayout)) {
                final ViewHolder clickedHolder = (ViewHolder) view.getTag();
                position = clickedHolder.position;
                commentInfo = comments.get(position);
                if (commentInfo != null) {
                    // Ad rows forward the tap to the ad layout with performClick instead of
                    // opening the menu.
                    if (commentInfo.isAd) {
                        clickedHolder.taobaoLayout.performClick();
                    } else {
                        // A fresh dialog and content view are built on every tap, so button
                        // visibility starts from the menu layout each time.
                        Dialog dialog = new Dialog(activity, R.style.dialog_report);
                        View contentView = inflater.inflate(R.layout.sns_picture_menu, null);
                        dialog.setContentView(contentView);
                        TextView like = (TextView) contentView.findViewById(R.id.tv_send_comment_like);
                        ImageView iv_is_like = (ImageView) contentView.findViewById(R.id.iv_send_comment_like);
                        TextView reply = (TextView) contentView.findViewById(R.id.btn_save_to_sd);
                        TextView report = (TextView) contentView.findViewById(R.id.btn_report);
                        ImageView iv_report = (ImageView) contentView.findViewById(R.id.iv_report);
                        TextView delete = (TextView) contentView.findViewById(R.id.btn_delete);
                        ImageView iv_delete = (ImageView) contentView.findViewById(R.id.iv_delete);
                        TextView cancle = (TextView) contentView.findViewById(R.id.btn_cancle);
                        TextView Gag = (TextView) contentView.findViewById(R.id.btn_gag);
                        ImageView iv_Gag = (ImageView) contentView.findViewById(R.id.iv_gag);
                        TextView ungag = (TextView) contentView.findViewById(R.id.btn_ungag);
                        ImageView iv_ungag = (ImageView) contentView.findViewById(R.id.iv_ungag);
                        reply.setText(R.string.reply);
                        report.setText(R.string.liveview_popwindow_report_comment);

                        cancle.setVisibility(View.GONE);//默认没有取消键
                        iv_delete.setVisibility(View.GONE); //默认没有删除的图标
                        // Airnut, aqi and skin lists hide the like entry, so reply becomes the top
                        // item: top background, height 57 times density (171 px at density 3).
                        // Other types keep like on top and give reply the middle background at 48
                        // times density (144 px at density 3).
                        if (Util.isNotNullOrEmpty(commentType) && (commentType.equals("airnut_comment") || commentType.equals("aqi_comment") || commentType.equals("skin"))) {
                            like.setVisibility(View.GONE);
                            iv_is_like.setVisibility(View.GONE);
                            reply.setBackgroundResource(R.drawable.common_dialog_top_selector);//点赞没了,该板块就是第一个.
                            LinearLayout.LayoutParams replyLayout = (LinearLayout.LayoutParams) reply.getLayoutParams();
                            replyLayout.height = (int) (57 * DeviceTool.getScreenDensity());
                            reply.requestLayout();
                        } else {
                            like.setVisibility(View.VISIBLE);
                            iv_is_like.setVisibility(View.VISIBLE);
                            reply.setBackgroundResource(R.drawable.common_dialog_middle_selector);
                            LinearLayout.LayoutParams replyLayout = (LinearLayout.LayoutParams) reply.getLayoutParams();
                            replyLayout.height = (int) (48 * DeviceTool.getScreenDensity());
                            reply.requestLayout();
                        }
                        //当前账号与 currentUserId 一致时,删除键放在底部,并可能显示禁言选项
                        if (!Util.isNullOrEmpty(currentUserId) && currentUserId.equals(userId)) {

                            // In this branch delete is styled as the bottom entry and is never
                            // hidden, whoever wrote the comment.
                            delete.setBackgroundResource(R.drawable.common_dialog_bottom_selector);
                            LinearLayout.LayoutParams deleteLayout = (LinearLayout.LayoutParams) delete.getLayoutParams();
                            deleteLayout.height = (int) (57 * DeviceTool.getScreenDensity());
                            delete.requestLayout();
                            //自己的评论不能举报
                            if (commentInfo.snsId.equals(userId)) {
                                report.setVisibility(View.GONE);
                                iv_report.setVisibility(View.GONE);
                            }
                            //他人的评论可以禁言或解除禁言
                            if (!Util.isNullOrEmpty(commentType) && commentType.equals("airnut_comment") && !commentInfo.snsId.equals(userId)) {
                                // isGag decides whether ungag or gag is made visible. This code
                                // never hides either one, so their default visibility comes from
                                // the menu layout.
                                if (commentInfo.isGag) {
                                    ungag.setVisibility(View.VISIBLE);
                                    iv_ungag.setVisibility(View.VISIBLE);
                                } else {

                                    Gag.setVisibility(View.VISIBLE);
                                    iv_Gag.setVisibility(View.VISIBLE);
                                }
                            }


                        } else {
                            if (commentInfo.snsId.equals(userId)) {//自己的评论:隐藏举报,保留删除
                                report.setVisibility(View.GONE);
                                iv_report.setVisibility(View.GONE);
                                delete.setBackgroundResource(R.drawable.common_dialog_bottom_selector);
                                LinearLayout.LayoutParams deleteLayout = (LinearLayout.LayoutParams) delete.getLayoutParams();
                                deleteLayout.height = (int) (57 * DeviceTool.getScreenDensity());
                                delete.requestLayout();
                            } else {//他人的评论:隐藏删除,举报放在底部
                                // Here iv_report is hidden along with delete, while the report
                                // text itself stays visible as the bottom entry.
                                delete.setVisibility(View.GONE);
                                iv_report.setVisibility(View.GONE);
                                report.setBackgroundResource(R.drawable.common_dialog_bottom_selector);
                                LinearLayout.LayoutParams deleteLayout = (LinearLayout.LayoutParams) report.getLayoutParams();
                                deleteLayout.height = (int) (57 * DeviceTool.getScreenDensity());
                                report.requestLayout();
                            }

                        }
                        // One listener serves all six buttons and dispatches on the view id. It
                        // captures the comment and position at the moment the dialog opens.
                        DialogOnClickListener listener = new DialogOnClickListener(comments, commentInfo, dialog, position);
                        report.setOnClickListener(listener);
                        delete.setOnClickListener(listener);
                        reply.setOnClickListener(listener);
                        Gag.setOnClickListener(listener);
                        ungag.setOnClickListener(listener);
                        like.setOnClickListener(listener);

                        Window wind = dialog.getWindow();
                        android.view.WindowManager.LayoutParams lp = wind.getAttributes();
                        // Dialog width is about 73.6% of the screen width that DeviceTool reports,
                        // truncated to an int.
                        lp.width = (int) (DeviceTool.getScreenWidth() * 0.7361111F);
                        //重要的在此处，在show()之前，将dialog.getWindow().getAttributes()里面的width定了

                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Runs the chosen menu action for one comment. Every action first passes the click-interval
     * check and a network check.
     */
    private class DialogOnClickListener implements View.OnClickListener {
        final int position;
        final ArrayList<SkinCommentsInfo> comments;
        final SkinCommentsInfo info;
        final Dialog dialog;

        public DialogOnClickListener(ArrayList<SkinCommentsInfo> comments, SkinCommentsInfo info, Dialog dialog, int position) {
            this.info = info;
            this.dialog = dialog;
            this.position = position;
            this.comments = comments;
        }

        public void onClick(View view) {
            if (!Util.isClickIntervalPassed()) {
                return;
            }
            // Without a network the method returns here and the dialog stays open.
            if (!DeviceTool.isNetworkAvailable()) {
                Toast.makeText(activity, R.string.network_exception, Toast.LENGTH_SHORT).show();
                return;
            }

            int id = view.getId();
            if (id == R.id.btn_delete) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDelete(info);
                }
            } else if (id == R.id.btn_gag) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onGag(info);
                }
            } else if (id == R.id.btn_ungag) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onUnGag(info);
                }
            } else if (id == R.id.btn_save_to_sd) {
                // The reply button carries the btn_save_to_sd id. Choosing reply scrolls the list
                // to the comment, closes the dialog and then calls onSaveToSd.
                listView.setSelection(position);
                dialog.dismiss();
                if (checkNetworkAvailable() && listener != null) {
                    listener.onSaveToSd(info);
                }

            } else if (id == R.id.btn_report) {
                // Report is the only action that notifies the listener before dismissing the
                // dialog.
                if (listener != null) {
                    listener.onReport(info);
                }
                dialog.dismiss();
            } else if (id == R.id.tv_send_comment_like) {

                // Only the exact string "true" counts as already liked. Null, empty or any other
                // value goes on to onCommentChanged.
                if (Util.isNotNullOrEmpty(info.commentIsLike) && info.commentIsLike.equals("true")) {
                    Toast.makeText(activity, R.string.has_like_comment, Toast.LENGTH_SHORT).show();
                } else {
                    onCommentChanged(comments, info);
                }
                dialog.dismiss();

            }
        }
    }

    /**
     * Empty in this class. The like button calls it with the shared list and the tapped comment,
     * so any like behaviour comes from a subclass that overrides it.
     */
    public void onCommentChanged(ArrayList<SkinCommentsInfo> comments, SkinCommentsInfo info) {

    }

    /**
     * Expects rowView's tag to hold its ViewHolder, and that holder's contentLayout must carry
     * the same holder as its tag.
     */
    private void bindClickListener(View rowView) {
        ((ViewHolder) rowView.getTag()).contentLayout.setOnClickListener(new CommentListOnClickListener(rowView));
    }

    /**
     * Caches one row's views plus its current list position. The same instance is stored as the
     * tag of both the row and its content layout.
     */
    public static class ViewHolder {
        /**
         * Rewritten on every getView call, which is how the click listener finds the right comment
         * for a recycled row.
         */
        public int position;
        public RemoteImageView passerbyImage;
        public RelativeLayout taobaoLayout;
        public RelativeLayout taobaoAdLayout;
        public RelativeLayout contentLayout;
        public TextView contentText;
        public TextView recommentText;
        public TextView nameText;
        public TextView timeText;
        public ImageView dividerImage;
        public ImageView itemDividerImage;
        public ImageView taobaoCloseImage;
        public TextView titleText;
        public TextView commentCountText;
        public LinearLayout commentCountLayout;
        public TextView likeNumText;
        public RatingBar ratingBar;
        public View rootView;
    }

    /**
     * Adapter over the outer comments list. getView does all the binding and hands face and date
     * off to the outer bindFace and bindDate.
     */
    public class CommentsAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public CommentsAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * For skin lists, parses voteScore into the bar and hides the bar when the rating is 0.
         * For example, "4.5" shows 4.5 stars and "0" hides the bar. A score that fails to parse,
         * including null, is ignored and the bar keeps its current rating. Other list types hide
         * the bar.
         */
        private void bindRating(ViewHolder holder, SkinCommentsInfo commentInfo) {
            if ("skin".equals(commentType) && commentInfo != null) {
                try {
                    holder.ratingBar.setRating(Float.parseFloat(commentInfo.voteScore));
                } catch (Exception e) {
                }
                if (holder != null) {
                    if (holder.ratingBar.getRating() == 0) {
                        holder.ratingBar.setVisibility(View.GONE);
                    } else {
                        holder.ratingBar.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }
        }

        /**
         * comments is final and initialised at construction, so this returns the list size.
         */
        public int getCount() {
            if (comments != null)
                return comments.size();

            return 0;
        }

        /**
         * Returns the position itself, not the comment; getView reads the comment from the list by
         * position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // A new row is inflated, its views are looked up once and the click listener is
            // attached. Recycled rows reuse all of these.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.layout_sns_piclist, parent, false);
                viewHolder.rootView = convertView;
                viewHolder.passerbyImage = (RemoteImageView) convertView.findViewById(R.id.iv_passerby);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_listName);
                viewHolder.taobaoAdLayout = (RelativeLayout) convertView.findViewById(R.id.rl_picture_taobao_ad);
                viewHolder.taobaoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_picture_taobao);
                viewHolder.recommentText = (TextView) convertView.findViewById(R.id.tv_recomment);
                viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_content);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_listTime);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.skin_comment_item_rating);
                viewHolder.commentCountText = (TextView) convertView.findViewById(R.id.commentCount);
                viewHolder.commentCountLayout = (LinearLayout) convertView.findViewById(R.id.ll_comment_count);
                viewHolder.dividerImage = (ImageView) convertView.findViewById(R.id.iv_divider_line);
                viewHolder.itemDividerImage = (ImageView) convertView.findViewById(R.id.item_divider_line);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_listContent);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_comment_title);
                viewHolder.likeNumText = (TextView) convertView.findViewById(R.id.tv_comment_like_num);
                viewHolder.taobaoCloseImage = (ImageView) convertView.findViewById(R.id.iv_pic_taobao_close);
                convertView.setTag(viewHolder);
                //点击监听中通过 contentLayout 的 tag 取得 ViewHolder
                viewHolder.contentLayout.setTag(viewHolder);
                bindClickListener(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // Resets the avatar on reuse. bindFace loads an image only when face is non-empty,
                // so without this reset a row would keep the previous comment's picture.
                viewHolder.passerbyImage.setImageResource(R.drawable.sns_face_default);
            }

            viewHolder.position = position;
            final SkinCommentsInfo commentInfo = comments.get(position);

            //首项的分割线和评论条数
            if (position == 0) {
                viewHolder.itemDividerImage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(commentType) && commentType.equals("skin")) {
                    //皮肤评论不显示评论条数
                    viewHolder.dividerImage.setVisibility(View.GONE);
                    viewHolder.commentCountLayout.setVisibility(View.GONE);
                    viewHolder.commentCountText.setVisibility(View.GONE);
                } else {//其他类型在首项显示分割线和评论条数
                    viewHolder.dividerImage.setVisibility(View.VISIBLE);
                    viewHolder.commentCountLayout.setVisibility(View.VISIBLE);
                    viewHolder.commentCountText.setVisibility(View.VISIBLE);
                    // Example: with 11 loaded comments and totalCommentCount "10" the difference
                    // is 1, so 11 is shown. With "25" the text is 25. With "0" and any list size
                    // other than 1, the no-comment string is shown. An empty total leaves the
                    // earlier text in place.
                    if (Util.isNotNullOrEmpty(totalCommentCount)) {
                        if ((comments.size() - Integer.parseInt(totalCommentCount)) == 1) {
                            viewHolder.commentCountText.setText(comments.size() + "");
                        } else if (!totalCommentCount.equals("0")) {
                            viewHolder.commentCountText.setText(totalCommentCount);
                        } else {//为0时显示无评论提示
                            viewHolder.commentCountText.setText(R.string.sns_no_comment);
                        }
                    }
                }
            } else {
                viewHolder.itemDividerImage.setVisibility(View.VISIBLE);
                viewHolder.dividerImage.setVisibility(View.GONE);
                viewHolder.commentCountLayout.setVisibility(View.GONE);
                viewHolder.commentCountText.setVisibility(View.GONE);
            }

            //这几类评论不显示热门/最新标题
            if (Util.isNotNullOrEmpty(commentType) && (commentType.equals("airnut_comment") || commentType.equals("aqi_comment") ||
                    commentType.equals("skin"))) {
                viewHolder.titleText.setVisibility(View.GONE);
            } else {
                // This block runs after the first-row block and can override its divider settings.
                // Example with hotCommentCount 3: row 0 gets the hot title, row 3 the new title,
                // and rows 1, 2 and 4 onward get no title.
                if (hotCommentCount > 0) {
                    if (position == 0) {
                        //第一个是最热评论,没有分割线
                        viewHolder.itemDividerImage.setVisibility(View.GONE);
                        viewHolder.dividerImage.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setText(AppDelegate.getAppContext().getResources().getString(R.string.sns_hot_comment));
                    } else if ((position - hotCommentCount) == 0) {
                        //新评论交界处,有分割线,设置新评论的标记
                        viewHolder.itemDividerImage.setVisibility(View.GONE);
                        viewHolder.dividerImage.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setText(AppDelegate.getAppContext().getResources().getString(R.string.sns_new_comment));
                    } else {//中间及其他项隐藏提示和显示分割线
                        viewHolder.itemDividerImage.setVisibility(View.VISIBLE);
                        viewHolder.dividerImage.setVisibility(View.GONE);
                        viewHolder.titleText.setVisibility(View.GONE);
                    }
                } else {
                    //没有热门评论时,首项显示最新评论标题
                    if (position == 0) {
                        viewHolder.titleText.setVisibility(View.VISIBLE);
                        viewHolder.titleText.setText(AppDelegate.getAppContext().getResources().getString(R.string.sns_new_comment));
                    } else {
                        viewHolder.titleText.setVisibility(View.GONE);
                    }
                }
            }
            //头像
            String face = commentInfo.face;
            // A face equal to "/120" after trimming is blanked in the stored comment itself, so
            // bindFace skips loading it.
            if (face != null) {
                if (face.trim().equals("/120")) {
                    commentInfo.face = "";
                }
            }
            bindFace(position, viewHolder);
            //时间
            if (!Util.isNullOrEmpty(commentInfo.date)) {
                bindDate(position, viewHolder);
            } else if (!Util.isNullOrEmpty(commentInfo.timestamp)) {
                try {
                    // The timestamp is read as milliseconds since the epoch, formatted to
                    // yyyy/MM/dd HH:mm and then turned into relative text. A non-numeric value is
                    // logged and leaves the text unchanged.
                    Date date = new Date(Long.parseLong(commentInfo.timestamp));
                    String formatDate = Util.formatDate(date, "yyyy/MM/dd HH:mm");
                    String savedTimeInDateFormat = Util.formatTimeAgo(formatDate, "yyyy/MM/dd HH:mm", true);
                    viewHolder.timeText.setText(savedTimeInDateFormat);
                } catch (Exception e) {

                    MJLogger.e("SKinCommentListviewWrap", e);
                }

            }
            //回复
            if (!Util.isNullOrEmpty(commentInfo.recommentStr)) {
                viewHolder.recommentText.setVisibility(View.VISIBLE);
                // Airnut and skin lists show the reply text as is; other types prefix it with the
                // reply string resource.
                if ("airnut_comment".equals(commentType) || "skin".equals(commentType)) {
                    viewHolder.recommentText.setText(commentInfo.recommentStr);
                } else {
                    viewHolder.recommentText.setText(AppDelegate.getAppContext().getResources().getString(R.string.reply) + commentInfo.recommentStr);

                }
            } else {
                viewHolder.recommentText.setVisibility(View.GONE);
            }

            //评论内容
            viewHolder.contentText.setVisibility(View.VISIBLE);
            // The ad views are hidden on every bind, and getView has no path that shows them
            // again.
            viewHolder.taobaoAdLayout.setVisibility(View.GONE);
            viewHolder.taobaoLayout.setVisibility(View.GONE);
            viewHolder.taobaoCloseImage.setVisibility(View.GONE);

            //名字
            viewHolder.nameText.setText(commentInfo.name);
            //皮肤详情部分,用户名与评论放在一起展示
            if (!TextUtils.isEmpty(commentType) && "skin".equals(commentType)) {

                //以回复开头的内容,去掉第一个逗号及其之前的前缀
                String stripReplyContent = stripReplyPrefix(commentInfo.comment);
                // Skin rows fold the name into the content text, which is why nameText is hidden
                // just below.
                viewHolder.contentText.setText(Util.createEmojiSpannable(commentInfo.name + " : " + stripReplyContent));

                viewHolder.likeNumText.setVisibility(View.GONE);
            }
            if ("skin".equals(commentType)) {
                viewHolder.nameText.setVisibility(View.GONE);
            }
            //皮肤相关设置
            bindRating(viewHolder, commentInfo);
            return convertView;
        }

        /**
         * Returns the part after the first comma when the comment starts with the reply string.
         * For example, the reply string followed by "user,nice" gives "nice". With no comma,
         * indexOf gives -1 and substring(0) returns the whole comment. A null comment throws
         * inside the try and is returned as null.
         */
        private String stripReplyPrefix(String comment) {

            try {
                if (comment.startsWith(activity.getResources().getString(R.string.reply))) {

                    int start = comment.indexOf(",");
                    return comment.substring(start + 1, comment.length());

                }
            } catch (Exception e) {

            }
            return comment;
        }
    }

    /**
     * Ad comments show their date as stored. Others are converted from yyyy-MM-dd HH:mm to
     * relative text, and a parse failure keeps the raw string.
     */
    private void bindDate(int position, ViewHolder viewHolder) {
        String dateStr = comments.get(position).date;
        if (!comments.get(position).isAd) {
            try {
                dateStr = Util.formatTimeAgo(dateStr, "yyyy-MM-dd HH:mm", true);
            } catch (Exception e) {

            }
        }
        viewHolder.timeText.setText(dateStr);
    }

    /**
     * Tags the avatar view with the face URL and, when it is non-empty, loads it through Picasso
     * with the default face as placeholder.
     */
    private void bindFace(int position, ViewHolder viewHolder) {

        viewHolder.passerbyImage.setTag(comments.get(position).face);

        if (!TextUtils.isEmpty(comments.get(position).face)) {

            RequestCreator creator = Picasso.with(this.activity).load(comments.get(position).face);
            creator.placeholder(R.drawable.sns_face_default);
            creator.into(viewHolder.passerbyImage);
        }

        // Setting a listener makes the avatar clickable, so taps on it are consumed there and do
        // not reach the row's content area.
        viewHolder.passerbyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击头像不做处理
            }
        });
    }

    public CommentsAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Returns the live list, not a copy. Changes appear once the adapter is told its data changed.
     */
    public ArrayList<SkinCommentsInfo> getComments() {
        return this.comments;
    }

    /**
     * Replaces any earlier listener. Dialogs already open read this field when a button is
     * pressed, so they use the newest one.
     */
    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the value; getView reads it the next time row 0 is bound.
     */
    public void setTotalCommentCount(String totalCommentCount) {
        this.totalCommentCount = totalCommentCount;
    }
}

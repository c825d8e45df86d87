/*
 * Binds forum topic entries to recycled list rows and sends taps on them to a listener. getView
 * inflates a row once and caches its views in a ViewHolder. It then runs a fixed series of
 * protected bind methods, which subclasses can override, for the title, icons, avatar, up to three
 * pictures and counts. Drawables and image spans are created lazily and shared by every row.
 * onClick and onLongClick read the Topic stored as a view tag, and a praise tap sends a request
 * whose success updates the topic and redraws the list through notifyDataSetChanged.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.http.mqn.TopicPraiseRequest;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.http.mqn.entity.TopicPraise;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Callback;

import java.util.ArrayList;

public class TopicAdapter extends WrapAdapter<TopicList.Topic> {

    /**
     * Optional receiver of row events. Each use checks it for null, so without one, taps other
     * than praise do nothing and no topic's pictures are intercepted.
     */
    private OnTopicListener listener;
    /**
     * Created on the first getPlaceholder call and returned for every later image load, so all
     * rows share one light grey placeholder.
     */
    private ColorDrawable placeholderDrawable;
    private Drawable newTopicDrawable;
    private Drawable hotTopicDrawable;
    private Drawable creamTopicDrawable;
    /**
     * Built once by getTagSpan and reused in every title, so one span instance may sit in many
     * rows' text at once.
     */
    private ImageSpan newTopicSpan;
    private ImageSpan hotTopicSpan;
    private ImageSpan creamTopicSpan;
    protected boolean showFaceContainer = true;//头像是否显示
    /**
     * Icon caches for the praise and comment counts. Each is loaded on first use and given its
     * intrinsic bounds, which setCompoundDrawables needs because it draws with the drawable's
     * existing bounds.
     */
    private Drawable praiseIconDrawable;
    private Drawable praisedIconDrawable;
    private Drawable blueReplyIconDrawable;
    private Drawable commentIconDrawable;
    /**
     * When true, getView skips bindExtra and hides the last-comment-time view instead.
     */
    private boolean hideLastCommentTime;

    public TopicAdapter(Context context, ArrayList<TopicList.Topic> list) {
        super(context, list);
    }

    /**
     * 加载列表图片
     *
     * @param iv
     * @param path
     */
    protected void loadImage(final ImageView iv, String path) {
        // On a failed load the view is hidden and its path tag cleared, so bindPics' tag
        // comparison fails on the next bind and the image is requested again; bindPics also makes
        // the slot visible again before that.
        ForumUtil.loadImageWithCallback(path, iv, getPlaceholder(), new Callback.EmptyCallback() {
            @Override
            public void onError() {
                iv.setVisibility(View.GONE);
                iv.setTag(null);
            }
        });
    }

    private void setViewSize(ImageView iv, int w, int h) {
        // The cast requires the view's parent to be a LinearLayout; if the view has no params yet,
        // new ones are made with the given size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(w, h);
        }
        params.width = w;
        params.height = h;
        iv.setLayoutParams(params);
    }

    /***
     * 点赞
     *
     * @param topic
     */
    private void praiseTopic(final TopicList.Topic topic) {
        // Success only changes the topic in memory, and notifyDataSetChanged then reruns getView
        // so bindPraiseCount shows the new count with the praised icon. A refusal shows the
        // response's description as a toast, and a failed request changes nothing.
        new TopicPraiseRequest(topic.id).execute(new MJHttpCallback<TopicPraise>() {
            @Override
            public void onSuccess(TopicPraise topicPraise) {
                if (topicPraise.OK()) {
                    topic.is_praise = true;
                    // The returned count is stored as a string, which is how bindPraiseCount reads
                    // praise_count.
                    topic.praise_count = topicPraise.count + "";

                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, topicPraise.getDesc(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    public Drawable getPlaceholder() {
        if (placeholderDrawable == null) {
            placeholderDrawable = new ColorDrawable(0xfff0f0f0);
        }
        return placeholderDrawable;
    }

    /**
     * Maps 1 to the new icon, 2 to hot and 3 to cream; any other value falls back to the new icon.
     * Bounds are set to the intrinsic size because ImageSpan sizes itself from the drawable's
     * bounds, and ALIGN_BOTTOM lines the icon up with the bottom of the line.
     */
    protected ImageSpan getTagSpan(int type) {
        switch (type) {
            case 1:
                if (newTopicSpan == null) {
                    if (newTopicDrawable == null) {
                        newTopicDrawable = context.getResources().getDrawable(R.drawable.new_topic);
                    }
                    newTopicDrawable.setBounds(0, 0, newTopicDrawable.getIntrinsicWidth(), newTopicDrawable.getIntrinsicHeight());
                    newTopicSpan = new ImageSpan(newTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return newTopicSpan;
            case 2:
                if (hotTopicSpan == null) {
                    if (hotTopicDrawable == null) {
                        hotTopicDrawable = context.getResources().getDrawable(R.drawable.hot_topic);
                    }
                    hotTopicDrawable.setBounds(0, 0, hotTopicDrawable.getIntrinsicWidth(), hotTopicDrawable.getIntrinsicHeight());
                    hotTopicSpan = new ImageSpan(hotTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return hotTopicSpan;
            case 3:
                if (creamTopicSpan == null) {
                    if (creamTopicDrawable == null) {
                        creamTopicDrawable = context.getResources().getDrawable(R.drawable.cream_topic);
                    }
                    creamTopicDrawable.setBounds(0, 0, creamTopicDrawable.getIntrinsicWidth(), creamTopicDrawable.getIntrinsicHeight());
                    creamTopicSpan = new ImageSpan(creamTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return creamTopicSpan;
            default:
                if (newTopicSpan == null) {
                    if (newTopicDrawable == null) {
                        newTopicDrawable = context.getResources().getDrawable(R.drawable.new_topic);
                    }
                    newTopicDrawable.setBounds(0, 0, newTopicDrawable.getIntrinsicWidth(), newTopicDrawable.getIntrinsicHeight());
                    newTopicSpan = new ImageSpan(newTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return newTopicSpan;
        }
    }

    /**
     * A listener returning true makes bindPics hide all three picture slots for that topic.
     */
    protected boolean isInterceptedByListener(TopicList.Topic topic) {
        if (listener != null) {
            return listener.onInterceptTopic(topic);
        } else {
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row is inflated and its views are found once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.topic_list_item_new, null);
            holder.titleView = (TextView) view.findViewById(R.id.topic_title);
            holder.contentView = (TextView) view.findViewById(R.id.topic_content);
            holder.ownerView = (TextView) view.findViewById(R.id.topic_owner);
            holder.commentNumView = (TextView) view.findViewById(R.id.topic_comment_num);
            holder.praiseNumView = (TextView) view.findViewById(R.id.topic_praise_num);
            holder.lookNumView = (TextView) view.findViewById(R.id.topic_look_num);
            holder.faceView = (RoundCornerImageView) view.findViewById(R.id.riv_item_face);
            holder.faceLayout = (RelativeLayout) view.findViewById(R.id.rl_item_face);
            holder.lastCommentTimeView = (TextView) view.findViewById(R.id.last_comment_time);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
            // Forces the row to the device's portrait width.
            lp.width = DeviceTool.getPortraitWidth();
            holder.itemLayout.setLayoutParams(lp);
            holder.tagNameView = (TextView) view.findViewById(R.id.tag_name);
            holder.favRedView = (ImageView) view.findViewById(R.id.iv_fav_red);
            holder.comeFromView = (TextView) view.findViewById(R.id.come_from);
            holder.coterieNameView = (TextView) view.findViewById(R.id.coterie_name);
            holder.picView1 = (ImageView) view.findViewById(R.id.iv_pic_1);
            holder.picView2 = (ImageView) view.findViewById(R.id.iv_pic_2);
            holder.picView3 = (ImageView) view.findViewById(R.id.iv_pic_3);

            // Each picture is a square one third of the portrait width after subtracting 42dp. For
            // example, at 1080px wide and density 3: (1080 − 96 − 30) / 3 = 318px.
            int w = (int) ((DeviceTool.getPortraitWidth() - 32 * DeviceTool.getScreenDensity() - 10 * DeviceTool.getScreenDensity()) / 3);
            setViewSize(holder.picView1, w, w);
            setViewSize(holder.picView2, w, w);
            setViewSize(holder.picView3, w, w);

            view.setTag(holder);
        } else {
            MJLogger.debug("TopicListAdapter", "getView: ");
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        TopicList.Topic topic;
        // A position past the end of items maps back by subtracting the size, so with 10 items,
        // position 12 shows item 2.
        if (position < items.size()) {
            topic = items.get(position);
        } else {
            topic = items.get(position - items.size());
        }
        // Every bind method sets or hides its views for each topic, because a recycled row still
        // carries the previous topic's text, images and visibility.
        bindTitleAndContent(holder, topic);
        bindCoterie(holder, topic);
        hideFavRed(holder, topic);
        bindFace(holder, topic);
        bindPics(holder, topic);
        bindClickListeners(position, holder, topic);
        bindNick(holder, topic);
        bindCommentCount(holder, topic);
        bindPraiseCount(holder, topic);
        bindBrowseCount(holder, topic);
        if (!hideLastCommentTime) {
            bindExtra(holder, topic);
        } else {
            holder.lastCommentTimeView.setVisibility(View.GONE);
        }
        return view;
    }

    protected void bindBrowseCount(ViewHolder holder, TopicList.Topic topic) {
        // An empty or "0" count hides the browse view rather than showing zero.
        if (!TextUtils.isEmpty(topic.browse_count) && !topic.browse_count.equals("0")) {
            holder.lookNumView.setText(topic.browse_count);
            holder.lookNumView.setVisibility(View.VISIBLE);
        } else {
            holder.lookNumView.setVisibility(View.GONE);
        }
    }

    protected void bindCommentCount(ViewHolder holder, TopicList.Topic topic) {
        // A count shows only when non-empty and not "0"; otherwise the view shows the reply string
        // in blue with the blue icon. A non-numeric value parses to 0 and shows "0".
        if (!TextUtils.isEmpty(topic.comment_count) && !topic.comment_count.equals("0")) {
            int count = 0;
            try {
                count = Integer.parseInt(topic.comment_count);
            } catch (NumberFormatException e) {

            }
            // Anything over 999 is capped as text: "1500" shows "999+".
            holder.commentNumView.setText(String.valueOf(count > 999 ? "999+" : count));
            holder.commentNumView.setTextColor(0xffc6c8ce);
            if (commentIconDrawable == null) {
                commentIconDrawable = ForumUtil.getDrawableById(R.drawable.comment_icon);
                commentIconDrawable.setBounds(0, 0, commentIconDrawable.getIntrinsicWidth(), commentIconDrawable.getIntrinsicHeight());
            }
            holder.commentNumView.setCompoundDrawables(commentIconDrawable, null, null, null);
        } else {
            holder.commentNumView.setText(R.string.reply);
            holder.commentNumView.setTextColor(0xff27a4f8);
            if (blueReplyIconDrawable == null) {
                blueReplyIconDrawable = ForumUtil.getDrawableById(R.drawable.comment_icon_blue);
                blueReplyIconDrawable.setBounds(0, 0, blueReplyIconDrawable.getIntrinsicWidth(), blueReplyIconDrawable.getIntrinsicHeight());
            }
            holder.commentNumView.setCompoundDrawables(blueReplyIconDrawable, null, null, null);
        }
    }

    protected void bindFace(ViewHolder holder, TopicList.Topic topic) {
        if (showFaceContainer) {
            holder.faceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.faceLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(topic.face)) {
            // The face view's tag holds the topic last bound to it. The image reloads only when
            // there was no tag, its face was null or its URL differs, so a recycled row with the
            // same avatar skips reloading.
            if (holder.faceView.getTag() == null
                    || ((TopicList.Topic) holder.faceView.getTag()).face == null
                    || !((TopicList.Topic) holder.faceView.getTag()).face.equals(topic.face)) {
                // sex 2 picks the female default image; any other value gets the generic one.
                if (topic.sex == 2) {//女
                    ForumUtil.loadImageWithPlaceholder(holder.faceView, topic.face, R.drawable.sns_female_face_default);
                } else {
                    ForumUtil.loadImageWithPlaceholder(holder.faceView, topic.face, R.drawable.sns_face_default);
                }
            }
        } else {
            if (topic.sex == 2) {//女
                // With no face URL any image loaded earlier into this recycled view is cleared
                // and only the background is shown.
                holder.faceView.setImageDrawable(null);
                holder.faceView.setBackgroundResource(R.drawable.sns_female_face_default);
            } else {
                holder.faceView.setImageDrawable(null);
                holder.faceView.setBackgroundResource(R.drawable.sns_face_default);
            }
        }
        // onClick also reads this tag to pass the topic to onFaceClick.
        holder.faceView.setTag(topic);
    }

    protected void hideFavRed(ViewHolder holder, TopicList.Topic topic) {
        // Always hides the red marker; subclasses can override this to show it.
        holder.favRedView.setVisibility(View.GONE);
    }

    protected void bindPics(ViewHolder holder, TopicList.Topic topic) {
        // temp_list must be chosen before the checks below read it.
        selectImageList(topic);

        // A missing list, an empty list or an intercepting listener hides every slot.
        if (topic.temp_list == null || topic.temp_list.size() == 0 || isInterceptedByListener(topic)) {
            holder.picView1.setVisibility(View.GONE);
            holder.picView2.setVisibility(View.GONE);
            holder.picView3.setVisibility(View.GONE);
            return;
        }
        // Sizes of 3 or more show all three slots, and the loop below only fills the first
        // three slots.
        switch (topic.temp_list.size()) {
            case 1:
                holder.picView1.setVisibility(View.VISIBLE);
                holder.picView2.setVisibility(View.GONE);
                holder.picView3.setVisibility(View.GONE);
                break;
            case 2:
                holder.picView1.setVisibility(View.VISIBLE);
                holder.picView2.setVisibility(View.VISIBLE);
                holder.picView3.setVisibility(View.GONE);
                break;
            default:
                holder.picView1.setVisibility(View.VISIBLE);
                holder.picView2.setVisibility(View.VISIBLE);
                holder.picView3.setVisibility(View.VISIBLE);
                break;
        }

        // Each slot's tag holds the path it last loaded, and a load is skipped when the path
        // matches. The tag is set right after loadImage, but loadImage's error callback clears it.
        for (int i = 0; i < topic.temp_list.size(); i++) {
            if (i == 0) {
                if (holder.picView1.getTag() == null || !((String) holder.picView1.getTag()).equals(topic.temp_list.get(i).path)) {
                    loadImage(holder.picView1, topic.temp_list.get(i).path);
                    holder.picView1.setTag(topic.temp_list.get(i).path);
                }
            } else if (i == 1) {
                if (holder.picView2.getTag() == null || !((String) holder.picView2.getTag()).equals(topic.temp_list.get(i).path)) {
                    loadImage(holder.picView2, topic.temp_list.get(i).path);
                    holder.picView2.setTag(topic.temp_list.get(i).path);
                }
            } else if (i == 2) {
                if (holder.picView3.getTag() == null || !((String) holder.picView3.getTag()).equals(topic.temp_list.get(i).path)) {
                    loadImage(holder.picView3, topic.temp_list.get(i).path);
                    holder.picView3.setTag(topic.temp_list.get(i).path);
                }
            }
        }

    }

    protected void selectImageList(TopicList.Topic topic) {
        // Rows shown inside ForumMainActivity read image_list; any other host reads img_list.
        if (context instanceof ForumMainActivity) {
            topic.temp_list = topic.image_list;
        } else {
            topic.temp_list = topic.img_list;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch reads the Topic from the tapped view's tag. The item layout also carries its
        // position under the R.id.item_layout key, which bindClickListeners sets.
        if (v.getId() == R.id.item_layout) {
            if (listener != null && v.getTag() != null && v.getTag() instanceof TopicList.Topic) {
                listener.onItemClick((TopicList.Topic) v.getTag(), (Integer) v.getTag(R.id.item_layout));
            }
        } else if (v.getId() == R.id.tag_name) {
            if (listener != null && v.getTag() != null && v.getTag() instanceof TopicList.Topic) {
                listener.onTagClick((TopicList.Topic) v.getTag());
            }
        } else if (v.getId() == R.id.riv_item_face) {
            if (listener != null && v.getTag() != null && v.getTag() instanceof TopicList.Topic) {
                listener.onFaceClick((TopicList.Topic) v.getTag());
            }
        } else if (v.getId() == R.id.topic_praise_num) {//点赞
            // A praise tap when isSnsLogin is false calls ForumUtil.logout and sends no request.
            if (!ForumUtil.isSnsLogin()) {
                ForumUtil.logout(context);
            } else {
                TopicList.Topic topic = (TopicList.Topic) v.getTag();
                praiseTopic(topic);
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null && v.getTag() != null && v.getTag() instanceof TopicList.Topic) {
            listener.onItemLongClick((TopicList.Topic) v.getTag());
            // Consumes the long click, so the normal click does not also fire.
            return true;
        }
        return false;
    }

    protected void bindClickListeners(int position, ViewHolder holder, TopicList.Topic topic) {
        // Taps on the row, its avatar and the praise count all come back to this adapter's onClick
        // and onLongClick.
        holder.itemLayout.setTag(topic);
        // A keyed tag lets the position sit beside the Topic tag without replacing it.
        holder.itemLayout.setTag(R.id.item_layout, position);
        holder.itemLayout.setOnClickListener(this);
        holder.itemLayout.setOnLongClickListener(this);
        holder.faceView.setOnClickListener(this);

        holder.praiseNumView.setTag(topic);
        holder.praiseNumView.setOnClickListener(this);
    }

    public void setOnTopicListener(OnTopicListener listener) {
        // Passing null removes the listener; every use of the listener checks for it.
        this.listener = listener;
    }

    /**
     * 绑定网名
     *
     * @param topic
     */
    protected void bindNick(ViewHolder holder, TopicList.Topic topic) {
        holder.ownerView.setText(topic.nick);
    }

    /**
     * 点赞数
     *
     * @param holder
     * @param topic
     */
    protected void bindPraiseCount(ViewHolder holder, TopicList.Topic topic) {
        // A non-empty count other than "0" shows the number with the praised or plain icon, chosen
        // by is_praise. Otherwise the do_praise text shows with the plain icon, whatever is_praise
        // is.
        if (!TextUtils.isEmpty(topic.praise_count) && !topic.praise_count.equals("0")) {
            holder.praiseNumView.setText(topic.praise_count);
            if (topic.is_praise) {//已经赞过
                if (praisedIconDrawable == null) {
                    praisedIconDrawable = ForumUtil.getDrawableById(R.drawable.topic_has_praise_icon);
                    praisedIconDrawable.setBounds(0, 0, praisedIconDrawable.getIntrinsicWidth(), praisedIconDrawable.getIntrinsicHeight());
                }
                holder.praiseNumView.setCompoundDrawables(praisedIconDrawable, null, null, null);
            } else {
                if (praiseIconDrawable == null) {
                    praiseIconDrawable = ForumUtil.getDrawableById(R.drawable.topic_praise_icon);
                    praiseIconDrawable.setBounds(0, 0, praiseIconDrawable.getIntrinsicWidth(), praiseIconDrawable.getIntrinsicHeight());
                }
                holder.praiseNumView.setCompoundDrawables(praiseIconDrawable, null, null, null);
            }
        } else {
            holder.praiseNumView.setText(R.string.do_praise);
            if (praiseIconDrawable == null) {
                praiseIconDrawable = ForumUtil.getDrawableById(R.drawable.topic_praise_icon);
                praiseIconDrawable.setBounds(0, 0, praiseIconDrawable.getIntrinsicWidth(), praiseIconDrawable.getIntrinsicHeight());
            }
            holder.praiseNumView.setCompoundDrawables(praiseIconDrawable, null, null, null);
        }
    }

    protected void bindCoterie(ViewHolder holder, TopicList.Topic topic) {
        // The tag name view is always hidden. The source line appears when either name exists, and
        // coterie_name wins over square_name.
        holder.tagNameView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(topic.coterie_name) && TextUtils.isEmpty(topic.square_name)) {
            holder.comeFromView.setVisibility(View.GONE);
            holder.coterieNameView.setVisibility(View.GONE);
        } else {
            holder.comeFromView.setVisibility(View.VISIBLE);
            holder.coterieNameView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(topic.coterie_name)) {
                holder.coterieNameView.setText(topic.coterie_name);
            } else if (!TextUtils.isEmpty(topic.square_name)) {
                holder.coterieNameView.setText(topic.square_name);
            }
        }
    }

    protected void bindTitleAndContent(ViewHolder holder, TopicList.Topic topic) {
        // Both views start at three lines on every bind because a recycled row may have been cut
        // to two.
        holder.titleView.setMaxLines(3);
        holder.contentView.setMaxLines(3);
        SpannableString spannableString = TextUtil.buildEmojiSpannable(topic.content);
        // The cream and hot flags each add one leading space that carries an icon span. With both
        // set, the prefix is two spaces, with cream at [0,1) and hot at [1,2); with only hot, it
        // is one space with hot at [0,1).
        if (topic.is_cream || topic.is_hot) {
            int textOffset = 0;
            String spaceStr = "";
            if (topic.is_cream) {
                textOffset++;
            }
            if (topic.is_hot) {
                textOffset++;
            }
            for (int i = 0; i < textOffset; i++) {
                spaceStr += " ";
            }
            SpannableString ss = new SpannableString(spaceStr);
            int offset = 0;
            if (topic.is_cream) {
                ss.setSpan(getTagSpan(3), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                offset += 1;
            }

            if (topic.is_hot) {
                ss.setSpan(getTagSpan(2), offset, offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.titleView.setText(ss);
            // With both a title and content, each view drops to two lines and the content shows
            // below; without content, the content view hides. With no title, the content itself
            // follows the icons in the title view.
            if (!TextUtils.isEmpty(topic.name)) {//标题不为空,显示标题
                holder.titleView.append(TextUtil.buildEmojiSpannable(topic.name));
                if (!TextUtils.isEmpty(topic.content)) {
                    holder.titleView.setMaxLines(2);
                    holder.contentView.setMaxLines(2);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setText(spannableString);
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }
            } else {
                holder.titleView.append(spannableString);
                holder.contentView.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(topic.name)) {//标题不为空,显示标题
                holder.titleView.setText(TextUtil.buildEmojiSpannable(topic.name));
                if (!TextUtils.isEmpty(topic.content)) {
                    holder.titleView.setMaxLines(2);
                    holder.contentView.setMaxLines(2);
                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setText(spannableString);
                } else {
                    holder.contentView.setVisibility(View.GONE);
                }
            } else {
                holder.titleView.setText(spannableString);
                holder.contentView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Empty hook run only when hideLastCommentTime is false; it leaves lastCommentTimeView as it
     * was.
     */
    protected void bindExtra(ViewHolder holder, TopicList.Topic topic) {

    }

    /**
     * Holds one row's views so getView looks them up once per inflated row; it is stored as the
     * row's tag.
     */
    public static class ViewHolder {

        public RelativeLayout faceLayout;
        public RoundCornerImageView faceView;
        public TextView titleView; //标题
        public TextView contentView; //内容
        public TextView ownerView; //网名
        public TextView commentNumView; //评论数
        public TextView praiseNumView; //点赞数
        public TextView lookNumView;
        public TextView comeFromView; //来自于
        public TextView coterieNameView; //广场名
        public TextView lastCommentTimeView; //最新回复时间
        public LinearLayout itemLayout; //totalItem
        public TextView tagNameView; //frameTag
        public ImageView favRedView;
        public ImageView picView1;
        public ImageView picView2;
        public ImageView picView3;
    }

    /**
     * Callbacks for row events. onInterceptTopic is asked while binding a topic that has pictures,
     * and the others on taps.
     */
    public interface OnTopicListener {

        /**
         * 是否要自己处理topic的图片展示
         *
         * @param topic
         * @return
         */
        boolean onInterceptTopic(TopicList.Topic topic);

        /**
         * item点击事件
         *
         * @param topic
         * @param position
         */
        void onItemClick(TopicList.Topic topic, int position);

        /**
         * item长点击事件
         * @param topic
         */
        void onItemLongClick(TopicList.Topic topic);

        /**
         * 广场点击事件
         *
         * @param topic
         */
        void onTagClick(TopicList.Topic topic);

        /**
         * Receives the topic tagged on the avatar view when that view is tapped.
         */
        void onFaceClick(TopicList.Topic topic);

    }

}

/*
 * Binds forum topics into rows of an Android ListView, taking rows from a primary topic list
 * followed by an optional extra list. getView inflates or reuses a row and caches its child views
 * in a ViewHolder. It then finds the topic for the position and runs a fixed sequence of protected
 * bind methods that subclasses can override. Clicks on the row, avatar, tag and praise count come
 * back to this adapter, which forwards them to an OnTopicListener or, for praise, sends a praise
 * request and refreshes the list. Status icon spans and comment icons are built lazily and kept in
 * fields for reuse across rows.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.forum.R;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.http.mqn.TopicPraiseRequest;
import com.dradenix.http.mqn.entity.TopicList;
import com.dradenix.http.mqn.entity.TopicPraise;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;
import com.dradenix.tool.log.MJLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TopicListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Primary rows, which getView indexes first; praiseTopic searches only this list when it marks
     * a topic as praised.
     */
    private List<TopicList.Topic> topics = new ArrayList<TopicList.Topic>();
    /**
     * Rows shown after the primary list; null means a single list, and getCount, getItemViewType
     * and getView all depend on that check.
     */
    private List<TopicList.Topic> extraTopics = new ArrayList<TopicList.Topic>();
    /**
     * Status icon spans, each created once by getStatusSpan and then shared by every title that
     * shows that status.
     */
    private ImageSpan newTopicSpan;
    private ImageSpan hotTopicSpan;
    private ImageSpan creamTopicSpan;
    private Drawable newTopicDrawable;
    private Drawable hotTopicDrawable;
    private Drawable creamTopicDrawable;
    /**
     * When false, bindFace hides the avatar layout on every row; it is changed through
     * setShowFace.
     */
    protected boolean showFace = true;
    private Drawable commentIcon;
    private Drawable commentIconBlue;
    protected Context context;
    /**
     * Receives row, avatar, tag and long-press events and decides interception; every use checks
     * it for null first.
     */
    private OnTopicListener listener;

    public TopicListAdapter(List<TopicList.Topic> topics, Context context) {
        this(topics, null, context);
    }

    /**
     * Keeps the given list references rather than copies, so later changes to those lists appear
     * once notifyDataSetChanged is called.
     */
    public TopicListAdapter(List<TopicList.Topic> topics, List<TopicList.Topic> extraTopics, Context context) {
        this.topics = topics;
        this.extraTopics = extraTopics;
        this.context = context;
        SimpleDateFormat dateFormat_package_name = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            Date x_date = dateFormat_package_name.parse("2015/04/23 11:00");
            long x = x_date.getTime();
        } catch (ParseException e) {
        }
    }

    @Override
    public int getCount() {
        // Example: 5 primary topics and 3 extra topics give 8 rows.
        return extraTopics == null ? topics.size() : topics.size() + extraTopics.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void loadImage(ImageView imgView, String imgUrl) {
        ForumUtil.loadImage(imgView, imgUrl);
    }

    /**
     * Casts existing params to LinearLayout.LayoutParams, so the picture views must sit in a
     * LinearLayout; a view with no params yet gets new ones.
     */
    private void setImageSize(ImageView imgView, int width, int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgView.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        imgView.setLayoutParams(lp);
    }

    @Override
    public int getViewTypeCount() {
        // The two layouts are recycled separately, so a row view is only reused for a position of
        // the same type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first extra topic gets type 1. Example: with 5 primary and 3 extra topics,
        // position 5 uses the other-hot-topic layout while positions 6 and 7 use the normal one.
        if (extraTopics != null && position == topics.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        final ViewHolder viewHolder;
        int viewType = getItemViewType(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (viewType == 0) { // 普通话题
                v = LayoutInflater.from(context).inflate(R.layout.topic_list_item_new, null);
            } else { // 其他热门话题
                v = LayoutInflater.from(context).inflate(R.layout.other_hot_topic_list_item, null);
            }
            // The same view ids are looked up whichever layout was inflated, and the bind methods
            // use these fields without null checks.
            viewHolder.title = (TextView) v.findViewById(R.id.topic_title);
            viewHolder.content = (TextView) v.findViewById(R.id.topic_content);
            viewHolder.owner = (TextView) v.findViewById(R.id.topic_owner);
            viewHolder.commentNum = (TextView) v.findViewById(R.id.topic_comment_num);
            viewHolder.praiseNum = (TextView) v.findViewById(R.id.topic_praise_num);
            viewHolder.lookNum = (TextView) v.findViewById(R.id.topic_look_num);
            viewHolder.face = (RoundCornerImageView) v.findViewById(R.id.riv_item_face);
            viewHolder.faceLayout = (RelativeLayout) v.findViewById(R.id.rl_item_face);
            viewHolder.lastCommentTime = (TextView) v.findViewById(R.id.last_comment_time);
            viewHolder.itemLayout = (LinearLayout) v.findViewById(R.id.item_layout);
            viewHolder.tagName = (TextView) v.findViewById(R.id.tag_name);
            viewHolder.favRed = (ImageView) v.findViewById(R.id.iv_fav_red);
            viewHolder.comeFrom = (TextView) v.findViewById(R.id.come_from);
            viewHolder.coterieName = (TextView) v.findViewById(R.id.coterie_name);
            viewHolder.pic1 = (ImageView) v.findViewById(R.id.iv_pic_1);
            viewHolder.pic2 = (ImageView) v.findViewById(R.id.iv_pic_2);
            viewHolder.pic3 = (ImageView) v.findViewById(R.id.iv_pic_3);

            int screenWidth = DeviceTool.getScreenWidth();
            // Three equal squares fill the width left after subtracting 2 × 16 dp and 2 × 5 dp.
            // Example: a 1080 px screen at density 3 gives (1080 - 96 - 30) / 3 = 318 px per side.
            int wh = (int) ((screenWidth - ResUtil.getDensity() * 2 * 16 - ResUtil.getDensity() * 5 * 2) / 3);
            setImageSize(viewHolder.pic1, wh, wh);
            setImageSize(viewHolder.pic2, wh, wh);
            setImageSize(viewHolder.pic3, wh, wh);
            // Storing the holder on the view lets a recycled convertView skip the lookups and
            // sizing.
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        TopicList.Topic topic = null;
        // Positions past the primary list map into extraTopics by offset; with 5 primary topics,
        // position 6 reads extraTopics.get(1).
        if (position < topics.size()) {
            topic = topics.get(position);
        } else {
            topic = extraTopics.get((position - topics.size()));
        }

        // Every bind step runs on each call because a recycled view still shows the previous row's
        // data, so each step must set or reset every view it touches.
        bindTitle(viewHolder, topic);
        bindTag(viewHolder, topic);
        hideFavRed(viewHolder, topic);
        bindFace(viewHolder, topic);
        bindPics(viewHolder, topic);
        bindClickListeners(position, viewHolder, topic);
        bindNick(viewHolder, topic);
        bindCommentCount(viewHolder, topic);
        bindPraise(viewHolder, topic);
        bindBrowseCount(viewHolder, topic);
        bindTime(viewHolder, topic);
        return v;
    }

    /**
     * Returns the cached span for a status: 1 new, 2 hot, 3 cream, and any other value falls back
     * to the new-topic span. Drawable and span are created on first request, with bounds set to
     * the drawable's intrinsic size because ImageSpan draws within those bounds.
     */
    protected ImageSpan getStatusSpan(int type) {
        switch (type) {
            case 1: { // new
                if (this.newTopicSpan == null) {
                    if (this.newTopicDrawable == null) {
                        this.newTopicDrawable = context.getResources().getDrawable(R.drawable.new_topic);
                    }
                    newTopicDrawable.setBounds(0, 0, newTopicDrawable.getIntrinsicWidth(), newTopicDrawable.getIntrinsicHeight());
                    newTopicSpan = new ImageSpan(newTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return newTopicSpan;
            }
            case 2: { // hot
                if (this.hotTopicSpan == null) {
                    if (this.hotTopicDrawable == null) {
                        this.hotTopicDrawable = context.getResources().getDrawable(R.drawable.hot_topic);
                    }
                    hotTopicDrawable.setBounds(0, 0, hotTopicDrawable.getIntrinsicWidth(), hotTopicDrawable.getIntrinsicHeight());
                    hotTopicSpan = new ImageSpan(hotTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return hotTopicSpan;
            }
            case 3: {
                if (this.creamTopicSpan == null) {
                    if (this.creamTopicDrawable == null) {
                        this.creamTopicDrawable = context.getResources().getDrawable(R.drawable.cream_topic);
                    }
                    creamTopicDrawable.setBounds(0, 0, creamTopicDrawable.getIntrinsicWidth(), creamTopicDrawable.getIntrinsicHeight());
                    creamTopicSpan = new ImageSpan(creamTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return creamTopicSpan;
            }
            default: { // new
                if (this.newTopicSpan == null) {
                    if (this.newTopicDrawable == null) {
                        this.newTopicDrawable = context.getResources().getDrawable(R.drawable.new_topic);
                    }
                    newTopicDrawable.setBounds(0, 0, newTopicDrawable.getIntrinsicWidth(), newTopicDrawable.getIntrinsicHeight());
                    newTopicSpan = new ImageSpan(newTopicDrawable, ImageSpan.ALIGN_BOTTOM);
                }
                return newTopicSpan;
            }

        }
    }

    /**
     * 是否拦截显示
     */
    protected boolean shouldIntercept(TopicList.Topic topic) {
        // With no listener nothing is intercepted; bindPics hides all pictures when this returns
        // true.
        if (listener != null) {
            return listener.onTopicIntercept(topic);
        }
        return false;
    }

    protected void bindBrowseCount(ViewHolder holder, TopicList.Topic topic) {
        // Zero or missing views hide the counter instead of showing 0; the text is shown as
        // received, without parsing.
        if (TextUtils.isEmpty(topic.browse_count) || topic.browse_count.equals("0")) {
            holder.lookNum.setVisibility(View.GONE);
        } else {
            holder.lookNum.setText(topic.browse_count);
            holder.lookNum.setVisibility(View.VISIBLE);
        }
    }

    protected void bindCommentCount(ViewHolder holder, TopicList.Topic topic) {
        if (TextUtils.isEmpty(topic.comment_count) || topic.comment_count.equals("0")) { // 0 条评论
            // No comments shows the reply prompt in blue with the blue icon instead of a count.
            holder.commentNum.setText(R.string.reply);
            holder.commentNum.setTextColor(0xFF27A4F8);
            // Icons are loaded once; setCompoundDrawables needs drawables whose bounds are already
            // set, so bounds are set at load.
            if (commentIconBlue == null) {
                commentIconBlue = ResUtil.getDrawable(R.drawable.comment_icon_blue);
                commentIconBlue.setBounds(0, 0, commentIconBlue.getIntrinsicWidth(), commentIconBlue.getIntrinsicHeight());
            }
            holder.commentNum.setCompoundDrawables(commentIconBlue, null, null, null);
        } else {
            int commentCount = 0;
            try {
                // Text that is not a number leaves the count at 0, so the row shows 0.
                commentCount = Integer.parseInt(topic.comment_count);
            } catch (NumberFormatException e) {
            }

            // Counts above 999 are capped for display: 1500 shows as 999+, 42 shows as 42.
            holder.commentNum.setText(String.valueOf(commentCount > 999 ? "999+" : commentCount));
            holder.commentNum.setTextColor(0xFFC6C8CE);
            if (commentIcon == null) {
                commentIcon = ResUtil.getDrawable(R.drawable.comment_icon);
                commentIcon.setBounds(0, 0, commentIcon.getIntrinsicWidth(), commentIcon.getIntrinsicHeight());
            }
            holder.commentNum.setCompoundDrawables(commentIcon, null, null, null);
        }
    }

    protected void bindFace(ViewHolder holder, TopicList.Topic topic) {
        if (showFace) {
            holder.faceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.faceLayout.setVisibility(View.GONE);
        }

        // The face view's tag holds the topic bound last time; the image is reloaded only when the
        // face URL differs, so rebinding the same row does not reload it.
        if (!TextUtils.isEmpty(topic.face)) {
            if (holder.face.getTag() != null && ((TopicList.Topic) holder.face.getTag()).face != null) {
                if (((TopicList.Topic) holder.face.getTag()).face.equals(topic.face)) {
                } else {
                    ForumUtil.loadImage(holder.face, topic.face);
                }
            } else {
                ForumUtil.loadImage(holder.face, topic.face);
            }

        } else {
            // Without a face URL a default avatar is chosen by sex, where 2 selects the female
            // one.
            if (topic.sex == 2) {
                holder.face.setImageResource(R.drawable.sns_female_face_default);
            } else {
                holder.face.setImageResource(R.drawable.sns_face_default);
            }
        }
        // Set after the checks so the next bind can compare URLs; onClick also reads it to report
        // which topic's avatar was tapped.
        holder.face.setTag(topic);
    }

    protected void hideFavRed(ViewHolder holder, TopicList.Topic topic) {
        // Always hides the red mark; a subclass can replace this step.
        holder.favRed.setVisibility(View.GONE);
    }

    protected void bindPics(ViewHolder holder, TopicList.Topic topic) {

        // temp_list is refreshed before the checks, so an overriding copyImgList decides which
        // images show.
        copyImgList(topic);
        if (topic.temp_list != null && topic.temp_list.size() != 0 && !shouldIntercept(topic)) {
            // Lists longer than 3 show all three pictures, the same as a list of exactly 3.
            // The loop below loads at most the first three paths.
            switch (topic.temp_list.size()) {
                case 3:
                default:
                    holder.pic1.setVisibility(View.VISIBLE);
                    holder.pic2.setVisibility(View.VISIBLE);
                    holder.pic3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.pic1.setVisibility(View.VISIBLE);
                    holder.pic2.setVisibility(View.VISIBLE);
                    holder.pic3.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.pic1.setVisibility(View.VISIBLE);
                    holder.pic2.setVisibility(View.GONE);
                    holder.pic3.setVisibility(View.GONE);
                    break;
            }
            for (int i = 0; i < topic.temp_list.size(); i++) {
                if (i == 0) {
                    // Each picture view's tag holds the path it last loaded; the load is skipped
                    // when the path is unchanged, and the tag is updated after a new load.
                    if (holder.pic1.getTag() == null || !((String) holder.pic1.getTag()).equals(topic.temp_list.get(i).path)) {
                        loadImage(holder.pic1, topic.temp_list.get(i).path);
                        holder.pic1.setTag(topic.temp_list.get(i).path);
                    }
                } else if (i == 1) {
                    if (holder.pic2.getTag() == null || !((String) holder.pic2.getTag()).equals(topic.temp_list.get(i).path)) {
                        loadImage(holder.pic2, topic.temp_list.get(i).path);
                        holder.pic2.setTag(topic.temp_list.get(i).path);
                    }
                } else if (i == 2) {
                    if (holder.pic3.getTag() == null || !((String) holder.pic3.getTag()).equals(topic.temp_list.get(i).path)) {
                        loadImage(holder.pic3, topic.temp_list.get(i).path);
                        holder.pic3.setTag(topic.temp_list.get(i).path);
                    }
                }
            }
        } else {
            // No pictures, or an intercepted topic, hides all three views.
            holder.pic1.setVisibility(View.GONE);
            holder.pic2.setVisibility(View.GONE);
            holder.pic3.setVisibility(View.GONE);
        }
    }

    public void setShowFace(boolean showFace) {
        this.showFace = showFace;
    }

    /**
     * 将图片列表赋给临时列表
     */
    protected void copyImgList(TopicList.Topic topic) {
        // Shares the same list object rather than copying it.
        topic.temp_list = topic.img_list;
    }

    protected void bindClickListeners(int position, ViewHolder holder, TopicList.Topic topic) {
        // The topic goes in the plain tag and the position in the tag keyed by R.id.item_layout;
        // onClick reads both.
        holder.itemLayout.setTag(topic);
        holder.itemLayout.setTag(R.id.item_layout, position);
        holder.itemLayout.setOnClickListener(this);
        holder.itemLayout.setOnLongClickListener(this);

        // The face view already carries the topic in its tag from bindFace, so only the listener
        // is attached here.
        holder.face.setOnClickListener(this);

        holder.praiseNum.setTag(topic);
        holder.praiseNum.setOnClickListener(this);
    }

    /**
     * Callbacks for row events; onTopicIntercept returning true hides that topic's pictures.
     */
    public interface OnTopicListener {

        void onItemClick(TopicList.Topic topic, int position);

        boolean onTopicIntercept(TopicList.Topic topic);

        void onFaceClick(TopicList.Topic topic);

        void onItemLongClick(TopicList.Topic topic);

        void onTagClick(TopicList.Topic topic);
    }

    public void setOnTopicListener(OnTopicListener listener) {
        this.listener = listener;
    }

    protected void bindNick(ViewHolder holder, TopicList.Topic topic) {
        holder.owner.setText(topic.nick);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each clickable view registers this adapter and carries its
        // topic in its tag.
        if (v.getId() == R.id.item_layout) {
            if (listener != null && v.getTag() != null && v.getTag() instanceof TopicList.Topic) {
                // The position unboxes from the keyed tag that bindClickListeners sets on every
                // bind.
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
        } else if (v.getId() == R.id.topic_praise_num) {
            // Praising needs a signed-in account; otherwise the login screen opens and no request
            // is sent.
            if (AccountProvider.getInstance().isLoggedIn()) {
                praiseTopic((TopicList.Topic) v.getTag());
            } else {
                AccountProvider.getInstance().startLoginActivity(context);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null && v.getTag() != null && v.getTag() instanceof TopicList.Topic) {
            listener.onItemLongClick((TopicList.Topic) v.getTag());
            // Consumes the long press, so a normal click does not also fire.
            return true;
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    protected void bindPraise(ViewHolder holder, TopicList.Topic topic) {

        // No praises shows the praise prompt instead of 0.
        if (TextUtils.isEmpty(topic.praise_count) || topic.praise_count.equals("0")) {
            holder.praiseNum.setText(R.string.do_praise);
        } else {
            holder.praiseNum.setText(topic.praise_count);
        }
        // The selected state gives the praised look and follows is_praise from the data.
        holder.praiseNum.setSelected(topic.is_praise);
    }

    private void praiseTopic(final TopicList.Topic topic) {
        // Sends the praise for this topic id; the callbacks below run when the response arrives.
        TopicPraiseRequest request = new TopicPraiseRequest(topic.id);
        request.execute(new MJHttpCallback<TopicPraise>() {
            @Override
            public void onSuccess(TopicPraise topicPraise) {
                // Searches the primary list only and stops at the first topic with the same id.
                Iterator<TopicList.Topic> iterator = topics.iterator();
                while (iterator.hasNext()) {
                    TopicList.Topic tempTopic = iterator.next();
                    if (!topic.id.equals(tempTopic.id)) {
                        continue;
                    }
                    tempTopic.is_praise = true;
                    int praise = 0;
                    // Example: a count of 12 becomes 13; an empty or non-numeric count becomes 1.
                    if (!TextUtils.isEmpty(topic.praise_count)) {
                        try {
                            praise = Integer.parseInt(topic.praise_count);
                        } catch (NumberFormatException e) {
                        }
                    }
                    topic.praise_count = "" + (praise + 1);
                    break;
                }
                // Runs on every successful response, matched or not, so the visible rows rebind.
                notifyDataSetChanged();
            }

            @Override
            protected void onFailed(MJException e) {
            }

            @Override
            protected void onResultFailure(IResult entity) {
                // A rejected result shows its description as a short toast.
                Toast.makeText(context, entity.getDesc(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置 tag 颜色
     */
    public void setTagColour(String colour, TextView textView) {
        // Fallback used when the text cannot be parsed, including null. Parsing is base 16 without
        // a leading #; text above 7FFFFFFF, such as an eight-digit colour starting with FF,
        // overflows int and also falls back.
        int colorInt = 0xFF97AEEE;
        try {
            colorInt = Integer.parseInt(colour, 16);
        } catch (Exception e) {
            MJLogger.e("TopicListAdapter", e);
        }
        // Alpha is forced to opaque: ab12cd becomes 0xFFAB12CD.
        colorInt = 0xFF000000 | colorInt;
        textView.setTextColor(colorInt);
    }

    protected void bindTag(ViewHolder holder, TopicList.Topic topic) {
        // These two labels are always hidden by this adapter.
        holder.comeFrom.setVisibility(View.GONE);
        holder.coterieName.setVisibility(View.GONE);
        // The tag label's own tag holds the topic so onClick can report onTagClick.
        if (!TextUtils.isEmpty(topic.tag_name)) {
            holder.tagName.setVisibility(View.VISIBLE);
            holder.tagName.setText(topic.tag_name);
            holder.tagName.setTag(topic);
            holder.tagName.setOnClickListener(this);
            setTagColour(topic.tag_colour, holder.tagName);
        } else {
            holder.tagName.setVisibility(View.GONE);
        }
    }

    protected void bindTime(ViewHolder holder, TopicList.Topic topic) {
        // Rows shown in ForumMainActivity use the last reply time, anywhere else the creation
        // time; both are read by Date as epoch milliseconds.
        if (context instanceof ForumMainActivity) {
            holder.lastCommentTime.setText(DateFormatTool.formatPublishTimeLocalized(new Date(topic.reply_time)));
        } else {
            holder.lastCommentTime.setText(DateFormatTool.formatPublishTimeLocalized(new Date(topic.create_time)));
        }
    }

    protected void bindTitle(ViewHolder holder, TopicList.Topic topic) {
        // Both views are reset to 3 lines first because a recycled row may have been set to 2.
        holder.title.setMaxLines(3);
        holder.content.setMaxLines(3);
        if (topic.is_cream || topic.is_new || topic.is_hot) {

            // One placeholder space is reserved for each status icon shown.
            int prefixSpanCount = 0;
            if (topic.is_new) {
                prefixSpanCount++;
            }
            if (topic.is_cream) {
                prefixSpanCount++;
            }
            if (topic.is_hot) {
                prefixSpanCount++;
            }

            // 每个图标占一个空格
            String spanHolderStr = "";
            for (int i = 0; i < prefixSpanCount; i++) {
                spanHolderStr += " ";
            }
            SpannableString spanString = new SpannableString(spanHolderStr);
            int index = 0;
            // Icons go in the fixed order new, cream, hot. Example: a new and hot topic gets two
            // spaces, with the new icon over index 0 and the hot icon over index 1.
            if (topic.is_new) {
                spanString.setSpan(getStatusSpan(1), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index++;
            }
            if (topic.is_cream) {
                spanString.setSpan(getStatusSpan(3), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index++;
            }
            if (topic.is_hot) {
                spanString.setSpan(getStatusSpan(2), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index++;
            }

            holder.title.setText(spanString);
            // With a title, the content gets its own view and both shrink to 2 lines; without one,
            // the content takes the title's place after the icons.
            if (!TextUtils.isEmpty(topic.name)) {
                holder.title.append(TextUtil.buildEmojiSpannable(topic.name));

                if (!TextUtils.isEmpty(topic.content)) {
                    holder.title.setMaxLines(2);
                    holder.content.setMaxLines(2);
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(TextUtil.buildEmojiSpannable(topic.content));
                } else {
                    holder.content.setVisibility(View.GONE);
                }
            } else {
                holder.title.append(TextUtil.buildEmojiSpannable(topic.content));
                holder.content.setVisibility(View.GONE);
            }
        } else {
            // Same title and content rules as above, without the icon prefix.
            if (!TextUtils.isEmpty(topic.name)) {
                holder.title.setText(TextUtil.buildEmojiSpannable(topic.name));

                if (!TextUtils.isEmpty(topic.content)) {
                    holder.title.setMaxLines(2);
                    holder.content.setMaxLines(2);
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(TextUtil.buildEmojiSpannable(topic.content));
                } else {
                    holder.content.setVisibility(View.GONE);
                }
            } else {
                holder.title.setText(TextUtil.buildEmojiSpannable(topic.content));
                holder.content.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Child views found once per inflated row; a field stays null if its id is not in the inflated
     * layout.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView owner;
        public TextView commentNum;
        public TextView praiseNum;
        public TextView lookNum;
        public RoundCornerImageView face;
        public RelativeLayout faceLayout; // 头像 layout
        public TextView lastCommentTime; // item 时间
        public LinearLayout itemLayout; // item 布局
        public TextView tagName;
        public ImageView favRed;
        public TextView comeFrom;
        public TextView coterieName;
        public ImageView pic1;
        public ImageView pic2;
        public ImageView pic3;
    }
}

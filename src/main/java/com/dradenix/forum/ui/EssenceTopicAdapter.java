/*
 * Binds each topic of a square's list into a reusable row showing the poster's avatar, nickname,
 * publish time, praise and comment counters, content text and up to three thumbnails. getView
 * inflates a row only when none is recycled, caches its child views in a ViewHolder stored as the
 * row's tag, and rebinds the row from items on every call. Each clickable view carries its topic
 * as a tag, so the single onClick can tell which topic was tapped. A praise tap sends a request;
 * on success it updates the topic in place and calls notifyDataSetChanged, so the next getView
 * pass redraws that row's counter and icon.
 */
package com.dradenix.forum.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.forum.R;
import com.dradenix.forum.base.WrapAdapter;
import com.dradenix.forum.common.ForumUtil;
import com.dradenix.forum.common.ResUtil;
import com.dradenix.http.mqn.TopicPraiseRequest;
import com.dradenix.http.mqn.entity.TopicPraise;
import com.dradenix.http.mqn.entity.TopicSquareList;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.TextUtil;

import java.util.ArrayList;
import java.util.Date;

public class EssenceTopicAdapter extends WrapAdapter<TopicSquareList.SquareTopic> {
    /**
     * Square id passed on to the topic detail screen as the "square_id" extra.
     */
    private final long topicSquareId;
    /**
     * The four icons are loaded lazily the first time getView needs them and then shared by all
     * rows.
     */
    private Drawable hasPraiseIcon;
    private Drawable praiseIcon;
    private Drawable blueCommentIcon;
    private Drawable commentIcon;

    /**
     * Side length of each thumbnail: the screen width minus 42dp (32dp plus 10dp), split into
     * three equal squares. For example, a 1080px screen at density 3 gives (1080 - 96 - 30) / 3 =
     * 318px.
     */
    private int itemImageSize = (int) ((DeviceTool.getScreenWidth() - ResUtil.getDensity() * 32.0F - ResUtil.getDensity() * 10.0F) / 3.0F);

    public EssenceTopicAdapter(Context context, long squareId, ArrayList<TopicSquareList.SquareTopic> data) {
        super(context, data);
        topicSquareId = squareId;
    }

    /**
     * Child views of one row, looked up once at inflation and reused whenever that row is recycled
     * for another position.
     */
    public class ViewHolder {
        public LinearLayout itemLayout;
        public RoundCornerImageView faceView;
        public TextView ownerView;
        public TextView timeView;
        public TextView praiseView;
        public TextView commentView;
        public TextView titleView;
        public ImageView pic1View;
        public ImageView pic2View;
        public ImageView pic3View;
        public View dividerView;
        LinearLayout imageLayout;
    }

    /**
     * Reuses the view's existing params when present, which the cast requires to be LinearLayout
     * params, and builds new ones only when the view has none yet.
     */
    private void setViewSize(ImageView view, int width, int height) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (param == null) {
            param = new LinearLayout.LayoutParams(width, height);
        }
        param.width = width;
        param.height = height;
        view.setLayoutParams(param);
    }

    /**
     * A successful response marked OK marks the topic praised and takes the server's count. A
     * response not marked OK shows its description as a toast and leaves the topic unchanged. A
     * failed request changes nothing.
     */
    private void praiseTopic(final TopicSquareList.SquareTopic squareTopic) {
        new TopicPraiseRequest(String.valueOf(squareTopic.id)).execute(new MJHttpCallback<TopicPraise>() {
            @Override
            protected void onSuccess(TopicPraise topicPraise) {
                if (!topicPraise.OK()) {
                    Toast.makeText(context, topicPraise.getDesc(), Toast.LENGTH_SHORT).show();

                } else {
                    squareTopic.is_praise = true;
                    squareTopic.praise_count = "" + topicPraise.count;
                    // Rebinds all rows, so getView now shows the praised icon. The exception is a
                    // returned count of 0: the text "0" still shows the unpraised label and icon.
                    notifyDataSetChanged();
                }

            }

            @Override
            protected void onFailed(MJException e) {
            }
        });

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder temp;
        // A null convertView means no row is available to recycle. The thumbnail sizes are applied
        // only here because they are the same for every row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_essence_topic, parent, false);

            temp = new ViewHolder();
            temp.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_topic_square_item);
            temp.faceView = (RoundCornerImageView) convertView.findViewById(R.id.riv_item_face);
            temp.ownerView = (TextView) convertView.findViewById(R.id.tv_topic_owner);
            temp.timeView = (TextView) convertView.findViewById(R.id.tv_topic_time);
            temp.praiseView = (TextView) convertView.findViewById(R.id.tv_topic_praise_num);
            temp.commentView = (TextView) convertView.findViewById(R.id.tv_topic_comment_num);
            temp.titleView = (TextView) convertView.findViewById(R.id.tv_topic_title);

            temp.pic1View = (ImageView) convertView.findViewById(R.id.iv_pic_1);
            temp.pic2View = (ImageView) convertView.findViewById(R.id.iv_pic_2);
            temp.pic3View = (ImageView) convertView.findViewById(R.id.iv_pic_3);

            setViewSize(temp.pic1View, itemImageSize, itemImageSize);
            setViewSize(temp.pic2View, itemImageSize, itemImageSize);
            setViewSize(temp.pic3View, itemImageSize, itemImageSize);

            temp.dividerView = convertView.findViewById(R.id.v_divider);
            temp.imageLayout = (LinearLayout) convertView.findViewById(R.id.ll_image);
            convertView.setTag(temp);
        } else {
            temp = (ViewHolder) convertView.getTag();
        }

        final TopicSquareList.SquareTopic curTopic = items.get(position);

        temp.dividerView.setVisibility(View.VISIBLE);
        //发帖人头像
        if (!TextUtils.isEmpty(curTopic.face)) {
            // The avatar view's tag holds the topic last bound to it, and the image is reloaded
            // only when that topic's face URL differs from this one. A recycled row that already
            // shows the same avatar is therefore left untouched. A sex value of 2 selects the
            // other placeholder.
            if ((temp.faceView.getTag() == null) || (((TopicSquareList.SquareTopic) temp.faceView.getTag()).face == null)
                    || (!((TopicSquareList.SquareTopic) temp.faceView.getTag()).face.equals(curTopic.face))) {
                if (curTopic.sex == 2) {
                    loadImageWithPlaceholder(temp.faceView, curTopic.face, R.drawable.sns_female_face_default);
                } else {
                    loadImageWithPlaceholder(temp.faceView, curTopic.face, R.drawable.sns_face_default);
                }
            }
        } else {
            // With no face URL, only the placeholder resource is set and no image load is started.
            if (curTopic.sex == 2) {
                temp.faceView.setImageResource(R.drawable.sns_female_face_default);
            } else {
                temp.faceView.setImageResource(R.drawable.sns_face_default);
            }
        }

        temp.faceView.setTag(curTopic);
        //贴主昵称
        temp.ownerView.setText(curTopic.nick);

        temp.timeView.setText(DateFormatTool.formatPublishTimeLocalized(new Date(curTopic.create_time)));
        temp.praiseView.setTag(curTopic);
        temp.praiseView.setOnClickListener(this);
        temp.praiseView.setText(curTopic.praise_count);
        temp.commentView.setText(curTopic.comment_count);
        temp.titleView.setText(TextUtil.buildEmojiSpannable(curTopic.content));
        // An empty or "0" comment count shows the reply label in place of a number.
        if (TextUtils.isEmpty(curTopic.comment_count) || curTopic.comment_count.equals("0")) {
            temp.commentView.setText(R.string.reply);
            temp.commentView.setTextColor(0xFF27A4F8);
            if (blueCommentIcon == null) {
                blueCommentIcon = ResUtil.getDrawable(R.drawable.comment_icon_blue);
                // setCompoundDrawables draws a drawable at its bounds, so the bounds are set to
                // its intrinsic size once, when it is first loaded.
                blueCommentIcon.setBounds(0, 0, blueCommentIcon.getIntrinsicWidth(), blueCommentIcon.getIntrinsicHeight());
            }
            temp.commentView.setCompoundDrawables(blueCommentIcon, null, null, null);

        } else {
            temp.commentView.setText(curTopic.comment_count);
            temp.commentView.setTextColor(0xFFABABAB);
            if (commentIcon == null) {
                commentIcon = ResUtil.getDrawable(R.drawable.comment_icon);
                commentIcon.setBounds(0, 0, commentIcon.getIntrinsicWidth(), commentIcon.getIntrinsicHeight());
            }
            temp.commentView.setCompoundDrawables(commentIcon, null, null, null);

        }

        // An empty or "0" praise count shows the praise prompt with the unpraised icon whatever
        // is_praise says. Otherwise the count is shown, and is_praise chooses between the two
        // icons.
        if (TextUtils.isEmpty(curTopic.praise_count) || curTopic.praise_count.equals("0")) {

            temp.praiseView.setText(R.string.do_praise);
            if (praiseIcon == null) {
                praiseIcon = ResUtil.getDrawable(R.drawable.topic_praise_icon);
                praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
            }
            temp.praiseView.setCompoundDrawables(praiseIcon, null, null, null);
        } else {
            temp.praiseView.setText(curTopic.praise_count);
            if (curTopic.is_praise) {
                if (hasPraiseIcon == null) {
                    hasPraiseIcon = ResUtil.getDrawable(R.drawable.topic_has_praise_icon);
                    hasPraiseIcon.setBounds(0, 0, hasPraiseIcon.getIntrinsicWidth(), hasPraiseIcon.getIntrinsicHeight());
                }
                temp.praiseView.setCompoundDrawables(hasPraiseIcon, null, null, null);

            } else {
                if (praiseIcon == null) {
                    praiseIcon = ResUtil.getDrawable(R.drawable.topic_praise_icon);
                    praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
                }
                temp.praiseView.setCompoundDrawables(praiseIcon, null, null, null);
            }
        }

        // A null or empty image list hides the whole image row together with its three views.
        if (curTopic.img_list == null || curTopic.img_list.size() == 0) {
            temp.imageLayout.setVisibility(View.GONE);
            temp.pic1View.setVisibility(View.GONE);
            temp.pic2View.setVisibility(View.GONE);
            temp.pic3View.setVisibility(View.GONE);
        } else {
            temp.imageLayout.setVisibility(View.VISIBLE);
            int imgSize = curTopic.img_list.size();
            // Counts of 3 or more show all three views; fewer hide the unused ones.
            switch (imgSize) {
                case 1:
                    temp.pic1View.setVisibility(View.VISIBLE);
                    temp.pic2View.setVisibility(View.GONE);
                    temp.pic3View.setVisibility(View.GONE);
                    break;

                case 2:
                    temp.pic1View.setVisibility(View.VISIBLE);
                    temp.pic2View.setVisibility(View.VISIBLE);
                    temp.pic3View.setVisibility(View.GONE);
                    break;
                default:
                    temp.pic1View.setVisibility(View.VISIBLE);
                    temp.pic2View.setVisibility(View.VISIBLE);
                    temp.pic3View.setVisibility(View.VISIBLE);
                    break;
            }
            // Each thumbnail view's tag holds the path it last loaded, and a load starts only when
            // the path differs. Paths past the third are never shown: a list of five images loads
            // indexes 0 to 2 and ignores 3 and 4.
            for (int t = 0; t < curTopic.img_list.size(); t++) {
                if (t == 0) {
                    if ((temp.pic1View.getTag() == null) || (!((String) temp.pic1View.getTag()).equals(curTopic.img_list.get(t).path))) {
                        loadImage(temp.pic1View, curTopic.img_list.get(t).path);
                        temp.pic1View.setTag(curTopic.img_list.get(t).path);

                    }
                } else if (t == 1) {
                    if ((temp.pic2View.getTag() == null) || (!((String) temp.pic2View.getTag()).equals(curTopic.img_list.get(t).path))) {
                        loadImage(temp.pic2View, curTopic.img_list.get(t).path);
                        temp.pic2View.setTag(curTopic.img_list.get(t).path);

                    }
                } else if (t == 2) {
                    if ((temp.pic3View.getTag() == null) || (!((String) temp.pic3View.getTag()).equals(curTopic.img_list.get(t).path))) {
                        loadImage(temp.pic3View, curTopic.img_list.get(t).path);
                        temp.pic3View.setTag(curTopic.img_list.get(t).path);

                    }
                }
            }
        }
        // These tags are read back in onClick to find the tapped topic.
        temp.itemLayout.setTag(curTopic);
        temp.itemLayout.setOnClickListener(this);

        temp.faceView.setTag(curTopic);
        temp.faceView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_topic_praise_num) {
            if (view.getTag() != null && view.getTag() instanceof TopicSquareList.SquareTopic) {

                // Praising needs a forum login; without one, ForumUtil.logout is called and no
                // request is sent.
                if (ForumUtil.isSnsLogin()) {
                    TopicSquareList.SquareTopic squareTopic = ((TopicSquareList.SquareTopic) view.getTag());
                    praiseTopic(squareTopic);
                } else {
                    ForumUtil.logout(context);

                }
            }
        } else if (id == R.id.ll_topic_square_item) {
            if (view.getTag() != null && view.getTag() instanceof TopicSquareList.SquareTopic) {
                TopicSquareList.SquareTopic curTopic = (TopicSquareList.SquareTopic) view.getTag();
                // The detail screen receives the topic and square ids as strings, plus the topic's
                // mInput, mAtInfoList and mImageList values.
                Intent toDetail = new Intent(context, TopicActivity.class);
                toDetail.putExtra("topic_id", "" + curTopic.id);
                toDetail.putExtra("square_id", "" + topicSquareId);
                toDetail.putExtra("input_content", curTopic.mInput);
                toDetail.putExtra("input_at_info_list", curTopic.mAtInfoList);
                toDetail.putExtra("input_image_list", curTopic.mImageList);
                // The detail screen is started only when the host is
                // SquareTopicEssenceOrHotActivity, which then receives its result. From any other
                // context the tap does nothing.
                if (context instanceof SquareTopicEssenceOrHotActivity) {
                    SquareTopicEssenceOrHotActivity main = (SquareTopicEssenceOrHotActivity) context;
                    main.startActivityForResult(toDetail, 184);
                }

            }
        } else if (id == R.id.riv_item_face) {
            if (view.getTag() != null && view.getTag() instanceof TopicSquareList.SquareTopic) {
                TopicSquareList.SquareTopic curTopic = (TopicSquareList.SquareTopic) view.getTag();
                // An avatar tap passes the poster's sns_id to ForumUtil.login.
                ForumUtil.login(context, curTopic.sns_id);
            }

        }
    }
}

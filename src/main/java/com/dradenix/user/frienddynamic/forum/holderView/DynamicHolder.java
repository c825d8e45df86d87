/*
 * Binds one friend-feed entry to a row: either a picture post (dynamicType 81) or a topic. The row
 * holds an avatar, nickname, time, location, title and body text, praise and comment counts, a
 * follow button and at most one image. bindDynamic fills the shared views, choosing per-type
 * fields for praise state, comment count and ids, and stores the item or the sns id as tags on the
 * clickable views. onClick reads those tags back and routes to the base class's navigation and
 * network actions. Icons are created lazily and cached per holder, and image views keep their last
 * path as a tag so that rebinding the same path skips a reload.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradenix.http.ugc.bean.DynamicBean;
import com.dradenix.imageview.RoundCornerImageView;
import com.dradenix.mjweather.ipc.utils.EmojiUtils;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.ForumDynamicFragment;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Date;

public class DynamicHolder extends BaseViewHolder<DynamicBean> {
    private LinearLayout recommendLayout;
    private Drawable praisedIcon;
    private Drawable praiseIcon;
    private Drawable commentIcon;
    private Drawable commentIconBlue;

    protected int wideImageSize;//3个图的时候第一张大图大小
    protected int smallImageSize;//1个图注意2个图的时候大小
    protected int thumbSize;//小图大小，注意3个图大小

    protected TextView contentText;
    protected TextView titleText;
    protected TextView commentText;
    protected TextView praiseText;
    protected TextView addAttentionText;
    protected LinearLayout itemLayout;
    protected TextView ownerText;
    protected TextView addressText;
    protected ImageView imageView1;
    protected TextView timeText;
    protected TextView typeText;//话题  or  生活秀
    protected RoundCornerImageView faceImage;

    public DynamicHolder(View itemView, ForumDynamicFragment fragment) {
        super(itemView);
        this.fragment = fragment;

        // Sizes are pixels derived from the screen width minus fixed dp gaps. On a 1080px screen
        // at density 3: smallImageSize = (1080 - 108) / 2 = 486, thumbSize = (1080 - 120) / 3 =
        // 320, and wideImageSize = 320 * 2 + 12 = 652.
        smallImageSize = (int) ((DeviceTool.getScreenWidth() - DeviceTool.getDensity() * 36f) / 2f);
        thumbSize = (int) ((DeviceTool.getScreenWidth() - DeviceTool.getDensity() * 40f) / 3f);
        wideImageSize = (int) ((thumbSize * 2) + DeviceTool.getDensity() * 4);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recommendLayout = itemView.findViewById(R.id.ll_recommend_title);
        faceImage = itemView.findViewById(R.id.riv_item_face);
        ownerText = itemView.findViewById(R.id.tv_owner);
        typeText = itemView.findViewById(R.id.tv_type);
        timeText = itemView.findViewById(R.id.tv_time);
        itemLayout = itemView.findViewById(R.id.ll_item);
        titleText = itemView.findViewById(R.id.tv_title);
        contentText = itemView.findViewById(R.id.tv_content);
        praiseText = itemView.findViewById(R.id.tv_praise_num);
        commentText = itemView.findViewById(R.id.tv_comment_num);
        addressText = itemView.findViewById(R.id.tv_address);
        imageView1 = itemView.findViewById(R.id.iv_image_1);
        addAttentionText = itemView.findViewById(R.id.tv_add_attention);


        // Every listener is this holder: onClick tells the views apart by identity and reads the
        // data back from each view's tag.
        addAttentionText.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        praiseText.setOnClickListener(this);
        itemLayout.setOnClickListener(this);
    }

    public void bindDynamic(DynamicBean item) {
        super.bindItem(item);
        if (item != null) {
            // Only types 1 and 3 change the recommend header and the follow button; any other type
            // keeps whatever visibility the recycled row had.
            if (item.type == 1) {
                recommendLayout.setVisibility(View.GONE);
                addAttentionText.setVisibility(View.GONE);
            } else if (item.type == 3) {
                recommendLayout.setVisibility(View.VISIBLE);
                addAttentionText.setVisibility(View.VISIBLE);
            }
            addAttentionText.setTag(item);
            loadFace(item.face);
            // The avatar tag holds only the sns id, while the other clickable views hold the whole
            // item.
            faceImage.setTag(item.getSnsId());
            if (!TextUtils.isEmpty(item.nick)) {
                ownerText.setText(item.nick);
            } else {
                ownerText.setText(R.string.mojifriend);
            }
            bindPraiseAndImage(item);
            updateCommentCount(item);
            if (!TextUtils.isEmpty(String.valueOf(item.getCreateTime()))) {
                // If building or formatting the date throws, the current time is shown instead.
                try {
                    timeText.setText(DateFormatTool.formatPublishTime(itemView.getContext(), new Date(item.getCreateTime())));
                } catch (Exception e) {
                    timeText.setText(DateFormatTool.formatPublishTime(itemView.getContext(), new Date()));
                }
            }
            if (!TextUtils.isEmpty(item.getLocation())) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(item.getLocation());
            } else {
                addressText.setVisibility(View.GONE);
            }
            // Type 81 gets the picture label; every other dynamicType gets the topic label.
            if (item.dynamicType == 81) {
                typeText.setText(R.string.send_type_liveview);
            } else {
                typeText.setText(R.string.send_type_topic);
            }
            itemLayout.setTag(item);
        }
    }

    private void updateCommentCount(DynamicBean item) {
        int commentCount;
        // Picture posts count comments in commentNum, and topics count them in replyNum.
        if (item.dynamicType == 81) {
            commentCount = item.commentNum;
        } else {
            commentCount = item.replyNum;
        }
        // A zero count shows the reply prompt in blue with the blue icon instead of a number. For
        // example, 0 shows the prompt, while 5 shows "5" in grey with the grey icon.
        if (commentCount == 0) {
            commentText.setText(R.string.reply);
            commentText.setTextColor(0xFF27A4F8);
            // Each icon is created once per holder, with its bounds shifted down by 1dp;
            // setCompoundDrawables draws only drawables whose bounds are set.
            if (commentIconBlue == null) {
                commentIconBlue = DeviceTool.getDrawable(R.drawable.comment_icon_blue);
                commentIconBlue.setBounds(0, DeviceTool.dp2px(1), commentIconBlue.getIntrinsicWidth(), commentIconBlue.getIntrinsicHeight() + DeviceTool.dp2px(1));
            }
            commentText.setCompoundDrawables(commentIconBlue, null, null, null);
        } else {
            commentText.setText(String.valueOf(commentCount));
            commentText.setTextColor(0xFFABABAB);
            if (commentIcon == null) {
                commentIcon = DeviceTool.getDrawable(R.drawable.comment_icon);
                commentIcon.setBounds(0, DeviceTool.dp2px(1), commentIcon.getIntrinsicWidth(), commentIcon.getIntrinsicHeight() + DeviceTool.dp2px(1));
            }
            commentText.setCompoundDrawables(commentIcon, null, null, null);
        }
    }

    private void loadFace(String face) {
        // An empty URL shows the default face directly. Otherwise the default face is the
        // placeholder while Picasso loads the image, center-cropped to fit the view.
        if (!TextUtils.isEmpty(face)) {
            RequestCreator imageCreator = Picasso.with(itemView.getContext()).load(face);
            imageCreator.placeholder(R.drawable.default_user_face_male);
            imageCreator.fit();
            imageCreator.centerCrop();
            imageCreator.into(faceImage);
        } else {
            faceImage.setImageResource(R.drawable.default_user_face_male);
        }
    }

    private void bindPraiseAndImage(DynamicBean item) {
        //处理点赞的icon
        boolean isPraised;
        // Picture posts keep praise state in isPraise and topics keep it in hasPraised; onClick
        // reads the same field to decide whether to send a request.
        if (item.dynamicType == 81) {
            isPraised = item.isPraise;
        } else {
            isPraised = item.hasPraised;
        }
        if (isPraised) {
            if (praisedIcon == null) {
                praisedIcon = DeviceTool.getDrawable(R.drawable.topic_has_praise_icon);
                praisedIcon.setBounds(0, 0, praisedIcon.getIntrinsicWidth(), praisedIcon.getIntrinsicHeight());
            }
            praiseText.setCompoundDrawables(praisedIcon, null, null, null);
        } else {
            if (praiseIcon == null) {
                praiseIcon = DeviceTool.getDrawable(R.drawable.topic_praise_icon);
                praiseIcon.setBounds(0, 0, praiseIcon.getIntrinsicWidth(), praiseIcon.getIntrinsicHeight());
            }
            praiseText.setCompoundDrawables(praiseIcon, null, null, null);
        }
        // praiseText carries the item so that onClick can choose between a like and a topic
        // praise.
        praiseText.setTag(item);

        int praiseNum = item.praiseNum;
        // Zero praises shows the praise prompt instead of "0".
        if (praiseNum == 0) {
            praiseText.setText(R.string.do_praise);
        } else {
            praiseText.setText(String.valueOf(praiseNum));
        }
        //处理下面文字是否展示的问题
        bindTitleContent(item);

        //关注
        updateFollowState(item.is_following);
        //处理图片是不是有,如果有，展示哪一张
        if (item.getImageList() != null && (item.getImageList().size() == 0 || item.getImageList().size() == 1)) {
            // With zero or one image in the list, the single view is either hidden or bound. A
            // list with two or more images leaves imageView1 untouched here, and the multi-image
            // subclasses fill it.
            if (item.getImageList().size() == 0) {
                imageView1.setVisibility(View.GONE);
            } else {
                imageView1.setVisibility(View.VISIBLE);
                bindImage(item.getImageList().get(0), item.name, item.content, item.dynamicType);
            }

        } else if (item.getImageList() == null) {
            // When there is no list at all, a picture post falls back to picturePath under the
            // thumbnail prefix, and .webp paths use their own prefix. Anything else hides the
            // image.
            if (item.dynamicType == 81 && !TextUtils.isEmpty(item.picturePath)) {
                imageView1.setVisibility(View.VISIBLE);
                // The tag stores the last requested path, so rebinding the same picture skips a
                // second Picasso request.
                if (imageView1.getTag() == null || !(imageView1.getTag()).equals(item.picturePath)) {
                    String url;
                    if (item.picturePath.endsWith(".webp")) {
                        url = "http://cdn.weatherapp.example/images/webp/sthumb/";
                    } else {
                        url = "http://cdn.weatherapp.example/images/sthumb/";
                    }
                    RequestCreator imageCreator = Picasso.with(AppDelegate.getAppContext()).load(url + item.picturePath);
                    imageCreator.fit();
                    imageCreator.centerCrop();
                    imageCreator.into(imageView1);
                }
                imageView1.setTag(item.picturePath);
            } else {
                imageView1.setVisibility(View.GONE);
            }
        }
    }

    private void bindTitleContent(DynamicBean item) {
        // Both texts empty hides both views. Name only: the name goes in the title, with a 4dp
        // content margin. Content only: the content is shown in the title view. Both: name and
        // content, each capped at 2 lines instead of 3.
        if (TextUtils.isEmpty(item.name) && TextUtils.isEmpty(item.content)) {
            titleText.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentText.getLayoutParams();
            if (!TextUtils.isEmpty(item.name) && TextUtils.isEmpty(item.content)) {
                params.setMargins(0, (int) (DeviceTool.getDensity() * 4), 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            titleText.setVisibility(View.VISIBLE);
            // Limits are reset to 3 on every bind, because a recycled row may still carry the
            // 2-line limits from an item with both texts.
            titleText.setMaxLines(3);
            contentText.setMaxLines(3);
            if (!TextUtils.isEmpty(item.name)) {
                titleText.setText(EmojiUtils.buildEmojiText(AppDelegate.getAppContext(), item.name));
                if (!TextUtils.isEmpty(item.content)) {
                    titleText.setMaxLines(2);
                    contentText.setMaxLines(2);
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(EmojiUtils.buildEmojiText(AppDelegate.getAppContext(), item.content));
                } else {
                    contentText.setVisibility(View.GONE);
                }
            } else {
                titleText.setText(EmojiUtils.buildEmojiText(AppDelegate.getAppContext(), item.content));
                contentText.setVisibility(View.GONE);
            }
        }
    }

    private void updateFollowState(boolean following) {
        // Following shows the white "added" state; not following shows the blue follow button.
        if (following) {
            addAttentionText.setBackgroundResource(R.drawable.rectangle_white);
            addAttentionText.setText(R.string.added_attention);
            addAttentionText.setTextColor(DeviceTool.getColorById(R.color.recomend_text_color_50));
        } else {
            addAttentionText.setBackgroundResource(R.drawable.rectangle_blue);
            addAttentionText.setText(R.string.follow_add);
            addAttentionText.setTextColor(DeviceTool.getColorById(R.color.white));
        }
    }

    private void bindImage(DynamicBean.ImageList image, String name, String content, int dynamicType) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
        // The image always gets 16dp side margins, plus a 10dp top margin only when there is text
        // above it.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(content)) {
            layoutParams.setMargins((int) (DeviceTool.getDensity() * 16), 0, (int) (DeviceTool.getDensity() * 16), 0);
        } else {
            layoutParams.setMargins((int) (DeviceTool.getDensity() * 16), (int) (DeviceTool.getDensity() * 10), (int) (DeviceTool.getDensity() * 16), 0);
        }
        if (imageView1.getTag() == null || !(imageView1.getTag()).equals(image.path)) {
            // Picture post paths get the thumbnail prefix; topic paths are used as full URLs and
            // are skipped when empty.
            if (dynamicType == 81) {
                String url = "http://cdn.weatherapp.example/images/sthumb/";
                RequestCreator imageCreator = Picasso.with(AppDelegate.getAppContext()).load(url + image.path);
                imageCreator.fit();
                imageCreator.centerCrop();
                imageCreator.into(imageView1);
            } else {
                if (!TextUtils.isEmpty(image.path)) {
                    RequestCreator imageCreator = Picasso.with(AppDelegate.getAppContext()).load(image.path);
                    imageCreator.fit();
                    imageCreator.centerCrop();
                    imageCreator.into(imageView1);
                }
            }
            // The tag is updated even when an empty path loaded nothing, so the same empty path is
            // not retried.
            imageView1.setTag(image.path);
        }
    }

    protected void setImageSize(ImageView imageView, int width, int height) {
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // A view with no layout params gets new ones; in both cases width and height are
        // overwritten and reapplied so the view lays out again.
        if (ll == null) {
            ll = new LinearLayout.LayoutParams(width, height);
        }
        ll.width = width;
        ll.height = height;
        imageView.setLayoutParams(ll);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == faceImage) {
            // The avatar tag is the sns id set in bindDynamic; an empty id opens nothing.
            String otherSnsID = (String) v.getTag();
            if (!TextUtils.isEmpty(otherSnsID)) {
                openPersonalDetail(otherSnsID);
            }
        } else if (v == praiseText) {//点赞
            DynamicBean item = (DynamicBean) v.getTag();
            // The praise click relies on the tag set in bindPraiseAndImage, so the row must be
            // bound before it is clicked.
            if (item.dynamicType == 81) {
                likeDynamic(item.dynamicId, item.isPraise);
            } else {
                praiseTopic(item.id, item.hasPraised);
            }
        } else if (v == addAttentionText) {//关注
            DynamicBean item = (DynamicBean) v.getTag();
            if (item != null) {
                // With no sns id, the item is marked as followed locally, and addAttention then
                // posts a follow event with an empty target instead of calling the server.
                if (TextUtils.isEmpty(item.getSnsId())) {
                    item.is_following = true;
                }
                EventManager.getInstance().recordEventWithValue(EVENT_TAG.ME_FRIENDS_FOCUS_CLICK, "1");
                addAttention(item.getSnsId(), item.is_following);
            }
        } else if (v == itemLayout) {//查看详情
            EventManager.getInstance().recordEvent(EVENT_TAG.NEW_LIVEVIEW_FRIEND_STATUS_CLICK);
            DynamicBean item = (DynamicBean) v.getTag();
            if (item != null) {
                // Picture posts open the picture screen by dynamicId. Other posts open the topic
                // screen by id, and type 3 entries also record an extra event.
                if (item.dynamicType == 81) {//生活秀详情
                    openPictureDetail(item.dynamicId, item.isPraise);
                } else {//话题详情
                    openTopicDetail(item.id);
                    if (item.type == 3) {
                        EventManager.getInstance().recordEvent(EVENT_TAG.ME_FRIENDS_RECOMMEND_POST_CLICK);
                    }
                }
            }
        }
    }
}

/*
 * Base RecyclerView row holder for the friend feed. It stores the bound item as the row view's tag
 * and offers shared actions: opening a user center, a picture detail or a topic screen through the
 * fragment, and sending follow, like and topic-praise requests. Subclasses find their views in
 * initViews, which the constructor calls, and they must set the fragment field, which every
 * navigation method dereferences. A successful network action is posted on the default EventBus as
 * a DynamicAction whose actionType is 1 for follow, 2 for topic praise and 3 for dynamic like.
 * Results arrive only through each request's callback and are never returned to the caller.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.http.mqn.TopicPraiseRequest;
import com.dradenix.http.mqn.entity.TopicPraise;
import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.http.ugc.NewLikeRequest;
import com.dradenix.http.ugc.bean.NewLikeResp;
import com.dradenix.newliveview.detail.PictureDetailActivity;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.user.R;
import com.dradenix.user.frienddynamic.forum.ForumDynamicFragment;

import org.greenrobot.eventbus.EventBus;

public class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Host fragment used to start screens and to reach its activity. The base constructor leaves
     * it null, so only holders that assign it, as DynamicHolder does, may call the open methods.
     */
    protected ForumDynamicFragment fragment;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // This call runs before any subclass constructor body and before subclass field
        // initializers. Fields filled in initViews must therefore have no initializers of their
        // own, or those initializers would reset them afterwards.
        initViews();
    }

    protected void initViews() {
    }

    public void bindItem(T items) {
        // Storing the item as the tag lets click handlers recover which item a recycled row
        // currently shows.
        this.itemView.setTag(items);
    }

    public void openPersonalDetail(String otherSnsId) {//查看个人详情
        EventManager.getInstance().recordEventWithValue(EVENT_TAG.NEW_LIVEVIEW_PERSONAL_DETAIL, "3");
        AccountProvider.getInstance().startUserCenterFromString(fragment.getActivity(), otherSnsId);
    }

    protected void openPictureDetail(String pictureDetailId, boolean is_lick) {//打开图片详情
        EventManager.getInstance().recordEvent(EVENT_TAG.ME_FRIENDS_LIFEVIEW_DETAIL_CLICK);
        Intent intent = new Intent(fragment.getActivity(), PictureDetailActivity.class);
        // The id arrives as a string and is parsed here, so a non-numeric id throws
        // NumberFormatException before the activity starts.
        intent.putExtra("extra_data_picture_id", Long.valueOf(pictureDetailId));
        // The activity is started through the fragment, so its result returns to the fragment's
        // onActivityResult with request code 3000, distinct from the topic screen's 3001.
        fragment.startActivityForResult(intent, 3000);
        // This must follow the start call, because the override applies to the transition that was
        // just launched.
        fragment.getActivity().overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
    }

    protected void openTopicDetail(String topicId) {//打开话题详情
        EventManager.getInstance().recordEvent(EVENT_TAG.ME_FRIENDS_POST_DETAIL_CLICK);
        Intent it = new Intent();
        it.putExtra("topic_id", topicId);
        // The topic screen is addressed by a class-name string, so a missing class surfaces only
        // at run time when the activity is started.
        it.setComponent(new ComponentName(fragment.getActivity(), "com.dradenix.forum.ui.TopicActivity"));
        fragment.startActivityForResult(it, 3001);
    }

    public void addAttention(final String otherSnsId, final boolean isFocus) {//关注
        // An empty id never reaches the server: a follow event with an empty target is posted
        // instead and the method returns.
        if (TextUtils.isEmpty(otherSnsId)) {
            EventBus.getDefault().post(new DynamicAction("", 1));
            MJLogger.d("BaseViewHolder", "otherSnsId is null");
            return;
        }
        new AddAttentionRequest(AccountProvider.getInstance().getAccountKey(), otherSnsId).execute(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                // A failed request shows a toast only when the device is offline; other failures
                // stay silent.
                if (!DeviceTool.isConnected()) {
                    ToastTool.showToast(R.string.network_exception);
                }
            }

            @Override
            protected void onResultFailure(IResult result) {
                super.onResultFailure(result);
                int errorCode = result.getCode();
                String errorMessage = result.getDesc();
                // For server codes 12, 13 and 14 the server's own description is shown; any other
                // failure code shows the generic follow-failed text.
                if (errorCode == 12 || errorCode == 13 || errorCode == 14) {
                    ToastTool.showMessage(errorMessage);
                } else {
                    ToastTool.showToast(R.string.add_attention_failed);
                }

            }

            @Override
            public void onSuccess(MJBaseRespRc resp) {
                // The followed id is broadcast with actionType 1 before the success toast appears.
                EventBus.getDefault().post(new DynamicAction(otherSnsId, 1));
                ToastTool.showToast(R.string.add_attention_success);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void likeDynamic(final String dynamicId, boolean isPraised) {
        // An item that is already liked is not sent again; the user only gets the already-praised
        // toast.
        if (!isPraised) {
            new NewLikeRequest(String.valueOf(dynamicId), "1").execute(new MJHttpCallback<NewLikeResp>() {
                // Failures are ignored, with no message to the user.
                @Override
                protected void onFailed(MJException e) {
                }

                @Override
                public void onSuccess(NewLikeResp resp) {
                    EventManager.getInstance().recordEvent(EVENT_TAG.ME_FRIENDS_GOOD_CLICK);
                    // The analytics event is recorded only after the server accepts the like; the
                    // posted event carries the dynamic id with actionType 3.
                    EventBus.getDefault().post(new DynamicAction(dynamicId, 3));
                }
            });
        } else {
            ToastTool.showToast(R.string.already_praised_tip);
        }
    }

    public void praiseTopic(final String topicId, boolean hasPraised) {
        // Same flow as likeDynamic, but for topics: a successful praise is posted with actionType
        // 2 and the topic id.
        if (!hasPraised) {
            new TopicPraiseRequest(String.valueOf(topicId)).execute(new MJHttpCallback<TopicPraise>() {
                @Override
                protected void onFailed(MJException e) {
                }

                @Override
                public void onSuccess(TopicPraise resp) {
                    EventManager.getInstance().recordEvent(EVENT_TAG.ME_FRIENDS_GOOD_CLICK);
                    EventBus.getDefault().post(new DynamicAction(topicId, 2));
                }
            });

        } else {
            ToastTool.showToast(R.string.already_praised_tip);
        }
    }
}

/*
 * A follow button that draws the follow, following or mutual state and sends the follow or
 * unfollow request for the signed-in account. Only one request runs at a time. On success it
 * redraws from the requested state, posts an AttentionEvent and tells the callback. On failure or
 * rejection it only shows a toast.
 */
package com.dradenix.newliveview.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.bus.Bus;
import com.dradenix.http.snsforum.entity.Rank;
import com.dradenix.http.ugc.AddAttentionRequest;
import com.dradenix.http.ugc.DelAttentionRequest;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.rank.AttentionEvent;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.ToastTool;

/**
 * Follow button of a user. It shows "follow", "following" or "mutual" from the follow state, sends
 * the follow or unfollow request for the signed-in account, and on success shows the new state,
 * posts an AttentionEvent and tells its callback with the position it was given.
 */
public class AttentionButton extends AppCompatTextView {

    private AttentionButtonOnClickCallBack mCallBack;
    /**
     * True from sending a request until its success or failure arrives; it blocks a second request
     * meanwhile.
     */
    private boolean mRequesting;

    public AttentionButton(Context context) {
        super(context);
    }

    public AttentionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttentionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAttentionButtonOnClickCallBack(AttentionButtonOnClickCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * isFollowing: the signed-in user follows this one; isFollowed: this one follows back.
     */
    public void setFollowState(boolean isFollowing, boolean isFollowed) {
        // The selected state lets drawables tell following from not following.
        setSelected(isFollowing);
        if (!isFollowing) {
            // When not following, the follow text shows whether or not the other user follows
            // back.
            setText(R.string.attention_button_follow);
        } else if (isFollowed) {
            setText(R.string.attention_button_mutual);
        } else {
            setText(R.string.attention_button_following);
        }
    }

    public void addAttention(String snsId, boolean isFollowed, int position) {
        request(true, snsId, isFollowed, position);
    }

    public void cancelAttention(String snsId, boolean isFollowed, int position) {
        request(false, snsId, isFollowed, position);
    }

    public void addAttention(Rank rank) {
        // The Rank overloads always report position 0.
        addAttention(String.valueOf(rank.sns_id), rank.is_followed, 0);
    }

    public void cancelAttention(Rank rank) {
        cancelAttention(String.valueOf(rank.sns_id), rank.is_followed, 0);
    }

    private void request(final boolean follow, final String snsId, final boolean isFollowed, final int position) {
        // A tap while a request is pending is dropped with no toast and no callback.
        if (mRequesting) {
            return;
        }
        mRequesting = true;
        String self = AccountProvider.getInstance().getAccountKey();
        MJBaseHttpCallback<MJBaseRespRc> callback = new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc result) {
                // Cleared in both outcomes, so the button accepts taps again whatever the server
                // says.
                mRequesting = false;
                // A rejected or empty reply only shows the server's message and leaves the
                // button's state as it was.
                if (result == null || !result.OK()) {
                    ToastTool.showMessage(result == null ? null : result.getDesc());
                    return;
                }
                // The new state comes from the request, not the reply: a follow where isFollowed
                // is true shows mutual, and any unfollow shows follow.
                setFollowState(follow, isFollowed);
                ToastTool.showStringRes(follow ? R.string.add_attention_success : R.string.cancle_attention_success);
                // An snsId that is not a number skips the event, but the callback below still
                // runs.
                try {
                    Bus.getInstance().post(new AttentionEvent(Long.parseLong(snsId), follow));
                } catch (NumberFormatException ignored) {
                }
                if (mCallBack != null) {
                    mCallBack.onAttentionStateChanged(follow, position);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                mRequesting = false;
                // Network or request failures show a fixed text, with no server message.
                ToastTool.showStringRes(follow ? R.string.add_attention_failed : R.string.cancle_attention_failed);
            }
        };
        if (follow) {
            new AddAttentionRequest(self, snsId).execute(callback);
        } else {
            new DelAttentionRequest(self, snsId).execute(callback);
        }
    }

    public interface AttentionButtonOnClickCallBack {
        /**
         * isAttention: the new follow state; position: the one given to addAttention or
         * cancelAttention.
         */
        void onAttentionStateChanged(boolean isAttention, int position);
    }
}

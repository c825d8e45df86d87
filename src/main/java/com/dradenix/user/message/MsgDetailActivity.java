/*
 * Shows the screen for one message type: the type from the intent picks a fragment, which is
 * placed into the container once in onCreate. Types 2 and 3 share the same fragment, and a comment
 * flag of 1 is passed to it as an argument. Like the center screen, it logs the time between
 * onStart and onPause.
 */
package com.dradenix.user.message;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.dradenix.base.MJActivity;
import com.dradenix.base.MJFragment;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.user.R;
import com.dradenix.user.message.fragment.MoAnnouncementFragment;
import com.dradenix.user.message.fragment.MsgAttentionFragment;
import com.dradenix.user.message.fragment.MsgFeedFragment;
import com.dradenix.user.message.fragment.MsgForumFragment;
import com.dradenix.user.message.fragment.MsgLiveViewFragment;

@Router
public class MsgDetailActivity extends MJActivity {

    /**
     * Extra keys read here and written by the message center when it launches this screen.
     */
    public static String MSG_TYPE = "OwnerMessageTypes";
    public static String TYPE_COMMENT = "type_praise";

    /**
     * Stays -1 when the extra is absent, which falls to the default fragment.
     */
    public int mType = -1;
    private long startTime = 0;

    MJFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getIntExtra(MSG_TYPE, -1);

            // -1 when absent; only the value 1 changes the behaviour below.
            int type = intent.getIntExtra(TYPE_COMMENT, -1);

            FragmentTransaction fragmentTransaction = this.getSupportFragmentManager()
                    .beginTransaction();

            switch (mType) {
                case 11:
                    fragment = new MsgForumFragment();
                    break;
                case 1:
                    fragment = new MoAnnouncementFragment();
                    break;
                case 5:
                    fragment = new MsgAttentionFragment();
                    break;
                case 2:
                    // 类型2总是显示评论列表，继续执行类型3的逻辑
                    type = 1;
                case 3:
                    fragment = new MsgLiveViewFragment();
                    // Without the flag the fragment gets no arguments at all, not a bundle holding
                    // 0.
                    if (type == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(MsgDetailActivity.TYPE_COMMENT, 1);
                        fragment.setArguments(bundle);
                    }
                    break;
                case 15:
                    fragment = new MsgFeedFragment();
                    break;
                default:
                    fragment = new MoAnnouncementFragment();
                    break;
            }
            // Replaces whatever is in the single container; with a null intent nothing is placed.
            fragmentTransaction.replace(R.id.rl_msg_container, fragment);
            fragmentTransaction.commit();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        long duration = System.currentTimeMillis() - startTime;
        EventManager.getInstance().logEventWithDuration(EVENT_TAG.ME_NEWS_DURATION, "", duration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }
}

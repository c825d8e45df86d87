package com.dradenix.redpoint;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeUtil;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.http.message.NewMessageCountRequest;
import com.dradenix.http.message.bean.NewMessageCount;
import com.dradenix.http.ugc.AvatarRedPointRequest;
import com.dradenix.http.ugc.ClearRedPointRequest;
import com.dradenix.http.ugc.bean.AvatarRedPointResp;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.preferences.SettingNotificationPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps the unread counts behind the app's red points. The server answers a count per red point
 * id; the screens clear an id when its entry is opened, and the badges (BadgeEvent.TYPE) are worked
 * out from the counts and stored through BadgeUtil, which the BadgeViews follow.
 */
public class RedPointManager {
    private static final String TAG = "RedPointManager";

    // Red point ids, as the screens clear them.
    static final int ID_NOTICE = 1;
    static final int ID_PIC_COMMENT = 2;
    static final int ID_PIC_PRAISE = 3;
    static final int ID_AVATAR_SHOP = 7;
    static final int ID_FORUM = 11;
    static final int ID_AD_MENU = 14;
    static final int ID_FEED = 15;
    static final int ID_FRIEND_DYNAMIC = 18;
    static final int ID_XIAOMO = 19;
    static final int ID_MINE = 20;
    static final int ID_FEED_BACK = 22;
    static final int ID_NEW_FANS = 23;
    static final int ID_CHANNEL = 24;

    /** The ids whose counts make up the badge of the message centre entry. */
    private static final int[] MINE_IDS = {ID_NOTICE, ID_PIC_COMMENT, ID_PIC_PRAISE, ID_FORUM, ID_FEED, ID_NEW_FANS};

    private static final String KEY_COUNT = "count_";
    private static final String KEY_MINE_SEEN = "mine_seen";

    private static RedPointManager sInstance;

    private boolean myRedPointFlag;
    private List<NewMessageCount.ModuleRedPoint> moduleRedPoints = new ArrayList<>();

    private RedPointManager() {
    }

    public static synchronized RedPointManager getInstance() {
        if (sInstance == null) {
            sInstance = new RedPointManager();
        }
        return sInstance;
    }

    public void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
        requestAvatarRedPoint();
    }

    /** Signed out, the user's unread counts go. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventLogoutSuccess(BusEventCommon.LogoutSuccessEvent event) {
        counts().edit().clear().apply();
        moduleRedPoints = new ArrayList<>();
        publish();
        EventBus.getDefault().post(new NewLiveModuleEvent());
    }

    /**
     * Asks the server for the unread counts and the live view module red points, and shows them.
     */
    public void requestAvatarRedPoint() {
        String snsId = new ProcessPrefer().getSnsId();
        new AvatarRedPointRequest(snsId).enqueue(new MJBaseHttpCallback<AvatarRedPointResp>() {
            @Override
            protected void onSuccess(AvatarRedPointResp resp) {
                if (resp != null && resp.OK()) {
                    applyCounts(resp);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.i(TAG, "red point request failed");
            }
        });
        new NewMessageCountRequest(snsId).enqueue(new MJBaseHttpCallback<NewMessageCount>() {
            @Override
            protected void onSuccess(NewMessageCount resp) {
                if (resp != null && resp.OK()) {
                    moduleRedPoints = resp.module_red_point_list != null
                            ? resp.module_red_point_list : new ArrayList<NewMessageCount.ModuleRedPoint>();
                    EventBus.getDefault().post(new NewLiveModuleEvent());
                }
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.i(TAG, "module red point request failed");
            }
        });
    }

    public void refresh() {
        requestAvatarRedPoint();
    }

    /** A red point setting changed: fetch and show the counts again under it. */
    public void updateRedPoint() {
        requestAvatarRedPoint();
    }

    /** Shows every stored badge again, on the views that follow it. */
    public void refreshBadges() {
        for (BadgeEvent.TYPE type : BadgeEvent.TYPE.values()) {
            EventBus.getDefault().post(new BadgeEvent(type, BadgeUtil.getBadgeNum(context(), type)));
        }
    }

    void applyCounts(AvatarRedPointResp resp) {
        counts().edit()
                .putInt(KEY_COUNT + ID_NOTICE, resp.new_message_xiaomo_count)
                .putInt(KEY_COUNT + ID_PIC_COMMENT, resp.new_message_piccomment_count)
                .putInt(KEY_COUNT + ID_PIC_PRAISE, resp.new_message_picpraise_count)
                .putInt(KEY_COUNT + ID_AVATAR_SHOP, resp.dress_helper_count)
                .putInt(KEY_COUNT + ID_FORUM, resp.new_message_topic_count)
                .putInt(KEY_COUNT + ID_FEED, resp.new_feedstream_count)
                .putInt(KEY_COUNT + ID_FRIEND_DYNAMIC, resp.new_friendtrends_count)
                .putInt(KEY_COUNT + ID_XIAOMO, resp.message_count)
                .putInt(KEY_COUNT + ID_FEED_BACK, resp.feedback_count)
                .putInt(KEY_COUNT + ID_NEW_FANS, resp.newFollowed_count)
                .putInt(KEY_COUNT + ID_CHANNEL, resp.redpoint_pd_flag)
                .apply();
        publish();
    }

    public void clearRedPoint(int id) {
        clearRedPointAndSync(id, true);
    }

    /**
     * Clears the red point of one id here and, with sync, on the server, so that later answers
     * count only newer items.
     */
    public void clearRedPointAndSync(int id, boolean sync) {
        if (id == ID_MINE) {
            counts().edit().putInt(KEY_MINE_SEEN, mineTotal()).apply();
        } else if (id == ID_AD_MENU) {
            BadgeUtil.setBadgeNum(context(), BadgeEvent.TYPE.MESSAGE_NUM_AD, 0);
        } else {
            counts().edit().putInt(KEY_COUNT + id, 0).apply();
        }
        publish();
        if (sync) {
            new ClearRedPointRequest(new ProcessPrefer().getSnsId(), id).execute();
        }
    }

    /** Shows or hides the red dot of an ad entry; a dot already in its picture form keeps it. */
    public void updateAdBadge(boolean show, BadgeEvent.TYPE type) {
        int value = 0;
        if (show) {
            value = BadgeUtil.getBadgeNum(context(), type) == BadgeUtil.BADGE_DOT_IMAGE
                    ? BadgeUtil.BADGE_DOT_IMAGE : BadgeUtil.BADGE_DOT;
        }
        BadgeUtil.setBadgeNum(context(), type, value);
        publish();
    }

    /** The red dot that the tab ad asks for on the me tab. */
    public void setMyRedPointFlag(boolean flag) {
        myRedPointFlag = flag;
        publish();
    }

    public int getPiccommentCount() {
        return count(ID_PIC_COMMENT);
    }

    public int getPicpraiseCount() {
        return count(ID_PIC_PRAISE);
    }

    public int getNewAttentionCount() {
        return count(ID_NEW_FANS);
    }

    public List<NewMessageCount.ModuleRedPoint> getModuleRedPoints() {
        return moduleRedPoints;
    }

    private int count(int id) {
        return counts().getInt(KEY_COUNT + id, 0);
    }

    /** The count of each red point id ("count_ID") and the message centre total last seen. */
    private SharedPreferences counts() {
        return context().getSharedPreferences("red_point", Context.MODE_PRIVATE);
    }

    private Context context() {
        return AppDelegate.getAppContext();
    }

    private int mineTotal() {
        int total = 0;
        for (int id : MINE_IDS) {
            total += count(id);
        }
        return total;
    }

    /** Works the badges out from the counts and stores those that changed. */
    private void publish() {
        SettingNotificationPrefer settings = SettingNotificationPrefer.getInstance();
        int xiaomo = settings.isXiaomoRedpoint() ? count(ID_XIAOMO) : 0;
        int friendDynamic = settings.isFriendUpdate() ? count(ID_FRIEND_DYNAMIC) : 0;
        int total = mineTotal();
        int mineSeen = Math.min(counts().getInt(KEY_MINE_SEEN, 0), total);
        counts().edit().putInt(KEY_MINE_SEEN, mineSeen).apply();
        int mine = total - mineSeen;
        set(BadgeEvent.TYPE.MESSAGE_XIAOMO_COUNT, xiaomo);
        set(BadgeEvent.TYPE.MESSAGE_FRIEND_DYNAMIC, friendDynamic);
        set(BadgeEvent.TYPE.MESSAGE_MINE, mine);
        set(BadgeEvent.TYPE.MESSAGE_FEED_BACK, count(ID_FEED_BACK));
        set(BadgeEvent.TYPE.MESSAGE_NEW_AVATAR, count(ID_AVATAR_SHOP));
        set(BadgeEvent.TYPE.MESSAGE_NUM_FORUM, count(ID_FORUM));
        set(BadgeEvent.TYPE.MESSAGE_NUM_FEED, count(ID_FEED));
        set(BadgeEvent.TYPE.MESSAGE_NUM_NEW_FANS, count(ID_NEW_FANS));
        set(BadgeEvent.TYPE.MESSAGE_LIVEVIEW_COUNT, count(ID_PIC_COMMENT) + count(ID_PIC_PRAISE));
        set(BadgeEvent.TYPE.NEWLIVEVIEW_INDIVIDUATION, count(ID_CHANNEL) > 0 ? BadgeUtil.BADGE_DOT : 0);
        int my = mine + xiaomo + friendDynamic;
        if (my == 0 && (myRedPointFlag || count(ID_FEED_BACK) > 0 || count(ID_AVATAR_SHOP) > 0)) {
            my = BadgeUtil.BADGE_DOT;
        }
        set(BadgeEvent.TYPE.MESSAGE_NUM_MY, my);
    }

    private void set(BadgeEvent.TYPE type, int num) {
        if (BadgeUtil.getBadgeNum(context(), type) != num) {
            BadgeUtil.setBadgeNum(context(), type, num);
        }
    }
}

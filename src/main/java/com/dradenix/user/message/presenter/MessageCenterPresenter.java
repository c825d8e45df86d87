/*
 * Builds the message center's list of category summary cells from one server response.
 * loadNewMessages asks NewMsgRequest for the city chosen by getCityId. On a successful response,
 * buildMsgCells turns each non-null category block into a NewMessage wrapped in a MsgCell, hands
 * the list to fillMsgToList and then reports success through loadOnComplete. The callback must
 * also implement MsgCell.MsgCellCallBack, because it is cast to that type for every cell.
 */
package com.dradenix.user.message.presenter;

import android.text.TextUtils;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.badge.BadgeEvent;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.message.NewMsgRequest;
import com.dradenix.http.message.bean.NewMsg;
import com.dradenix.mjweather.ipc.utils.DateUtils;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.R;
import com.dradenix.user.message.NewMessage;
import com.dradenix.user.message.cell.MsgCell;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterPresenter extends MJPresenter<MessageCenterPresenter.NewMessageCallBack> {


    public MessageCenterPresenter(NewMessageCallBack callback) {
        super(callback);
    }

    /**
     * Cells are added in a fixed order, one per category block present; a response with only
     * live_msg and feed_msg yields two cells in that order, and a response with none still calls
     * fillMsgToList with an empty list.
     */
    private void buildMsgCells(NewMsg newMsg) {
        if (callback == null) {
            return;
        }
        ArrayList<Cell> mMsgCells = new ArrayList<>();
        if (null != newMsg.xiaomo_msg) {
            NewMessage newMessage = new NewMessage();
            newMessage.title = DeviceTool.getString(R.string.me_mo_message);
            newMessage.iconRes = R.drawable.icon_msg_notice;
            newMessage.badgeType = BadgeEvent.TYPE.MESSAGE_XIAOMO_COUNT;
            newMessage.msgType = 1;
            // A create_time of 0 gives an empty time text instead of a relative time; every block
            // below follows the same rule.
            newMessage.timeText = (newMsg.xiaomo_msg.create_time == 0) ? "" :
                    DateUtils.formatTimeAgo(newMsg.xiaomo_msg.create_time);
            newMessage.subtitle = newMsg.xiaomo_msg.message;
            MsgCell moMsgCell = new MsgCell(newMessage, (MsgCell.MsgCellCallBack) callback);
            mMsgCells.add(moMsgCell);
        }
        if (null != newMsg.live_msg) {
            NewMessage newMessage = new NewMessage();
            newMessage.title = DeviceTool.getString(R.string.title_liveview);
            newMessage.iconRes = R.drawable.icon_msg_liveview;
            newMessage.badgeType = BadgeEvent.TYPE.MESSAGE_LIVEVIEW_COUNT;
            newMessage.msgType = 3;
            newMessage.timeText = (newMsg.live_msg.create_time == 0) ? "" :
                    DateUtils.formatTimeAgo(newMsg.live_msg.create_time);
            // The liveview block carries more fields than the others: the nick list, comment type,
            // sub type and sender nick.
            newMessage.nicks = newMsg.live_msg.nick_list;
            newMessage.subtitle = newMsg.live_msg.message;
            newMessage.commentType = newMsg.live_msg.comment_type;
            newMessage.subType = newMsg.live_msg.type;
            newMessage.fromNick = newMsg.live_msg.from_nick;
            String toNick = newMsg.live_msg.to_nick;

            MsgCell liveviewCell = new MsgCell(newMessage, (MsgCell.MsgCellCallBack) callback);
            mMsgCells.add(liveviewCell);
        }
        if (null != newMsg.friend_msg) {
            NewMessage newMessage = new NewMessage();
            newMessage.title = DeviceTool.getString(R.string.personal_add_attention);
            newMessage.iconRes = R.drawable.icon_msg_attention;
            newMessage.badgeType = BadgeEvent.TYPE.MESSAGE_NUM_NEW_FANS;
            newMessage.msgType = 5;
            newMessage.timeText = (newMsg.friend_msg.create_time == 0) ? "" :
                    DateUtils.formatTimeAgo(newMsg.friend_msg.create_time);
            newMessage.nicks = newMsg.friend_msg.nick_list;
            // The follow block always gets an empty subtitle, while the other blocks use their own
            // message text.
            newMessage.subtitle = "";
            int followedCount = newMsg.friend_msg.followed_count_all;
            MsgCell mojiFriendCell = new MsgCell(newMessage, (MsgCell.MsgCellCallBack) callback);
            mMsgCells.add(mojiFriendCell);
        }
        if (null != newMsg.moquan_msg) {
            NewMessage newMessage = new NewMessage();
            newMessage.title = DeviceTool.getString(R.string.me_circle);
            newMessage.iconRes = R.drawable.icon_msg_moquan;
            newMessage.badgeType = BadgeEvent.TYPE.MESSAGE_NUM_FORUM;
            newMessage.msgType = 11;
            newMessage.timeText = (newMsg.moquan_msg.create_time == 0) ? "" :
                    DateUtils.formatTimeAgo(newMsg.moquan_msg.create_time);
            newMessage.subtitle = newMsg.moquan_msg.message;
            MsgCell forumMsgCell = new MsgCell(newMessage, (MsgCell.MsgCellCallBack) callback);
            mMsgCells.add(forumMsgCell);
        }
        if (null != newMsg.feed_msg) {
            NewMessage newMessage = new NewMessage();
            newMessage.title = DeviceTool.getString(R.string.setting_personality_information);
            newMessage.iconRes = R.drawable.icon_msg_feed;
            newMessage.badgeType = BadgeEvent.TYPE.MESSAGE_NUM_FEED;
            newMessage.msgType = 15;
            newMessage.timeText = (newMsg.feed_msg.create_time == 0) ? "" :
                    DateUtils.formatTimeAgo(newMsg.feed_msg.create_time);
            newMessage.subtitle = newMsg.feed_msg.message;
            MsgCell feedCell = new MsgCell(newMessage, (MsgCell.MsgCellCallBack) callback);
            mMsgCells.add(feedCell);
        }
        callback.fillMsgToList(mMsgCells);
    }

    /**
     * Starts at -1, then takes the current area's city id. A location area overrides that with the
     * city id of its cached weather; without one, the first saved area is used. The current area's
     * id survives only when the location area has no weather or no area is saved, and -1 remains
     * only when, in addition, there is no current area.
     */
    private int getCityId() {
        int cityId = -1;
        AreaInfo currentArea = MJAreaManager.getCurrentArea();
        if (currentArea != null) {
            cityId = currentArea.cityId;
        }
        /**
         * 有定位城市的 显示定位城市的
         * 除去 setting自动排序 剩 添加城市和定位城市
         * 添加城市 显示 自动定位的排了     自动定位的（叫定位不恰当，还没加icon） 显示setting排序的第一个
         */
        if (MJAreaManager.hasLocationArea()) {
            Weather weatherById = WeatherProvider.getInstance().getWeather(MJAreaManager.getLocationArea());
            // Weather may not be loaded for the location area, in which case the id from the
            // current area stays.
            if (weatherById != null)
                cityId = (int) weatherById.mDetail.mCityId;
        } else {
            List<AreaInfo> allAreas = MJAreaManager.getAllAreas();
            if (null != allAreas && 0 != allAreas.size())
                cityId = MJAreaManager.getAllAreas().get(0).cityId;
        }
        return cityId;
    }

    public void loadNewMessages() {
        NewMsgRequest mNewMsgRequest = new NewMsgRequest(getCityId());
        mNewMsgRequest.execute(new MJBaseHttpCallback<NewMsg>() {

            @Override
            protected void onSuccess(NewMsg newMsg) {
                // A null or non-OK body is treated as a failure by calling onFailed(null).
                if (newMsg != null && newMsg.OK()) {
                    buildMsgCells(newMsg);
                    callback.loadOnComplete(true);
                } else {
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // Failure is reported before any toast. An exception with a message returns
                // silently; otherwise the network toast appears only when the device is offline,
                // so a non-OK response while online shows nothing.
                callback.loadOnComplete(false);
                if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                    return;
                }
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_connect_fail);
                }
            }
        });
    }


    /**
     * On success fillMsgToList runs before loadOnComplete(true), while a failure calls only
     * loadOnComplete(false).
     */
    public interface NewMessageCallBack extends ICallback {
        void fillMsgToList(ArrayList<Cell> cells);

        void loadOnComplete(boolean isSuccess);
    }
}

/*
 * Handles an avatar that is on disk but not in use: the row shows a single button, and tapping it
 * makes this avatar the current one. The click writes the selection into DefaultPrefer, saves the
 * voice settings and flips the shared status to USING. It also forces a weather update for every
 * stored area and posts the avatar-change and dialog-dismiss events.
 */
package com.dradenix.mjweather.assshop.control.state;

import android.content.Context;
import android.view.View;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.mjad.avatar.data.AVATAR_STATUS;
import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.data.avatar.AvatarViewHolder;
import com.dradenix.mjweather.assshop.data.enumdata.AVATAR_DATA_TYPE;
import com.dradenix.mjweather.assshop.event.AvatarDismisDialogEvent;
import com.dradenix.mjweather.assshop.task.AvatarDownloadTask;
import com.dradenix.mjweather.assshop.voice.modle.VoiceDataManager;
import com.dradenix.mjweather.weather.event.ChangeAvatarEvent;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DateFormatTool;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AvailableState extends AvatarState {

    public AvailableState(AvatarInfo data, Context context) {
        super(data);
    }

    @Override
    public void setViewState(AvatarViewHolder holder) {
        holder.downloadLayout.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.VISIBLE);
        // The button reads "use" unless the entry is an ad avatar whose strartDate is not
        // "ad_suit_avatar" and that DateFormatTool reports outside its start and end dates. In
        // that case it shows the out-of-time label.
        if (mAvatarData.type != AVATAR_DATA_TYPE.AVATAR_TYPE_AD.id || "ad_suit_avatar".equals(mAvatarData.strartDate) || DateFormatTool.isInDateRange(mAvatarData.strartDate, mAvatarData.endDate)) {
            holder.statusButton.setText(DeviceTool.getString(R.string.use));
        } else {
            holder.statusButton.setText(DeviceTool.getString(R.string.avatar_out_time));
        }

        holder.statusButton.setTextColor(DeviceTool.getColorFromContext(MJApplication.sContext, R.color.setting_primary_color));
    }

    @Override
    public void handleButtonClick(AvatarDownloadTask.OnDownLoadListener listener) {
        DefaultPrefer setting = new DefaultPrefer();
        boolean isReshowAvatarSwitchOn = new DefaultPrefer().isAvatarSwitchOn();
        if (null != mAvatarData) {
            // Turning the switch on makes AvatarStateControl map this entry's USING status to
            // UsingState rather than AvailableState the next time a control is built for it.
            if (!isReshowAvatarSwitchOn) {
                setting.setAvatarSwitchOn(true);
            }
            setting.setAvatarId(mAvatarData.id);
            setting.setReplaceAvatarLast(true);
            // A force id is stored only for "ad_suit_avatar" entries; all other entries store -1
            // instead.
            if ("ad_suit_avatar".equals(mAvatarData.strartDate)) { //设置了临时形象显示
                setting.setForceAvatarId(mAvatarData.id);
            } else {
                setting.setForceAvatarId(-1);
            }
            setting.setInt(DefaultPrefer.KeyConstant.AVATAR_TYPE, mAvatarData.type);
            setting.setString(DefaultPrefer.KeyConstant.AVATAR_NAME, mAvatarData.prefix);
            // Stored as start and end joined by a slash; a null date becomes the text "null"
            // through string concatenation.
            setting.setString(DefaultPrefer.KeyConstant.AVATAR_AD_SHOW_TIME, mAvatarData.strartDate + "/" + mAvatarData.endDate);
            useVoice();
            handleChange(true, listener);
            ToastTool.showStringRes(R.string.avatar_using_dialog);
            // Every stored area is marked for a forced update; a null area list skips this step.
            List<AreaInfo> list = MJAreaManager.getAllAreas();
            if (list != null) {
                for (AreaInfo info : list) {
                    WeatherProvider.getInstance().markForceUpdate(info);
                }
            }
            EventBus.getDefault().post(new ChangeAvatarEvent());
            EventBus.getDefault().post(new AvatarDismisDialogEvent());
        }
    }

    private void useVoice() {
        EventManager.getInstance().logEventWithParams(EVENT_TAG.VOICE_USE_CLICK, String.valueOf(mAvatarData.voiceId));
        new VoiceDataManager().saveVoiceSettings(mAvatarData.voiceId, mAvatarData.sex);
    }

    @Override
    public void handleChange(boolean status, Object result) {
        mAvatarData.status = AVATAR_STATUS.AVATAR_STATE_USING;
    }
}

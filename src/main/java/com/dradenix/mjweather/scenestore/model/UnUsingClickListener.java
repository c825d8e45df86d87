/*
 * Click handler for a downloaded scene not in use: when FreeSceneManager reports that VIP is
 * needed it shows the VIP dialog with the not-in-time message; otherwise it switches to the theme,
 * shows a success tip and posts SceneSwitchEvent. The VIP status is read after the branch and
 * logged as property1 "1" or "0" with the background id.
 */
package com.dradenix.mjweather.scenestore.model;

import android.view.View;

import com.dradenix.mjweather.R;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tipview.MJTipView;
import com.dradenix.dorsaren.SceneSwitchEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UnUsingClickListener extends BaseOnclickListener{
    public UnUsingClickListener(BgStoreModel model) {
        super(model);
    }

    @Override
    public void onClick(View v) {
        FreeSceneManager freeSceneManager = new FreeSceneManager();
        boolean isAllowUse = freeSceneManager.needsVip(model.mChildListbean);
        if (isAllowUse) {
            freeSceneManager.showVipDialog(v.getContext(), R.string.scene_not_in_time);
        } else {
            SceneSwitchHelper sceneSwitchHelper = new SceneSwitchHelper();
            sceneSwitchHelper.switchScene(model.mChildListbean.themeId);
            MJTipView.Builder builder = new MJTipView.Builder(v.getContext());
            builder.setMessageResId(R.string.scene_switch_success);
            builder.show();
            EventBus.getDefault().post(new SceneSwitchEvent());
        }
        ProcessPrefer processPrefer = new ProcessPrefer();
        boolean isOpenVip = processPrefer.isVip();
        JSONObject properties = new JSONObject();
        try {
            properties.put("property1", isOpenVip ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.WEATHER_BACKGROUND_DOWNLOADED_CLICK,
                String.valueOf(model.mChildListbean.backGroundId), properties);
    }
}

/*
 * Click handler for a scene not yet downloaded: if FreeSceneManager says the scene needs VIP, it
 * opens the VIP page and marks the model with needDownload; otherwise it starts the download
 * through a new SceneSwitchHelper. Either way it logs the click with the background id and
 * property1 "1" or "0" from the VIP status read before branching.
 */
package com.dradenix.mjweather.scenestore.model;

import android.view.View;

import com.dradenix.member.MojiVipManage;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnDownLoadClickListener extends BaseOnclickListener{
    public UnDownLoadClickListener(BgStoreModel model) {
        super(model);
    }

    @Override
    public void onClick(View v) {
        ProcessPrefer processPrefer = new ProcessPrefer();
        boolean isOpenVip = processPrefer.isVip();
        FreeSceneManager freeSceneManager = new FreeSceneManager();
        boolean isAllowUse = freeSceneManager.needsVip(model.mChildListbean);
        if (isAllowUse) {
            MojiVipManage.openVip(v.getContext(), MojiVipManage.OpenVipFrom.BACKGROUND_SHOP);
            model.needDownload = true;
        } else {
            SceneSwitchHelper sceneSwitchHelper = new SceneSwitchHelper();
            sceneSwitchHelper.startDownload(v.getContext(), model);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("property1", isOpenVip ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.WEATHER_BACKGROUND_DOWNLOAD_CLICK,
                String.valueOf(model.mChildListbean.backGroundId), params);
    }
}

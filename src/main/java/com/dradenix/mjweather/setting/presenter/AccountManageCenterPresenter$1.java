package com.dradenix.mjweather.setting.presenter;

import android.view.View;

import com.dradenix.mjweather.settingpreference.pref.MJPreferenceWithBindSocial;
import com.dradenix.tool.ToastTool;

class  WeiboSocialActionItem extends MJPreferenceWithBindSocial.AbsSocialActionItem {
    public WeiboSocialActionItem(){
    }

    @Override
    public void onItemClick(View view) {
        // A click only shows a toast with this text; no binding starts.
        ToastTool.showMessage("icon_login_weibo_fill");
    }
}

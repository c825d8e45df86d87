/*
 * Clickable text span that draws in a given color without underline and, when tapped, opens
 * BrowserActivity on an agreement URL built from a format string and a region code. The code is
 * "CN" by default and switches to "HK" or "TW" when the language setting's enum name is one of
 * those.
 */
package com.dradenix.mjweather.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.webview.BrowserActivity;

/**
 * 可点击的span
 *
 */
public class AgreementClickableSpan extends ClickableSpan {
    //链接颜色
    private int linkColor;
    //网址的结构
    private String urlFormat;
    private SettingCenter settingCenter;
    private Context context;

    public AgreementClickableSpan(Context context, int linkColor, String urlForm) {
        this.linkColor = linkColor;
        this.urlFormat = urlForm;
        this.context = context;
    }


    /**
     * The SettingCenter instance is fetched on the first click and cached for later clicks.
     */
    @Override
    public void onClick(View widget) {
        if (settingCenter == null) {
            settingCenter = SettingCenter.getInstance();
        }
        String urlCountryCode = "CN";
        // urlFormat needs one string placeholder: a format "agreement_%s" becomes "agreement_CN",
        // or "agreement_HK" when the language name is HK.
        String url = String.format(urlFormat, urlCountryCode);
        String language = settingCenter.getLanguage().name();
        if ("HK".equals(language)) {
            url = String.format(urlFormat, "HK");
        }else if ("TW".equals(language)) {
            url = String.format(urlFormat, "TW");
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        // The URL goes into the intent under the "target_url" extra key; the bundle's capacity of
        // 5 is only a sizing hint.
        Bundle bundle = new Bundle(5);
        bundle.putString("target_url", url);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    /**
     * update 可以选择更新文本的属性
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(this.linkColor);
        ds.setUnderlineText(false);
    }

}

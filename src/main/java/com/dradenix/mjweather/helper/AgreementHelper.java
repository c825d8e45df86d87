/*
 * Opens the user agreement and privacy policy pages. The show methods always open
 * PrivacyWebActivity. The open methods read DefaultPrefer and either start BrowserActivity or hand
 * the address to any app that handles a VIEW intent. Both routes pass the address and page title
 * in "target_url" and "title" extras. AgreementSpan is an abstract ClickableSpan that only styles
 * the link and leaves onClick to subclasses.
 */
package com.dradenix.mjweather.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.Toast;

import com.dradenix.mjweather.R;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.units.ELanguage;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.BrowserActivity;
import com.dradenix.webview.PrivacyWebActivity;

/**
 * 用户协议辅助类
 */

public class AgreementHelper
{
    /**
     * Subclasses still implement onClick, which ClickableSpan leaves abstract; this class only
     * decides how the link text is drawn.
     */
    public abstract static class AgreementSpan extends ClickableSpan
    {
        final Integer color;
        final boolean underline;

        public AgreementSpan(Integer color, boolean underline)
        {
            this.color = color;
            this.underline = underline;
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // A null color keeps the paint's own link color; otherwise the given color value is
            // used, and the underline flag applies either way.
            if (color == null)
            {
                ds.setColor(ds.linkColor);
            }
            else
            {
                ds.setColor(color);
            }
            ds.setUnderlineText(underline);
        }
    }

    private static void openPrivacyPage(Context context, String title, String url)
    {
        // The extra keys match the ones BrowserActivity receives in openUrlInBrowser.
        final Intent intent = new Intent(context, PrivacyWebActivity.class);
        intent.putExtra("target_url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void showPrivacyPolicy(Context context)
    {
        String title = DeviceTool.getString(R.string.moji_user_agree_title_privacy);
        openPrivacyPage(context, title, getPrivacyUrl(true));
    }

    public static void showUserAgreement(Context context)
    {
        String title = DeviceTool.getString(R.string.moji_user_agree_title_service);
        openPrivacyPage(context, title, getAgreementUrl(true));
    }


    public static String getAgreementUrl(boolean share)
    {
        // The address ends with the current language's enum constant name, and share adds an
        // "appshare=0" query after ".html". For language CN and share false, the suffix is
        // "CN.html".
        ELanguage language = SettingCenter.getInstance().getLanguage();
        String mShare = share ? ".html" +
                "?appshare=0" : ".html";
        return "https://html5.app.example/tpd/agreement/agreement-zh_" + language.name() + mShare;
    }


    private static void openUrlExternal(Activity activity, String url)
    {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // resolveActivity avoids starting an intent that no app can handle, which would throw; in
        // that case only a short toast appears.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
        else
            Toast.makeText(activity, R.string.about_activity_no_web_tips, Toast.LENGTH_SHORT).show();
    }

    private static void openUrlInBrowser(Activity activity, String title, String url)
    {
        // 判断有没有内置h5
        final DefaultPrefer prefer = new DefaultPrefer();
        // The preference decides between the in-app BrowserActivity and an external app.
        if (prefer.useInternalBrowser() == false)
        {
            openUrlExternal(activity, url);
        }
        else
        {
            Intent intentAgree = new Intent(activity, BrowserActivity.class);
            intentAgree.putExtra("target_url", url);
            intentAgree.putExtra("title", title);
            activity.startActivity(intentAgree);
        }
    }

    public static void openPrivacyPolicy(Activity activity)
    {
        String title = DeviceTool.getString(R.string.moji_user_agree_title_privacy);
        openUrlInBrowser(activity, title, getPrivacyUrl(true));
    }

    public static void openUserAgreement(Activity activity)
    {
        String title = DeviceTool.getString(R.string.moji_user_agree_title_service);
        openUrlInBrowser(activity, title, getAgreementUrl(true));
    }

    public static String getPrivacyUrl(boolean share)
    {
        // Returns one fixed address regardless of the current language.
        return "https://html5.app.example/tpd/agreement/privacy-zh_CN.html";
    }


}

/*
 * Builds a message body from the share content and opens the SMS compose screen with it. It then
 * reports the outcome to IAPIShare when that API is ready.
 */
package com.dradenix.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dradenix.api.APIManager;
import com.dradenix.share.IAPIShare;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.entity.ShareRealContent;
import com.dradenix.tool.log.MJLogger;

/**
 * Opens the messaging app with the share text and link.
 */
public class SMSShareControl {

    public void share(Activity activity, ShareRealContent content, ShareFromType fromType) {
        StringBuilder body = new StringBuilder();
        // The summary is used if it has text, otherwise the title, otherwise nothing.
        body.append(TextUtils.isEmpty(content.mShareSummary) ? (content.mShareTitle == null ? "" : content.mShareTitle)
                : content.mShareSummary);
        // The link is added after a space only when the text does not already contain it, so a
        // summary that ends with the link does not repeat it.
        if (!TextUtils.isEmpty(content.mShareURL) && body.indexOf(content.mShareURL) < 0) {
            body.append(' ').append(content.mShareURL);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body.toString());
        IAPIShare share = APIManager.getAPIIfReady(IAPIShare.class);
        try {
            // Success here means only that the compose screen opened; startActivity throws when no
            // app handles smsto:, and that leads to onError.
            activity.startActivity(intent);
            if (share != null) {
                share.onSuccess();
            }
        } catch (Exception e) {
            MJLogger.e("SMSShareControl", e);
            if (share != null) {
                share.onError();
            }
        }
    }
}

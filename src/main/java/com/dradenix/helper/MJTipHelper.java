/*
 * Shows a failure or success tip through an MJTipView builder. The Res variants resolve the string
 * from the context and pass it to the matching String variant.
 */
package com.dradenix.helper;

import android.content.Context;

import androidx.annotation.StringRes;

import com.dradenix.tipview.MJTipView;

public class MJTipHelper {
    public static void showFailTipRes(Context context,@StringRes int messageRes){
        // context must be non-null because it resolves the string.
        showFailTip(context,context.getString(messageRes));
    }

    public static void showFailTip(Context context, String message){
        // A new builder is made for each call, and the tip is shown at once.
        MJTipView.Builder builder = new MJTipView.Builder(context);
        builder.setMessage(message);
        builder.setMode(MJTipView.TipMode.FAIL);
        builder.show();
    }

    public static void showSuccessTipRes(Context context,@StringRes int messageRes){
        showSuccessTip(context,context.getString(messageRes));
    }
    public static void showSuccessTip(Context context,String message){
        MJTipView.Builder builder = new MJTipView.Builder(context);
        builder.setMessage(message);
        builder.setMode(MJTipView.TipMode.SUCCESS);
        builder.show();
    }
}

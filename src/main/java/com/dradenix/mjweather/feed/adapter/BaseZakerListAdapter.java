/*
 * Base RecyclerView adapter for list screens that gives subclasses helpers for leaving the list: a
 * credit page, the in-app browser or a page opened by URL. It also holds the listener and
 * loading-flag fields that subclasses read. Deferred refreshes use a new Handler each time, tied
 * to the calling thread's Looper.
 */
package com.dradenix.mjweather.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.credit.util.GoToCreditPage;
import com.dradenix.open.OpenNewPage;
import com.dradenix.webview.BrowserActivity;

public abstract class BaseZakerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected OnLastPositionClickListener lastPositionClickListener;

    /**
     * Only stored here; subclasses decide what it changes.
     */
    protected boolean loading = false;

    protected OnAdViewShownListener adViewShownListener;


    public BaseZakerListAdapter() {

    }

    protected void openCreditPage(Context context, String url) {
        new GoToCreditPage().openCreditPage(url, context);
        // The list is refreshed right after the hand-off to GoToCreditPage.
        notifyDataSetChanged();
    }

    protected void openBrowser(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        Bundle bundle = new Bundle(5);
        // The URL travels in the bundle under the key target_url.
        bundle.putString("target_url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected void openNewPage(Context context, String url) {
        OpenNewPage page = new OpenNewPage(context);
        page.jumpToNewPage(url);
    }

    protected static class AdatperHandler extends Handler {

    }

    protected void notifyDataSetChangedDelayed() {
        // A new Handler per call, bound to the calling thread's Looper, so the caller needs a
        // thread with one; the refresh runs 500 ms later, and repeated calls each schedule their
        // own refresh.
        final AdatperHandler adapterHandler = new AdatperHandler();
        adapterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 500);
    }

    public void setLastPositionClickListener(OnLastPositionClickListener lastPositionClickListener) {
        this.lastPositionClickListener = lastPositionClickListener;
    }


    public void setAdViewShownListener(OnAdViewShownListener listener) {
        this.adViewShownListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    /**
     * Empty by default; subclasses override it to react to the first visible position.
     */
    public void onPositionChanged(int mVisibleFirstPos) {

    }

    public interface OnLastPositionClickListener {
        void onClick();
    }

    public interface OnAdViewShownListener {
        /**
         * 当广告被展示出来
         */
        void onShow();
    }

}

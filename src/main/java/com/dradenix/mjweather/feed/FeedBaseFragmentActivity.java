/*
 * Base activity for feed screens that fixes the order of setup and provides a shared title bar and
 * loading dialog. onCreate reads intent parameters and adjusts window and keyboard handling by the
 * immersive flag. It then calls beforeInitViews, initView, initListeners and initData in that
 * order. Subclasses call initTitleBar to bind the back button, title and bar; until then
 * setTitleText and addTitleBarView do nothing. The loading dialog delegate is created on the first
 * showLoadDialog and reused after that.
 */
package com.dradenix.mjweather.feed;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.dialog.LoadingViewDelegate;
import com.dradenix.mjweather.feed.utils.EventUtils;
import com.dradenix.mjweather.feed.utils.ResourceUtils;
import com.dradenix.mjweather.library.AndroidBug5497Workaround;
import com.dradenix.tool.DeviceTool;

public abstract class FeedBaseFragmentActivity extends MJActivity {
    protected ImageView backButton;
    protected RelativeLayout titleBar;
    public TextView mTitleName;
    /**
     * Read only during onCreate, so setImmersive must be called before that point, for example
     * from readIntentParams, which runs first.
     */
    private boolean immersive = false;

    private LoadingViewDelegate loadingDelegate;

    protected void setTitleText(String text) {
        if (mTitleName != null) {
            mTitleName.setText(text);
        }
    }

    /**
     * Called first in onCreate, before any window setup or view creation, which makes it the place
     * to set immersive.
     */
    protected abstract void readIntentParams();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListeners();

    public void dismissLoadDialog() {
        if (loadingDelegate != null) {
            loadingDelegate.dismiss();
        }
    }

    protected void initTitleBar() {
        initTitleBarLayout();
    }

    /**
     * A tap on back reaches onBackClicked only when EventUtils.allowEvent(1000L) permits.
     * Subclasses override onBackClicked or finishWithCommentClose to change what back does.
     */
    protected void initTitleBarLayout() {
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        mTitleName = (TextView) findViewById(R.id.tv_title_name);
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EventUtils.allowEvent(1000L)) {
                        onBackClicked();
                    }
                }
            });
        }
    }

    protected void onBackClicked() {
        finishWithCommentClose();
    }

    protected void finishWithCommentClose() {
        finish();
    }

    /**
     * Pins the child to the bottom right of the title bar with at least the title bar height. The
     * child is dropped when initTitleBar has not yet found the bar.
     */
    protected void addTitleBarView(View child) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        child.setMinimumHeight((int) ResourceUtils.getDimen(R.dimen.feed_title_bar_height));
        if (titleBar != null) {
            titleBar.addView(child, params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentParams();
        // When not immersive, the translucent status and system bar background flags are cleared
        // and system UI visibility is reset. On Android 4.4.4 with the Google input method active
        // the window pans for the keyboard; in every other case AndroidBug5497Workaround is
        // applied with the immersive flag.
        if (DeviceTool.isKitKatOrLater()) {
            if (!immersive) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    getWindow().getDecorView().setSystemUiVisibility(0);
                }
            }
            if (Build.VERSION.RELEASE.equals("4.4.4") && DeviceTool.isGoogleInputMethodActive(this)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else {
                new AndroidBug5497Workaround(this).setFullScreen(immersive);
            }
        }
        // initListeners runs before initData, so listeners are in place before data loading
        // starts.
        beforeInitViews();
        initView();
        initListeners();
        initData();
    }

    @Override
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    protected void beforeInitViews() {

    }

    /**
     * minTime is passed on to the delegate's showWithMinDuration. dismissLoadDialog does nothing
     * until this has been called once.
     */
    public void showLoadDialog(String msg, long minTime) {
        if (loadingDelegate == null) {
            loadingDelegate = new LoadingViewDelegate(this);
        }
        loadingDelegate.showWithMinDuration(msg, minTime);
    }
}

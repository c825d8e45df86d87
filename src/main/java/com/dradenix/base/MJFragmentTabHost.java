/*
 * Tells the listener of a tab switch only after the fragment transaction has run, and also tells
 * it of the first tab when attached. Translation and animation calls aimed at the host go to the
 * tab bar's frame once it exists, and to the host itself before that.
 */
package com.dradenix.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

/**
 * FragmentTabHost that tells its listener the fragment shown for each selected tab. It holds its
 * content container, as FragmentTabHost needs, so a slide of the tab bar (the weather tab's feeds
 * hide it) moves the frame of the tab widget, not the screen.
 */
public class MJFragmentTabHost extends FragmentTabHost {

    public interface OnMJTabChangeListener {
        void onTabChanged(String tabId, Fragment currentFragment);
    }

    private FragmentManager fragmentManager;
    private OnMJTabChangeListener mjTabChangeListener;

    public MJFragmentTabHost(Context context) {
        super(context);
    }

    public MJFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        // Kept for the fragment lookup in notifyTabChanged; until setup runs it is null and no tab
        // change is reported.
        fragmentManager = manager;
    }

    /** The frame that holds the tab widget. */
    private View bar() {
        View tabs = findViewById(android.R.id.tabs);
        // Before the tab widget exists, or when its parent isn't a View, the host itself is used,
        // so these calls still work early on.
        return tabs != null && tabs.getParent() instanceof View ? (View) tabs.getParent() : this;
    }

    @Override
    public ViewPropertyAnimator animate() {
        View bar = bar();
        return bar == this ? super.animate() : bar.animate();
    }

    @Override
    public void setTranslationY(float translationY) {
        View bar = bar();
        if (bar == this) {
            super.setTranslationY(translationY);
        } else {
            bar.setTranslationY(translationY);
        }
    }

    public void setOnMJTabChangedListener(OnMJTabChangeListener listener) {
        mjTabChangeListener = listener;
    }

    @Override
    public void onTabChanged(String tabId) {
        // super performs the switch first, so the lookup sees the new tab's fragment.
        super.onTabChanged(tabId);
        notifyTabChanged(tabId);
    }

    /** The tab shown first is attached here, without a change: its listener is told as well. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // getCurrentTabTag may be null while no tab is added; notifyTabChanged ignores that.
        notifyTabChanged(getCurrentTabTag());
    }

    private void notifyTabChanged(String tabId) {
        if (mjTabChangeListener == null || fragmentManager == null || tabId == null) {
            return;
        }
        Fragment fragment = null;
        // Once the state is saved the pending transactions are not run, so the lookup may miss a
        // fragment still being added and the listener then receives null.
        if (!fragmentManager.isStateSaved()) {
            // The tab host commits its switch asynchronously; run it so the fragment is found.
            fragmentManager.executePendingTransactions();
        }
        fragment = fragmentManager.findFragmentByTag(tabId);
        mjTabChangeListener.onTabChanged(tabId, fragment);
    }
}

package com.dradenix.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

/**
 * FragmentTabHost that tells its listener the fragment shown for each selected tab.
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
        fragmentManager = manager;
    }

    public void setOnMJTabChangedListener(OnMJTabChangeListener listener) {
        mjTabChangeListener = listener;
    }

    @Override
    public void onTabChanged(String tabId) {
        super.onTabChanged(tabId);
        notifyTabChanged(tabId);
    }

    /** The tab shown first is attached here, without a change: its listener is told as well. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyTabChanged(getCurrentTabTag());
    }

    private void notifyTabChanged(String tabId) {
        if (mjTabChangeListener == null || fragmentManager == null || tabId == null) {
            return;
        }
        Fragment fragment = null;
        if (!fragmentManager.isStateSaved()) {
            // The tab host commits its switch asynchronously; run it so the fragment is found.
            fragmentManager.executePendingTransactions();
        }
        fragment = fragmentManager.findFragmentByTag(tabId);
        mjTabChangeListener.onTabChanged(tabId, fragment);
    }
}

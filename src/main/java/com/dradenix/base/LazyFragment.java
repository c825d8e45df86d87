/*
 * Holds back a subclass's one-time loading until the fragment both has its view and is marked
 * visible to the user. onViewCreated and setUserVisibleHint each set one flag and then call
 * prepareFetchData, so whichever arrives second triggers onLazyLoad. A third flag makes sure
 * loading runs at most once per instance.
 */
package com.dradenix.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dradenix.tool.log.MJLogger;

/**
 * 懒加载fragment
 * 处理逻辑：
 * 在Fragment被ViewPager创建时，由于getUserVisibleHint方法在onCreateView之前调用
 * 需要在onViewCreated方法中调用getUserVisibleHint，再执行lazyLoad方法
 * <p>
 * 在setUserVisibleHint(Boolean isVisibleToUser)被调用的时候，此时的onViewCreated可能被其调用了
 * 需要根据onViewCreated的执行情况，判断lazyLoad方法被执行
 * <p>
 * 使用场景：
 * 在fragment被创建和显示到用户视野的时候，执行lazyLoad方法，该方法在fragment的生命周期中只被执行一次
 */
public class LazyFragment extends MJFragment {

    /**
     * Follows the latest user-visible hint; going hidden clears it but never allows loading to run
     * again.
     */
    private boolean isVisible;

    private boolean isInitView;

    /**
     * Cleared before onLazyLoad runs, so a re-entrant call or a later show cannot run it a second
     * time for this instance.
     */
    private boolean isFirstLoad = true;

    private void prepareFetchData() {
        if (isVisible && isInitView && isFirstLoad) {
            isFirstLoad = false;
            onLazyLoad();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MJLogger.logError("LazyFragment", "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MJLogger.logError("LazyFragment", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before the check so that a fragment already marked visible loads as soon as its view
        // exists.
        this.isInitView = true;
        MJLogger.logError("LazyFragment", "onViewCreated: ");
        prepareFetchData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        MJLogger.logError("LazyFragment", "setUserVisibleHint: " + getUserVisibleHint());
        // The hint is read back from the superclass after it is stored; hiding only clears
        // isVisible, and the next show does not repeat onLazyLoad.
        if (getUserVisibleHint()) {
            this.isVisible = true;
            prepareFetchData();
        } else {
            this.isVisible = false;
        }
    }

    /**
     * 该方法在fragment对用户可见的时候执行，放在该方法中的加载，只执行一次
     */
    protected void onLazyLoad() {

    }
}

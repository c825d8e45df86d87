/*
 * Pages shown in the tutorial pager; the page-change listener calls onSelected when a page becomes
 * current.
 */
package com.dradenix.novice.tutorial.fragment;

import androidx.fragment.app.Fragment;

/**
 * 新手引导
 */
public abstract class TutorialFragmentBase extends Fragment {


    /**
     * 有滚动操作到此页面时
     */
    public abstract void onSelected();

    public abstract void onDeselected();
}

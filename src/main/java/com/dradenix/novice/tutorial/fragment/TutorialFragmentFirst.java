/*
 * First tutorial page, which only inflates its static layout and leaves both selection hooks from
 * TutorialFragmentBase empty, so selecting or leaving this page changes nothing.
 */
package com.dradenix.novice.tutorial.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dradenix.novice.R;

/**
 * 新手引导
 */
public class TutorialFragmentFirst extends TutorialFragmentBase {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_first, null);
    }

    /**
     * Empty: the pager listener calls this when the page becomes current, and this page has
     * nothing to start.
     */
    @Override
    public void onSelected() {

    }

    /**
     * Empty as well, so there is no state to stop when the user scrolls away.
     */
    @Override
    public void onDeselected() {

    }
}

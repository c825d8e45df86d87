/*
 * Runs a fixed order of hooks for a fragment: fields then data in onCreate, and in onCreateView
 * the view, the state restore and the loading. Each hook is an empty default for subclasses to
 * fill.
 */
package com.dradenix.newliveview.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dradenix.base.LazyFragment;

/**
 * Base of the live-view list fragments: onCreate prepares the fields and data, onCreateView
 * builds the view, restores the saved state and loads; onLazyLoad runs once when first shown.
 */
public abstract class BaseFragment extends LazyFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFields();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container);
        // createView wins when it returns a view; onCreateContentView is asked only otherwise, and
        // null from both gives a fragment with no view.
        if (view == null) {
            view = onCreateContentView(inflater, container);
        }
        // The bundle is null on a first creation; restore and load run again each time the view is
        // rebuilt.
        restoreState(savedInstanceState);
        loadData();
        return view;
    }

    protected void initFields() {
    }

    protected void initData() {
    }

    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    protected void restoreState(Bundle instanceState) {
    }

    protected void loadData() {
    }
}

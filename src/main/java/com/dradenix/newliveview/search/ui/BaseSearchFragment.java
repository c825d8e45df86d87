/*
 * Base of one search result page. onCreateView inflates the layout and wires a vertical
 * RecyclerView, then calls the subclass hooks in a fixed order: initAdapter, createAdapter,
 * onRecyclerViewReady, then loadInitialData. onFirstShow runs once, the first time the page
 * becomes visible to the user. SearchActivity writes searchKey and pendingSearch directly and
 * reads the history through the static getSearchKeys. The history lives in private shared
 * preferences as one newline-joined string.
 */
package com.dradenix.newliveview.search.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.tool.DeviceTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One tab of the live-view search: a list of results under a status layout. SearchActivity hands
 * each word to search. hasSearched is true while a request runs; pendingSearch is set when the
 * word is cleared, so the answer of a running request is dropped.
 */
public abstract class BaseSearchFragment extends MJFragment {

    private static final String PREFERENCE_NAME = "newliveview_search";
    private static final String KEY_HISTORY = "search_history";
    /**
     * Upper bound on stored words; saveSearchKey trims the list from its oldest end down to this
     * size.
     */
    private static final int MAX_HISTORY = 10;

    protected MJMultipleStatusLayout statusLayout;
    protected String searchKey;
    protected boolean hasSearched;
    protected boolean pendingSearch;
    /**
     * Guards onFirstShow so it fires once per fragment instance, however often the page is shown
     * again.
     */
    private boolean shown;

    protected abstract void onFirstShow();

    protected abstract void initAdapter();

    public abstract AbsRecyclerAdapter createAdapter();

    protected abstract void loadInitialData();

    abstract void search(String key);

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_newliveview_search, container, false);
    }

    protected void onRecyclerViewReady(RecyclerView recyclerView) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createContentView(inflater, container);
        statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.status_layout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // initAdapter runs before the adapter is asked for, and loadInitialData runs last, once
        // the list already has its adapter and the subclass has seen the RecyclerView.
        initAdapter();
        recyclerView.setAdapter(createAdapter());
        onRecyclerViewReady(recyclerView);
        loadInitialData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before onCreateView, so onFirstShow may run while
        // statusLayout is still null; the show methods below do nothing in that case.
        if (isVisibleToUser && !shown) {
            shown = true;
            onFirstShow();
        }
    }

    protected void showEmptyView() {
        if (statusLayout != null) {
            statusLayout.showStatusView(R.drawable.view_icon_empty, DeviceTool.getString(R.string.search_no_results), "");
        }
    }

    protected void showErrorView() {
        if (statusLayout == null) {
            return;
        }
        // With a network the generic error view is shown, otherwise the no-network message.
        if (DeviceTool.isNetworkAvailable()) {
            statusLayout.showError();
        } else {
            statusLayout.showErrorView(R.string.no_network);
        }
    }

    /**
     * Puts the word first in the search history, which keeps the latest ten words once each.
     */
    protected void saveSearchKey(String key) {
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        List<String> keys = getSearchKeys(context);
        // Removing first keeps each word once. For example, history [a, b, c] with key b becomes
        // [b, a, c]; with ten words stored, a new eleventh word pushes the last one out.
        keys.remove(key);
        keys.add(0, key);
        while (keys.size() > MAX_HISTORY) {
            keys.remove(keys.size() - 1);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getSearchKeys already sees the new order.
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_HISTORY, TextUtils.join("\n", keys)).apply();
    }

    static List<String> getSearchKeys(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // A missing entry reads as empty and gives an empty list.
        String history = preferences.getString(KEY_HISTORY, "");
        List<String> keys = new ArrayList<>();
        if (!TextUtils.isEmpty(history)) {
            // Copied into a new ArrayList because the list from Arrays.asList is fixed-size, and
            // saveSearchKey removes and inserts on the result.
            keys.addAll(Arrays.asList(history.split("\n")));
        }
        return keys;
    }
}

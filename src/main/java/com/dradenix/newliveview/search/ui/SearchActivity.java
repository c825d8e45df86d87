/*
 * Hosts the search box and two result pages, kept in a SparseArray (0 city, 1 friend) that the
 * pager adapter shares. A word from the keyboard action, the search button or a history row goes
 * to search, which hides the history and searches only on the page shown. Switching pages repeats
 * the word on the new page unless that page's searchKey already equals it. Emptying the box marks
 * every page pending, forgets its word, clears its adapter and shows the history again.
 */
package com.dradenix.newliveview.search.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.base.MJActivity;
import com.dradenix.newliveview.R;
import com.dradenix.tool.ToastTool;

import java.util.List;

/**
 * Live-view search (opened from the live-view tab): the word typed is searched among cities with
 * live pictures and among users, one tab each. With the box empty, the latest words searched are
 * listed to search again.
 */
public class SearchActivity extends MJActivity implements View.OnClickListener {

    private EditText searchEdit;
    private ViewPager viewPager;
    private ListView historyList;
    private TextView cityTab;
    private TextView friendTab;
    /**
     * Keyed by pager position; the pager adapter, selectTab and search all look pages up by this
     * index, so the keys must follow the page order.
     */
    private final SparseArray<BaseSearchFragment> fragments = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newliveview_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        historyList = (ListView) findViewById(R.id.lv_history);
        cityTab = (TextView) findViewById(R.id.tv_tab_city);
        friendTab = (TextView) findViewById(R.id.tv_tab_friend);
        fragments.put(0, new SearchCityLiveFragment());
        fragments.put(1, new SearchFriendFragment());
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // The new page is searched only when the box holds a word and the page's searchKey
                // differs from it; after clearResults the key is null, so any word triggers a
                // search.
                String key = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(key) && !key.equals(fragments.get(position).searchKey)) {
                    search(key);
                }
            }
        });
        // Called by hand for the first page because ViewPager does not call onPageSelected for its
        // initial item.
        selectTab(0);
        cityTab.setOnClickListener(this);
        friendTab.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; other actions return false so
                // their default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearchClicked();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an all-blank text clears; editing the word leaves old results in place
                // until the next search.
                if (s.toString().trim().isEmpty()) {
                    clearResults();
                }
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the ArrayAdapter of history strings built in showHistory, so the
                // cast holds; the cursor is moved to the end of the inserted word.
                String key = (String) parent.getItemAtPosition(position);
                searchEdit.setText(key);
                searchEdit.setSelection(key.length());
                search(key);
            }
        });
        showHistory();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_search) {
            onSearchClicked();
        } else if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_tab_city) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.tv_tab_friend) {
            viewPager.setCurrentItem(1);
        }
    }

    private void onSearchClicked() {
        // Trimmed the same way as in onPageSelected, so both compare the same form of the word.
        String key = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            ToastTool.showStringRes(R.string.search_key_empty);
            return;
        }
        search(key);
    }

    private void search(String key) {
        historyList.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // Only the visible page is searched; the other page catches up in onPageSelected when the
        // user switches to it.
        BaseSearchFragment fragment = fragments.get(viewPager.getCurrentItem());
        // Clears the pending mark that clearResults set, before the page starts its new search.
        fragment.pendingSearch = false;
        fragment.search(key);
    }

    private void clearResults() {
        for (int i = 0; i < fragments.size(); i++) {
            BaseSearchFragment fragment = fragments.valueAt(i);
            fragment.pendingSearch = true;
            fragment.searchKey = null;
            // clearAdapter belongs to each subclass, so the page is cast to its own type.
            if (fragment instanceof SearchCityLiveFragment) {
                ((SearchCityLiveFragment) fragment).clearAdapter();
            } else if (fragment instanceof SearchFriendFragment) {
                ((SearchFriendFragment) fragment).clearAdapter();
            }
        }
        showHistory();
    }

    private void showHistory() {
        List<String> keys = BaseSearchFragment.getSearchKeys(this);
        historyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, keys));
        // With no saved words the pager is shown in place of an empty history list.
        historyList.setVisibility(keys.isEmpty() ? View.GONE : View.VISIBLE);
        viewPager.setVisibility(keys.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int position) {
        cityTab.setSelected(position == 0);
        friendTab.setSelected(position == 1);
        // The selected tab gets the first color and the other tab the second.
        cityTab.setTextColor(position == 0 ? 0xff4294ea : 0xff666666);
        friendTab.setTextColor(position == 1 ? 0xff4294ea : 0xff666666);
    }
}

/*
 * Searches points of interest by keyword and lets the user pick one, which is returned to the
 * caller as a Parcelable result. initData reads the starting point, city code, radius, hint and
 * any preselected item from the intent. When a preselected item exists, its title is written into
 * the search box, and that starts the first search. Each search goes through searchPoi. Its
 * asynchronous answer reaches onPoiSearched, which reorders and decorates the page, appends it to
 * poiList and refreshes MyAdapter. Scrolling to the footer requests the next page. The fields
 * searching, pageIndex, hasMore and searchSeq are shared by these paths and keep paging ordered
 * and ignore stale responses.
 */
package com.dradenix.newliveview.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.location.MJLocationManager;
import com.dradenix.location.geo.MJLatLonPoint;
import com.dradenix.location.poi.MJOnPoiSearchListener;
import com.dradenix.location.poi.MJPoiItem;
import com.dradenix.location.poi.MJPoiResult;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.BaseLiveViewActivity;
import com.dradenix.newliveview.camera.model.PoiItemSimply;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.drawable.MJStateColor;
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.ArrayList;

public class SearchLocationActivity extends BaseLiveViewActivity implements MJOnPoiSearchListener, View.OnClickListener {

    public static final String EXTRA_SELECTED_POI = "extra_selected_poi";
    public static final String EXTRA_DATA_LATITUDE = "extra_data_latitude";
    public static final String EXTRA_DATA_LONGITUDE = "extra_data_longitude";
    public static final String EXTRA_DATA_CITYCODE = "extra_data_citycode";
    public static final String EXTRA_DATA_RADIUS = "extra_data_radius";
    public static final String EXTRA_DATA_SEARCH_HINT = "extra_data_search_hint";

    public static final String RESULT_EXTRA_LOCATION_INFO = "result_extra_location_info";

    /**
     * Item passed in by the caller. It is ticked in the list and kept at position 0.
     */
    private PoiItemSimply selectedPoi;
    private double latitude;
    private double longitude;
    private String cityCode;
    private int radius;

    private ImageView backButton;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;
    private ListView listView;
    private MyAdapter adapter;

    private String keyword;

    /**
     * Set from whether the last page was full. The footer and the scroll listener both read it.
     */
    private boolean hasMore = true;
    private ArrayList<PoiItemSimply> poiList = new ArrayList<PoiItemSimply>();
    /**
     * Zero-based page number. A refresh resets it to 0 and each load-more adds 1.
     */
    private int pageIndex;
    /**
     * Guards against overlapping requests. It is cleared in onPoiSearched, and also when the
     * keyword changes.
     */
    private boolean searching;
    /**
     * Incremented for every request; only the response to the latest one is handled.
     */
    private int searchSeq;
    private long resumeTime;

    /**
     * 选中的poi显示在第一个
     * 
     */
    private void moveSelectedToFront() {
        // The loop keeps the last matching index. Removing it and then inserting at 0 leaves one
        // copy at the front, even when the item was not in the page.
        if (null == selectedPoi) {
            return;
        }

        int index = -1;
        for (int i = 0; i < poiList.size(); i++) {
            if (poiList.get(i).equals(selectedPoi)) {
                index = i;
            }
        }

        //如果列表里存在选中的项 就把它删除 然后再在0的位置插入
        if (-1 != index) {
            poiList.remove(index);
        }
        // Skips the insert only if another equal entry still remains, which prevents a duplicate.
        if (!poiList.contains(selectedPoi)) {
            poiList.add(0, selectedPoi);
        }

    }

    /**
     * 通过关键词搜poi点
     * 
     * @param refresh
     *            刷新来的部分清空列表
     */
    private void searchPoi(String key, boolean refresh) {
        // A load-more while a request is in flight is dropped. The scroll listener can ask again
        // later.
        if (searching) {
            return;
        }
        // With no network the no-network view is shown, and nothing is cleared or counted.
        if(!DeviceTool.isNetworkConnected()){
            statusLayout.showNoNetworkView();
            return;
        }
        // A refresh empties the list and shows the loading view. A load-more keeps the rows and
        // moves to the next page.
        if (refresh) {
            statusLayout.showLoadingView();
            poiList.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        searching = true;
        MJLocationManager.MJPoiSearchBuilder mJPoiSearchBuilder = MJLocationManager.createPoiSearchBuilder(getApplicationContext());
        mJPoiSearchBuilder.setQuery(key, "", cityCode);
        // A latitude of 0 means no point was supplied. The bound is then sent with a null centre
        // and only the radius.
        mJPoiSearchBuilder.setBound(latitude == 0 ? null : new MJLatLonPoint(latitude, longitude), radius);
        // Each request captures its own number. A reply is handled only if no newer request has
        // started since, so results from an earlier keyword cannot append to a newer list.
        final int seq = ++searchSeq;
        mJPoiSearchBuilder.setListener(new MJOnPoiSearchListener() {

            @Override
            public void onPoiSearched(MJPoiResult result, int rCode) {
                if (seq == searchSeq) {
                    SearchLocationActivity.this.onPoiSearched(result, rCode);
                }
            }

            @Override
            public void onPoiItemSearched(MJPoiItem item, int rCode) {
                SearchLocationActivity.this.onPoiItemSearched(item, rCode);
            }
        });
        // Page size 20 must match the full-page check in onPoiSearched that sets hasMore.
        mJPoiSearchBuilder.setPageSize(20);
        mJPoiSearchBuilder.setPageNum(pageIndex);
        mJPoiSearchBuilder.build().searchAsync();

    }

    /**
     * Lists the results, followed by one footer row for loading or end-of-list. It reads the
     * activity's poiList, selectedPoi, keyword and hasMore directly.
     */
    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        private class ViewHolder {

            public View container;
            public TextView titleView;
            public TextView snippetView;
            public ImageView selectedIcon;
            public TextView tipView;
            public ProgressBar progressBar;
        }

        /**
         * One span instance is shared. Setting it on each new builder applies it to that title
         * only.
         */
        private ForegroundColorSpan highlightSpan = new ForegroundColorSpan(0xff4294ea);

        public MyAdapter() {
        }

        private SpannableStringBuilder buildHighlightedTitle(String title) {
            SpannableStringBuilder discription = new SpannableStringBuilder(title);

            int start = 0;
            int end = 0;

            // Matching ignores case, and only the first occurrence is coloured. With no match,
            // start and end stay 0 and the span covers nothing. 0x21 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(title)
                    && title.toLowerCase().contains(keyword.toLowerCase())) {
                start = title.toLowerCase().indexOf(keyword.toLowerCase());
                end = start + keyword.length();
            }

            discription.setSpan(highlightSpan, start, end, 0x21);

            return discription;
        }

        @Override
        public int getCount() {
            // An empty list yields no rows at all, so the footer shows only once results exist.
            // Otherwise it is one extra row, for example 20 items give 21 rows.
            if (null == poiList || poiList.isEmpty()) {
                return 0;
            }

            return poiList.size() + 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the extra position, equal to poiList.size(), is the footer (type 1).
            if (position >= poiList.size()) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View view = convertView;
            int type = getItemViewType(position);
            // Because there are two view types, a recycled convertView always has the layout and
            // holder that match the position's type.
            switch (type) {

                case 0:
                    if (null == convertView) {
                        holder = new ViewHolder();
                        view = LayoutInflater.from(SearchLocationActivity.this).inflate(
                                R.layout.item_select_location_normal, null);
                        holder.container = view;
                        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                        holder.snippetView = (TextView) view.findViewById(R.id.tv_snippet);
                        holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
                        view.setTag(holder);
                    } else {
                        view = convertView;
                        holder = (ViewHolder) view.getTag();
                    }
                    // The row position is stored on the view so onClick can find the item.
                    holder.container.setTag(R.id.selectlocationactivity_adapter_tag, position);
                    holder.container.setBackgroundDrawable(new MJStateDrawable(R.drawable.d_ffffffff, 1));
                    holder.container.setOnClickListener(this);
                    PoiItemSimply poiItem = poiList.get(position);
                    if (null != selectedPoi && selectedPoi.equals(poiItem)) {
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedIcon.setVisibility(View.GONE);
                    }
                    holder.titleView.setText(buildHighlightedTitle(poiItem.title));
                    holder.snippetView.setText(poiItem.snippet);
                    break;
                case 1:
                    if (null == convertView) {
                        holder = new ViewHolder();
                        view = LayoutInflater.from(SearchLocationActivity.this).inflate(
                                R.layout.item_select_location_footer, null);
                        holder.tipView = (TextView) view.findViewById(R.id.tv_tip);
                        holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_progress_bar);
                        view.setTag(holder);
                    } else {
                        view = convertView;
                        holder = (ViewHolder) view.getTag();
                    }
                    if (hasMore) {
                        holder.tipView.setText(R.string.locationing_please_later);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.tipView.setText(R.string.liveview_no_more_comment);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }

            return view;
        }

        @Override
        public void onClick(View v) {

            if (!Utils.isFastClick()) {
                return;
            }

            // Returns the tapped item from the current list. It uses the same extra key whether or
            // not the item was the preselected one.
            int position = (Integer) v.getTag(R.id.selectlocationactivity_adapter_tag);
            PoiItemSimply selectedPoi = poiList.get(position);
            Intent data = new Intent();
            Bundle extras = new Bundle(5);
            extras.putParcelable(RESULT_EXTRA_LOCATION_INFO, selectedPoi);
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 特殊处理一下搜出来结果含有搜索关键词的，把它们提前
     */
    private void sortMatchesFirst(ArrayList<PoiItemSimply> list) {
        // Matching here is case-sensitive, unlike the highlight. Matches move to the front and
        // keep their order. For example [A, xK, B, Ky] with keyword K becomes [xK, Ky, A, B].
        ArrayList<PoiItemSimply> poiContainsKeyword = new ArrayList<PoiItemSimply>();
        for (PoiItemSimply poiItem : list) {
            if (poiItem.title.contains(keyword)) {
                poiContainsKeyword.add(poiItem);
            }
        }
        // removeAll drops every equal entry, so duplicates of a match collapse into the single
        // copy that is put back.
        list.removeAll(poiContainsKeyword);
        list.addAll(0, poiContainsKeyword);
    }

    /**
     * 把 省、市名 加入到地址snippet中
     */
    private void prependRegionToSnippet(ArrayList<PoiItemSimply> poiList) {
        for (PoiItemSimply poiItem : poiList) {
            if (null != poiItem && null != poiItem.snippet) {
                // The city is added first and the province second, so the snippet ends up as
                // province + city + address. Each prefix is skipped if the snippet already starts
                // with it, so calling this again does not repeat them.
                if (!Utils.isEmpty(poiItem.cityName) && !poiItem.snippet.startsWith(poiItem.cityName)) {
                    poiItem.snippet = poiItem.cityName + poiItem.snippet;
                }
                if (!Utils.isEmpty(poiItem.provinceName) && !poiItem.snippet.startsWith(poiItem.provinceName)) {
                    poiItem.snippet = poiItem.provinceName + poiItem.snippet;
                }
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected boolean isTitleBarVisible() {
        return false;
    }

    @Override
    protected void initListeners() {
        backButton.setImageDrawable(new MJStateDrawable(R.drawable.activity_imagegrid_back));
        clearButton.setImageDrawable(new MJStateDrawable(R.drawable.activity_upload_photo_search_clear));
        searchButton.setTextColor(MJStateColor.createStateColor(0xff4294ea));
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        statusLayout.setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchPoi(keyword, true);
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter runs the search, so one press runs one search.
                // Returning true consumes it.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyboard();
                    searchPoi(keyword, true);
                    return true;
                }

                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a fresh search, including the text set in initData. searching
                // is cleared so that a request still in flight does not block it; searchSeq then
                // drops that older reply. Clearing the text keeps the old results.
                keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.VISIBLE);
                    searching = false;
                    searchPoi(keyword, true);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer is the last row. Stopping with it visible loads the next page, but
                // only while hasMore is true.
                if (hasMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int count = view.getCount();
                    if (view.getLastVisiblePosition() >= count - 1) {
                        searchPoi(keyword, false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_search_location);
    }

    @Override
    protected void initData() {
        // Needs searchEdit from initView. setText below fires the text watcher, so a preselected
        // item starts a search immediately.
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        selectedPoi = (PoiItemSimply) intent.getParcelableExtra(EXTRA_SELECTED_POI);
        latitude = intent.getDoubleExtra(EXTRA_DATA_LATITUDE, 0);
        longitude = intent.getDoubleExtra(EXTRA_DATA_LONGITUDE, 0);

        cityCode = intent.getStringExtra(EXTRA_DATA_CITYCODE);
        radius = intent.getIntExtra(EXTRA_DATA_RADIUS, 0);
        String hint = intent.getStringExtra(EXTRA_DATA_SEARCH_HINT);
        if (!TextUtils.isEmpty(hint)) {
            searchEdit.setHint(hint);
        }

        if (null != selectedPoi) {
            searchEdit.setText(selectedPoi.title);
        }
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.et_edittext);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        searchButton = (TextView) findViewById(R.id.tv_search);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

        if (!Utils.isFastClick()) {
            return;
        }

        // Back returns RESULT_CANCELED with no data. Clear empties the box through the text
        // watcher.
        int id = v.getId();
        if (id == R.id.iv_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.iv_clear) {
            searchEdit.setText("");
        } else if (id == R.id.tv_search) {
            hideKeyboard();
            searchPoi(keyword, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        long duration = System.currentTimeMillis() - resumeTime;
        // The tag value "3" marks time spent on this screen. The elapsed time is measured from the
        // last onResume.
        EventManager.getInstance().onEventWithValue(EVENT_TAG.NEWLIVEVIEW_CAMERA_DURATION, "3", duration);
    }

    @Override
    public void onPoiSearched(MJPoiResult result, int rCode) {
        // Reaching here means this reply belongs to the newest request, because the listener in
        // searchPoi filters older ones.
        ArrayList<PoiItemSimply> poiItems = PoiItemSimply.convert(result.getPois());
        // An empty page after earlier pages ends paging; otherwise it shows the empty view.
        if (null == poiItems || poiItems.isEmpty()) {
            if (!poiList.isEmpty()) {
                hasMore = false;
                adapter.notifyDataSetChanged();
                searching = false;
                return;
            }
            statusLayout.showStatusRes(R.drawable.view_icon_empty_no_city, R.string.very_pity, R.string.poi_search_results_not_found);
            statusLayout.setSubMessageGravity(Gravity.CENTER);
            searching = false;
            // A failure is reported only for searches made without a centre point. The keyword is
            // sent with it.
            if (0 == latitude) {
                EventManager.getInstance().notifyEvent(EVENT_TAG.NEWLIVEVIEW_LABEL_LOCATION_SEARCH_FAIL, this.keyword);
            }
            return;
        }
        sortMatchesFirst(poiItems);
        prependRegionToSnippet(poiItems);
        // A full page of 20 suggests more results may exist. A shorter page ends paging and the
        // footer shows no-more text.
        hasMore = (poiItems.size() == 20);
        poiList.addAll(poiItems);
        // Runs after the append, so the preselected item is pulled to the top again after every
        // page.
        moveSelectedToFront();
        adapter.notifyDataSetChanged();
        statusLayout.showContentView();
        searching = false;
    }

    @Override
    public void onPoiItemSearched(MJPoiItem item, int rCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

}

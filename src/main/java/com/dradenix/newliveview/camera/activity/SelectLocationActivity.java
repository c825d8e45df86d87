/*
 * Lets the user pick a nearby point of interest, or choose not to show a location, and returns
 * that choice to the caller as the activity result. It starts from POIs passed in the intent, then
 * gets a location fix through MJLocationManager and, on each fix, runs a paged POI search around
 * it. New results are merged into poiItems, and the adapter draws a search row, a "don't show
 * location" row, the POIs and a footer. The locating flag allows one request at a time:
 * requestLocation sets it, and both the success path and handleSearchFailure clear it. Scrolling
 * to the bottom asks for the next page, and tapping the search row opens SearchLocationActivity,
 * whose chosen item is passed back as this activity's result.
 */
package com.dradenix.newliveview.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.entity.MJLocation;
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
import com.dradenix.tool.drawable.MJStateDrawable;

import java.util.ArrayList;

public class SelectLocationActivity extends BaseLiveViewActivity implements MJLocationListener, View.OnClickListener, MJOnPoiSearchListener {

    /**
     * Row view-type codes returned by getItemViewType; TYPE_DONT_SHOW_LOCATION is also written
     * into PoiItemSimply.type to mark the "don't show location" choice, both in the result and in
     * selectedItem.
     */
    public static final int TYPE_SEARCH = -1;
    public static final int TYPE_DONT_SHOW_LOCATION = -2;
    public static final int TYPE_NORMAL_ITEM = -3;
    public static final int TYPE_FOOTER = -4;

    /**
     * Intent keys: the caller may pass initial POIs, the current selection and a search radius,
     * and the picked item comes back under RESULT_EXTRA_LOCATION_INFO.
     */
    public static final String EXTRA_POIS = "extra_pois";
    public static final String EXTRA_SELECTED_ITEM = "extra_selected_item";
    public static final String EXTRA_LOCATION_RADIUS = "extra_location_radius";
    public static final String RESULT_EXTRA_LOCATION_INFO = "result_extra_location_info";

    private ImageView backButton;

    private MJMultipleStatusLayout statusLayout;
    private ListView listView;

    private MyAdapter adapter;
    /**
     * True from requestLocation until the search result or failure is handled; while it is set,
     * further requests, including scroll paging, are dropped.
     */
    private boolean locating;
    private MJLocationManager locationManager;
    private MJLocation currentLocation;

    /**
     * POI rows shown between the two fixed top rows and the footer; list index i is adapter
     * position i + 2.
     */
    private ArrayList<PoiItemSimply> poiItems = new ArrayList<>();
    /**
     * Matched against rows by title and snippet, never by identity; initData replaces a missing
     * selection with an empty item so later code can read its fields.
     */
    private PoiItemSimply selectedItem;
    /**
     * Radius handed to setBound for the nearby search; 3000 unless the intent supplies another
     * value.
     */
    private int radius = 3000;
    /**
     * Page number sent to the POI search: reset to 0 on a fresh load and raised by one for each
     * further page.
     */
    private int pageIndex;
    /**
     * Cleared when a search fails while rows already exist; this stops scroll paging and switches
     * the footer to its "no more" text.
     */
    private boolean hasMore = true;
    private long resumeTime;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_select_location);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Uses statusLayout and adapter, so initView must have run first.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent and come back null; both cases are handled just below.
            poiItems = intent.getParcelableArrayListExtra(EXTRA_POIS);
            selectedItem = intent.getParcelableExtra(EXTRA_SELECTED_ITEM);
            radius = intent.getIntExtra(EXTRA_LOCATION_RADIUS, 3000);
        }

        if (selectedItem == null) {
            selectedItem = new PoiItemSimply();
        }

        if (poiItems == null || poiItems.isEmpty()) {
            poiItems = new ArrayList<>();
            statusLayout.showLoadingView();
        } else {
            insertSelectedItem();
        }
        adapter.notifyDataSetChanged();
        // A fresh search runs even when POIs were passed in; page 0 may repeat them, and
        // onPoiSearched filters out those duplicates.
        requestLocation(true);
    }

    @Override
    protected void initView() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        backButton.setImageDrawable(new MJStateDrawable(R.drawable.activity_imagegrid_back));
        backButton.setOnClickListener(this);
        // Retry starts over: empty list, loading view and a page-0 request.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                poiItems = new ArrayList<>();
                statusLayout.showLoadingView();
                requestLocation(true);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging trigger: once scrolling stops with the footer visible, the next page is
                // requested. With 20 POIs the count is 23, so a last visible position of 22 fires
                // it.
                if (hasMore) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        int count = absListView.getCount();
                        int lastVisiblePosition = absListView.getLastVisiblePosition();
                        if (lastVisiblePosition >= count - 1) {
                            requestLocation(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Keeps the selection as the single first row: a matching row is removed and the selection is
     * put at index 0. The loop starts at 1 because index 0 may already hold the selection from an
     * earlier call. Null titles and snippets become "" so the equals checks cannot throw. For
     * example, with "Cafe"/"Main St" found at index 5, that row is dropped and the selection is
     * inserted at 0. A selection with an empty title or snippet is never added.
     */
    private void insertSelectedItem() {
        if (selectedItem.type == TYPE_DONT_SHOW_LOCATION) {
            //选中的是不显示位置，这种情况不需要走下面的逻辑
            return;
        }

        if (selectedItem.title == null) {
            selectedItem.title = "";
        }

        if (selectedItem.snippet == null) {
            selectedItem.snippet = "";
        }

        int index = -1;
        for (int i = 1; i < poiItems.size(); i++) {
            PoiItemSimply item = poiItems.get(i);
            if (item.title == null) {
                item.title = "";
            }

            if (item.snippet == null) {
                item.snippet = "";
            }

            if (item.title.equals(selectedItem.title)
                    && item.snippet.equals(selectedItem.snippet)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            poiItems.remove(index);
        }

        // The contains check stops the selection being added twice when it is still at index 0
        // from a previous call.
        if (!poiItems.contains(selectedItem) && !TextUtils.isEmpty(selectedItem.title) && !TextUtils.isEmpty(selectedItem.snippet)) {
            poiItems.add(0, selectedItem);
        }
    }

    /**
     * Does nothing while a request is in flight. Otherwise it either resets to page 0 or advances
     * one page, then starts locating; the result comes back in onLocateSuccess or onLocateError.
     */
    private void requestLocation(boolean flushList) {
        if (locating) { //如果在搜索中，停止新的搜索请求
            return;
        }

        if (flushList) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        // The manager is created once and reused for every request; onDestroy stops it.
        if (locationManager == null) {
            locationManager = new MJLocationManager();
        }
        locating = true;
        locationManager.startLocation(getApplicationContext(), this);
    }

    @Override
    public void onLocateSuccess(MJLocation location) {
        // Saved so the search row can pass the fix's coordinates and city code on.
        currentLocation = location;
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        //请求周边
        MJLocationManager.MJPoiSearchBuilder builder = MJLocationManager.createPoiSearchBuilder(getApplicationContext());
        // Empty keyword with a fixed category filter string, passed to the search library as it
        // stands.
        builder.setQuery("",
                "110000|120000|60000|80000|50000|70300|100000|990000|150000|130000|140000|160000|170000|71400|90000|10000|180200|180300|190000",
                "");

        builder.setBound(new MJLatLonPoint(lat, lon), radius);
        builder.setListener(this);
        // Results come 20 per page, for page pageIndex, and are delivered asynchronously to
        // onPoiSearched.
        builder.setPageSize(20);
        builder.setPageNum(pageIndex);
        builder.build().searchAsync();
    }

    @Override
    public void onLocateError(MJLocation location) {
        handleSearchFailure();
    }

    @Override
    public void onPoiItemSearched(MJPoiItem poiItem, int i) {
    }

    @Override
    public void onPoiSearched(MJPoiResult poiResult, int i) {
        ArrayList<MJPoiItem> mjPoiItems = poiResult.getPois();
        // A null or empty page counts as a failure: with rows already shown it ends paging,
        // otherwise it shows the error view.
        if (mjPoiItems != null && mjPoiItems.size() >= 1) {
            ArrayList<PoiItemSimply> simplyArrayList = PoiItemSimply.convert(mjPoiItems);
            // Drops entries already listed, using PoiItemSimply equality, so overlapping pages add
            // no duplicates.
            simplyArrayList.removeAll(poiItems);
            poiItems.addAll(simplyArrayList);

            // Runs again after appending so the selection stays first and appears only once.
            insertSelectedItem();

            adapter.notifyDataSetChanged();
            statusLayout.showContentView();
            locating = false;
        } else {
            handleSearchFailure();
        }
    }

    @Override
    public void onOtherDataReady(MJLocation mjLocation) {
    }

    private class MyAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {

            return poiItems == null ? 0 : poiItems.size() + 3; //比poiItems.size多一个搜索项，一个不显示位置项，以及一个分页时底部显示项
        }

        @Override
        public PoiItemSimply getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Position layout: 0 is search, 1 is "don't show location", 2 to size+1 are POIs, and
         * size+2 is the footer. For example, with 20 POIs the footer is at 22.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_SEARCH;
            } else if (position == 1) {
                return TYPE_DONT_SHOW_LOCATION;
            } else if (position == poiItems.size() + 2) {
                return TYPE_FOOTER;
            } else {
                return TYPE_NORMAL_ITEM;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are recycled per type, so a recycled view already carries the holder fields
            // that its type uses.
            int type = getItemViewType(position);

            if (view == null) {
                holder = new ViewHolder();
                switch (type) {
                    case TYPE_FOOTER:
                        view = LayoutInflater.from(SelectLocationActivity.this).inflate(R.layout.item_select_location_footer, null);
                        holder.tipView = (TextView) view.findViewById(R.id.tv_tip);
                        holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_progress_bar);
                        break;
                    case TYPE_DONT_SHOW_LOCATION:
                        view = LayoutInflater.from(SelectLocationActivity.this).inflate(R.layout.item_select_location_dontshow, null);
                        holder.root = view;
                        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                        holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
                        break;
                    case TYPE_SEARCH:
                        view = LayoutInflater.from(SelectLocationActivity.this).inflate(R.layout.item_select_location_search, null);
                        holder.root = view;
                        break;
                    default:
                        view = LayoutInflater.from(SelectLocationActivity.this).inflate(R.layout.item_select_location_normal, null);
                        holder.root = view;
                        holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                        holder.snippetView = (TextView) view.findViewById(R.id.tv_snippet);
                        holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
                        break;
                }
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The footer holder has no root, so it skips the click and tag setup used by the other
            // rows.
            if (type == TYPE_FOOTER) {
                if (hasMore) {
                    holder.tipView.setText(R.string.locationing_please_later);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.tipView.setText(R.string.liveview_no_more_comment);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                // The position is stored on the row so that onClick can find out which row was
                // tapped.
                holder.root.setTag(R.id.selectlocationactivity_adapter_tag, position);
                holder.root.setBackgroundDrawable(new MJStateDrawable(R.drawable.d_ffffffff, 1));
                holder.root.setOnClickListener(this);

                if (type == TYPE_SEARCH) {
                    return view;
                }

                // Hidden first because recycled views may still show the mark from another row.
                holder.selectedIcon.setVisibility(View.GONE);

                if (type == TYPE_DONT_SHOW_LOCATION) {
                    holder.titleView.setText(R.string.dont_show_location);
                    if (selectedItem.type == TYPE_DONT_SHOW_LOCATION) {
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                    return view;
                }

                int pos = position - 2;
                if (pos >= 0 && pos < poiItems.size()) {
                    PoiItemSimply item = poiItems.get(pos);

                    holder.titleView.setText(item.title);
                    holder.snippetView.setText(item.snippet);

                    if (item.title == null) {
                        item.title = "";
                    }

                    if (item.snippet == null) {
                        item.snippet = "";
                    }

                    if (selectedItem.title == null) {
                        selectedItem.title = "";
                    }

                    if (selectedItem.snippet == null) {
                        selectedItem.snippet = "";
                    }


                    // A row shows the selected mark when its title and snippet equal the
                    // selection's; both sides were made non-null just above.
                    if (item.title.equals(selectedItem.title)
                            && item.snippet.equals(selectedItem.snippet)) {
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            return view;
        }

        @Override
        public void onClick(View view) {


            if (!Utils.isFastClick()) {
                return;
            }
            int position = (int) view.getTag(R.id.selectlocationactivity_adapter_tag);

            int type = getItemViewType(position);

            if (type == TYPE_SEARCH) {
                // Search needs a location fix; until onLocateSuccess has run, the tap is ignored.
                if (currentLocation == null) {
                    return;
                }
                Intent intent = new Intent(SelectLocationActivity.this, SearchLocationActivity.class);
                intent.putExtra("extra_data_latitude", currentLocation.getLatitude());
                intent.putExtra("extra_data_longitude", currentLocation.getLongitude());
                intent.putExtra("extra_data_citycode", currentLocation.getCityCode());
                // The search screen always gets 10 * 1000 as its radius, not this screen's radius
                // field.
                intent.putExtra("extra_data_radius", 10 * 1000);
                // Request code 456 is the one onActivityResult checks.
                startActivityForResult(intent, 456);

                EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_PUBLISH_SEARCH_CLICK);
            } else {
                PoiItemSimply item;
                if (type == TYPE_DONT_SHOW_LOCATION) {
                    // This choice is a new item that carries only the type marker and display
                    // text, with no place data.
                    item = new PoiItemSimply();
                    item.type = TYPE_DONT_SHOW_LOCATION;
                    item.extraText = DeviceTool.getString(R.string.dont_show_location);
                } else {
                    position -= 2;
                    // Guards against a stale position once the list has changed since the row was
                    // bound.
                    if (position < 0 || position >= poiItems.size()) {
                        return;
                    }
                    item = poiItems.get(position);
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle(5);
                bundle.putParcelable(RESULT_EXTRA_LOCATION_INFO, item);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        private class ViewHolder {
            public View root;
            public TextView titleView;
            public TextView snippetView;
            public ImageView selectedIcon;
            public TextView tipView;
            public ProgressBar progressBar;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 456) {
            Intent resultIntent = new Intent();
            if (resultCode == RESULT_OK) {
                PoiItemSimply item = data.getParcelableExtra(RESULT_EXTRA_LOCATION_INFO);
                Bundle bundle = new Bundle(5);
                bundle.putParcelable(RESULT_EXTRA_LOCATION_INFO, item);
                resultIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, resultIntent);
            } else {
                setResult(Activity.RESULT_CANCELED, resultIntent);
            }
            finish();
        }
    }

    /**
     * With no rows there is nothing to show, so the error view with retry appears. With rows,
     * paging stops and the footer is redrawn. In both cases locating is cleared so that new
     * requests can run.
     */
    private void handleSearchFailure() {
        if (poiItems.size() < 1) {
            statusLayout.showErrorView(R.string.location_fail);
        } else {
            hasMore = false;
            adapter.notifyDataSetChanged();
        }
        locating = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Time on screen since the last onResume, reported as a duration event with the label "3".
        long time = System.currentTimeMillis() - resumeTime;
        EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_CAMERA_DURATION, "3", time);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View view) {
        // The back button works only when Utils.isFastClick returns true, like the list row
        // clicks.
        if (Utils.isFastClick() == false) {
            return;
        }
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates only if a request ever created the manager.
        if (locationManager != null) {
            locationManager.stopLocation();
        }
    }
}

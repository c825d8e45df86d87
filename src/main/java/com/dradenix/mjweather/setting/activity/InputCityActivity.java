/*
 * Runs a city-picker screen: a grid first shows cached hot cities, and typed text starts a network
 * city search that falls back to the local city database when the request fails, returns nothing,
 * or has not answered within 3000 ms. Network hits are merged, without repeated city IDs, into
 * whatever local results are already shown. Picking a cell returns the city through setResult with
 * KEY_SELECT_CITY. Tapping the first cell while the search box is empty instead opens an animated
 * locating dialog and returns the located address with KEY_LOCATION_CITY. The state that decides
 * which results are still current is held in searchKeyword, mCityList and searchResults.
 */
package com.dradenix.mjweather.setting.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dradenix.areamanagement.db.LocalCityDBHelper;
import com.dradenix.areamanagement.entity.CityItemRecord;
import com.dradenix.base.MJActivity;
import com.dradenix.http.ugc.SearchCityNewRequest;
import com.dradenix.http.ugc.bean.CitySearchResultData;
import com.dradenix.http.ugc.bean.SearchCityResp;
import com.dradenix.location.MJLocationListener;
import com.dradenix.location.MJLocationManager;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.setting.adapter.CityGridAdapter;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.RequestBuilder;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.Utils;
import com.garvenia.area.CityManager;

import java.util.ArrayList;
import java.util.List;

public class InputCityActivity extends MJActivity {
    /**
     * Result codes passed to setResult: 40 for a city picked from the grid or for the clear
     * action, 50 for a device location.
     */
    public static final int KEY_SELECT_CITY = 40;
    public static final int KEY_LOCATION_CITY = 50;
    private GridView mCityGridView;
    private CityGridAdapter mCityGridAdapter;
    private List<CityItemRecord> mCityList;
    private LocalCityDBHelper localCityDBHelper;
    private EditText mEditText;
    private LinearLayout mDefaultCityTextView;

    private MJTitleBar titleBar;
    private Dialog mPopupWindow;
    private Handler handler;
    /**
     * Static, so the last location written by the listener stays visible to other code and
     * outlives this activity instance.
     */
    public static String mLocationAdr;
    public static double latitude;
    public static double longitude;
    public static String mCity;
    public static String mProvince;
    public static String mDistrict;
    public static String mStreet;
    public static String mStreetNum;

    /**
     * Cleared at the start of each network search and replaced only on a successful response, so
     * onFailed can tell whether network data was ever received.
     */
    private List<CitySearchResultData> searchResults = new ArrayList<>();
    /**
     * The keyword the user last typed, lower-cased; callbacks compare their own keyword against it
     * and ignore stale replies.
     */
    private String searchKeyword = "";
    private RelativeLayout addCityLayout;
    private LinearLayout searchResultLayout;
    private SearchCityNewRequest searchCityRequest;

    /**
     * 是否开启清除地址动作
     */
    public static final String KEY_SHOW_CLEAR_ACTION = "key_show_clear_action";
    /**
     * Set false when the locating dialog opens and true when it is dismissed, so a location that
     * arrives after the user cancels is ignored.
     */
    private boolean dialogDismissed;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        // initFields must run before initView, because it sets the content view that findViewById
        // reads and creates the DB helper and handler that later steps use.
        super.onCreate(bundle);
        initFields();
        initView();
        bindListeners();
    }

    /**
     * 获取缓存的城市列表
     */
    public List<CityItemRecord> getHotCityList() {
        // Prefers the cached list and loads the full list only when the cache is null or empty;
        // the result also becomes mCityList, which item clicks index into.
        mCityList = CityManager.getInstance().readCacheCitys();
        if (mCityList == null || mCityList.isEmpty()) {
            mCityList = CityManager.getInstance().loadCityList();
        }
        return mCityList;
    }

    /**
     * 从数据库中查询出城市信息
     */
    public List<CityItemRecord> getCityList(String cityName) {
        // Replaces mCityList, so grid positions and the click handler stay in step with these
        // database results.
        mCityList = localCityDBHelper.searchCityItems(cityName);
        return mCityList;
    }

    public void setGridAdapter(String text, int num) {

        // Drops the previous list so that a new network search starts from null and does not
        // append onto the last keyword's results.
        if (mCityList != null && !mCityList.isEmpty()) {
            mCityList.clear();
            mCityList = null;
        }
        mCityGridView.setNumColumns(num);
        // Empty text shows the hot-city grid in display mode 3; with no network the local database
        // is searched at once, otherwise the network search runs.
        if (TextUtils.isEmpty(text)) {// 空字符串
            mCityGridAdapter.setDisplayMode(3);
            mDefaultCityTextView.setVisibility(View.VISIBLE);
            mCityGridAdapter.setCityItems(getHotCityList());
            mCityGridAdapter.notifyDataSetChanged();
        } else if (!DeviceTool.isNetworkAvailable()) {
            loadLocalCities(text);
            Toast.makeText(this, getString(R.string.no_net), Toast.LENGTH_LONG)
                    .show();
        } else {
            // 有网络则去网络拉取数据
            searchCityFromNet(text);
        }
    }

    @Override
    protected void onDestroy() {
        if (localCityDBHelper != null) {
            localCityDBHelper.close();
        }
        if (searchCityRequest != null){
            searchCityRequest.cancel();
        }
        super.onDestroy();
    }

    protected void initFields() {

        // Sets the layout and creates the database helper and the timeout handler that later calls
        // rely on.
        setContentView(R.layout.activity_nut_add_city_fragment);
        localCityDBHelper = new LocalCityDBHelper(getApplicationContext());
        // Created on the main thread, so its messages and the UI updates they trigger run on the
        // UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 网络搜索超时后展示本地数据
                if (msg.what == 3) {
                    // Message 3 is the 3000 ms fallback posted by searchCityFromNet; it shows
                    // local results for whatever keyword is current when it fires.
                    loadLocalCities(searchKeyword);
                }
            }
        };
    }

    private void dismissLocatingDialog() {
        // Safe to call before the dialog was ever created, since mPopupWindow stays null until
        // showLocatingDialog runs.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    protected void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.title_bar);
        ImageButton searchButton = (ImageButton) findViewById(R.id.ImageButton01);
        mCityGridView = (GridView) findViewById(R.id.GridDefaultCity);
        mEditText = (EditText) findViewById(R.id.EditText01);
        mDefaultCityTextView = (LinearLayout) findViewById(R.id.TextDefaultCity);
        addCityLayout = (RelativeLayout) findViewById(R.id.rl_add_air_nut);
        searchResultLayout = (LinearLayout) findViewById(R.id.ll_config_nut);
        searchResultLayout.setVisibility(View.GONE);
        TextView defultText = (TextView) findViewById(R.id.emptyView); 
        defultText.setVisibility(View.GONE);

        mCityGridAdapter = new CityGridAdapter(this);
        // Fills the grid with hot cities at startup; this also sets mCityList, so clicks work
        // before anything is typed.
        mCityGridAdapter.setCityItems(getHotCityList());
        mCityGridView.setAdapter(mCityGridAdapter);
        // The caller opts in with a boolean extra under KEY_SHOW_CLEAR_ACTION; it is absent by
        // default.
        boolean bShowClearAction = getIntent().getBooleanExtra(KEY_SHOW_CLEAR_ACTION, false);
        
        // 有清除的动作
        if (bShowClearAction) {
            titleBar.addAction(new MJTitleBar.ActionText(R.string.setting_clear_location_address) {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent();
                    // A cityId of -1 under the normal select result code tells the caller to clear
                    // the stored address rather than pick a city.
                    intent.putExtra("cityId", -1);
                    setResult(KEY_SELECT_CITY, intent);
                    finish();
                }
            });
        }

    }

    private void searchCityFromNet(final String keyword) {

        // Emptying the list here lets onFailed fall back to local data for this keyword even if an
        // earlier search had succeeded.
        if (searchResults != null) {
            searchResults.clear();
        }
        searchResultLayout.setVisibility(View.VISIBLE);
        addCityLayout.findViewById(R.id.pb_add_city).setVisibility(View.VISIBLE);
        ((TextView)addCityLayout.findViewById(R.id.tv_add_city)).setText(R.string.searching_from_net);

        // Kept in a field so onDestroy can cancel the request still in flight.
        searchCityRequest = new SearchCityNewRequest(keyword);
        final RequestBuilder.Builder builder = new RequestBuilder.Builder(); 
        // Both timeouts are set to 1 in the units RequestBuilder uses, much shorter than the 3000
        // ms fallback below.
        builder.connectTimeout(1);
        builder.readTimeout(1);
        final RequestBuilder builder2 = builder.build();
        searchCityRequest.setBuilder(builder2);
        // Whichever comes first, a reply or this delayed message, fills the grid; a reply for the
        // current keyword removes the pending message.
        handler.sendEmptyMessageDelayed(3, 3000);

        searchCityRequest.enqueue(new MJHttpCallback<SearchCityResp>() {
            @Override
            public void onSuccess(SearchCityResp searchCityResp) {
                // Drops replies for a keyword the user has since changed, so a slow reply cannot
                // overwrite newer results.
                if (!keyword.equals(searchKeyword)) {
                    return;
                }
                handler.removeMessages(3);
                searchResultLayout.setVisibility(View.GONE);

                // An empty or missing city list is handled like a failure: local database results
                // are shown.
                if (searchCityResp == null || searchCityResp.city_list == null
                        || searchCityResp.city_list.size() == 0) {
                    loadLocalCities(keyword);
                } else {
                    // Each network entry is mapped to a CityItemRecord, taking province name, city
                    // name and ID from pname, name and id.
                    searchResults = searchCityResp.city_list;

                    List<CityItemRecord> data = new ArrayList<>();
                    if (searchResults != null && searchResults.size() != 0) {
                        for (int i = 0; i < searchResults.size(); i++) {
                            CityItemRecord item = new CityItemRecord();
                            item.provinceName = searchResults.get(i).pname;
                            item.cityName = searchResults.get(i).name;
                            item.cityID = searchResults.get(i).id;
                            data.add(item);
                        }

                        if (searchResults.size() == 0) {
                            searchResultLayout.setVisibility(View.VISIBLE);
                            addCityLayout.findViewById(R.id.pb_add_city).setVisibility(View.GONE);
                            ((TextView)addCityLayout.findViewById(R.id.tv_add_city)).setText(R.string.search_no_results);
                        }
                    }

                    // ignore results for a keyword that is no longer current
                    if (!keyword.equals(searchKeyword)) {
                        return;
                    }
                    // mCityList is null when setGridAdapter cleared it and the timeout has not
                    // fired; if the timeout already loaded local results, those are kept and
                    // extended.
                    if (mCityList == null) {
                        mCityList = new ArrayList<>();
                    }
                    // de-duplication
                    List<CityItemRecord> deDuplication = new ArrayList<>();
                    // Removes network cities whose cityID is already listed. Example: local IDs 1
                    // and 2, network IDs 2 and 3; 2 is removed, so the grid shows 1, 2, 3.
                    for (CityItemRecord cityItemRecord : mCityList) {
                        for (CityItemRecord itemRecord : data) {
                            if (itemRecord.cityID == cityItemRecord.cityID) {
                                deDuplication.add(itemRecord);
                                break;
                            }
                        }
                    }
                    data.removeAll(deDuplication);

                    mCityList.addAll(data);
                    // Display mode 1 with the default-city header hidden matches the one-column
                    // search layout set by setGridAdapter.
                    mCityGridAdapter.setDisplayMode(1);
                    mDefaultCityTextView.setVisibility(View.GONE);
                    mCityGridAdapter.setCityItems(mCityList);
                    mCityGridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                // A failed reply for an outdated keyword must not remove the pending timeout for
                // the current search.
                if (!keyword.equals(searchKeyword)) {
                    return;
                }
                handler.removeMessages(3);

                // 网络未返回数据，并且未显示数据库数据的情况下，展示数据库数据
                if (searchResults == null || searchResults.isEmpty()) {
                    // Falls back to the database only when this search has no network results;
                    // searchResults is cleared at the start of each search.
                    loadLocalCities(keyword);
                }
            }
        });
    }

    /**
     * 从本地搜索城市
     */
    private void loadLocalCities(String keyword) {
        // Guards on the current keyword, not the argument, so a delayed fallback does nothing once
        // the search box has been cleared.
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        mCityGridAdapter.setDisplayMode(1);
        mDefaultCityTextView.setVisibility(View.GONE);
        // getCityList also replaces mCityList, which keeps clicks on these cells pointing at the
        // right records.
        final List<CityItemRecord> data = getCityList(keyword);
        mCityGridAdapter.setCityItems(data);
        mCityGridAdapter.notifyDataSetChanged();
    }

    private final MJLocationListener locationListener = new MJLocationListener() {

        @Override
        public void onLocateSuccess(MJLocation mLocation) {
            // Nothing is done after the dialog is dismissed, whether by cancel, no network, or an
            // earlier result.
            if (mLocation == null || dialogDismissed) {
                return;
            }
            // Only error code 0 counts as success; any other code shows the failure toast and
            // closes the dialog.
            if (mLocation.getErrorCode() == 0) {
                mLocationAdr = mLocation.getAddress();
                longitude = (mLocation.getLongitude());
                latitude = (mLocation.getLatitude());
                mProvince = (mLocation.getProvince());
                mCity = (mLocation.getCity());
                mDistrict = (mLocation.getDistrict());
                mStreet = (mLocation.getRoad());
                // The location gives no street number, so this field is always set to an empty
                // string.
                mStreetNum = ("");
                // A fix without an address text is treated as a failure, and the activity stays
                // open.
                if (!TextUtils.isEmpty(mLocationAdr)) {
                    dismissLocatingDialog();
                    final Intent intent = new Intent();
                    intent.putExtra("cityName", mCity);
                    intent.putExtra("cityProvince", mProvince);
                    intent.putExtra("location",
                            String.valueOf(mLocationAdr));
                    // Latitude is put as a String and longitude as a double, so the receiver must
                    // read each with the matching getter.
                    intent.putExtra("latitude", String.valueOf(latitude));
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("street", mStreet);
                    intent.putExtra("district", mDistrict);
                    setResult(KEY_LOCATION_CITY, intent);
                    finish();
                } else {
                    Toast.makeText(getBaseContext(), "定位失败", Toast.LENGTH_SHORT)
                            .show();
                    dismissLocatingDialog();
                }
            } else {
                Toast.makeText(getBaseContext(), "定位失败", Toast.LENGTH_SHORT)
                        .show();
                dismissLocatingDialog();
            }
        }

        @Override
        public void onOtherDataReady(MJLocation mLocation) {
        }

        @Override
        public void onLocateError(MJLocation mLocation) {
        }
    };

    protected void bindListeners() {

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lower-cased before the search; text containing a quote or percent sign is
                // replaced by a literal "?" before searching.
                String keyword = s.toString().toLowerCase();
                if (keyword.contains("'") || keyword.contains("%")) {// 判断字符串中是否含有特殊字符
                    keyword = "?";
                }

                // Empty input resets searchKeyword and shows three columns of hot cities; any
                // other text becomes the current keyword and uses one column.
                if (TextUtils.isEmpty(keyword)) {
                    searchKeyword = "";
                    setGridAdapter(keyword, 3);
                } else {
                    searchKeyword = keyword;
                    setGridAdapter(keyword, 1);
                }

            }
        });

        mCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent, View view, int position, long id) {

                EventManager.getInstance().onEvent(EVENT_TAG.INFO_LOCATION_SOME_CLICK);
                String name = "";
                // The first cell starts locating only while the search box is empty; with text
                // typed, position 0 is an ordinary result.
                if (position == 0 && mEditText.getText().toString().equals("")) {
                    showLocatingDialog();
                    startLocating();

                } else {
                    if (mCityList == null) {
                        return;
                    }
                    // Indexes mCityList, which each path that fills the grid also assigns, so
                    // positions line up with the adapter's items.
                    name = mCityList.get(position).cityName;
                    int cityID = mCityList.get(position).cityID;
                    String province = mCityList.get(position).provinceName;
                    // A null province becomes an empty string, so the caller always receives a
                    // non-null cityProvince extra.
                    String provinceName = province != null ? province : "";
                    final Intent intent = new Intent();
                    intent.putExtra("cityName", name);
                    intent.putExtra("cityId", cityID);
                    intent.putExtra("cityProvince", provinceName);
                    setResult(KEY_SELECT_CITY, intent);
                    finish();
                }
            }
        });

    }

    private void startLocatingAnimation(final ImageView locationIcon, final ImageView locationBigIcon,
            final ImageView locationSmall) {
        // 设置需要偏移动画
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                0, 0, 10, 0.1f);
        // Moves the icon vertically from 10 to 0.1 pixels over 600 ms and back, because of REVERSE
        // mode, for as long as the dialog shows.
        mTranslateAnimation.setDuration(600);
        locationIcon.setAnimation(mTranslateAnimation);
        locationIcon.startAnimation(mTranslateAnimation);
        mTranslateAnimation.setRepeatCount(Integer.MAX_VALUE);
        mTranslateAnimation.setRepeatMode(Animation.REVERSE);

        // 设置动画需要播放的渐变过程
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.4f, 1.0f);
        // The big wave fades between 0.4 and 1.0 opacity, reversing every 550 ms.
        mAlphaAnimation.setDuration(550);
        mAlphaAnimation.setRepeatCount(Integer.MAX_VALUE);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        locationBigIcon.setAnimation(mAlphaAnimation);
        locationBigIcon.startAnimation(mAlphaAnimation);

        // 设置动画需要播放的渐变过程
        AlphaAnimation mAlphaAnimation_small = new AlphaAnimation(0.8f, 0.1f);
        // The small wave fades from 0.8 to 0.1 over 1200 ms and then restarts at 0.8, giving a
        // repeating pulse rather than a back-and-forth.
        mAlphaAnimation_small.setDuration(1200);
        mAlphaAnimation_small.setRepeatCount(Integer.MAX_VALUE);
        mAlphaAnimation_small.setRepeatMode(Animation.RESTART);
        locationSmall.setAnimation(mAlphaAnimation_small);
        locationSmall.startAnimation(mAlphaAnimation_small);

        // Restarts all three animations together so their cycles begin in step.
        mAlphaAnimation.startNow();
        mAlphaAnimation_small.startNow();
        mTranslateAnimation.startNow();
    }

    private void showLocatingDialog() {

        View mainMenu = View.inflate(this, R.layout.pop_firstrun_auto_location, null);
        // A width of 210 is in dp; multiplied by screen density, for example 210 × 2.0 = 420
        // pixels.
        int display_width = 210;
        mPopupWindow = new Dialog(this, R.style.myDialogTheme);
        mPopupWindow.setContentView(mainMenu);
        LayoutParams params = mPopupWindow.getWindow().getAttributes();
        params.width = (int) (display_width * DeviceTool.getScreenDensity());
        TextView cancla = (TextView) mainMenu.findViewById(R.id.pop_cancle);
        ImageView mLocatingIcon = (ImageView) mainMenu.findViewById(R.id.locating_icon);
        mLocatingIcon.bringToFront();

        ImageView mIvLocationBigWave = (ImageView) mainMenu.findViewById(R.id.iv_location_big);
        ImageView iv_location_small = (ImageView) mainMenu.findViewById(R.id.iv_location_small);
        startLocatingAnimation(mLocatingIcon, mIvLocationBigWave, iv_location_small);

        cancla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel proceeds only when Utils.isFastClick() returns true; otherwise the tap is
                // ignored.
                if (!Utils.isFastClick()) {
                    return;
                }
                dismissLocatingDialog();
                Toast.makeText(InputCityActivity.this, R.string.cancle_locating, Toast.LENGTH_SHORT).show();
            }
        });

        // Reset before showing, so an earlier dismissed dialog does not block results from this
        // locate request.
        dialogDismissed = false;
        mPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogDismissed = true;
            }
        });

        // Only the cancel text, a successful fix or a failure closes the dialog, not touches
        // outside it.
        mPopupWindow.setCanceledOnTouchOutside(false);
        mPopupWindow.show();
    }

    private void startLocating() {
        // With no network, the dialog just opened is closed at once and no locate request is made.
        if (DeviceTool.isNetworkAvailable()) {
            new MJLocationManager().locate(this, locationListener);
        } else {
            dismissLocatingDialog();
            Toast.makeText(this, R.string.network_exception, Toast.LENGTH_LONG).show();
        }
    }
}

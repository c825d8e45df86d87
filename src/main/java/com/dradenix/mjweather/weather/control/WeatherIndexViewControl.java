/*
 * Life-index grid card. It keeps a working list built from the card's index list plus entries
 * taken from ad controls and from the current area's forum and typhoon ads, and shows a copy of
 * that list in a four-column RecyclerView. Each bind compares an MD5 of the card's index list with
 * the previous one; only a change rebuilds the lists, otherwise the visible items are just
 * refreshed. onCreatedView must run before binding, since the update path uses the RecyclerView
 * and adapter. Ad show recording is gated by the adapter range from the base class.
 */
package com.dradenix.mjweather.weather.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.weather.adapter.IndexRecycleAdapter;
import com.dradenix.mjweather.weather.adapter.IndexRecycleDivider;
import com.dradenix.mjweather.weather.entity.IndexCard;
import com.dradenix.preferences.units.SettingCenter;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.weatherprovider.data.Advertisement;
import com.dradenix.weatherprovider.data.IndexList;
import com.dradenix.weatherprovider.data.Weather;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WeatherIndexViewControl extends MJWhetherViewControl<IndexCard> {

    private RecyclerView recyclerView;
    /**
     * Working list that holds the card's indexes with the ad, forum and typhoon entries inserted.
     * The adapter sees it only through the displayIndexes copy.
     */
    private ArrayList<IndexList.Index> indexes = new ArrayList<>();
    /**
     * Maps an index id, as a string, to the ad control behind it. The adapter is given this same
     * map.
     */
    private HashMap<String, CommonAdControl> adControlMap = new HashMap<>();
    private IndexRecycleAdapter adapter;
    private boolean firstBind = true; // 第一次绑定数据标志，用于判断是否需要获取广告数据
    private IndexCard indexCard;

    // 指数是否需要更新判断相关变量
    private List<IndexList.Index> displayIndexes = new ArrayList<>();
    /**
     * Hash of the last applied index list. Equal hashes mean the card's list is unchanged.
     */
    private String lastIndexHash = "";

    /**
     * When non-null, these controls are merged into the list by insertAdIndexes on every rebuild.
     */
    private List<CommonAdControl> pendingAdControls;
    /**
     * Controls whose shows recordIndexAdShow reports. A null or empty list means nothing is
     * recorded.
     */
    private List<CommonAdControl> adControls;
    /**
     * True once shows were recorded for the current stay inside the adapter range.
     */
    private boolean adRecorded;
    private MojiAdRequest adRequest;

    public WeatherIndexViewControl(Context context) {
        super(context);
        adRequest = new MojiAdRequest(context);
    }


    /**
     * Concatenates the toString of each non-null entry and hashes the result with MD5.
     */
    private String computeIndexHash(List<IndexList.Index> indexes) {
        StringBuilder sb = new StringBuilder();
        if (indexes != null && indexes.size() > 0) {
            for (IndexList.Index index : indexes) {
                if (index != null) {
                    sb.append(index.toString());
                }
            }
        }
        // With an empty list or only null entries, the previous hash is returned. updateIndexes
        // then takes the unchanged path and only refreshes items.
        if (sb.length() > 0) {
            return MD5Util.md5(sb.toString());
        } else {
            return lastIndexHash;
        }
    }


    /**
     * Recreates adRequest with the application context if it is missing, then logs the card's area
     * info, or -1 when there is no card.
     */
    private void requestIndexAd() {
        if (adRequest == null)
            adRequest = new MojiAdRequest(MJApplication.sContext);
        if (adRequest != null) {
            MJLogger.debug("sea","sea--getAdIndex--areaInfo:" + (indexCard != null ?  indexCard.areaInfo : -1));
        }
    }


    /**
     * 检查是否已经存在论坛指数
     */
    private boolean hasForumIndex() {
        for (int i = 0; i < indexes.size(); i++) {
            if ("forum".equals(indexes.get(i).mUrl)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 检查是否已经存在台风指数
     */
    private boolean hasTyphoonIndex() {
        for (int i = 0; i < indexes.size(); i++) {
            if ("typhoon".equals(indexes.get(i).mUrl)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Does nothing without a card, an index list or its entry list. A changed hash resets the
     * working list and rebuilds what is displayed.
     */
    private void updateIndexes() {
        if (indexCard == null)
            return;
        IndexList list = indexCard.indexList;
        if (list != null) {
            List<IndexList.Index> tempIndexes = list.mIndex;
            if (tempIndexes != null) {
                String newHash = computeIndexHash(tempIndexes);
                if (!newHash.equals(lastIndexHash)) {
                    lastIndexHash = newHash;
                    resetIndexes();
                    refreshIndexAdapter();
                } else {
                    // Unchanged data is not rebuilt. The item refresh is posted to the
                    // RecyclerView's queue, so it runs after the current work.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshItems();
                        }
                    });
                }
            }
        }
    }

    /**
     * The adapter gets the same displayIndexes list and adControlMap objects that
     * buildDisplayIndexes and insertAdIndexes later fill in place.
     */
    private void initRecyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_index);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new IndexRecycleDivider(getContext()));
        adapter = new IndexRecycleAdapter(getContext(), displayIndexes, adControlMap);
        recyclerView.setAdapter(adapter);
        // Below API 21 (Lollipop) the grid is drawn with a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    /**
     * indexType 1 adds a new entry and indexType 2 overrides an existing one. Other types, and
     * controls without ad info, are skipped.
     */
    private void insertAdIndexes(List<CommonAdControl> adControls) {
        for (int i = 0; i < adControls.size(); i++) {
            CommonAdControl adControl = adControls.get(i);
            AdCommon adCommon = adControl.getAdInfo();
            if (adCommon != null) {
                if (adCommon.indexType == 1) { // 新增生活指数
                    IndexList.Index index = new IndexList().new Index();
                    index.mDescription = adCommon.description;
                    index.mTitle = adCommon.title;
                    index.mUrl = adCommon.clickUrl;
                    if (adCommon.iconInfo != null)
                        index.mIconUrl = adCommon.iconInfo.iconUrl;
                    index.id = Long.valueOf(String.valueOf(adCommon.id));
                    adControlMap.put(index.id + "", adControl);
                    index.isAd = true;
                    // adCommon.index is a 1-based slot for positive values. For example, 3 becomes
                    // 2, while 0 stays 0.
                    int insertIndex = (int) (adCommon.index > 0 ? adCommon.index - 1 : adCommon.index);
                    MJLogger.debug("sea", "sea--insertIndexAd index:" + insertIndex + "--title:" + index.mTitle);
                    // A slot past the end or below zero appends instead. With 2 entries and a slot
                    // of 5, insertIndex 4 is out of range, so the entry goes last.
                    if (indexes.size() > insertIndex && insertIndex >= 0)
                        indexes.add(insertIndex, index);
                    else
                        indexes.add(index);

                } else if (adCommon.indexType == 2) { //替代已有指数
                    // Overrides the first entry whose mCode equals adCommon.index, and only with
                    // fields that are non-empty. The id is always replaced.
                    for (int j = 0; j < indexes.size(); j++) {
                        IndexList.Index index = indexes.get(j);
                        if (index.mCode == adCommon.index) {
                            if (!TextUtils.isEmpty(adCommon.description))
                                index.mDescription = adCommon.description;
                            if (!TextUtils.isEmpty(adCommon.title))
                                index.mTitle = adCommon.title;
                            if (adCommon.iconInfo != null && !TextUtils.isEmpty(adCommon.iconInfo.iconUrl))
                                index.mIconUrl = adCommon.iconInfo.iconUrl;
                            index.id = adCommon.id;
                            // The entry is marked as an ad and mapped to its control only when the
                            // ad has a click URL.
                            if (!TextUtils.isEmpty(adCommon.clickUrl)) {
                                index.mUrl = adCommon.clickUrl;
                                adControlMap.put(index.id + "", adControl);
                                index.isAd = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Replaces the working list with the card's raw entries. This drops every ad, forum and
     * typhoon entry added earlier, and buildDisplayIndexes adds them back. The caller has already
     * checked that indexList is non-null.
     */
    private void resetIndexes() {
        if (indexes != null) {
            indexes.clear();
            adapter.resetData();
            indexes.addAll(indexCard.indexList.mIndex);
        }
    }


    /**
     * Ad-control entries are inserted first, then the forum entry, then the typhoon entry. With
     * enough entries the forum entry lands at index 3 and the typhoon entry at index 4 right after
     * it.
     */
    private void buildDisplayIndexes() {
        //广告的生活指数添加
        if (pendingAdControls != null) {
            insertAdIndexes(pendingAdControls);
        }

        //天气详情页带的广告的生活指数添加
        Weather weather = WeatherProvider.getInstance().getWeather(MJAreaManager.getCurrentArea());
        if (weather != null && weather.mDetail != null && weather.mDetail.mAdvertisement != null) {
            Advertisement.Ad forumAd = weather.mDetail.mAdvertisement.getAd("forum_0");
            // The forum entry is added only for the CN language, when the ad says to show it, when
            // no forum entry exists yet, and when it has both a title and an icon.
            if (forumAd != null && forumAd.needShow() && SettingCenter.getInstance().getLanguage().name().equals("CN") && !hasForumIndex()) {
                Advertisement.Item item = forumAd.mItem;
                if (item != null && !TextUtils.isEmpty(item.mTitle) && !TextUtils.isEmpty(forumAd.mItem.mIcon)) {
                    IndexList.Index index = new IndexList().new Index();
                    index.mDescription = forumAd.mItem.mDescription;
                    index.mTitle = forumAd.mItem.mTitle;
                    index.mIconUrl = forumAd.mItem.mIcon;
                    index.mUrl = "forum";
                    index.mCode = (int) forumAd.mItem.mId;
                    // A list of 3 or fewer entries gets the forum entry appended.
                    if (indexes.size() > 3) {
                        indexes.add(3, index);
                    } else {
                        indexes.add(index);
                    }
                }
            }

            /**
             * 此处逻辑代码，是为了保证台风索引在4位
             */
            Advertisement.Ad typhoonAd = weather.mDetail.mAdvertisement.getAd("disaster_0");
            // The typhoon entry is shown only while the current time is before the ad's end time,
            // under the same language and duplicate checks as the forum entry.
            if (typhoonAd != null && System.currentTimeMillis() < typhoonAd.mEndTime &&
                    SettingCenter.getInstance().getLanguage().name().equals("CN") && !hasTyphoonIndex()) {
                Advertisement.Item item = typhoonAd.mItem;
                if (item != null && !TextUtils.isEmpty(item.mTitle) && !TextUtils.isEmpty(typhoonAd.mItem.mIcon)) {
                    IndexList.Index index = new IndexList().new Index();
                    index.mDescription = typhoonAd.mItem.mDescription;
                    index.mTitle = typhoonAd.mItem.mTitle;
                    index.mIconUrl = typhoonAd.mItem.mIcon;
                    index.mUrl = "typhoon";
                    index.mCode = Integer.valueOf(String.valueOf(typhoonAd.mItem.mId));
                    long tNum = 0;
                    // The item's URL is parsed as JSON for "num". A parse failure or a missing key
                    // leaves the number at 0.
                    try {
                        tNum = new JSONObject(typhoonAd.mItem.mUrl).optLong("num");
                    } catch (Exception e) {
                        MJLogger.e("typhoon index", e);
                    }
                    index.mTyphoonNum = tNum;
                    if (indexes.size() > 4) {
                        indexes.add(4, index);
                    } else {
                        indexes.add(index);
                    }
                }
            }
        }

        // The adapter's list is refilled only here, after all inserts, as a copy of the working
        // list.
        displayIndexes.clear();
        displayIndexes.addAll(indexes);
    }


    /**
     * The notify is posted through a Handler on the calling thread's looper, so it runs after the
     * current work. With no entries, the adapter is not notified.
     */
    private void refreshIndexAdapter() {
        buildDisplayIndexes();
        if (displayIndexes.size() > 0)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    adapter.onDataChanged();
                }
            });
    }


    /**
     * Unlike onIndexDataChanged, this runs the ad request step on every call.
     */
    public void refreshIndexData() {
        updateIndexes();
        requestIndexAd();
    }


    /**
     * Makes the card visible and stores the card before updating, because updateIndexes reads
     * indexCard.
     */
    @Override
    public void onBindViewData(IndexCard data) {
        getView().setVisibility(View.VISIBLE);
        indexCard = data;
        onIndexDataChanged();
    }


    @Override
    protected void onCreatedView(View rootView) {
        initRecyclerView(rootView);
    }

    @Override
    public void onViewPreloaded(View view) {

    }


    /**
     * The ad request step runs only on the first call, guarded by firstBind.
     */
    public void onIndexDataChanged() {
        updateIndexes();
        if (firstBind) {
            requestIndexAd();
            firstBind = false;
        }
    }

    /**
     * Records shows once per stay in range. With position 4 and range 2..6, the first call records
     * and later calls skip. When the range moves to 7..12, the flag clears, so returning to range
     * records again. An empty control list returns without setting the flag.
     */
    public void recordIndexAdShow() {
        boolean isShow = getPosition() >= firstAdapterPos && getPosition() <= lastAdapterPos;
        if (isShow) {
            if (!adRecorded) {
                if (adControls == null || adControls.isEmpty()) {
                    return;
                }
                for (CommonAdControl adControl : adControls) {
                    if (adControl != null && adControl.getAdInfo() != null) {
                        adControl.recordShow();
                    }
                }
                adRecorded = true;
            }
        } else {
            adRecorded = false;
        }
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.homepage_weather_item_index;
    }
}

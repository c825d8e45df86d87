/*
 * Drives the live home page's staggered-grid list. bindHomePage turns a HomePageInfo into a flat
 * list of integer row types, one per adapter position, and hands each section's data to a
 * presenter that later creates and binds that row's view holder. While building the list it
 * records candidate positions for a dynamic bottom ad. The ad arrives later through its
 * presenter's callback and is inserted only once both the ad notice and the page data are present,
 * in whichever order they arrive. The hot-city block can be swapped for a new batch by a city
 * request and an ad request that run side by side and are merged by whichever one returns second.
 */
package com.dradenix.newliveview.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.http.snsforum.LiveHomeCityChangeRequest;
import com.dradenix.http.snsforum.entity.City;
import com.dradenix.http.snsforum.entity.CityChangeResult;
import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.http.snsforum.entity.ITextPicture;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.CommonAdCallback;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.newliveview.R;
import com.dradenix.newliveview.base.AbsRecyclerAdapter;
import com.dradenix.newliveview.category.CategoryWaterFallActivity;
import com.dradenix.newliveview.category.CityWaterFallActivity;
import com.dradenix.newliveview.home.presenter.BottomAdItemPresenter;
import com.dradenix.newliveview.home.presenter.CategoryItemPresenter;
import com.dradenix.newliveview.home.presenter.CityRankPresenter;
import com.dradenix.newliveview.home.presenter.DayPerfectItemPresenter;
import com.dradenix.newliveview.home.presenter.FooterPresenter;
import com.dradenix.newliveview.home.presenter.HotCityItemPresenter;
import com.dradenix.newliveview.home.presenter.IBottomAdNotifyCallback;
import com.dradenix.newliveview.home.presenter.ITextPictureCallback;
import com.dradenix.newliveview.home.presenter.NearLiveNoPicturePresenter;
import com.dradenix.newliveview.home.presenter.NearLivePresenter;
import com.dradenix.newliveview.home.presenter.NewPersonRankItemPresenter;
import com.dradenix.newliveview.home.presenter.PhotographyVideoPresenter;
import com.dradenix.newliveview.home.presenter.PictureRankItemPresenter;
import com.dradenix.newliveview.home.presenter.QuickNavigationItemPresenter;
import com.dradenix.newliveview.home.presenter.WordMomentPresenter;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//直播内容列表的适配器
public class LiveAdapter extends AbsRecyclerAdapter {
    //条目的类型
    private List<Integer> itemTypes = new ArrayList<>();
    //可插入底部广告的列表位置
    private List<Integer> sectionPositions = new ArrayList<>();
    //传给分类条目的开关
    private boolean categoryVisible = true;
    /**
     * Paging cursor sent with each hot-city change request. It is set from outside through
     * setPageCursor and replaced by the page_cursor of every successful response, so each change
     * fetches the next batch.
     */
    private String pageCursor;
    /**
     * Last hot-city response, kept so that an ad response arriving afterwards can still fill ad
     * slots into its city list.
     */
    private CityChangeResult cityChangeResult;
    private DayPerfectItemPresenter dayPerfectPresenter;
    private CategoryItemPresenter categoryPresenter;
    private HotCityItemPresenter hotCityPresenter;
    private QuickNavigationItemPresenter quickNavPresenter;
    private NewPersonRankItemPresenter newPersonRankPresenter;
    private PictureRankItemPresenter certificationRankPresenter;
    private PictureRankItemPresenter officialRankPresenter;
    private BottomAdItemPresenter bottomAdPresenter;
    private NearLivePresenter nearLivePresenter;
    private NearLiveNoPicturePresenter nearLiveNoPicturePresenter;
    private FooterPresenter footerPresenter;
    private CityRankPresenter cityRankPresenter;
    private PhotographyVideoPresenter photographyVideoPresenter;
    private WordMomentPresenter wordMomentPresenter;
    /**
     * Needed before bindHomePage, because it is given to the category presenter there, and before
     * insertBottomAd, which reads its layout manager to check ad visibility.
     */
    private RecyclerView recyclerView;
    // 底部动态广告在sectionPositions中的序号
    private int bottomAdPosition = -1;
    // 热门同城的广告
    private List<CommonAdControl> adControls;
    /**
     * bottomAdPending records that the ad presenter asked for a slot, and dataReady that
     * bindHomePage has finished. Whichever event comes second calls insertBottomAd. bottomAdShown
     * stops a second insertion until refreshBottomAd clears all three flags.
     */
    private boolean bottomAdPending = false;
    private boolean bottomAdShown = false;
    private boolean dataReady = false;
    /**
     * Adapter index where the ad row was inserted. It stays -1 until then and is compared against
     * the visible range in checkBottomAdInRange.
     */
    private int bottomAdAdapterPosition = -1;
    /**
     * Category tiles open the category waterfall screen with the tile's id and title.
     */
    private ITextPictureCallback textPictureCallback = new ITextPictureCallback() {
        @Override
        public void onTextPictureClick(ITextPicture textPicture) {
            openWaterFallActivity(textPicture.id(), textPicture.title(), CategoryWaterFallActivity.class);
        }
    };
    private DayPerfectItemPresenter.DayPerfectCallBack dayPerfectCallback = new DayPerfectItemPresenter.DayPerfectCallBack() {

    };
    /**
     * Hot-city block: the change button fetches a new city batch, and a city tile opens the city
     * waterfall screen.
     */
    private HotCityItemPresenter.HotCityCallBack hotCityCallback = new HotCityItemPresenter.HotCityCallBack() {

        @Override
        public void onCategoryChangeClick() {
            LiveAdapter.this.requestCityChange();
            EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_CITY_CATEGORYL_CHANGE_CLICK);
        }

        @Override
        public void onTextPictureClick(ITextPicture cityFall) {
            openWaterFallActivity(cityFall.id(), cityFall.title(), CityWaterFallActivity.class);
        }
    };
    /**
     * When the ad view is closed, the BOTTOM_AD row is dropped from the type list and the whole
     * list is redrawn.
     */
    private AdViewCloseListener adCloseListener = new AdViewCloseListener() {
        @Override
        public void onAdViewClose(String adId) {
            for (int i = 0; i < itemTypes.size(); i++) {
                if (itemTypes.get(i) == ItemViewType.BOTTOM_AD) {
                    itemTypes.remove(i);
                    notifyDataSetChanged();
                }

            }
        }
    };
    /**
     * The presenter reports a 1-based section number. Any value above 0 asks for an ad in that
     * section; 0 or less withdraws the placeholder row.
     */
    private IBottomAdNotifyCallback bottomAdNotifyCallback = new IBottomAdNotifyCallback() {
        @Override
        public void onBottomAdNotify(int position) {
            if (position > 0) {
                // The number is converted to a 0-based index into sectionPositions, so a notice of
                // 1 selects the first recorded section position.
                bottomAdPosition = position - 1;
                bottomAdPending = true;
                if (!bottomAdShown && dataReady) {
                    insertBottomAd();
                }
            } else {
                // Removes only the placeholder that bindHomePage puts at index 2, and only when
                // the list has more than three rows.
                if (itemTypes.size() > 3 && itemTypes.get(2) != null && itemTypes.get(2) == ItemViewType.BOTTOM_AD) {
                    itemTypes.remove(2);
                    notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Handshake flags for the two parallel requests in requestCityChange. Each callback checks the
     * other's flag to decide whether it is the one that merges the results.
     */
    boolean cityResultReady = false;
    boolean adRequestDone = false;
    /**
     * Maps a 0-based slot in the hot-city list to the ad control shown there. It is filled by
     * fillAdCities and passed to the hot-city presenter.
     */
    private Map<Integer, CommonAdControl> adControlMap = new HashMap<>();
    private ProcessPrefer processPrefer = new ProcessPrefer();

    /**
     * Builds every presenter except the nearby and world-picture ones, which must be supplied
     * through their setters before the list is bound or counted. It also starts the presenters'
     * preloading right away.
     */
    public LiveAdapter(Context context, FragmentManager fragmentManager) {
        super(context);
        dayPerfectPresenter = new DayPerfectItemPresenter(context, dayPerfectCallback);
        categoryPresenter = new CategoryItemPresenter(context, textPictureCallback, fragmentManager);
        hotCityPresenter = new HotCityItemPresenter(context, hotCityCallback);
        quickNavPresenter = new QuickNavigationItemPresenter(context, null);
        newPersonRankPresenter = new NewPersonRankItemPresenter(context);
        certificationRankPresenter = new PictureRankItemPresenter(context, 3);
        officialRankPresenter = new PictureRankItemPresenter(context, 1);
        bottomAdPresenter = new BottomAdItemPresenter(context, bottomAdNotifyCallback);
        bottomAdPresenter.setAdViewCloseListener(adCloseListener);
        nearLiveNoPicturePresenter = new NearLiveNoPicturePresenter(context, null);
        footerPresenter = new FooterPresenter(context, null);
        cityRankPresenter = new CityRankPresenter(context, null);
        photographyVideoPresenter = new PhotographyVideoPresenter(context);
        categoryPresenter.setCategoryVisible(categoryVisible);
        certificationRankPresenter.preloadItemViews();
        officialRankPresenter.preloadItemViews();
        quickNavPresenter.init();
        newPersonRankPresenter.preloadItems();
    }

    /**
     * Inserts the ad row at the recorded section position. sectionPositions is non-empty whenever
     * dataReady is true, because bindHomePage always adds a final entry. After inserting, it
     * enables or disables the ad depending on whether the row is completely visible.
     */
    private synchronized void insertBottomAd() {
        if (itemTypes == null || bottomAdPosition < 0) return;
        // The placeholder at index 2 is removed first so that two ad rows cannot be shown at once.
        if (itemTypes.size() > 3 && itemTypes.get(2) != null && itemTypes.get(2) == ItemViewType.BOTTOM_AD) {
            itemTypes.remove(2);
        }
        // Out-of-range section numbers are clamped to the last entry, which is the footer's index.
        // For example, with 4 recorded positions and a notice of 7, the index becomes 3 instead of
        // 6.
        if (bottomAdPosition >= sectionPositions.size() - 1) {
            bottomAdPosition = sectionPositions.size() - 1;
        }
        bottomAdAdapterPosition = sectionPositions.get(bottomAdPosition);
        if (bottomAdAdapterPosition >= 0) {
            itemTypes.add(bottomAdAdapterPosition, ItemViewType.BOTTOM_AD);
            notifyDataSetChanged();
            bottomAdShown = true;
            if (recyclerView != null) {
                int[] first = new int[2];
                int[] last = new int[2];
                // Each array holds one entry per span, and both entries are read, so the grid is
                // expected to have two columns. The ad is active only if its row lies between the
                // lowest first and the highest last completely visible positions.
                int[] start = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(first);
                int[] end = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPositions(last);
                checkBottomAdInRange(Math.min(start[0], start[1]), Math.max(end[0], end[1]));
            }
        }
    }

    private void setBottomAdEnabled(boolean enabled) {
        if (bottomAdPresenter != null) {
            bottomAdPresenter.setAdVisible(enabled);
        }
    }

    /**
     * Turns each ad's 1-based index into a placeholder City marked isAd at that 0-based slot,
     * replacing the city there, and records the control in adControlMap. For example, index 2 in a
     * list of 5 cities replaces cities[1] and maps 1 to that control. Indexes of 0 or above the
     * list size are skipped. The given list is changed in place and returned.
     */
    private List<City> fillAdCities(List<City> cities) {
        if (adControls != null && adControls.size() > 0 && cities != null && cities.size() > 0) {
            for (int i = 0; i < adControls.size(); i++) {
                AdCommon common = adControls.get(i).getAdInfo();
                if (common.index - 1 < cities.size() && common.index - 1 >= 0) {
                    //设置广告位
                    City city = new City();
                    city.isAd = true;
                    cities.set((int) common.index - 1, city);
                    adControlMap.put((int) common.index - 1, adControls.get(i));
                }
            }
        }
        return cities;
    }

    /**
     * The target screen reads the id and title under the keys "id_key" and "id_title".
     */
    private void openWaterFallActivity(long id, String title, Class activityClz) {
        Intent intent = new Intent(context, activityClz);
        Bundle bundle = new Bundle(3);
        bundle.putLong("id_key", id);
        bundle.putString("id_title", title);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //换一批热门同城
    private void requestCityChange() {
        // Without a network connection it only shows a toast, and neither request is made.
        if (!DeviceTool.isConnected()) {
            ToastTool.showToast(R.string.network_exception);
            return;
        }
        // The city request and the ad request run at the same time. The results are merged by the
        // callback that runs last, which checks the other side's flag.
        MJToEntityRequest<CityChangeResult> request = new LiveHomeCityChangeRequest(pageCursor);
        cityResultReady = false;
        cityResultReady = false;
        //先清空上次请求到的广告位
        if (adControls != null) adControls.clear();
        // Ad slots from the previous batch are cleared so they are not applied to the new cities.
        if (adControlMap != null) adControlMap.clear();
        if (processPrefer == null)
            processPrefer = new ProcessPrefer();
        // Cleared so the ad callback cannot merge into the previous batch's cities.
        cityChangeResult = null;
        AreaInfo areaInfo = MJAreaManager.getCurrentArea();
        MojiAdRequest adRequest = new MojiAdRequest(AppDelegate.getAppContext());
        adRequest.requestCommonAd(areaInfo, AdCommonInterface.AdPosition.POS_TIME_CITY_CLASSIFCATION, new CommonAdCallback() {
            @Override
            public void onFailed(ERROR_CODE errorCode, String msg) {
                // After an ad failure the cities are shown without ad slots, but only if the city
                // result has already arrived.
                if (adControls != null)
                    adControls.clear();
                adRequestDone = true;
                if (cityResultReady && cityChangeResult != null && cityChangeResult.city_list != null) {
                    updateCityList(cityChangeResult.city_list, adControlMap);
                }
            }

            @Override
            public void onSuccess(List<CommonAdControl> adList, String msg) {
                adControls = adList;
                adRequestDone = true;
                // The city result is already stored, so the ad slots are filled in here. Only the
                // first HOT_CITY row is redrawn.
                if (cityResultReady && cityChangeResult != null && cityChangeResult.city_list != null) {
                    CityChangeResult result = cityChangeResult;
                    List<City> citylist = cityChangeResult.city_list;
                    citylist = fillAdCities(citylist);
                    result.city_list = citylist;
                    //热门同城替换数据源
                    hotCityPresenter.updateCityList(cityChangeResult.city_list, adControlMap);
                    for (int i = 0; i < itemTypes.size(); i++) {
                        if (itemTypes.get(i) == ItemViewType.HOT_CITY) {
                            notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        });
        request.enqueue(new MJHttpCallback<CityChangeResult>() {
            @Override
            protected void onSuccess(CityChangeResult entity) {
                if (entity != null) {
                    // The cursor advances even if the ad side has not finished yet.
                    pageCursor = entity.page_cursor;
                }
                // If the ads came first, the slots are merged now. Otherwise the entity is stored
                // below, and the ad callback merges it later.
                if (adRequestDone) {
                    //广告请求已经完成，重新更新下数据并刷新.
                    if (entity != null && entity.city_list != null) {
                        List<City> citylist = entity.city_list;
                        citylist = fillAdCities(citylist);
                        entity.city_list = citylist;
                        //热门同城替换数据源
                        hotCityPresenter.updateCityList(entity.city_list, adControlMap);
                        for (int i = 0; i < itemTypes.size(); i++) {
                            if (itemTypes.get(i) == ItemViewType.HOT_CITY) {
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
                // Stored only after the merge, so the ad callback sees cityResultReady true only
                // once this response has been handled.
                cityChangeResult = entity;
                cityResultReady = true;
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    /**
     * Returns the index of the last NEARBY header, or 0 if there is none. onBindViewHolder
     * subtracts it to turn an adapter position into an item index.
     */
    public int findNearbyPosition() {
        int position = 0;
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == ItemViewType.NEARBY) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Same scan for the WORLD_PICTURE header. It returns 0 if the header is absent.
     */
    public int findWorldPicturePosition() {
        int position = 0;
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i) == ItemViewType.WORLD_PICTURE) {
                position = i;
            }
        }
        return position;
    }

    //刷新推荐和认证排行
    public void refreshRankItems() {
        if (officialRankPresenter != null) {
            officialRankPresenter.requestRefresh();
        }
        if (certificationRankPresenter != null) {
            certificationRankPresenter.requestRefresh();
        }
    }

    //设置页面是否可见
    public void setPageVisible(boolean visible) {
        setBottomAdEnabled(visible);
        if (dayPerfectPresenter != null) dayPerfectPresenter.setVisible(visible);
    }

    /**
     * Only the ad row's own index is tested against the inclusive range. The ad presenter is
     * switched on when the row is inside it and off otherwise.
     */
    public void checkBottomAdInRange(int start, int end) {
        if (bottomAdAdapterPosition >= start && bottomAdAdapterPosition <= end) {
            setBottomAdEnabled(true);

        } else {
            setBottomAdEnabled(false);
        }
    }

    public void setPageCursor(String cursor) {
        pageCursor = cursor;
    }

    /**
     * Hands the new cities and their ad map to the hot-city presenter, then redraws only the first
     * HOT_CITY row instead of the whole list.
     */
    public void updateCityList(List<City> cityList, Map<Integer, CommonAdControl> cityAdMap) {
        hotCityPresenter.updateCityList(cityList, cityAdMap);
        if (itemTypes != null) {
            for (int i = 0; i < itemTypes.size(); i++) {
                if (itemTypes.get(i) == ItemViewType.HOT_CITY) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the row list from scratch, section by section in a fixed order. Each present
     * section adds its rows and passes its data to its presenter. Most sections also record, just
     * before adding their header, the index of the row that is currently last, as a possible ad
     * slot. With banners and modules present, the list starts as DAY_PERFECT, QUICK_NAVIGATION,
     * BOTTOM_AD and sectionPositions is [0, 1], so the next section records 2.
     */
    public void bindHomePage(HomePageInfo homePageInfo, Map<Integer, CommonAdControl> bannerAdMap, Map<Integer, CommonAdControl> cityAdMap, Map<Integer, CommonAdControl> moduleAdMap) {
        if (homePageInfo != null) {
            //初始化数据源
            itemTypes.clear();
            sectionPositions.clear();
            if (homePageInfo.banner_list != null && homePageInfo.banner_list.size() > 0) {
                // The first two sections record their own index, because the value is taken before
                // the row is added.
                sectionPositions.add(itemTypes.size());
                itemTypes.add(ItemViewType.DAY_PERFECT);
                dayPerfectPresenter.setBannerList(homePageInfo.banner_list, bannerAdMap);
                dayPerfectPresenter.setBackgroundUrl(homePageInfo.banner_background_url);
            }
            if (homePageInfo.module_list != null && homePageInfo.module_list.size() > 0) {
                sectionPositions.add(itemTypes.size());
                itemTypes.add(ItemViewType.QUICK_NAVIGATION);
                quickNavPresenter.setModuleList(homePageInfo.module_list, moduleAdMap);
                quickNavPresenter.setBackgroundUrl(homePageInfo.module_background_url);
            }
            // A BOTTOM_AD placeholder is always added after the top sections. insertBottomAd or a
            // withdrawal notice later removes it from index 2.
            itemTypes.add(ItemViewType.BOTTOM_AD);
            if (bottomAdPresenter != null) {
                bottomAdPresenter.setItemType(ItemViewType.BOTTOM_AD);
            }
            if (homePageInfo.block_list != null && homePageInfo.block_list.size() > 0) {
                // From here on, each section records the index of the row added just before it,
                // instead of its own header's index.
                sectionPositions.add(itemTypes.size() - 1);
                itemTypes.add(ItemViewType.CATEGORY);
                categoryPresenter.setRecyclerView(recyclerView);
                categoryPresenter.setCategoryList(homePageInfo.block_list);
            }
            if (null != homePageInfo.nearby_list && homePageInfo.nearby_list.size() >= 0) {
                sectionPositions.add(itemTypes.size() - 1);
                itemTypes.add(ItemViewType.NEARBY);  //一行的
                int size = homePageInfo.nearby_list.size();
                // With more than one nearby entry, the section has a header, one picture row per
                // entry and a cover row. For 4 entries that is NEARBY, 4 NEARBY_PICTURE rows and
                // NEARBY_LAST_COVER. A list of exactly 3 gives only 2 picture rows. Otherwise, a
                // single NEARBY_NO_PICTURE row follows the header.
                if (size > 1) {
                    nearLivePresenter.setNearbyList(homePageInfo.nearby_list, homePageInfo.nearby_h5_url);
                    if (size == 3)
                        size = size - 1;
                    for (int i = 0; i < size; i++) {
                        itemTypes.add(ItemViewType.NEARBY_PICTURE); //列表。
                    }
                    itemTypes.add(ItemViewType.NEARBY_LAST_COVER);
                } else {
                    itemTypes.add(ItemViewType.NEARBY_NO_PICTURE);
                }
            }

            if (homePageInfo.city_list != null && homePageInfo.city_list.size() > 0) {
                sectionPositions.add(itemTypes.size() - 1);
                itemTypes.add(ItemViewType.HOT_CITY);
                hotCityPresenter.setCityList(homePageInfo.city_list, cityAdMap);
            }
            if (homePageInfo.city_rank_list != null && homePageInfo.city_rank_list.size() > 0) {
                sectionPositions.add(itemTypes.size() - 1);
                itemTypes.add(ItemViewType.CITY_RANK);
                cityRankPresenter.setCityRankList(homePageInfo.city_rank_list);
            }

            if (homePageInfo.certification_list != null && homePageInfo.certification_list.size() > 0) {
                sectionPositions.add(itemTypes.size() - 1);
                itemTypes.add(ItemViewType.CERTIFICATION_RANK);
                certificationRankPresenter.setRanks(homePageInfo.certification_list);
            }

            if (homePageInfo.offical_list != null && homePageInfo.offical_list.size() > 0) {
                sectionPositions.add(itemTypes.size() - 1);
                itemTypes.add(ItemViewType.OFFICIAL_RANK);
                officialRankPresenter.setRanks(homePageInfo.offical_list);
            }
            // Needs at least two videos. It adds a title row and one video row, and when a list of
            // exactly 3 is given it removes the third video from homePageInfo itself.
            if (homePageInfo.video_list != null && homePageInfo.video_list.size() > 1) {
                itemTypes.add(ItemViewType.PHOTOGRAPHY_VEDIO_PAGER);
                int size = homePageInfo.video_list.size();
                size = Math.min(4, size);
                if (size == 3) {
                    homePageInfo.video_list.remove(2);
                }
                itemTypes.add(ItemViewType.PHOTOGRAPHY_VEDIO);
                photographyVideoPresenter.setVideos(homePageInfo.video_list);
            }
            // The world-picture presenter gets its list before the rows are added. There is a
            // header row, one location row per picture and an info row.
            if (homePageInfo.world_picture_list != null && homePageInfo.world_picture_list.size() > 0) {
                wordMomentPresenter.setPictureList(homePageInfo.world_picture_list);
                sectionPositions.add(itemTypes.size() - 1);
                itemTypes.add(ItemViewType.WORLD_PICTURE);
                for (int i = 0; i < homePageInfo.world_picture_list.size(); i++) {
                    itemTypes.add(ItemViewType.WORLD_PICTURE_LOCATION);
                }
                if (itemTypes.contains(ItemViewType.WORLD_PICTURE_LOCATION)) {
                    itemTypes.add(ItemViewType.WORLD_PICTURE_INFO);
                }
            }
            if (itemTypes.size() > 0) {
                footerPresenter.setBottomList(homePageInfo.bottom_list);
                itemTypes.add(ItemViewType.FOOTER);
            }
            // The final entry is the footer's index, so a clamped ad request lands just before the
            // footer.
            sectionPositions.add(itemTypes.size() - 1);
            dataReady = true;
            // Covers the case where the ad notice arrived before the page data.
            if (!bottomAdShown && bottomAdPending) {
                insertBottomAd();
            }
        }
    }

    /**
     * Replaces the quick-navigation modules and redraws only the first QUICK_NAVIGATION row.
     */
    public void updateModuleList(List<HomePageInfo.Module> list, Map<Integer, CommonAdControl> moduleAdMap) {
        quickNavPresenter.setModuleList(list, moduleAdMap);
        if (itemTypes != null) {
            for (int i = 0; i < itemTypes.size(); i++) {
                if (itemTypes.get(i) == ItemViewType.QUICK_NAVIGATION) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The nearby presenter is supplied from outside. bindHomePage and both holder callbacks call
     * it when nearby rows exist.
     */
    public void setNearLivePresenter(NearLivePresenter nearLivePresenter) {
        this.nearLivePresenter = nearLivePresenter;
    }


    public void releasePresenters() {
        dayPerfectPresenter.release();
        categoryPresenter.release();
        hotCityPresenter.release();
        quickNavPresenter.release();
        newPersonRankPresenter.release();
        certificationRankPresenter.release();
        officialRankPresenter.release();
        wordMomentPresenter.release();
        nearLivePresenter.release();
        cityRankPresenter.release();
        photographyVideoPresenter.release();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The world-picture presenter is supplied from outside. getItemCount calls it on every count,
     * so it must be set before the list is attached.
     */
    public void setWordMomentPresenter(WordMomentPresenter wordMomentPresenter) {
        this.wordMomentPresenter = wordMomentPresenter;
    }

    /**
     * Clears all three ad flags before loading, so a fresh notice and the next bindHomePage can
     * insert the ad again.
     */
    public void refreshBottomAd() {
        if (bottomAdPresenter != null) {
            bottomAdShown = false;
            bottomAdPending = false;
            dataReady = false;
            MJLogger.debug("liveview_dev", "实景顶部动态banner---updateBottomAd--请求数据");
            bottomAdPresenter.loadAd();
        }
    }

    /**
     * Ignored unless both the banners and the ad map are non-null. The banner is then refreshed in
     * place, without notifying the adapter.
     */
    public void updateBannerList(List<HomePageInfo.Banner> bannerList, Map<Integer, CommonAdControl> adControlMap) {
        if (bannerList != null && adControlMap != null) {
            dayPerfectPresenter.setBannerList(bannerList, adControlMap);
            dayPerfectPresenter.refreshBanner();
        }
    }

    /**
     * Informs the world-picture presenter on each count. The count is the number of entries in the
     * type list.
     */
    @Override
    public int getItemCount() {
        wordMomentPresenter.onGetItemCount();
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ItemViewType.DAY_PERFECT:
                dayPerfectPresenter.bindViewHolder(holder);
                break;
            //	快捷入口
            case ItemViewType.QUICK_NAVIGATION:
                quickNavPresenter.bindViewHolder(holder);
                break;
            case ItemViewType.CATEGORY:
                categoryPresenter.bindViewHolder(holder);
                break;
            case ItemViewType.HOT_CITY:
                hotCityPresenter.bindViewHolder(holder);
                break;
            case ItemViewType.CERTIFICATION_RANK:
                certificationRankPresenter.bindViewHolder(context, holder, R.string.rank_welcome, false, 6);
                break;
            case ItemViewType.OFFICIAL_RANK:
                officialRankPresenter.bindViewHolder(context, holder, R.string.rank_recommend, false, 7);
                break;
            case ItemViewType.BOTTOM_AD:
                bottomAdPresenter.bindViewHolder(holder);
                break;
            case ItemViewType.WORLD_PICTURE:
                wordMomentPresenter.bindHeaderViewHolder(holder);
                break;
            case ItemViewType.WORLD_PICTURE_LOCATION:
                // The world-picture row index is the adapter position minus the header position
                // minus 1. For example, a header at 10 and a position of 12 give picture 1.
                wordMomentPresenter.bindItemViewHolder(holder, position - findWorldPicturePosition() - 1);
                break;
            case ItemViewType.WORLD_PICTURE_INFO:
                wordMomentPresenter.bindFooterViewHolder(holder);
                break;
            case ItemViewType.NEARBY:
                nearLivePresenter.bindHeaderViewHolder(holder);
                break;
            case ItemViewType.NEARBY_PICTURE:
                // Same offset arithmetic for nearby pictures. For example, a NEARBY header at 4
                // and a position of 6 give item 1.
                nearLivePresenter.bindItemViewHolder(holder, position - findNearbyPosition() - 1);
                break;
            case ItemViewType.FOOTER:
                footerPresenter.bindViewHolder(holder);
                break;
            case ItemViewType.CITY_RANK:
                cityRankPresenter.bindViewHolder(holder);
                break;
            case ItemViewType.PHOTOGRAPHY_VEDIO:
                photographyVideoPresenter.bindViewHolder(holder);
                break;
            // NEARBY_NO_PICTURE, NEARBY_LAST_COVER and PHOTOGRAPHY_VEDIO_PAGER rows are created
            // but not bound here.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ItemViewType.DAY_PERFECT:
                viewHolder = dayPerfectPresenter.createViewHolder(inflater, viewGroup);
                break;
            //	快捷入口
            case ItemViewType.QUICK_NAVIGATION:
                viewHolder = quickNavPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.CATEGORY:
                viewHolder = categoryPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.HOT_CITY:
                viewHolder = hotCityPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.CERTIFICATION_RANK:
                viewHolder = certificationRankPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.OFFICIAL_RANK:
                viewHolder = officialRankPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.BOTTOM_AD:
                viewHolder = bottomAdPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.WORLD_PICTURE:
                viewHolder = wordMomentPresenter.createHeaderViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.WORLD_PICTURE_INFO:
                viewHolder = wordMomentPresenter.createFooterViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.NEARBY:
                viewHolder = nearLivePresenter.createHeaderViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.NEARBY_PICTURE:
                viewHolder = nearLivePresenter.createItemViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.NEARBY_NO_PICTURE:
                viewHolder = nearLiveNoPicturePresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.NEARBY_LAST_COVER:
                viewHolder = nearLivePresenter.createCoverViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.FOOTER:
                viewHolder = footerPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.CITY_RANK:
                viewHolder = cityRankPresenter.createViewHolder(inflater, viewGroup);
                break;
            case ItemViewType.PHOTOGRAPHY_VEDIO_PAGER:
                viewHolder = photographyVideoPresenter.createTitleHolder(inflater, viewGroup);
                break;
            case ItemViewType.PHOTOGRAPHY_VEDIO:
                viewHolder = photographyVideoPresenter.createPicViewHolder(inflater, viewGroup);
                break;
            default:
                // WORLD_PICTURE_LOCATION has no case of its own and reaches this default, so world
                // picture tiles are created here.
                viewHolder = wordMomentPresenter.createItemViewHolder(inflater, viewGroup);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //除瀑布流图片条目外，都占满整行。
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // Nearby and world picture tiles take one grid column each; every other row spans the full
        // width.
        if (layoutParams != null && getItemViewType(holder.getAdapterPosition()) != ItemViewType.WORLD_PICTURE_LOCATION && getItemViewType(holder.getAdapterPosition()) != ItemViewType.NEARBY_PICTURE) {
            layoutParams.setFullSpan(true);
        }
    }

    /**
     * Row type codes are stored in itemTypes and returned as RecyclerView view types, so each
     * value must be distinct.
     */
    interface ItemViewType {
        int DAY_PERFECT = 1;
        int QUICK_NAVIGATION = 2;
        int CATEGORY = 3;
        int HOT_CITY = 4;
        int CERTIFICATION_RANK = 6;
        int OFFICIAL_RANK = 7;
        int BOTTOM_AD = 8;
        int WORLD_PICTURE = 9;
        int WORLD_PICTURE_LOCATION = 10;
        int WORLD_PICTURE_INFO = 11;
        int NEARBY = 12;
        int NEARBY_PICTURE = 13;
        int NEARBY_NO_PICTURE = 14;
        int FOOTER = 15;
        int NEARBY_LAST_COVER = 16;
        int CITY_RANK = 17;
        int PHOTOGRAPHY_VEDIO_PAGER = 18;
        int PHOTOGRAPHY_VEDIO = 19;
    }
}

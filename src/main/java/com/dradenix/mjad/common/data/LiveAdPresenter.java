/*
 * Fetches ads for three slots of a live-scene page (top banner, hot-city list and icon/module
 * area), wraps each returned item in a CommonAdControl, and can merge those ads into a
 * HomePageInfo's banner, city and module lists. loadAds starts all three requests, and each
 * request's callback stores its result list, sets its loaded flag and clears its loading flag.
 * Merging happens only inside a success callback, and only if setAdMergeEnabled(true) and
 * setHomePageInfo were called before the response arrived. The merge then mutates the home data's
 * lists in place, records a position-to-ad map for that slot and reports the updated list to the
 * listener.
 */
package com.dradenix.mjad.common.data;

import android.content.Context;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.snsforum.entity.City;
import com.dradenix.http.snsforum.entity.HomePageInfo;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.CommonAdCallback;
import com.dradenix.mjad.common.control.CommonAdControl;
import com.dradenix.mjad.common.network.AdCommonRequestCallBack;
import com.dradenix.mjad.common.network.AdLiveBannerRequest;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * title：实景页面广告数据的逻辑类
 */

public class LiveAdPresenter {

    /**
     * False by default, so a successful response only stores its ad list and does not touch
     * homePageInfo or call the listener.
     */
    private boolean adMergeEnabled = false;

    // 广告是否已返回
    public boolean bannerLoaded = false;
    /**
     * Set true by both the success and the failure callback, so it means a response arrived, not
     * that ads are available.
     */
    public boolean iconLoaded = false;
    public boolean cityLoaded = false;

    // 各位置的广告数据
    public List<CommonAdControl> bannerAdList = new ArrayList<>();
    /**
     * Each list is replaced by a new list on success and cleared in place on failure.
     */
    public List<CommonAdControl> cityAdList = new ArrayList<>();
    public List<CommonAdControl> iconAdList = new ArrayList<>();

    // 记录广告控制类的相应位置和类型
    public Map<Integer, CommonAdControl> bannerAdMap = new HashMap<>();
    /**
     * Keys are zero-based positions in the merged list (ad index minus one); each merge clears its
     * map before filling it.
     */
    public Map<Integer, CommonAdControl> cityAdMap = new HashMap<>();
    public Map<Integer, CommonAdControl> moduleAdMap = new HashMap<>();

    // 是否正在加载
    private boolean bannerLoading = false;
    /**
     * Each flag stops a second request for the same slot while one is pending; it is cleared only
     * inside that request's callbacks.
     */
    private boolean iconLoading = false;
    private boolean cityLoading = false;

    private ProcessPrefer prefer;

    private ILiveAdBackAfaterFeed listener;
    /**
     * contextRef.get() may return null once the context is collected, and that value is passed
     * straight to the requests and to each new CommonAdControl.
     */
    private WeakReference<Context> contextRef;

    /**
     * The merges change this object's banner, city and module lists in place, so the caller's
     * HomePageInfo sees the ad flags and placeholders.
     */
    private HomePageInfo homePageInfo;

    // 广告回调
    public interface ILiveAdBackAfaterFeed {

        /**
         * Called with the merged banner list, only from a successful banner response while merging
         * is enabled.
         */
        void onBannersUpdated(List<HomePageInfo.Banner> updateBanners);

        /**
         * Receives homePageInfo.city_list after mergeCityAds has set the isAd flags.
         */
        void onCitiesUpdated(List<City> updateCities);

        /**
         * Receives homePageInfo.module_list after mergeModuleAds has set the isAd flags.
         */
        void onModulesUpdated(List<HomePageInfo.Module> updateModules);
    }

    public LiveAdPresenter(ILiveAdBackAfaterFeed listener, Context context) {
        this.listener = listener;
        prefer = new ProcessPrefer();
        contextRef = new WeakReference<>(context);
    }

    private void loadIconAd() {
        if (iconLoading) {
            return;
        }
        iconLoading = true;
        iconLoaded = false;

        if (prefer == null) {
            prefer = new ProcessPrefer();
        }


        // The city id falls back to -1 when no current area is set.
        AdLiveBannerRequest liveBannerRequest = new AdLiveBannerRequest(MJAreaManager.getCurrentArea() == null ? -1 : MJAreaManager.getCurrentArea().cityId, contextRef.get(), AdCommonInterface.AdPosition.POS_TIME_SCENE_ICON);
        AdCommonRequestCallBack callBack = new AdCommonRequestCallBack() {


            @Override
            public void onFailed(ERROR_CODE error_code, String msg) {
                MJLogger.info("zdxlive", "    实景Icon请求失败 ");
                // Clearing the list means iconAdList keeps no ads from an earlier request after a
                // failure.
                iconLoaded = true;
                if (iconAdList != null) {
                    iconAdList.clear();
                }
                iconLoading = false;
            }

            @Override
            public void onSuccess(List<AdCommon> adItems, String msg) {
                MJLogger.info("zdxlive", "    实景Icon请求成功 ");
                List<CommonAdControl> list = new ArrayList<>();

                // A null or empty response yields an empty list, which mergeModuleAds treats as no
                // ads: it clears moduleAdMap and returns the modules unchanged.
                if (adItems != null && adItems.size() > 0) {

                    for (int i = 0; i < adItems.size(); i++) {
                        CommonAdControl commonAdControl = new CommonAdControl(contextRef.get());
                        commonAdControl.setAdInfo(adItems.get(i));
                        list.add(commonAdControl);
                    }
                }
                iconAdList = list;
                iconLoaded = true;
                // The module list is merged only when it is non-null; the result is not reassigned
                // because mergeModuleAds edits the list in place.
                if (adMergeEnabled && homePageInfo != null && homePageInfo.module_list != null) {
                    mergeModuleAds(iconAdList, homePageInfo.module_list);
                    if (listener != null) {
                        listener.onModulesUpdated(homePageInfo.module_list);
                    }
                }
                // The loading flag is cleared only after the listener has run, so a loadAds call
                // made from inside the listener skips this slot.
                iconLoading = false;

            }
        };
        liveBannerRequest.request(callBack);

    }


    private void loadBannerAd() {
        if (bannerLoading) {
            return;
        }
        bannerLoading = true;
        bannerLoaded = false;

        if (prefer == null) {
            prefer = new ProcessPrefer();
        }


        // Same city-id fallback as the icon request, but for the top-banner position.
        AdLiveBannerRequest liveBannerRequest = new AdLiveBannerRequest(MJAreaManager.getCurrentArea() == null ? -1 : MJAreaManager.getCurrentArea().cityId, contextRef.get(),
                AdCommonInterface.AdPosition.POS_TIME_SCENE_BANNER_TOP);
        AdCommonRequestCallBack callBack = new AdCommonRequestCallBack() {
            @Override
            public void onFailed(ERROR_CODE error_code, String msg) {
                bannerLoaded = true;
                if (bannerAdList != null) {
                    bannerAdList.clear();
                }
                bannerLoading = false;
                MJLogger.info("zdxlive", "    实景顶部banner请求失败 ");
            }

            @Override
            public void onSuccess(List<AdCommon> adItems, String msg) {
                MJLogger.info("zdxlive", "    实景顶部banner请求成功 ");
                List<CommonAdControl> list = new ArrayList<>();

                if (adItems != null && adItems.size() > 0) {
                    for (int i = 0; i < adItems.size(); i++) {
                        CommonAdControl commonAdControl = new CommonAdControl(contextRef.get());
                        commonAdControl.setAdInfo(adItems.get(i));
                        list.add(commonAdControl);
                    }
                }

                bannerAdList = list;

                bannerLoaded = true;
                // Unlike the city and module merges, this one does not check banner_list, because
                // mergeBannerAds handles a null list itself; its return value replaces
                // banner_list.
                if (adMergeEnabled && homePageInfo != null) {
                    homePageInfo.banner_list = mergeBannerAds(bannerAdList, homePageInfo);
                    if (listener != null) {
                        listener.onBannersUpdated(homePageInfo.banner_list);
                    }

                }
                bannerLoading = false;

            }
        };
        liveBannerRequest.request(callBack);

    }

    /**
     * Public, unlike the other two loaders: it requests through MojiAdRequest with the whole
     * current area, and its callback already delivers CommonAdControl objects.
     */
    public void loadCityAd() {
        if (cityLoading) {
            return;
        }
        cityLoading = true;
        cityLoaded = false;

        if (prefer == null) {
            prefer = new ProcessPrefer();
        }


        MojiAdRequest request = new MojiAdRequest(contextRef.get());
        CommonAdCallback callback = new CommonAdCallback() {

            @Override
            public void onFailed(ERROR_CODE error_code, String error_msg) {
                if (cityAdList != null) {
                    cityAdList.clear();
                }
                MJLogger.info("zdxlive", "    实景热门城市请求失败 ");
                cityLoaded = true;
                cityLoading = false;
            }

            @Override
            public void onSuccess(List<CommonAdControl> list, String msg) {
                MJLogger.info("zdxlive", "    实景热门城市请求成功 ");
                // The list is stored as given; if it is null, mergeCityAds returns city_list
                // unchanged.
                cityAdList = list;
                cityLoaded = true;
                if (adMergeEnabled && homePageInfo != null && homePageInfo.city_list != null) {
                    mergeCityAds(cityAdList, homePageInfo.city_list);
                    if (listener != null) {
                        listener.onCitiesUpdated(homePageInfo.city_list);
                    }
                }
                cityLoading = false;

            }
        };
        request.requestCommonAd(MJAreaManager.getCurrentArea(), AdCommonInterface.AdPosition.POS_TIME_CITY_CLASSIFCATION
                , callback);

    }

    /**
     * Removes earlier ad placeholders, sorts the ads by index and inserts one placeholder Banner
     * per ad at position index-1. Example: banners [A,B,C] with ad indices 3 and 1 are sorted to
     * 1,3; pos 0 gives [ad,A,B,C], then pos 2 gives [ad,A,ad,B,C], and the map becomes {0:ad1,
     * 2:ad3}.
     */
    public List<HomePageInfo.Banner> mergeBannerAds(List<CommonAdControl> adControls, HomePageInfo dataInfo) {
        if (dataInfo == null) {
            // Returns null, which loadBannerAd then writes into banner_list.
            return null;
        }

        if (dataInfo != null && dataInfo.banner_list != null) {
            // Stripping the previous isAd entries first keeps repeated merges from stacking
            // placeholders.
            Iterator<HomePageInfo.Banner> iterator = dataInfo.banner_list.iterator();
            while (iterator.hasNext()) {
                HomePageInfo.Banner banner = iterator.next();
                if (banner.isAd)
                    iterator.remove();
            }
        }


        // With no ads, the map is emptied and the list is returned with its earlier placeholders
        // already removed.
        if (adControls == null || adControls.size() == 0 || dataInfo.banner_list == null) {//显示原
            bannerAdMap.clear();

            return dataInfo.banner_list;
        }
        List<Object> resultArray = new ArrayList<>();

        List<HomePageInfo.Banner> tmp = dataInfo.banner_list;
        bannerAdMap.clear();
        if (dataInfo != null) {
            // 将广告内容排列 冒泡排序
            for (int j = 0; j < adControls.size(); j++) {
                for (int m = 0; m < adControls.size() - 1; m++) {
                    if (adControls.get(m).getAdInfo().index > adControls.get(m + 1).getAdInfo().index) {
                        CommonAdControl temp = adControls.get(m);
                        adControls.set(m, adControls.get(m + 1));
                        adControls.set(m + 1, temp);
                    }
                }
            }

            for (int k = 0; k < adControls.size(); k++) {
                CommonAdControl adItem = adControls.get(k);
                // The ad index is one-based; an index of 0 or less gives a negative pos and is
                // skipped.
                int pos = (int) adItem.getAdInfo().index - 1;

                // The placeholder carries only isAd; its ad content is looked up through
                // bannerAdMap at the same position.
                HomePageInfo.Banner advert = new HomePageInfo().new Banner();
                advert.isAd = true;
                // The bound is the list's current size, which grows with each insertion; an ad can
                // never be appended after the last banner.
                if (pos < 0 || pos >= tmp.size()) {
                    continue;
                }
                tmp.add(pos, advert);
                bannerAdMap.put(pos, adItem);
            }

        }

        return tmp;
    }

    /**
     * Unlike banners, cities are not inserted: the existing city at index-1 is flagged as an ad
     * and mapped to its control.
     */
    public List<City> mergeCityAds(List<CommonAdControl> adControls, List<City> cityList) {//城市广告数据处理。
        cityAdMap.clear();
        if (adControls == null || adControls.size() == 0 || cityList == null || cityList.size() == 0) {//显示原
            return cityList;
        }

        // Resets every ad flag first, so only the positions from this merge stay marked.
        for (int m = 0; m < cityList.size(); m++) {
            if (cityList.get(m).isAd) {
                City city = cityList.get(m);
                city.isAd = false;
                cityList.set(m, city);
            }
        }

        for (int i = 0; i < adControls.size(); i++) {
            AdCommon info = adControls.get(i).getAdInfo();
            // Example: with 5 cities, index 3 flags the city at position 2, while index 6 or 0 is
            // skipped; a repeated index overwrites the earlier map entry.
            if (info.index - 1 >= cityList.size()) {
                continue;
            }
            if (info.index - 1 < 0) {
                continue;
            }
            City data = cityList.get((int) info.index - 1);
            data.isAd = true;
            cityList.set((int) info.index - 1, data);
            cityAdMap.put( (int)info.index - 1, adControls.get(i));
        }
        return cityList;
    }

    /**
     * Works like mergeCityAds, flagging existing modules at index-1 and recording them in
     * moduleAdMap.
     */
    public List<HomePageInfo.Module> mergeModuleAds(List<CommonAdControl> adControls, List<HomePageInfo.Module> moduleList) {
        moduleAdMap.clear();
        if (adControls == null || adControls.size() == 0 || moduleList == null || moduleList.size() == 0) {//显示原
            return moduleList;
        }

        for (int m = 0; m < moduleList.size(); m++) {
            if (moduleList.get(m).isAd) {
                HomePageInfo.Module module = moduleList.get(m);
                module.isAd = false;
                moduleList.set(m, module);
            }
        }

        for (int i = 0; i < adControls.size(); i++) {
            AdCommon info = adControls.get(i).getAdInfo();
            if (info.index - 1 >= moduleList.size()) {
                continue;
            }
            if (info.index - 1 < 0) {
                continue;
            }
            HomePageInfo.Module module = moduleList.get((int) info.index - 1);
            module.isAd = true;
            moduleList.set((int) info.index - 1, module);
            moduleAdMap.put( (int)info.index - 1, adControls.get(i));
        }
        return moduleList;
    }

    /**
     * Affects only responses that arrive afterwards; responses already handled are not merged
     * again.
     */
    public void setAdMergeEnabled(boolean adMergeEnabled) {
        this.adMergeEnabled = adMergeEnabled;
    }

    /**
     * Only the reference is kept; later merges modify the lists of this same object.
     */
    public void setHomePageInfo(HomePageInfo homePageInfo) {
        this.homePageInfo = homePageInfo;
    }

    /**
     * description：请求广告统一入口
     */
    public void loadAds() {

        // The three requests are independent, and each is skipped while its own request is still
        // pending.
        loadBannerAd();
        loadCityAd();

        loadIconAd();
    }
}

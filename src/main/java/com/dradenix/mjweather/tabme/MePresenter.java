/*
 * Loads the data for the "me" page: region and entrance lists from the server, menu ads that
 * become extra entrances, and the VIP expiry dialogs. requestServiceData shows cached or built-in
 * JSON first, then fetches by city. On success it stores the result, asks for ads of the first tab
 * region and calls dispatchEntrances. loadAllAds starts the service-area and tool-area ad
 * requests; when not in notify mode, their callbacks also call dispatchEntrances, which merges the
 * ad entrances into the matching regions and reports through MeCallback. The idle flags,
 * timestamps and serviceData are shared by these async callbacks, so the order of completion
 * decides what gets merged.
 */
package com.dradenix.mjweather.tabme;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJPresenter;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.me.MeServiceEntity;
import com.dradenix.http.me.MeServiceEntity.EntranceRegionResListBean;
import com.dradenix.http.me.MeServiceEntity.EntranceRegionResListBean.EntranceResListBean;
import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.member.MojiVipManage;
import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.CommonMultiAdCallback;
import com.dradenix.mjad.common.config.AdCommonParamsBuilder;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.util.AdDispatcher;
import com.dradenix.mjweather.MJApplication;
import com.dradenix.mjweather.R;
import com.dradenix.opevent.MeServiceEntityListener;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.requestcore.MJException;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presenter with no internal threading of its own; fields are written from the fetch and ad
 * callbacks and read by dispatchEntrances.
 */
public class MePresenter extends MJPresenter {
    /**
     * Kept with the MeCallback type so the page-specific callbacks can be called beyond what the
     * base ICallback offers.
     */
    private final MeCallback callback3;
    private final Gson gson;
    private boolean needRenewal;
    private MJDialog renewalDialog, expiredDialog;
    /**
     * Static, so it is shared by every presenter instance. readCacheFile fills it on an IO thread
     * and each successful fetch replaces it; loadCachedData reads it.
     */
    private static String cachedJson;
    public static final String pageStr = OperationEventPage.P_ME.getPageStr();
    /**
     * cacheFilePath below is computed once when the class initializes, so assigning a new value
     * here afterwards does not change where the cache is read or written.
     */
    public static String cacheFileName = "moji_me7_data";
    private static final String cacheFilePath = FilePathUtil.getDataPath() + cacheFileName;

    /**
     * Receives every result of this presenter; the error codes passed to onError include 600 for a
     * JSON parse failure and 602 for an empty or not-OK response.
     */
    public interface MeCallback extends MJPresenter.ICallback {
        void onServiceEmpty();

        void onEntrancesLoaded(List<EntranceResListBean> entrances, List<AdCommon> ads, String regionNo);

        void onTabAdsLoaded(List<EntranceResListBean> entrances, List<AdCommon> ads, String regionNo, int tabPosition);

        void onServiceDataReady(MeServiceEntity entity, boolean usingDefault);

        void onRegionsReady(List<EntranceRegionResListBean> regions, Map<MojiAdPosition, List<AdCommon>> ads);

        void onFirstRegionLoaded(EntranceRegionResListBean region);

        void onServiceRequestEmpty();

        void onServiceRequestFailed(int code);

        void onError(int code);
    }

    public MePresenter(MeCallback callback) {
        super(callback);
        callback3 = callback;
        gson = new Gson();


    }

    // 本地ads数据
    private List<AdCommon> localAds;
    // local数据
    private List<EntranceResListBean> localEntrances;

    // tab区域的广告数据
    private List<AdCommon> twoAds;

    /**
     * Result of the POS_MY_PAGE_DYNAMIC_MENU ad request, merged into the tool region by
     * dispatchEntrances.
     */
    private List<AdCommon> toolAds;
    private List<EntranceResListBean> toolEntrances;


    /**
     * Built from the tab ad request and passed only to onTabAdsLoaded; it is never merged into a
     * region list.
     */
    private List<EntranceResListBean> twoEntrances;

    // 上一次追加到服务区域和工具区域的广告入口
    private List<EntranceResListBean> mergedLocalEntrances = new ArrayList<>();
    /**
     * Copy of the tool entrances appended by the previous dispatch, so the next dispatch can
     * remove them before appending again.
     */
    private List<EntranceResListBean> mergedToolEntrances = new ArrayList<>();

    /**
     * The entity dispatchEntrances merges into; it is null from the start of each
     * requestServiceData until that fetch succeeds, which blocks dispatching in between.
     */
    private MeServiceEntity serviceData;

    /**
     * 缓存上一次的entity结构
     */
    private MeServiceEntity entity;

    /**
     * Stays true until loadCachedData finds real cached JSON or a fetch succeeds.
     */
    boolean usingDefaultData = true;
    /**
     * Both must be true, together with a non-null serviceData, for dispatchEntrances to report
     * anything.
     */
    private boolean requestFinished = false, localAdIdle = true;
    /**
     * Start time in milliseconds of the last service-area ad request, used for the 10-second
     * throttle.
     */
    private long lastLocalRequestTime = 0;
    private boolean toolAdIdle = true;
    private long lastToolRequestTime = 0;
    private boolean twoAdIdle = true;
    /**
     * Makes loadCachedData run only on the first requestServiceData of this instance.
     */
    boolean cacheLoaded = false;

    /**
     * Set while a service fetch is in flight, so overlapping requestServiceData calls return at
     * once.
     */
    private boolean loading = false;

    /**
     * 加载服务区域的本地菜单广告。
     *
     * @param notifyWhenLoaded 加载成功后直接回调，否则合并数据后回调
     * @param foceLoad         忽略10秒的请求间隔
     */
    private void loadLocalMenuAds(boolean notifyWhenLoaded, boolean foceLoad) {
        // 上一次请求没有完成，或者10秒内，不要请求~
        if (localAdIdle && (foceLoad || System.currentTimeMillis() - lastLocalRequestTime >= 1000 * 10)) {
            // Reaching here needs the previous request finished and either force or at least
            // 10,000 ms since the last start. For example, a call 9 s after the last start without
            // force is dropped with no callback. The flag is cleared first so dispatchEntrances
            // waits for this result.
            localAdIdle = false;
            lastLocalRequestTime = System.currentTimeMillis();

            // The old lists are cleared in place, so if this request fails, a dispatch merges no
            // service-area ads rather than stale ones.
            if (localAds != null) {
                localAds.clear();
            }
            if (localEntrances != null) {
                localEntrances.clear();
            }
            final MojiAdRequest loader = new MojiAdRequest(AppDelegate.getAppContext());

            AdCommonParamsBuilder builder = new AdCommonParamsBuilder();
            builder.setAdPosition(AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU_LOCAL);
            loader.requestMultiAd(builder, new CommonMultiAdCallback() {
                @Override
                public void onError(ERROR_CODE error_code, String error_message) {
                    MJLogger.info("devBmenu3", "   ----- menu local onFailed   " + Thread.currentThread().getName());
                    // On failure, non-notify mode still dispatches so the regions are reported
                    // with whatever ad entrances remain.
                    localAdIdle = true;
                    if (!notifyWhenLoaded) {
                        dispatchEntrances();
                    }
                }

                @Override
                public void onSuccess(List<AdCommon> ads, String pv_url) {
                    MJLogger.info("devBmenu3", "   ----- menu local onSuccess   " + Thread.currentThread().getName());
                    localAdIdle = true;
                    // convertToEntrances removes unusable ads from localAds, so afterwards
                    // localAds and localEntrances have the same size and order.
                    localAds = sortAdsByIndex(ads);
                    localEntrances = convertToEntrances(localAds);

                    // Notify mode, used by requestServiceEntrances, reports only the service-area
                    // entrances and skips merging.
                    if (notifyWhenLoaded) {
                        callback3.onEntrancesLoaded(localEntrances, localAds, OperationEventRegion.R_ME_SERVICE.getRegionStr());
                    } else {
                        dispatchEntrances();
                    }
                }
            });
        }
    }

    /**
     * 加载工具区域的广告数据。
     */
    private void loadToolMenuAds(boolean notify, boolean toolCanRequest) {
        // 上一次请求没有完成，或者10秒内，不要请求~
        if (toolAdIdle && (toolCanRequest || System.currentTimeMillis() - lastToolRequestTime >= 1000 * 10)) {
            // Same throttle as the service-area ads, tracked with its own timestamp and idle flag,
            // so the two requests never block each other.
            lastToolRequestTime = System.currentTimeMillis();
            if (toolAds != null) {
                toolAds.clear();
            }
            if (toolEntrances != null) {
                toolEntrances.clear();
            }
            toolAdIdle = false;
            final MojiAdRequest loader = new MojiAdRequest(AppDelegate.getAppContext());
            AdCommonParamsBuilder builder = new AdCommonParamsBuilder();
            builder.setAdPosition(AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU);
            loader.requestMultiAd(builder, new CommonMultiAdCallback() {
                @Override
                public void onError(ERROR_CODE error_code, String error_message) {
                    toolAdIdle = true;
                    if (!notify) {
                        dispatchEntrances();
                    }
                }

                @Override
                public void onSuccess(List<AdCommon> ads, String pv_url) {
                    toolAdIdle = true;
                    toolAds = sortAdsByIndex(ads);
                    toolEntrances = convertToEntrances(toolAds);
                    // The else branch covers both non-notify mode and a null callback, so a null
                    // callback still leads to a merge through dispatchEntrances.
                    if (notify && callback3 != null) {
                        callback3.onEntrancesLoaded(toolEntrances, toolAds, OperationEventRegion.R_ME_TOOL.getRegionStr());
                    } else {
                        dispatchEntrances();
                    }
                }
            });
        } else {
            MJLogger.info("devBmenu", "   ----- 上一次请求没有完成 1，return   ");
        }
    }

    /**
     * 显示vip到期提示框
     */
    private void showExpiredDialog(final Context context) {
        // Does nothing while an earlier expired dialog is still showing.
        boolean dialogShown = false;
        if (expiredDialog != null && expiredDialog.isShowing()) {
            dialogShown = true;
        }
        if (!dialogShown) {
            // needRenewal is shared with the renewal dialog; it is set to true on each show, and
            // only the renew button sets it to false.
            needRenewal = true;
            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(
                    context);
            builder.setTitle("您的会员已到期，点此续费");
            builder.setNegativeTextRes(R.string.cancel);
            // Reports the outcome when the dialog closes: value 1 if needRenewal was cleared,
            // otherwise 0.
            builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
                @Override
                public void onDismiss(@NonNull MJDialog mjDialog) {
                    // 按钮事件的统计，确定为1，取消为0.
                    if (needRenewal) {
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_EXPIRED_ALERT_CLICK, "0");
                    } else {
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_EXPIRED_ALERT_CLICK, "1");
                    }
                }
            });
            builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog,
                                    @NonNull ETypeAction which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveTextRes(R.string.member_renewal_now);
            builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MJDialog dialog,
                                    @NonNull ETypeAction which) {
                    dialog.dismiss();
                    MojiVipManage.openVip(context, MojiVipManage.OpenVipFrom.RENEWAL_ALERT);
                    needRenewal = false;
                }
            });
            // Kept so the next call can check isShowing and avoid stacking dialogs.
            expiredDialog = builder.build();
            expiredDialog.show();
            EventManager.getInstance().onEvent(EVENT_TAG.VIP_EXPIRED_ALERT_SHOW);
        }
    }


    /**
     * 把管理端返回的广告实体数据，转换为entrance类
     */
    private List<EntranceResListBean> convertToEntrances(List<AdCommon> ads) {
        // Returns null for a null or empty list. Otherwise it removes null, unavailable and
        // not-ready ads from the input list itself and converts the rest in order.
        if (ads == null || ads.size() == 0) {
            return null;
        }
        List<EntranceResListBean> list = new ArrayList<>();
        for (Iterator<AdCommon> it = ads.iterator(); it.hasNext(); ) {
            AdCommon ad = it.next();
            if (ad != null && ad.adPositionStat != MojiAdPositionStat.AD_UNAVAILABLE) {
                boolean isReady = AdDispatcher.isAdReady(ad);
                // 广告未就绪，移除。
                if (!isReady) {
                    it.remove();
                    continue;
                }
                String adtitle = ad.title;
                boolean adSign = ad.showAdSign;
                // Missing icon info gives an empty icon URL instead of failing.
                String iconUrl = ad.iconInfo != null ? ad.iconInfo.iconUrl : "";
                // An ad with an empty title gets the generic string resource as its name.
                if (TextUtils.isEmpty(adtitle)) {
                    adtitle = DeviceTool.getString(R.string.ad_may_u_love);
                }
                EntranceResListBean entrance = new EntranceResListBean(adtitle, iconUrl, adSign, ad.id);
                entrance.link_param = ad.clickUrl;
                // Dereferences ad.openType, so every ad that is kept must have an open type.
                entrance.link_type = ad.openType.id;
                list.add(entrance);
            } else {
                it.remove();
            }

        }
        return list;
    }


    /**
     * On any parse exception, reports code 600 through onError and returns null, so callers must
     * handle a null entity.
     */
    private MeServiceEntity parseServiceEntity(String jsonData) {
        try {
            return gson.fromJson(jsonData, MeServiceEntity.class);
        } catch (Exception e) {
            callback3.onError(600);
            MJLogger.error("MePresenter", "parseJson: " + e.getMessage());
            return null;
        }
    }

    /**
     * 按照广告的index排序
     */
    private List<AdCommon> sortAdsByIndex(List<AdCommon> ads) {
        // Sorts the given list in place by ascending index and returns that same list; null passes
        // through.
        if (ads == null) {
            return null;
        }
        Collections.sort(ads, new Comparator<AdCommon>() {
            @Override
            public int compare(AdCommon lhs, AdCommon rhs) {
                // Indexes are cast to int before subtracting. For example, indexes 3 and 1 give 2,
                // so the ad with index 1 sorts first.
                return (int) lhs.index - (int) rhs.index;
            }
        });
        return ads;
    }


    /**
     * Reads the cache file on a high-priority IO thread and sets cachedJson only when the content
     * is non-empty. Its result is used only if it finishes before the first requestServiceData,
     * because loadCachedData runs just once per presenter.
     */
    public static void readCacheFile() {
        MJPools.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder cachedData = FileTool.readFileToString(cacheFilePath, "UTF-8");
                MJApplication application = (MJApplication) AppDelegate.getAppContext().getApplicationContext();
                if (!TextUtils.isEmpty(cachedData)) {
                    cachedJson = cachedData.toString();
                }
            }
        }, ThreadType.IO_THREAD, ThreadPriority.HIGH);
    }


    /**
     * 显示续费提示框
     */
    private void showRenewalDialog(final Context context) {
        // Custom-layout counterpart of showExpiredDialog, skipped while an earlier renewal dialog
        // is showing.
        boolean dialogShown = false;
        if (renewalDialog != null && renewalDialog.isShowing()) {
            dialogShown = true;
        }
        if (!dialogShown) {
            needRenewal = true;
            // Width is the screen width minus 90 dp. For example, on a 1080 px screen at density
            // 3, that is 1080 − 270 = 810 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DeviceTool.getScreenWidth() - DeviceTool.dpToPx(90.0F),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(
                    context);
            View content = LayoutInflater.from(context).inflate(
                    R.layout.dialog_member_alert, null);

            ImageView ivClose = content
                    .findViewById(R.id.iv_close_alert);
            TextView tvOpenVip = content
                    .findViewById(R.id.tv_open_membership);
            TextView tvNoThanks = content
                    .findViewById(R.id.tv_no_thanks);
            // Sets the underline flag on the "no thanks" text paint.
            tvNoThanks.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            ivClose.setImageResource(R.drawable.update_close);
            builder.setCustomView(content);
            builder.setContentLayoutParams(params);
            builder.setShowBackground(false);
            renewalDialog = builder.build();
            builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
                @Override
                public void onDismiss(@NonNull MJDialog mjDialog) {
                    // 按钮事件的统计，确定为1，取消为0.
                    if (needRenewal) {
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_RENEWAL_ALERT_CLICK, "0");
                    } else {
                        EventManager.getInstance().onEventWithValue(EVENT_TAG.VIP_RENEWAL_ALERT_CLICK, "1");
                    }
                }
            });
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and "no thanks" only dismiss, leaving needRenewal true, so
                    // the outcome is recorded as declined.
                    renewalDialog.dismiss();
                }
            });
            tvOpenVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the VIP page first and clears needRenewal, then dismisses the dialog.
                    MojiVipManage.openVip(context, MojiVipManage.OpenVipFrom.RENEWAL_ALERT);
                    needRenewal = false;
                    renewalDialog.dismiss();
                }
            });
            tvNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renewalDialog.dismiss();
                }
            });
            renewalDialog.show();
            // Records the show event each time the dialog is actually displayed.
            EventManager.getInstance().onEvent(EVENT_TAG.VIP_RENEWAL_ALERT_SHOW);
        }
    }

    /**
     * 加载备份数据
     */
    private void loadCachedData() {
        // With no cached JSON, the built-in response is used and usingDefaultData marks it as a
        // default. Either way, the parsed entity goes to onServiceDataReady; it is null if parsing
        // failed, after onError(600).
        if (TextUtils.isEmpty(cachedJson)) {
            // Built-in response in the server's JSON shape; it is stored in the static field, so
            // later calls reuse it.
            cachedJson = "{\"entrance_region_res_list\":[{},{},{\"column_show_number\":2,\"entrance_res_list\":[{\"entrance_id\":78,\"entrance_name\":\"墨圈\",\"link_param\":\"{\\\"ids\\\":\\\"c\\\"}\",\"link_sub_type\":15,\"link_type\":2,\"picture_path\":\"\",\"sort\":100},{\"entrance_id\":79,\"entrance_name\":\"活动中心\",\"link_param\":\"{\\\"ids\\\":\\\"m6\\\"}\",\"link_sub_type\":14,\"link_type\":2,\"picture_path\":\"\",\"sort\":99},{\"entrance_id\":82,\"entrance_name\":\"个性助手\",\"link_param\":\"{\\\"ids\\\":\\\"m5\\\"}\",\"link_sub_type\":4,\"link_type\":2,\"picture_path\":\"\",\"sort\":98},{\"entrance_id\":80,\"entrance_name\":\"皮肤小铺\",\"link_param\":\"{\\\"ids\\\":\\\"m7\\\"}\",\"link_sub_type\":16,\"link_type\":2,\"picture_path\":\"\",\"sort\":97},{\"entrance_id\":93,\"entrance_name\":\"资讯\",\"link_param\":\"{\\\"ids\\\":\\\"f\\\",\\\"propertys\\\":{\\\"city_id\\\":\\\"\\\"}}\",\"link_sub_type\":10,\"link_type\":2,\"picture_path\":\"\",\"sort\":96}],\"region_name\":\"常用工具\",\"row_show_number\":1,\"sort\":3,\"style_type\":0}],\"rc\":{\"c\":0}}";
            usingDefaultData = true;
        } else {
            usingDefaultData = false;
        }
        entity = parseServiceEntity(cachedJson);
        callback3.onServiceDataReady(entity, usingDefaultData);
    }

    /**
     * 把列表数据和广告数据组合，进行回调。
     */
    private void dispatchEntrances() {
        // Tool-ad state is not part of this guard; a later tool-ad success calls this again and
        // replaces the tool entrances merged earlier.
        if (requestFinished && localAdIdle && serviceData != null) {
            // Values may be null when an ad request has not produced a list.
            HashMap<MojiAdPosition, List<AdCommon>> map = new HashMap<>();
            map.put(MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU, toolAds);
            map.put(MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_LOCAL, localAds);
            map.put(MojiAdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO, twoAds);

            if (serviceData != null && serviceData.entrance_region_res_list != null && serviceData.entrance_region_res_list.size() > 0) {
                int j;
                EntranceRegionResListBean temp;
                for (int i = 0; i < serviceData.entrance_region_res_list.size(); i++) {
                    j = i;
                    temp = serviceData.entrance_region_res_list.get(i);
                    // Only regions with a non-empty region_no are merged; a null entrance list is
                    // replaced by an empty one so ads can be appended.
                    if (temp != null && !TextUtils.isEmpty(temp.region_no)) {
                        if (serviceData.entrance_region_res_list.get(j).entrance_res_list == null) {
                            serviceData.entrance_region_res_list.get(j).entrance_res_list = new ArrayList<>();
                        }

                        // 服务区域追加 localEntrances，工具区域追加 toolEntrances
                        if (temp.region_no.equals(OperationEventRegion.R_ME_SERVICE.getRegionStr())) {
                            // A null list here means no usable ads, so an empty list is merged;
                            // this still removes the ad entrances from the previous dispatch.
                            if (localEntrances == null) {
                                localEntrances = new ArrayList<>();
                            }
                            // addAll appends onto the parsed region list in place, so the ad
                            // entrances appended by an earlier call are removed first.
                            // requestServiceData resets serviceData to null before every new
                            // fetch.
                            serviceData.entrance_region_res_list.get(j).entrance_res_list.removeAll(mergedLocalEntrances);
                            serviceData.entrance_region_res_list.get(j).entrance_res_list.addAll(localEntrances);
                            // Copies the appended entrances so the next removeAll finds them by
                            // equals even after localEntrances is cleared or replaced.
                            mergedLocalEntrances = new ArrayList<>(localEntrances);
                        }
                        if (temp.region_no.equals(OperationEventRegion.R_ME_TOOL.getRegionStr())) {
                            if (toolEntrances == null) {
                                toolEntrances = new ArrayList<>();
                            }
                            serviceData.entrance_region_res_list.get(j).entrance_res_list.removeAll(mergedToolEntrances);
                            serviceData.entrance_region_res_list.get(j).entrance_res_list.addAll(toolEntrances);
                            mergedToolEntrances = new ArrayList<>(toolEntrances);
                        }
                    }
                }

            }


            // Reports every region, merged or not, together with the raw ad lists keyed by ad
            // position.
            callback3.onRegionsReady(serviceData.entrance_region_res_list, map);
        }
    }

    /**
     * 加载tab区域的广告
     */
    public void loadTabRegionAds(final int tab, final String regionNo, final boolean notify) {
        // Strips "tab_region" and "my#" from regionNo and parses the rest. For example, "my#4"
        // gives 4. Non-numeric or non-positive values return without a request, and there is no
        // time throttle, only the idle flag.
        if (TextUtils.isEmpty(regionNo)) {
            return;
        }
        if (!twoAdIdle) {
            return;
        }
        String type = regionNo.replace("tab_region", "");
        int regionNoInt =0;
        try {
            regionNoInt = Integer.valueOf(type.replace("my#", ""));
            if (regionNoInt <=0){
                return;
            }
        }catch (Exception e){
            return;
        }
        twoAdIdle = false;
        AdCommonInterface.AdPosition adPosition = AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO;
        // Values 2, 4 and 5 map to their own ad positions; 3 and any other positive number use
        // POS_MY_PAGE_DYNAMIC_MENU_TWO.
        switch (regionNoInt) {
            case 2:
                // 后端区域ID
                adPosition = AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU_ENTERTAINMENT;
                break;
            case 3:
                adPosition = AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO;
                break;
            case 5:
                adPosition = AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU_RELAX;
                break;
            case 4:
                adPosition = AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU_GAME;
                break;
            default:
                adPosition = AdCommonInterface.AdPosition.POS_MY_PAGE_DYNAMIC_MENU_TWO;
                break;
        }
        final MojiAdRequest loader = new MojiAdRequest(AppDelegate.getAppContext());
        AdCommonParamsBuilder builder = new AdCommonParamsBuilder();
        builder.setAdPosition(adPosition);
        loader.requestMultiAd(builder, new CommonMultiAdCallback() {
            @Override
            public void onError(ERROR_CODE error_code, String error_message) {
                // Failure only frees the slot for the next tab request; the callback is not told.
                twoAdIdle = true;
            }

            @Override
            public void onSuccess(List<AdCommon> ads, String pv_url) {
                twoAdIdle = true;
                // Replaces the previous tab results. The callback gets the same tab index and
                // regionNo that were passed in.
                twoAds = sortAdsByIndex(ads);
                twoEntrances = convertToEntrances(twoAds);
                if (notify && callback3 != null) {
                    callback3.onTabAdsLoaded(twoEntrances, twoAds, regionNo, tab);
                }
            }
        });
    }

    /**
     * Uses the location city when its id is at least 1, otherwise the current area's city. If
     * neither applies, it returns the sub-1 location value unchanged.
     */
    public int getCityId() {
        int cityId = MJAreaManager.getLocationCityId();
        if (cityId < 1) {
            AreaInfo areaInfo = MJAreaManager.getCurrentArea();
            if (areaInfo != null) {
                cityId = areaInfo.cityId;
            }
        }
        return cityId;
    }

    /**
     * expire_time is parsed as milliseconds and compared with currentTimeMillis. Long.valueOf
     * throws NumberFormatException for a non-numeric value, and 0 means there is nothing to check.
     */
    public void checkVipExpiry(Context context) {
        UserInfo userInfo = AccountProvider.getInstance().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.expire_time)) {
            return;
        }
        long expire = Long.valueOf(userInfo.expire_time);
        if (expire == 0) {
            return;
        }
        long current = System.currentTimeMillis();
        // 判断同一天是否已经检查过了
        Calendar calendar = Calendar.getInstance();
        // Compares only the day of the year with the stored day, and returns if they match.
        if (calendar.get(Calendar.DAY_OF_YEAR) == AccountPrefer.getInstance()
                .getOpenMemberDate()) {
            return;
        }
        // VIP已经过期了
        if (expire < current) {
            // The expired dialog appears only while the first-open flag is set, and the flag is
            // cleared right after showing it.
            if (AccountPrefer.getInstance().isExpiredFirstOpen()) {
                showExpiredDialog(context);
                AccountPrefer.getInstance().setExpiredFirstOpen(false);
            }
        } else {
            // 如果存在需要续费的提示
            boolean needTips = AccountPrefer.getInstance().isGoingExpireFirstOpen();
            // 如果到期前一天显示
            if ((expire - current) < 24 * 60 * 60 * 1000 && needTips) {
                // The window is 24*60*60*1000 = 86,400,000 ms. For example, expiry in 20 hours is
                // 72,000,000 ms, which is inside the window, so the dialog shows once and the flag
                // is cleared first.
                AccountPrefer.getInstance().setGoingExpireFirstOpen(false);
                showRenewalDialog(context);
            }
        }
    }

    /**
     * Passes the same flags to both ad loaders; each is throttled on its own.
     */
    public void loadAllAds(boolean notify, boolean foceLoad) {
        loadLocalMenuAds(notify, foceLoad);
        loadToolMenuAds(notify, foceLoad);
    }

    /**
     * 请求我的页面的服务数据
     */
    public void requestServiceData() {
        MJLogger.debug("devA", " loading state " + loading );
        if (loading) {
            return;
        }
        loading = true;
        // Clearing these makes ad callbacks that arrive during the fetch skip dispatching, so they
        // never merge into an old entity.
        requestFinished = false;
        serviceData = null;
        // Shows cached or default data at once, before the network result arrives.
        if (!cacheLoaded) {
            loadCachedData();
            cacheLoaded = true;
        }

        int cityId = getCityId();
        MJLogger.debug("devA", "requestAll: ************** " + cityId);
        OperationEventManager.getInstance().fetchServiceString(String.valueOf(cityId), pageStr, new MeServiceEntityListener<String>() {
            @Override
            public void onFailed(MJException e) {
                // Failure marks the request finished, but serviceData stays null, so no dispatch
                // can follow.
                loading = false;
                requestFinished = true;
                callback3.onError(e.getCode());
            }

            @Override
            public void onSuccess(final String data) {
                loading = false;
                requestFinished = true;
                if (TextUtils.isEmpty(data)) {
                    callback3.onServiceEmpty();
                } else {
                    MeServiceEntity meEntity = parseServiceEntity(data);
                    // A parse failure has already reported 600 inside parseServiceEntity, so that
                    // case reports both 600 and 602.
                    if (meEntity == null || meEntity.entrance_region_res_list == null || meEntity.entrance_region_res_list.isEmpty() || !meEntity.OK()) {
                        callback3.onServiceEmpty();
                        callback3.onError(602);
                    } else {
                        // The raw response is written to the cache file on an IO thread, so the
                        // callback does not wait for disk access.
                        MJPools.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileTool.writeTextToFile(cacheFilePath, data, false);
                                } catch (IllegalStateException e) {
                                    MJLogger.e("TabMePresenter", e);
                                }
                            }
                        }, ThreadType.IO_THREAD, ThreadPriority.NORMAL);
                        // Updating the static copy lets a later presenter's loadCachedData show
                        // this response without reading the file.
                        cachedJson = data;
                        usingDefaultData = false;
                        entity = meEntity;
                        serviceData = meEntity;
                        try {
                            if (meEntity != null && meEntity.entrance_region_res_list != null && meEntity.entrance_region_res_list.size() > 0) {
                                // Finds the first region whose region_no equals or contains one of
                                // the four tab region strings, requests its ads as tab 0 with
                                // notify, and stops.
                                for (int i = 0; i < meEntity.entrance_region_res_list.size(); i++) {
                                    EntranceRegionResListBean temp = meEntity.entrance_region_res_list.get(i);
                                    if (temp != null && !TextUtils.isEmpty(temp.region_no) && (OperationEventRegion.R_ME_TAB_P2.getRegionStr().equals(temp.region_no) ||
                                            OperationEventRegion.R_ME_TAB_P3.getRegionStr().equals(temp.region_no) ||
                                            (!TextUtils.isEmpty(temp.region_no) && (temp.region_no.contains(OperationEventRegion.R_ME_TAB_P3.getRegionStr()) ||
                                                    temp.region_no.contains(OperationEventRegion.R_ME_TAB_P2.getRegionStr()) ||
                                                    temp.region_no.contains(OperationEventRegion.R_ME_TAB_P5.getRegionStr()) ||
                                                    temp.region_no.contains(OperationEventRegion.R_ME_TAB_P4.getRegionStr()))) ||
                                            OperationEventRegion.R_ME_TAB_P4.getRegionStr().equals(temp.region_no) ||
                                            OperationEventRegion.R_ME_TAB_P5.getRegionStr().equals(temp.region_no))) {
                                        // 请求第一个tab区域的广告
                                        loadTabRegionAds(0, temp.region_no, true);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            MJLogger.info("admenu", " e  " + e.toString());
                        }
                        // If the service-area ad request is still running, this does nothing; that
                        // request's callback dispatches later when it is in non-notify mode.
                        dispatchEntrances();
                    }
                }
            }
        });
    }

    /**
     * Fetches the entity for one region and reports its first region. Only then does it request
     * service-area ads in notify mode, so they arrive separately through onEntrancesLoaded and are
     * subject to the 10-second throttle.
     */
    public void requestServiceEntrances(String regionNo) {
        OperationEventManager.getInstance().fetchServiceEntity(regionNo, pageStr, OperationEventRegion.R_ME_SERVICE.getRegionStr(), new MeServiceEntityListener<MeServiceEntity>() {
            @Override
            public void onFailed(MJException e) {
                MJLogger.error("MePresenter", "onRequestFail: " + e.getCode() + " " + e.getMessage());
                // Only the error code reaches the callback.
                callback3.onServiceRequestFailed(e.getCode());
            }

            @Override
            public void onSuccess(MeServiceEntity data) {
                if (data != null && data.entrance_region_res_list != null && !data.entrance_region_res_list.isEmpty()) {
                    callback3.onFirstRegionLoaded(data.entrance_region_res_list.get(0));
                    // 请求localAd广告
                    loadLocalMenuAds(true, false);
                } else {
                    // A null entity or an empty region list is reported as empty rather than
                    // failed.
                    callback3.onServiceRequestEmpty();
                }
            }
        });
    }
}

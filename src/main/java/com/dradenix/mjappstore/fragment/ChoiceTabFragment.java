/*
 * Drives the store tab with id 1. It loads the paged app list, the top banner list and two small
 * header banners for the current city, and it handles taps on those banners. The base class starts
 * the list and top-banner loads through requestApps and requestBanners, and the results come back
 * via its listeners. createHeaderView inflates the header, keeps it hidden and triggers the
 * small-banner load. When exactly two small banners arrive they are stored in bannerInfos, whose
 * positions 0 and 1 onClick maps to essentialBanner and rankingBanner.
 */
package com.dradenix.mjappstore.fragment;

import android.content.Intent;
import android.view.View;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.http.appmoji001.GetAppStoreBannerListRequest;
import com.dradenix.http.appmoji001.GetAppStoreListRequest;
import com.dradenix.http.appmoji001.GetAppStoreSmallBannerRequest;
import com.dradenix.http.appmoji001.data.AppInfoResult;
import com.dradenix.http.appmoji001.data.LeftRightBannerInfoResult;
import com.dradenix.http.appmoji001.data.TopBannerResult;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.mjappstore.BaseTabFragment;
import com.dradenix.mjappstore.R;
import com.dradenix.mjappstore.activity.AppStoreClassifyActivity;
import com.dradenix.mjappstore.activity.AppStorePictureAdActivity;
import com.dradenix.mjappstore.engine.AppUtil;
import com.dradenix.mjappstore.engine.AsyncStasticUtil;
import com.dradenix.mjappstore.listener.ObtainAppBannerListener;
import com.dradenix.mjappstore.listener.ObtainAppLoaderListener;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ChoiceTabFragment extends BaseTabFragment {
    private static final String logTag = ChoiceTabFragment.class.getSimpleName();
    /**
     * Sent as the tab argument of the app-list request. Both banner requests hard-code 1 instead.
     */
    public static int tabId = 1;
    /**
     * A shared static flag that initData checks. This class never clears it.
     */
    public static boolean needsRefresh = false;
    private RemoteImageView essentialBanner;
    private RemoteImageView rankingBanner;
    /**
     * Filled only by a small-banner response with exactly two entries, and read by position in
     * onClick.
     */
    private List<LeftRightBannerInfoResult.LeftRightBannerInfo> bannerInfos;

    @Override
    protected void requestApps(final ObtainAppLoaderListener listener) {
        GetAppStoreListRequest request = new GetAppStoreListRequest(lastToken, pageSize, tabId, MJAreaManager.getCurrentCityId());
        request.execute(new MJHttpCallback<AppInfoResult>() {
            @Override
            protected void onSuccess(AppInfoResult result) {
                // Set before the data reaches the listener, together with the display mode below.
                isHidden = true;
                // On this tab the list layout comes from the app-list response, and the top-banner
                // callback leaves displayMode alone.
                displayMode = result.listtype;
                listener.onAppsLoaded(result.data);
            }

            @Override
            protected void onFailed(MJException e) {
                listener.onAppsFailed(e);
            }
        });
    }

    @Override
    protected void requestBanners(final ObtainAppBannerListener listener) {
        GetAppStoreBannerListRequest bannerRequest = new GetAppStoreBannerListRequest(1, MJAreaManager.getCurrentCityId());
        bannerRequest.execute(new MJHttpCallback<TopBannerResult>() {
            @Override
            protected void onSuccess(TopBannerResult result) {
                listener.onBannersLoaded(result.data);
            }

            @Override
            protected void onFailed(MJException e) {
                listener.onBannersFailed(e);
            }
        });
    }

    @Override
    protected View createHeaderView() {
        headerView = View.inflate(getActivity(), R.layout.appstore_game_banner, null);
        essentialBanner = (RemoteImageView) headerView.findViewById(R.id.appstore_game_banner_esential);
        rankingBanner = (RemoteImageView) headerView.findViewById(R.id.appstore_game_banner_ranking);
        essentialBanner.setBorder(true);
        rankingBanner.setBorder(true);
        essentialBanner.setBkgFrameResID(R.drawable.skin_banner_mask);
        rankingBanner.setBkgFrameResID(R.drawable.skin_banner_mask);
        essentialBanner.setOnClickListener(this);
        rankingBanner.setOnClickListener(this);
        headerView.setVisibility(View.GONE);
        // This must come after the findViewById calls, since the small-banner callback writes into
        // those views and into headerView.
        onRetry();
        return headerView;
    }

    @Override
    protected void onRetry() {
        loadSmallBanners();
    }

    @Override
    protected void initData() {
        if (needsRefresh) {
            refresh();
        }
    }

    private void loadSmallBanners() {
        GetAppStoreSmallBannerRequest request = new GetAppStoreSmallBannerRequest(1, MJAreaManager.getCurrentCityId());
        request.execute(new MJHttpCallback<LeftRightBannerInfoResult>() {
            @Override
            protected void onSuccess(LeftRightBannerInfoResult result) {
                List<LeftRightBannerInfoResult.LeftRightBannerInfo> bannerList = result.data;
                // A null or empty result hides bannerContainer and returns. Otherwise
                // bannerContainer is shown, even if headerView itself stays hidden later.
                if (bannerList == null || bannerList.isEmpty()) {
                    bannerContainer.setVisibility(View.GONE);
                    return;
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
                // The screen is split into two columns after 15 dp of gap. For example, a 720 px
                // screen at density 2 gives (720 - 30) / 2 = 345.
                float imageWidth = (DeviceTool.getScreenWidth() - 15f * DeviceTool.getScreenDensity()) / 2f;
                // Any count other than two keeps the previous bannerInfos and header state.
                if (bannerList.size() == 2) {
                    bannerInfos = bannerList;
                    try {
                        if (bannerList.get(0).imgurl.startsWith("http") && bannerList.get(1).imgurl.startsWith("http")) {
                            RequestCreator essentialRequest = Picasso.with(AppDelegate.getAppContext()).load(bannerList.get(0).imgurl);
                            // The height is scaled to preserve the banner's aspect ratio. With
                            // imageWidth 345 and a 400 x 200 banner, 345 / 400 * 200 = 172.5,
                            // which becomes 172 after the cast.
                            essentialRequest.resize((int) imageWidth, (int) (imageWidth / bannerList.get(0).width * bannerList.get(0).height));
                            essentialRequest.into(essentialBanner);
                            RequestCreator rankingRequest = Picasso.with(AppDelegate.getAppContext()).load(bannerList.get(1).imgurl);
                            rankingRequest.resize((int) imageWidth, (int) (imageWidth / bannerList.get(1).width * bannerList.get(1).height));
                            rankingRequest.into(rankingBanner);
                            // The header is shown once both image requests are queued, before the
                            // downloads complete.
                            headerView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Exceptions, for example from a null imgurl, are only logged, and the
                        // header is not made visible.
                        MJLogger.error(logTag, e.getMessage());
                    }

                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returns with no navigation and no report when AppUtil.canClick() is false.
        if (!AppUtil.canClick()) {
            return;
        }
        if (v == essentialBanner) {
            // Type 2 leads to the classify screen and every other type to the picture-ad screen.
            // Each receives the category and name extras.
            if (bannerInfos.get(0).type == 2) {
                Intent intent = new Intent(getActivity(), AppStoreClassifyActivity.class);
                intent.putExtra("requestId", bannerInfos.get(0).category);
                intent.putExtra("requestName", bannerInfos.get(0).name);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), AppStorePictureAdActivity.class);
                intent.putExtra("requestId", bannerInfos.get(0).category);
                intent.putExtra("requestName", bannerInfos.get(0).name);
                getActivity().startActivity(intent);
            }
            // The click report is sent after either activity starts, and it carries the base
            // class's downloadCategory.
            AsyncStasticUtil.sendBannerClick(bannerInfos.get(0).name, bannerInfos.get(0).order, downloadCategory, bannerInfos.get(0).category);
        } else if (v == rankingBanner) {
            if (bannerInfos.get(1).type == 2) {
                Intent intent = new Intent(getActivity(), AppStoreClassifyActivity.class);
                intent.putExtra("requestId", bannerInfos.get(1).category);
                intent.putExtra("requestName", bannerInfos.get(1).name);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), AppStorePictureAdActivity.class);
                intent.putExtra("requestId", bannerInfos.get(1).category);
                intent.putExtra("requestName", bannerInfos.get(1).name);
                getActivity().startActivity(intent);
            }
            AsyncStasticUtil.sendBannerClick(bannerInfos.get(1).name, bannerInfos.get(1).order, downloadCategory, bannerInfos.get(1).category);
        }
    }
}

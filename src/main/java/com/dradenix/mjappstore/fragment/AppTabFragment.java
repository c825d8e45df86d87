/*
 * Drives one store tab for tab id 2. It fetches the paged app list, the top banners and a pair of
 * small header banners for the current city, and it routes taps on those two header banners. The
 * base class calls requestApps and requestBanners and gets their results through the listeners.
 * createHeaderView builds the header and starts the small-banner load at once. That load fills
 * bannerInfos, which onClick later reads by position: index 0 feeds essentialBanner and index 1
 * feeds rankingBanner.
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

public class AppTabFragment extends BaseTabFragment {
    /**
     * Used as the tab argument of the app-list request only. The two banner requests below pass
     * the literal 2, so changing this value does not reach them.
     */
    public static int tabId = 2;
    /**
     * Static and public, so every instance shares it. initData reads it, and nothing in this class
     * resets it.
     */
    public static boolean needsRefresh = false;
    public static final String logTag = AppTabFragment.class.getSimpleName();
    private RemoteImageView essentialBanner;
    private RemoteImageView rankingBanner;
    /**
     * Assigned only when the small-banner response holds exactly two entries, so onClick can index
     * positions 0 and 1.
     */
    private List<LeftRightBannerInfoResult.LeftRightBannerInfo> bannerInfos;

    @Override
    protected void requestApps(final ObtainAppLoaderListener listener) {
        GetAppStoreListRequest request = new GetAppStoreListRequest(lastToken, pageSize, tabId, MJAreaManager.getCurrentCityId());
        request.execute(new MJHttpCallback<AppInfoResult>() {
            @Override
            protected void onSuccess(AppInfoResult result) {
                // Set before the listener runs, so the flag is already true while the base class
                // handles the loaded apps.
                isFirstLoad = true;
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
        GetAppStoreBannerListRequest bannerRequest = new GetAppStoreBannerListRequest(2, MJAreaManager.getCurrentCityId());
        bannerRequest.execute(new MJHttpCallback<TopBannerResult>() {
            @Override
            protected void onSuccess(TopBannerResult result) {
                // On this tab the display mode comes from the top-banner response, not the app
                // list. It is assigned before the listener call.
                displayMode = result.listtype;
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
        // The header views must be found before this call, because the small-banner callback
        // writes into essentialBanner, rankingBanner and headerView.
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
        GetAppStoreSmallBannerRequest request = new GetAppStoreSmallBannerRequest(2, MJAreaManager.getCurrentCityId());
        request.execute(new MJHttpCallback<LeftRightBannerInfoResult>() {
            @Override
            protected void onSuccess(LeftRightBannerInfoResult result) {
                List<LeftRightBannerInfoResult.LeftRightBannerInfo> bannerList = result.data;
                // A null or empty list hides bannerContainer and stops. Any non-empty list shows
                // bannerContainer, even if headerView later stays hidden because the count is not
                // two or a URL check fails.
                if (bannerList == null || bannerList.isEmpty()) {
                    bannerContainer.setVisibility(View.GONE);
                    return;
                } else {
                    bannerContainer.setVisibility(View.VISIBLE);
                }
                // Each image gets half the screen width after 15 dp of gap is taken off. For
                // example, a 1080 px screen at density 3 gives (1080 - 45) / 2 = 517.5.
                float imageWidth = (DeviceTool.getScreenWidth() - 15f * DeviceTool.getScreenDensity()) / 2f;
                // Any other count leaves bannerInfos and the header untouched.
                if (bannerList.size() == 2) {
                    bannerInfos = bannerList;
                    try {
                        if (bannerList.get(0).imgurl.startsWith("http") && bannerList.get(1).imgurl.startsWith("http")) {
                            RequestCreator essentialRequest = Picasso.with(AppDelegate.getAppContext()).load(bannerList.get(0).imgurl);
                            // The height keeps the banner's own aspect ratio. With imageWidth
                            // 517.5 and a 300 x 150 banner, 517.5 / 300 * 150 = 258.75, which
                            // becomes 258 after the int cast.
                            essentialRequest.resize((int) imageWidth, (int) (imageWidth / bannerList.get(0).width * bannerList.get(0).height));
                            essentialRequest.into(essentialBanner);
                            RequestCreator rankingRequest = Picasso.with(AppDelegate.getAppContext()).load(bannerList.get(1).imgurl);
                            rankingRequest.resize((int) imageWidth, (int) (imageWidth / bannerList.get(1).width * bannerList.get(1).height));
                            rankingRequest.into(rankingBanner);
                            // The header becomes visible as soon as both loads are queued, not
                            // when the downloads finish.
                            headerView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any runtime exception here, such as a null imgurl, is logged and not
                        // rethrown, so the header is not made visible.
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
        // No navigation or click report happens when AppUtil.canClick() returns false.
        if (!AppUtil.canClick()) {
            return;
        }

        if (v == essentialBanner) {
            // Type 2 opens the classify screen and any other type opens the picture-ad screen.
            // Both screens receive category as requestId and name as requestName.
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
            // The click is reported for either destination, after the activity start, together
            // with the base class's downloadCategory.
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

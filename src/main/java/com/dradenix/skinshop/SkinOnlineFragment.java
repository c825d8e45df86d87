/*
 * Shows the online skin store: a banner header, pages of the newest skins and which of them the
 * user has bought. loadBanner fetches banner data asynchronously, sizes three banner images from
 * it and reveals the header. requestSkinList loads each page synchronously. On the first call made
 * while logged in, it also fetches the purchased skin ids into SkinPayedStateMgr and the stored
 * buy count. It then posts SKIN_YET_BUY_EVENT, whose subscriber here runs loadPayedSkins, a
 * further asynchronous fetch that refreshes the adapter. Banner taps are routed by bannerType.
 */
package com.dradenix.skinshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.bus.Bus;
import com.dradenix.http.payload.AllHasPaySkinRequest;
import com.dradenix.http.skinstore.GetSkinsRequest;
import com.dradenix.http.skinstore.SkinOnlineBannerRequest;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinBanner;
import com.dradenix.skinshop.entiy.SkinPayedStateMgr;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.Util;
import com.dradenix.skinshop.util.XmlParser;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 
 * @ClassName: SkinOnlineFragment 
 * @Description: 商店皮肤展示页面
 */
public class SkinOnlineFragment extends SkinBaseFragment implements View.OnClickListener {

    private RemoteImageView bigBannerView;
    private RemoteImageView hotBannerView;
    private RemoteImageView oldBannerView;
    /**
     * Selects the hot-banner tap target: 0 recommend list, 1 skin detail, 2 author page, 3 web
     * page; an empty type maps to 0.
     */
    private int bannerType;
    private SkinBanner banner;
    private String hotRankName;
    private String recommendName;
    /**
     * Keeps the last banner skin received; a banner without one leaves the previous value in
     * place.
     */
    private SkinSDInfo skinDetailInfo;

    private Boolean payedStateRequested;
    /**
     * Set once and never cleared, so the synchronous purchase fetch in requestSkinList runs at
     * most once per fragment instance.
     */
    private boolean payedStateLoading;
    private String bannerRecommendId;
    private static final String TAG = SkinOnlineFragment.class.getSimpleName();
    private View bannerContainer;

    private void loadBanner() {
        SkinOnlineBannerRequest request = new SkinOnlineBannerRequest();
        request.execute(new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                SkinBanner skinBanner = XmlParser.getInstance().parseSkinBanner(response);
                // On a null parse nothing changes and the header stays hidden.
                if (skinBanner != null) {
                    banner = skinBanner;
                    if (TextUtils.isEmpty(skinBanner.type)) {
                        bannerType = 0;
                    } else {
                        bannerType = Integer.parseInt(skinBanner.type);
                    }
                    hotRankName = skinBanner.rightDesc;
                    recommendName = skinBanner.leftDesc;
                    SkinSDInfo tempSkinDetailInfo = skinBanner.skinInfo;
                    if (tempSkinDetailInfo != null) {
                        skinDetailInfo = tempSkinDetailInfo;
                    }
                    bannerRecommendId = skinBanner.recommendId;

                    // The screen width minus 10 dp; for example, 1080 px at density 3 gives 1050.
                    int width = (int) (DeviceTool.getScreenWidth() - DeviceTool.getScreenDensity() * 10);
                    bigBannerView.setImageWidth(width);
                    // Height keeps the left image's aspect ratio; for example, 1050 / 700 * 300 =
                    // 450.
                    bigBannerView.setImageHeight((int) ((float) width / skinBanner.leftWidth * skinBanner.leftHeight));

                    // Half of the screen width minus 15 dp; for example, (1080 - 45) / 2 = 517
                    // after truncation.
                    int width2 = (int) ((DeviceTool.getScreenWidth() - DeviceTool.getScreenDensity() * 15) / 2);
                    hotBannerView.setImageWidth(width2);
                    // The hot banner uses the left image and its size, like the big banner; the
                    // old banner uses the right image.
                    hotBannerView.setImageHeight((int) ((float) width2 / skinBanner.leftWidth * skinBanner.leftHeight));
                    oldBannerView.setImageWidth(width2);
                    oldBannerView.setImageHeight((int) ((float) width2 / skinBanner.rightWidth * skinBanner.rightHeight));

                    bigBannerView.loadUrlResized(skinBanner.leftBackUrl);
                    hotBannerView.loadUrlResized(skinBanner.leftBackUrl);
                    oldBannerView.loadUrlResized(skinBanner.rightBackUrl);

                    bannerContainer.setVisibility(View.VISIBLE);
                    // The header's size changed after it became visible, so the grid is asked to
                    // lay out again.
                    if (gridView != null)
                        gridView.requestLayout();
                }
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    private String buildNewestSkinListUrl(int rowNumber, int rowNum, String order) {
        StringBuilder sb = new StringBuilder();
        sb.append("skin/NewestSkinList?");
        // For example, rowNumber 1, rowNum 20 and order "2" end the URL with
        // "&From=1&To=20&Order=2" after the common and size parameters.
        sb.append(Util.buildCommonParams());
        sb.append("&Width=").append(Util.getAdaptedWidth())
                .append("&Height=").append(Util.getAdaptedHeight())
                .append("&From=").append(rowNumber)
                .append("&To=").append(rowNum)
                .append("&Order=").append(order);
        return sb.toString();
    }

    private void loadPayedSkins() {
        AllHasPaySkinRequest requestAllBuySkin = new AllHasPaySkinRequest(shopPref.getAccountId());
        requestAllBuySkin.execute(new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String response) {
                ArrayList<String> skinList = XmlParser.getInstance().getSkinIds(response);
                if (skinList != null) {
                    // The buy count is updated only for a non-null list, but setPayedSkins
                    // receives the result either way.
                    shopPref.setBuyNumber(skinList.size());
                }
                SkinPayedStateMgr.getInstance().setPayedSkins(skinList);
                payedStateRequested = false;
                // The paid markers on list items change, so the adapter is redrawn.
                refreshAdapter();
            }

            @Override
            protected void onFailed(MJException e) {

            }
        });
    }

    @Override
    protected void addBannerView(BannerViewCallback callback) {
        // The header stays hidden until loadBanner succeeds.
        bannerContainer = View.inflate(getActivity(), R.layout.skin_discorver_banner, null);


        bigBannerView = (RemoteImageView) bannerContainer.findViewById(R.id.skin_dis_banner_big);
        hotBannerView = (RemoteImageView) bannerContainer.findViewById(R.id.skin_dis_banner_hot);
        oldBannerView = (RemoteImageView) bannerContainer.findViewById(R.id.skin_dis_banner_old);

        bigBannerView.setBorder(true);
        hotBannerView.setBorder(true);
        oldBannerView.setBorder(true);

        bigBannerView.setBkgFrameResID(R.drawable.skin_banner_mask);
        hotBannerView.setBkgFrameResID(R.drawable.skin_banner_mask);
        oldBannerView.setBkgFrameResID(R.drawable.skin_banner_mask);

        bigBannerView.setOnClickListener(this);
        hotBannerView.setOnClickListener(this);
        oldBannerView.setOnClickListener(this);

        bannerContainer.setVisibility(View.GONE);
        callback.onBannerReady(bannerContainer);
        // The banner request starts only after the three image views are assigned, because its
        // callback writes to them.
        initBanner();
    }

    @Override
    protected void loadExtras() {
        fragmentTag = "SkinOnlineFragment";
    }

    @Override
    protected List<SkinSDInfo> requestSkinList() {
        List<SkinSDInfo> skinInfoList = null;
        String urlCommaSeperatedShowTypes = buildNewestSkinListUrl(pageIndex, pageOffset, "2");
        // The purchase fetch runs only for logged-in users and only once, as payedStateLoading is
        // never reset.
        if (!payedStateLoading && shopPref.isLogin()) {
            payedStateLoading = true;
            // Cleared first, so a failed fetch leaves no paid markers from earlier.
            SkinPayedStateMgr.getInstance().clearPayedSkins();
            try {
                AllHasPaySkinRequest requestAllBuySkin = new AllHasPaySkinRequest(shopPref.getAccountId());
                // executeSync blocks and returns the body; the callbacks here only log.
                String payedXml = requestAllBuySkin.executeSync(new MJBaseHttpCallback<String>() {
                    @Override
                    protected void onSuccess(String response) {
                        MJLogger.i(TAG, "obtainSkinLoader:AllHasPaySkinRequest CallBack" + response);
                    }

                    @Override
                    protected void onFailed(MJException e) {
                        MJLogger.d("obtainSkinLoader:AllHasPaySkinRequest CallBack", "code : " + (e != null ? e.getCode() : ""), e);
                    }
                });
                if (!TextUtils.isEmpty(payedXml)) {
                    ArrayList<String> skinList = XmlParser.getInstance().getSkinIds(payedXml);
                    if (skinList != null) {
                        shopPref.setBuyNumber(skinList.size());
                        // This event also reaches skinYetBuyEvent below, which starts a second,
                        // asynchronous fetch of the same data.
                        Bus.getInstance().postNamed(BusEvent.SKIN_YET_BUY_EVENT.name(), BusEvent.SKIN_YET_BUY_EVENT.name());
                        SkinPayedStateMgr.getInstance().setPayedSkins(skinList);
                    }
                }
            } catch (Exception e) {
                MJLogger.e(TAG,e);
            }
        }
        try {
            GetSkinsRequest getSkinsRequest = new GetSkinsRequest(urlCommaSeperatedShowTypes);
            String responseText = getSkinsRequest.executeSync();
            // This one fixed status response means no results and returns null without parsing.
            if ("<status rc=\"2\" msg=\"\u7a7a\u7ed3\u679c\u96c6\"/>".equals(responseText))
                return null;
            skinInfoList = SkinPullParser.getInstance().parseSkinList(responseText);
        } catch (Exception e) {
        }
        // Also null when the request or parsing throws.
        return skinInfoList;
    }

    protected void initBanner() {
        loadBanner();
    }


    @Override
    public void onClick(View v) {
        if (!Util.isClickIntervalPassed()) {
            return;
        }

        // Only the hot and old banners act on taps; the big banner has this listener but no branch
        // of its own.
        if (v == hotBannerView) {
            if (banner == null)
                return;
            if (bannerType == 0) {
                Intent intent = new Intent(getActivity(), SkinTopRecommendActivity.class);
                intent.putExtra("type", bannerType);
                intent.putExtra("name", recommendName);
                intent.putExtra("bannerRecommendid", bannerRecommendId);
                intent.putExtra("title", banner.title);
                intent.putExtra("desc", banner.leftDesc);
                getActivity().startActivity(intent);
            } else if (bannerType == 1 && skinDetailInfo != null) {
                Intent intent = new Intent(getActivity(), SkinDetailActivity.class);
                intent.putExtra("detailInfo", skinDetailInfo);
                intent.putExtra("commentNum", "50");
                getActivity().startActivity(intent);
            } else if (bannerType == 2 && !TextUtils.isEmpty(banner.authorId)) {
                // The author fields are parsed as ints; a missing or non-numeric value is
                // swallowed and no screen opens.
                try {
                    Intent intent = new Intent(getActivity(), SkinAuthorDetailActivity.class);
                    intent.putExtra("authorIcon", banner.authorIcon);
                    intent.putExtra("authorId", Integer.parseInt(banner.authorId));
                    intent.putExtra("authorName", banner.authorName);
                    intent.putExtra("authorDownCount", Integer.parseInt(banner.authorDownCount));
                    intent.putExtra("suitSkinNum", Integer.parseInt(banner.suitSkinNum));
                    intent.putExtra("authorDesc", banner.authorDesc);
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (bannerType == 3 && !TextUtils.isEmpty(banner.wapUrl)) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("title", DeviceTool.getString(R.string.skin_editor_recommend));
                intent.putExtra("target_url", banner.wapUrl);
                startActivity(intent);
            }
        } else if (v == oldBannerView) {
            // The old banner always opens the hot ranking, with no check that the banner data has
            // loaded.
            Intent intent = new Intent(getActivity(), SkinHotRankActivity.class);
            intent.putExtra("name", hotRankName);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Runs on the main thread; it reloads purchases, which ends in refreshAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skinYetBuyEvent(String message) {
        if (BusEvent.SKIN_YET_BUY_EVENT.name().equals(message)) {
            loadPayedSkins();
        }
    }

    /**
     * Receives every String event and ignores it.
     */
    @Subscribe()
    public void eventBus(String message) {
    }

}

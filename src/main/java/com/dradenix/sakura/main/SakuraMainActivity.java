/*
 * Hosts the sakura main screen: a two-tab ViewPager with an indicator, and a title bar with
 * subscribe and share actions. initView creates the pager adapter and SakuraMainActivityPresenter
 * before adding the title actions. The click handlers later read the current tab and the current
 * page's picture from that presenter. Share builds a picture-only config from the current page's
 * image. onRestart reloads the current page, and onDestroy clears the SakuraSubPresenter
 * singleton.
 */
package com.dradenix.sakura.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.opevent.OperationEventManager;
import com.dradenix.opevent.OperationEventPosition;
import com.dradenix.opevent.model.OperationEvent;
import com.dradenix.opevent.model.OperationEventPage;
import com.dradenix.opevent.model.OperationEventRegion;
import com.dradenix.router.annotation.Router;
import com.dradenix.sakura.R;
import com.dradenix.sakura.presenter.SakuraSubPresenter;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.ToastTool;
import com.squareup.picasso.Picasso;

@Router
public class SakuraMainActivity extends MJActivity {

    private SakuraMainViewPagerAdpter pagerAdapter;
    private SakuraMainActivityPresenter activityPresenter;

    private MJTitleBar titleBar;
    private MJThirdShareManager shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, because initView looks up views in it.
        setContentView(R.layout.activity_sakura_main);
        initView();
    }

    private void shareContent() {
        ShareContentConfig sakuraShareConfig = buildShareConfig();
        // A null config shows a failure toast instead of opening the share panel.
        if (sakuraShareConfig != null) {
            shareManager.doShare(ShareFromType.Sakura, sakuraShareConfig, false);
        } else {
            ToastTool.showStringRes(R.string.share_content_failed);
        }
    }

    private void initTitleActions() {
        MJTitleBar.ActionIcon subscriptAction = new MJTitleBar.ActionIcon(R.drawable.subscribe_icon) {
            @Override
            public void onClick(View v) {
                String url = null;
                // With no current area, url stays null and the subscribe flow still runs.
                AreaInfo currentArea = MJAreaManager.getCurrentArea();
                if (currentArea != null) {
                    OperationEvent event = OperationEventManager.getInstance().findEvent(new OperationEventPosition(currentArea.cityId, OperationEventPage.P_SAKURA_MAIN, OperationEventRegion.R_SAKURA_SUBSCRIBE_GUIDE));
                    // With an area but no matching operation event or picture, the tap does
                    // nothing.
                    if (event == null || TextUtils.isEmpty(event.picturePath)) {
                        return;
                    }
                    url = event.picturePath;
                }
                // Fetching the picture now puts it into Picasso's cache before the subscribe page
                // needs it.
                Picasso.with(AppDelegate.getAppContext()).load(url).fetch();
                // Passes the current tab's ordinal, so the subscribe page opens for that tab.
                SakuraSubPresenter.getInstance().openSubscribe(url, activityPresenter.getCurrentTabType().ordinal(), SakuraMainActivity.this);
                EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_SUBSCRIPTION_BUTTON_CLICK);
            }
        };

        MJTitleBar.ActionIcon shareAction = new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View v) {
                shareContent();
                EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_SHARE_BUTTON_CLICK);
            }
        };
        // Actions are added in this order, subscribe first, then share.
        titleBar.addAction(subscriptAction);
        titleBar.addAction(shareAction);

    }


    private void initView() {
        titleBar = findViewById(R.id.sakura_title);
        ViewPager pager = findViewById(R.id.sakura_view_pager);
        pagerAdapter = new SakuraMainViewPagerAdpter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        activityPresenter = new SakuraMainActivityPresenter();
        shareManager = new MJThirdShareManager(this, null);
        //添加页面改变监听
        pager.addOnPageChangeListener(activityPresenter);
        //添加PagerIndicator
        SimpleViewPagerIndicator indicator = findViewById(R.id.sakura_main_indicator);
        // Two titles, one per pager page, given in the same order as the pages.
        String titles[] = {"\u56fd\u5185", "\u65e5\u672c"};
        indicator.setTitles(titles);
        // Titles are set before the pager is attached, so the indicator has labels when it builds
        // its tabs.
        indicator.setViewPager(pager);
        initTitleActions();
        // Runs after the presenter exists, since loadOperation delegates to it.
        loadOperation();
    }
    private ShareContentConfig buildShareConfig() {
        ShareContentConfig configuration = null;
        // Title and text are empty, so the share is picture-only, using the image the presenter
        // reports for the current page.
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("", "");
        String path = activityPresenter.getCurrentPicUrl(pagerAdapter);
        builder.localImagePath(path);
        // Drops the message channel and sends a picture to each remaining channel.
        builder.removeShareType(ShareChannelType.MESSAGE);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WB, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        configuration = builder.build();

        return configuration;
    }

    public void loadOperation() {
        activityPresenter.loadOperation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared subscribe presenter when this screen is destroyed.
        SakuraSubPresenter.getInstance().clearInstance();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart normally follows onCreate, but the null check protects the reload if initView
        // never ran.
        if (activityPresenter != null) {
            activityPresenter.reloadCurrentFragment(pagerAdapter);
        }
    }

}

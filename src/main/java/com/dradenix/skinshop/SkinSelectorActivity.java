/*
 * Shows one of two fragments, local skins or online skins, in a single container, switched by two
 * tabs. Each tab's selected state follows the page being shown. Fragments are looked up by tag, so
 * a tab click reuses the existing one. A skin install event instead builds a fresh local fragment
 * so its list is read again.
 */
package com.dradenix.skinshop;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradenix.skinshop.entiy.SkinInstallEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 皮肤选择：本地皮肤与在线皮肤两页（路由 skinshop/skinSelector，桌面插件点击换肤时打开）
 */
public class SkinSelectorActivity extends SkinBaseFragmentActivity implements View.OnClickListener {
    private static final String TAG_LOCAL = "SkinLocalFragment";
    private static final String TAG_ONLINE = "SkinOnlineFragment";

    /** 在线页的红点，在线列表加载出内容后由 SkinBaseFragment 隐藏 */
    public View mRedPoint;
    private TextView mLocalTab;
    private TextView mOnlineTab;

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.activity_skin_selector);
    }

    @Override
    protected void setupTitleBar() {
        findTitleBar();
        titleBar.setTitleText(R.string.skin_selector_title);
    }

    @Override
    protected void initView() {
        mLocalTab = (TextView) findViewById(R.id.skin_selector_local);
        mOnlineTab = (TextView) findViewById(R.id.skin_selector_online);
        mRedPoint = findViewById(R.id.skin_selector_red_point);
    }

    @Override
    protected void bindListeners() {
        mLocalTab.setOnClickListener(this);
        mOnlineTab.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Opens on the local page; after recreation the fragment manager's existing instance is
        // reused.
        showPage(TAG_LOCAL, false);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the online tab shows the local page.
        showPage(v == mOnlineTab ? TAG_ONLINE : TAG_LOCAL, false);
    }

    /** 从 SD 卡安装皮肤后回到本地页，并重新读取本地皮肤 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkinInstallEvent(SkinInstallEvent event) {
        showPage(TAG_LOCAL, true);
    }

    private void showPage(String tag, boolean reload) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // reload forces a new instance even when one is found, so replace swaps in a fragment that
        // reads its data again.
        if (fragment == null || reload) {
            fragment = TAG_ONLINE.equals(tag) ? new SkinOnlineFragment() : new SkinLocalFragment();
        }
        mLocalTab.setSelected(TAG_LOCAL.equals(tag));
        mOnlineTab.setSelected(TAG_ONLINE.equals(tag));
        // commitAllowingStateLoss lets the switch go through even after state has been saved, such
        // as when the event arrives while the screen is in the background; the switch may then be
        // lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.skin_selector_container, fragment, tag).commitAllowingStateLoss();
    }
}

/*
 * Lists scenes in a ListView backed by mData, which showScenes replaces wholesale. The presenter
 * loads on create and again on every scene switch, finished download, status change or member
 * login, so the list is always a fresh server copy. Each row is either a non-clickable group row
 * or a scene with a tap to open details and one action button, chosen by its status.
 */
package com.dradenix.mjweather.scenestore.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.base.MJActivity;
import com.dradenix.dorsaren.SceneSwitchEvent;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.scenestore.SceneDetailActivity;
import com.dradenix.mjweather.scenestore.SceneStatChangeEvent;
import com.dradenix.mjweather.scenestore.model.BgStoreModel;
import com.dradenix.mjweather.scenestore.model.SceneDownloadEvent;
import com.dradenix.mjweather.scenestore.model.SceneStatus;
import com.dradenix.mjweather.scenestore.model.UnDownLoadClickListener;
import com.dradenix.mjweather.scenestore.model.UnUsingClickListener;
import com.dradenix.mjweather.scenestore.model.UpdateClickListener;
import com.dradenix.titlebar.MJTitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 背景商店（路由 scenestore/sceneShop）：按分组列出天气背景，点击进入详情，按钮下载、使用或更新
 */
public class SceneShopActivity extends MJActivity implements SceneListPresenter.SceneShopView {

    private SceneListPresenter mPresenter;
    private TextView mStatusView;
    private ListView mListView;
    /**
     * The backing list shared with SceneAdapter; it is only replaced whole, in showScenes.
     */
    private final List<BgStoreModel> mData = new ArrayList<>();
    private final SceneAdapter mAdapter = new SceneAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_shop);
        ((MJTitleBar) findViewById(R.id.scene_shop_title_bar)).setTitleText(R.string.scene_shop_title);
        mStatusView = (TextView) findViewById(R.id.scene_shop_status);
        mListView = (ListView) findViewById(R.id.scene_shop_list);
        mListView.setAdapter(mAdapter);
        mPresenter = new SceneListPresenter(this);
        // Loading starts at once, so the loading state shows before the first frame.
        mPresenter.loadScenes();
    }

    @Override
    protected boolean useEventBus() {
        // Returning true lets the base activity register the @Subscribe methods below.
        return true;
    }

    @Override
    public void showLoading() {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.setText(R.string.scene_shop_loading);
        mListView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView(final int code) {
        // Posted to the UI thread because this may be called from the loading task's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusView.setVisibility(View.VISIBLE);
                mStatusView.setText(getString(R.string.scene_shop_error, code));
                mListView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showScenes(List<BgStoreModel> models) {
        // The old rows are cleared before the new ones are added, so a reload never leaves
        // duplicates.
        mData.clear();
        mData.addAll(models);
        mStatusView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSceneChange(SceneSwitchEvent event) {
        // Any scene switch reloads the whole list to refresh the using and unused labels.
        mPresenter.loadScenes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneDownload(SceneDownloadEvent event) {
        // Progress events are ignored; only a finished download triggers a reload.
        if (event.finished) {
            mPresenter.loadScenes();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneDelete(SceneStatChangeEvent event) {
        mPresenter.loadScenes();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenMemberSuccessEvent(VipUserLoginEvent event) {
        // A new member login reloads the list, since scene status may depend on membership.
        mPresenter.loadScenes();
    }

    private class SceneAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public BgStoreModel getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scene_shop, parent, false);
            }
            final BgStoreModel model = getItem(position);
            TextView name = (TextView) convertView.findViewById(R.id.scene_shop_item_name);
            TextView button = (TextView) convertView.findViewById(R.id.scene_shop_item_button);
            // Recycled rows may still carry the previous row's listeners, so both are cleared
            // before rebinding.
            button.setOnClickListener(null);
            convertView.setOnClickListener(null);
            if (model.mTYPE != BgStoreModel.DATA_TYPE.ITEM) {
                // 分组标题；末行只带样式地址，不显示
                name.setText(model.mTYPE == BgStoreModel.DATA_TYPE.HEAD ? model.mclassName : "");
                button.setVisibility(View.GONE);
                return convertView;
            }
            name.setText(model.mChildListbean.backGroundName);
            button.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SceneDetailActivity.open(v.getContext(), model);
                }
            });
            // The update status is checked first, so a scene in use that needs an update shows the
            // update button, not the using label.
            if (model.mSceneStatus.updateStatus == SceneStatus.UPDATE_STATUS.NEED_UPDATE) {
                button.setText(R.string.scene_shop_update);
                button.setOnClickListener(new UpdateClickListener(model));
            } else if (model.mSceneStatus.status == SceneStatus.SCENE_STATUS.USING) {
                // The using state gets no click listener, since it was cleared above, so tapping
                // the button does nothing.
                button.setText(R.string.scene_shop_using);
            } else if (model.mSceneStatus.status == SceneStatus.SCENE_STATUS.UN_USING) {
                button.setText(R.string.scene_shop_use);
                button.setOnClickListener(new UnUsingClickListener(model));
            } else {
                // Any status other than using or unused falls here and offers a download.
                button.setText(R.string.scene_shop_download);
                button.setOnClickListener(new UnDownLoadClickListener(model));
            }
            return convertView;
        }
    }
}

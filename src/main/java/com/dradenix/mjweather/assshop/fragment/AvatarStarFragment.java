/*
 * List tab for STAR_AVATAR avatars, built in the same way as the grid tab but without the suit
 * assist avatar. onCreateView finds the views, attaches listeners, builds the adapter and
 * registers a callback with AssistShopManager whose success branch refills avatarList from
 * prepareAvatars. Scrolling controls DragTopLayout interception while shopActivity.mPosition is 1.
 * The subscriber copies status and progress from any AvatarStateChangedEvent not coded 3.
 */
package com.dradenix.mjweather.assshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dradenix.mjad.avatar.data.AvatarInfo;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.assshop.activity.AssistShopActivity;
import com.dradenix.mjweather.assshop.activity.AssistShopManager;
import com.dradenix.mjweather.assshop.data.enumdata.ITEM_TYPE;
import com.dradenix.mjweather.assshop.event.AvatarStateChangedEvent;
import com.dradenix.mjweather.assshop.view.DragTopLayout;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.pulltorefresh.PullRefresher;
import com.dradenix.pulltorefresh.PullToFreshContainer;
import com.dradenix.tool.DeviceTool;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Star avatar Fragment
 */
public class AvatarStarFragment extends AssistBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private PullToFreshContainer refreshContainer;
    private MJMultipleStatusLayout statusLayout;

    private ListView avatarListView;
    private TextView reloadButton;
    private AssistShopActivity shopActivity;
    /**
     * The panel state recorded at the last in-sync scroll, checked while needsScrollSync is true.
     */
    public DragTopLayout.PanelState panelState = DragTopLayout.PanelState.EXPANDED;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Only delegates; the base onCreate does the EventBus registration this class's subscriber
        // depends on.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: views are found first, because bindListeners and initData use them.
        View root = inflater.inflate(R.layout.fragment_avatar_shop_star, container, false);
        initView(root);
        bindListeners();
        initData();
        return root;
    }

    private void bindListeners() {
        avatarListView.setOnItemClickListener(this);
        reloadButton.setOnClickListener(this);
        avatarListView.setOnScrollListener(this);

        refreshContainer.setOnRefreshListener(new PullRefresher.OnContainerRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is closed at once and triggers no reload.
                refreshContainer.finishRefresh();
            }

            @Override
            public void onRefreshComplete() {
            }
        });
    }

    private void initData() {
        // The cast throws unless the host activity is an AssistShopActivity.
        shopActivity = (AssistShopActivity) getActivity();
        // Assigns the adapter field that setAdapter reads on the next line.
        createAdapter(ITEM_TYPE.STAR_AVATAR);
        avatarListView.setAdapter(adapter);
        AssistShopManager.getInstance().setStarListener(new AssistShopManager.IAvatarStarListener() {
            @Override
            public void onSuccess(List<AvatarInfo> results) {
                // An empty or null success result keeps whatever the list already shows.
                if (null != results && !results.isEmpty()) {
                    avatarListView.setVisibility(View.VISIBLE);
                    avatarList.clear();
                    // Unlike the grid tab, no assist avatar is inserted here; the list holds only
                    // the prepared results.
                    List<AvatarInfo> ads = prepareAvatars(results);
                    avatarList.addAll(ads);
                    adapter.notifyDataSetChanged();
                    statusLayout.showContentView();
                }
            }

            @Override
            public void onError(ERROR_CODE error) {
                // On error, the list is hidden and the status layout shows its error view.
                avatarListView.setVisibility(View.GONE);
                statusLayout.showError();
            }
        });
    }

    private void initView(View root) {
        reloadButton = (TextView) root.findViewById(R.id.tv_reload);
        statusLayout = (MJMultipleStatusLayout) root.findViewById(R.id.msl_avatar_shop);
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying while offline does nothing; otherwise the detail load is requested
                // again, and its results presumably come back through the callback set in
                // initData.
                if (!DeviceTool.isNetworkAvailable()) {

                    return;
                }
                AssistShopManager.getInstance().loadAssistDetail();
            }
        });
        avatarListView = (ListView) root.findViewById(R.id.lv_star);
        refreshContainer = (PullToFreshContainer) root.findViewById(R.id.ptfc_avatar_star);
        // Hides the pull header's text.
        refreshContainer.setShowHeaderText(false);
    }

    @Override
    public void onOrientationChange(int orientation) {
        super.onOrientationChange(orientation);
        if (refreshContainer == null) {
            return;
        }
        // Only orientation value 1 starts a refresh, which onRefresh ends right away.
        if (orientation == 1) {
            refreshContainer.startRefresh();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atTop = isListAtTop(view);
        if (shopActivity != null) {
            DragTopLayout mDragLayout = shopActivity.mDragLayout;

            // Outside a sync, and only while page 1 is current, interception is on exactly when
            // the list is at its top. The panel state is stored for later comparison.
            if (!needsScrollSync) {
                if (shopActivity.mPosition == 1) {
                    mDragLayout.setInterceptEnabled(atTop);
                    panelState = mDragLayout.getState();
                }
            } else {
                // During a sync, interception is forced on until the panel matches the stored
                // state with the list at top on page 1. At that point the sync flag clears.
                if (panelState == mDragLayout.getState() && atTop) {
                    if (shopActivity.mPosition == 1) {
                        needsScrollSync = false;
                        mDragLayout.setInterceptEnabled(atTop);
                        panelState = mDragLayout.getState();
                    }
                } else {
                    mDragLayout.setInterceptEnabled(true);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check keeps a stale position from reaching get().
        if (avatarList != null && !avatarList.isEmpty() && position < avatarList.size()) {
            AvatarInfo data = avatarList.get(position);
            openAvatarDialog(data);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChangedEvent(AvatarStateChangedEvent event) {
        // Events coded 3 are ignored; that is the code the base posts for STAR_AVATAR downloads.
        if (adapter == null || event == null || event.type == 3) {
            return;
        }
        if (avatarList != null && !avatarList.isEmpty() && event.avatarInfo != null) {
            for (AvatarInfo mo : avatarList) {
                // Only the first avatar with the same id receives the new status and progress.
                if (mo.id == event.avatarInfo.id) {
                    mo.status = event.avatarInfo.status;
                    mo.progress = event.avatarInfo.progress;
                    break;
                }
            }
        }
        // The list is redrawn even when no id matched.
        adapter.notifyDataSetChanged();
    }

}

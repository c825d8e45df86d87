/*
 * Shows one tab of the home page. It reads its tab from the "location" argument, asks a
 * SakuraMainPresenter for home data, and renders that data through a SakuraMainAdapter inside a
 * status layout with loading, error and content states. Between onAttach and onDetach it is
 * subscribed to EventBus for the activity presenter's operation and live-view events. It passes
 * these to its presenter, which decides when both the home data and the operation events are
 * ready. A live-view result that arrives before the first adapter exists is kept in
 * pendingLiveViewEvent and inserted when showData runs.
 */
package com.dradenix.sakura.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.sakura.R;
import com.dradenix.sakura.main.data.MainDataSource;
import com.dradenix.sakura.main.data.SakuraMainFragmentData;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SakuraMainFragment extends MJFragment implements SakuraMainView, View.OnClickListener {

    private SakuraMainPresenter presenter;
    @Nullable
    private SakuraMainFragmentData fragmentData;
    private RecyclerView recyclerView;
    private SakuraMainAdapter adapter;
    private MJMultipleStatusLayout statusLayout;
    /**
     * Set in onAttach from the argument index: 0 selects the first enum constant and 1 the second.
     */
    private MainDataSource.SAKURA_TAB_TYPE tabType;
    @Nullable
    private SakuraMainActivityPresenter.SakuraLiveViewLoadEvent pendingLiveViewEvent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sakura_main, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments must be set before attach, as the pager adapter does; an index outside the
        // enum range throws here.
        int location = getArguments().getInt("location");
        tabType = MainDataSource.SAKURA_TAB_TYPE.values()[location];
        // The registration lasts until onDetach, so events are delivered for as long as the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		statusLayout = (MJMultipleStatusLayout) view.findViewById(R.id.sakura_main_statua_layout);
		// The presenter is created together with the view, so loadData does nothing before
		// onViewCreated.
		presenter = new SakuraMainPresenter(this);
		statusLayout.setOnRetryClickListener(this);
		loadData(true);
	}

	/**
	 * showError true means a visible load: the loading view is shown and the presenter may push
	 * data or errors. false is a silent refresh in which the presenter only stores new home data
	 * and shows nothing from this request.
	 */
	private void loadData(boolean showError) {
		if (presenter == null) {
			return;
		}
		presenter.requestHomeInfo(getContext(), tabType, showError);
		if (showError) {
			statusLayout.showLoadingView();
		}
	}

	public void reloadData() {
		loadData(false);
	}

    @Override
    public void onClick(View v) {
        // Retry from the error view reloads both the home data and, through the activity, the
        // operation events, because the presenter needs both before it shows content.
        loadData(true);
        SakuraMainActivity activity = (SakuraMainActivity) getActivity();
        if (activity != null) {
            activity.loadOperation();
        }
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Posting defers the statistics call to a later turn of the current thread's message
			// loop; the value sent is the tab's ordinal.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					EventManager.getInstance().onEventWithValue(EVENT_TAG.SAKURA_LIST_SHOW, String.valueOf(tabType.ordinal()));
				}
			});
		}
	}

	public String getPicUrl() {
		if (fragmentData != null && fragmentData.homeInfo != null) {
			return fragmentData.homeInfo.sakura_static_pic_url;
		}
		// Returns an empty string until home data has been shown.
		return "";
	}

	@Override
	public void showData(SakuraMainFragmentData data) {
		// Presenter callbacks can arrive after the fragment is detached, and the views must not be
		// touched then.
		if (!isAdded()) {
			return;
		}
		fragmentData = data;
		// A fresh adapter is built on every call, so all rows are rebuilt from the new data.
		adapter = new SakuraMainAdapter(data, tabType);
		if (pendingLiveViewEvent != null) {
			adapter.addLiveViewItem(pendingLiveViewEvent.data);
			pendingLiveViewEvent = null;
		}
		recyclerView.setAdapter(adapter);
		statusLayout.showContentView();
    }

    @Override
    public void showError(MJException e) {
        if (statusLayout != null && isAdded()) {
            String message;
            // Codes 600 to 602 are reported as server errors and 1001 to 1002 as network
            // unavailable; the presenter itself raises 600 for invalid data and 1001 when offline.
            switch (e.getCode()) {
                case 600:
                case 601:
                case 602:
                    message = getString(R.string.server_exception);
                    break;
                case 1001:
                case 1002:
                    message = getString(R.string.network_unaviable);
                    break;
                default:
                    message = getString(R.string.network_exception);
                    break;
            }
            statusLayout.showErrorView(message);
        }
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLiveViewDataLoad(SakuraMainActivityPresenter.SakuraLiveViewLoadEvent event) {
		// Only the CHINA tab takes live-view results; the other tab ignores them.
		if (tabType == MainDataSource.SAKURA_TAB_TYPE.CHINA) {
			presenter.onLiveViewLoaded(event);
		}
	}

	@Override
	public void onLiveViewLoaded(SakuraMainActivityPresenter.SakuraLiveViewLoadEvent event) {
		// adapter is null until showData has run. The presenter only forwards this once homeInfo
		// is set, but showData may still not have run yet; the event is then kept for showData.
		if (adapter == null) {
			pendingLiveViewEvent = event;
			return;
		}
		adapter.addLiveViewItem(event.data);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onOperationDataLoad(SakuraMainActivityPresenter.SakuraOperationEvent event) {
		// A failed operation request still counts as loaded, so content can be shown without
		// banners.
		presenter.onOperationLoaded(event.success);
	}
}

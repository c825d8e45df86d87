/*
 * Shared base for the message list screens: it inflates a layout with a title bar,
 * pull-to-refresh, a status layout and a RecyclerView, builds the subclass presenter, and drives
 * paging through the abstract loadData. onCreateView runs initViews, which creates the adapter and
 * presenter, before any load. It then either loads at once or waits until the view exists and the
 * fragment is visible. The presenter's results come back through showFooter, updateFooterState,
 * showStatusView and handleDeleteResult, which all change the one shared adapter. The flag stored
 * by updateFooterState decides whether scrolling to the bottom may request another page.
 */
package com.dradenix.user.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJFragment;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.newliveview.dynamic.FooterCell;
import com.dradenix.newliveview.dynamic.base.BaseCell;
import com.dradenix.newliveview.dynamic.base.Cell;
import com.dradenix.newliveview.dynamic.base.CustomRecyclerAdapter;
import com.dradenix.swiperefreshlayout.SwipeRefreshLayout;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.user.R;
import com.dradenix.user.message.NewMsgDialog;

/**
 * BaseMsgFragment is Base of All Msg Fragment
 */

public abstract class BaseMsgFragment<T> extends MJFragment implements View.OnClickListener {
	private MJTitleBar titleBar;
	protected NewMsgDialog newMsgDialog;
	protected View rootView;
	protected SwipeRefreshLayout refreshLayout;
	private MJMultipleStatusLayout statusLayout;
	private RecyclerView recyclerView;
	/**
	 * Set only by updateFooterState; while true, reaching the list bottom does not request another
	 * page.
	 */
	private boolean loading;
	protected CustomRecyclerAdapter adapter;
	protected T presenter;
	//是否显示用户可见
	protected boolean userVisible;
	/**
	 * Becomes true once onCreateView has built the views and the presenter; loadIfReady needs it
	 * together with userVisible, so a visibility hint that arrives early never reaches a null
	 * presenter.
	 */
	protected boolean viewCreated;
	/**
	 * Created lazily by showFooter and reused, so the same footer instance is appended after every
	 * fill; updateFooterState and showStatusView change its status in place.
	 */
	protected FooterCell footerCell;

	public boolean initialized = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		// initViews must run before any load, because it creates the adapter and presenter that
		// loadData and setupListeners use.
		initViews();
		viewCreated = true;
		// With deferral the first load waits for visibility; if the visible hint came before the
		// view existed, this call performs the load that onVisibleToUser had to skip.
		if (shouldDeferLoad()) {
			loadIfReady();
		} else {
			loadData(true);
		}
		setupListeners();
		return rootView;
	}

	protected boolean shouldDeferLoad() {
		return false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			userVisible = true;
			onVisibleToUser();
		} else {
			userVisible = false;
		}
	}

	/**
	 * Reloads each time the fragment becomes visible with its view created, whether or not
	 * shouldDeferLoad is overridden.
	 */
	protected void onVisibleToUser() {
		loadIfReady();
	}

	private void setupListeners() {
		titleBar.setTitleText(getTitle());
		titleBar.setActionTextColor(0xff4294ea);
		// The clear-all action is always added and afterwards only shown or hidden, so
		// updateClearAction can toggle it later.
		titleBar.addAction(new MJTitleBar.ActionText(R.string.clear_all) {
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		if (isClearActionEnabled()) {
			titleBar.showActions();
		} else {
			titleBar.hideActions();
		}

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(true);
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// An idle or settling list counts as the end of a scroll. The bottom is reached
				// when extent plus offset covers the range: extent 1000 and offset 2000 against a
				// range of 3000 triggers a non-refresh load for the next page.
				if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
					if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
							.computeVerticalScrollRange()) {
						if (!loading) {
							loadData(false);
						}
					}
				}
			}
		});

		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the spinner again and restarts with a refresh load.
				statusLayout.showLoadingView();
				loadData(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Appends the footer after the filled cells; with false nothing is added and an existing
	 * footer is not removed.
	 */
	protected void showFooter(boolean isFill) {
		//fill data==true need show footer
		if (isFill) {
			if (footerCell == null) {
				footerCell = new FooterCell(1);
			}
			adapter.addCell(footerCell);
		}
	}


	protected abstract String getTitle();

	protected abstract void loadData(boolean refresh);

	protected abstract void onClearAll();

	protected abstract T createPresenter();

	protected boolean isTitleBarVisible() {
		return true;
	}

	protected boolean isClearActionEnabled() {
		return true;
	}

	/**
	 * Unlike setupListeners, this ignores isClearActionEnabled and shows the action whenever the
	 * adapter holds any item.
	 */
	public void updateClearAction() {
		if (isEmpty()) {
			titleBar.hideActions();
		} else {
			titleBar.showActions();
		}
	}

	/**
	 * A non-null cell means one message was removed; a null cell means everything was deleted. A
	 * failure leaves the list untouched and only shows a toast.
	 */
	public void handleDeleteResult(boolean success, Cell cell) {
		if (success) {
			if (cell != null) {
				//除了全删，每次返回一条cell
				adapter.removeCell(cell);
				// When the removal leaves exactly one item, such as the appended footer, the rest
				// is cleared and the empty state is shown.
				if (adapter.getItemCount() == 1) {
					adapter.clearData();
					showStatusView(true, false);
				}
			} else {
				//all delete
				adapter.clearData();
				showStatusView(true, false);
			}
		} else {
			ToastTool.showToast(R.string.delete_pic_failed);
		}
	}

	protected RecyclerView.LayoutManager createLayoutManager() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		return layoutManager;
	}

	protected int getLayoutId() {
		return R.layout.fragment_msg_common;
	}

	protected void initViews() {
		titleBar = (MJTitleBar) rootView.findViewById(R.id.title_layout);
		titleBar.setVisibility(isTitleBarVisible() ? View.VISIBLE : View.GONE);
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.pull_fresh);
		refreshLayout.setMinKeepTime(800);
		statusLayout = (MJMultipleStatusLayout) rootView.findViewById(R.id.status_layout);
		// Starts in the loading state; showStatusView replaces it once the first load reports
		// back.
		statusLayout.showLoadingView();
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
		recyclerView.setLayoutManager(createLayoutManager());
		adapter = new CustomRecyclerAdapter();
		recyclerView.setAdapter(adapter);
		// Built during view creation, so each newly created view gets a fresh presenter.
		presenter = createPresenter();
	}

	/**
	 * The footer counts as an item, so a list holding only the footer is not empty.
	 */
	public boolean isEmpty() {
		return adapter.getItemCount() == 0;
	}

	protected void loadIfReady() {
		if (!userVisible || !viewCreated) {
			return;
		}
		loadData(true);
	}

	/**
	 * 更新loading状态
	 *
	 * @param state
	 */
	protected void updateFooterState(boolean state) {
		// Subclasses pass their no-more-data flag here, so after the last page, scrolling to the
		// bottom stops requesting loads. The flag is stored even when no footer exists yet.
		loading = state;
		if (footerCell == null) return;

		if (state) {
			footerCell.setStatus(4);
		} else {
			footerCell.setStatus(1);
		}
		//update footer state
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除单个msg的回调
	 *
	 * @param cell
	 */
	protected void onDeleteItem(BaseCell cell) {
	}

	/**
	 * The dialog and its cancel handler are built once and reused; the delete handler is replaced
	 * on each call so it acts on the cell just long-pressed.
	 */
	protected void showNewMsgDialog(final BaseCell cell) {
		if (newMsgDialog == null) {
			newMsgDialog = new NewMsgDialog(getActivity());
			newMsgDialog.cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newMsgDialog.dialog.hide();
				}
			});
		}
		newMsgDialog.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteItem(cell);
				newMsgDialog.dialog.hide();
			}
		});
		newMsgDialog.dialog.show();
	}

	public void showClearDialog() {
		// With nothing to clear, no confirmation is shown.
		if (adapter.getItemCount() == 0) return;
		MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(getActivity());
		builder.setTitleRes(R.string.clear_all);
		builder.setMessageRes(R.string.clear_all_notice);
		builder.setPositiveTextRes(R.string.ok);
		builder.setNegativeTextRes(R.string.cancel);
		builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
				onClearAll();
			}
		});
		builder.show();
	}

	/**
	 * 显示顶部loadding ui
	 *
	 * @param isSuccess
	 * @param hasNetwork
	 */
	protected void showStatusView(boolean isSuccess, boolean hasNetwork) {
		// On success the empty placeholder or the list is shown, depending on whether the adapter
		// has any item.
		if (isSuccess) {
			if (adapter.getItemCount() == 0) {
				statusLayout.showStatusAction(R.drawable.view_icon_empty_no_message, DeviceTool.getStringById(R.string
						.point_title_pity), DeviceTool.getStringById(R.string.point_title_no_message), null, null);
			} else {
				statusLayout.showContent();
			}
		} else {
			// True shows the full error view, worded by current connectivity; false with items
			// already listed only marks the footer and keeps the list visible, and false with an
			// empty list changes nothing.
			if (hasNetwork) {
				if (!DeviceTool.isConnected()) {
					statusLayout.showErrorView(AppDelegate.getAppContext().getString(R.string.no_network));
				} else {
					statusLayout.showErrorView(AppDelegate.getAppContext().getString(R.string.server_error));
				}
			} else if (adapter.getItemCount() != 0) {
				if (footerCell != null) {
					footerCell.setStatus(2);
					adapter.notifyItemChanged(adapter.getItemCount());
				}
			}
		}
	}

}

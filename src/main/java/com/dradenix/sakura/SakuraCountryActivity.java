/*
 * Shows a paged list of spots that can be filtered by province and by season state. onCreate binds
 * views and then creates the presenter, which reports back through loadSuccess, loadFailed,
 * loadMore and loadMoreFailed. Results go into the countries list the adapter was built on, so
 * notifying the adapter redraws them. The two filter buttons open SakuraPickActivity for result
 * with request codes 1 and 2, and onActivityResult reruns the search with both current filters.
 * Scrolling to the end or tapping the footer asks the presenter for the next page.
 */
package com.dradenix.sakura;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.sakura.entity.SakuraListContentInfo;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.router.annotation.Router;
import com.dradenix.sakura.adapter.SakuraListAdapter;
import com.dradenix.sakura.detail.SakuraDetailActivity;
import com.dradenix.sakura.pickcity.SakuraPickActivity;
import com.dradenix.sakura.presenter.SakuraCountryPresenter;
import com.dradenix.sakura.view.EndlessRecyclerOnScrollListener;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有景点页面
 */
@Router
public class SakuraCountryActivity extends MJActivity
    implements View.OnClickListener, SakuraCountryPresenter.SakuraCountryCallback,
    SakuraListAdapter.SakuraListClickListener {

  private RecyclerView recyclerView;
  private SakuraCountryPresenter presenter;
  /**
   * Shared by reference with the adapter and only changed in place, never reassigned, so the
   * adapter always sees the current rows.
   */
  private List<SakuraListContentInfo> countries = new ArrayList<>();
  private SakuraListAdapter adapter;
  private LinearLayoutManager layoutManager;
  private EndlessRecyclerOnScrollListener scrollListener;
  private RadioButton provinceButton;
  private RadioButton stateButton;
  /**
   * Label of the active province filter, starting as the all-spots string; compared with picker
   * results to skip searches that would change nothing.
   */
  private String selectedProvince;
  /**
   * Label of the active season state filter, starting as the all-states string; its code comes
   * from presenter.seasonToCode when searching.
   */
  private String selectedState;
  private MJMultipleStatusLayout statusLayout;
  private MJTitleBar titleBar;

  /**
   * 设置RecyclerView
   */
  private void initRecyclerView() {
    layoutManager = new LinearLayoutManager(this);
    layoutManager.removeAllViews();
    recyclerView.setLayoutManager(layoutManager);

    // Sets footer status 1 before asking for the next page; the outcome arrives later in loadMore
    // or loadMoreFailed.
    scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int currentPage) {
        if (adapter != null) {
          adapter.setFooterStatus(1);
        }

        presenter.loadNextPage();
      }
    };

    recyclerView.addOnScrollListener(scrollListener);
  }

  private void initTitle() {
    titleBar.setTitleText(getString(R.string.all_spot_title));
  }

  /**
   * Runs after initView in onCreate, so statusLayout is already bound when the loading view is
   * shown.
   */
  private void initData() {
    // 开始loading
    statusLayout.showLoadingView();
    presenter = new SakuraCountryPresenter(this);
    presenter.handleIntent(getIntent());
    selectedProvince = getString(R.string.all_spot);
    selectedState = getString(R.string.all_sakuar_state);
    EventManager.getInstance().logEvent(EVENT_TAG.SAKURA_ALL_PAGESHOW);
  }

  private void initView() {

    recyclerView = (RecyclerView) findViewById(R.id.rv_country_list);
    statusLayout = (MJMultipleStatusLayout) findViewById(R.id.mj_status_layout);
    titleBar = (MJTitleBar) findViewById(R.id.sakura_country_title);
    provinceButton = (RadioButton) findViewById(R.id.btn_0);
    stateButton = (RadioButton) findViewById(R.id.btn_2);

    initRecyclerView();
    provinceButton.setOnClickListener(this);
    stateButton.setOnClickListener(this);
    initTitle();
  }

  @Override
  public void loadFailed(MJException ex) {
    // 显示重试Layout
    String message;
    // Codes 600 to 602 show the server error text, 1001 and 1002 the network-unavailable text, and
    // any other code the generic network error; the retry action calls presenter.refresh.
    switch (ex.getCode()) {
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
    }
    statusLayout.showErrorMessageListener(message, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // 重新加载
        presenter.refresh();
      }
    });
  }

  @Override
  public void loadMore(List<SakuraListContentInfo> picDatas) {

    // An empty or null page only sets footer status 4 and leaves the list unchanged.
    if (picDatas == null || picDatas.isEmpty()) {
      // No more data.
      adapter.setFooterStatus(4);
    } else {
      countries.addAll(picDatas);

      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }

      // fewer than a full page of 20 means there is nothing more to load
      if (picDatas.size() < 20) {
        adapter.setFooterStatus(4);
      } else {
        adapter.setFooterStatus(3);
      }
    }
  }

  @Override
  public void loadMoreFailed(MJException ex) {

    if (adapter != null) {
      // A failed page leaves the list as is and only sets footer status 2.
      adapter.setFooterStatus(2);
    }
  }

  @Override
  public void loadSuccess(List<SakuraListContentInfo> picDatas) {

    // A full load replaces the list, so it is cleared and the scroll listener reset before the new
    // rows are checked.
    countries.clear();
    scrollListener.reset();

    if (picDatas == null || picDatas.isEmpty()) {
      // 空页面
      statusLayout.showStatusTop(
          R.drawable.view_icon_empty,
          getString(R.string.sorroy),
          getString(R.string.no_have_spot),
          null,
          null);

      // Cause list item not visible when without data.
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else {
      // success, visible now.
      statusLayout.showContentView();
      countries.addAll(picDatas);

      // The adapter is built on the first non-empty load and starts with footer status 3 whatever
      // the row count; later loads choose status 4 or 3 by size.
      if (adapter == null) {
        adapter = new SakuraListAdapter(countries, false);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setFooterStatus(3);
        adapter.setLoadMoreClickListener(new SakuraListAdapter.SakuraLoadMoreClickListener() {

          @Override
          public void onLoadMoreClick() {
            presenter.loadNextPage();
          }
        });
      } else {
        // On later refreshes, fewer than 20 items hide the load-more footer. E.g. 19 items gives
        // status 4, while 20 gives status 3.
        if (countries.size() < 20) {
          adapter.setFooterStatus(4);
        } else {
          adapter.setFooterStatus(3);
        }
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both buttons were checked when the picker opened, so they are cleared on every return,
    // including a cancel.
    provinceButton.setChecked(false);
    stateButton.setChecked(false);
    if (resultCode == RESULT_OK) {
      // The picker returns its choice under the key first; a change to one filter reuses the other
      // filter's stored value.
      String selectedString = data.getStringExtra("first");
      if (requestCode == 1) {
        provinceButton.setText(selectedString);
        // The search reruns only when the choice differs; picking the province already shown just
        // rewrites the button text and keeps the list.
        if (!selectedProvince.equals(selectedString)) {
          statusLayout.showLoadingView();
          recyclerView.smoothScrollToPosition(0);
          presenter.searchWithCity(selectedString, presenter.seasonToCode(selectedState));
          selectedProvince = selectedString;
        }
      } else if (requestCode == 2) {
        stateButton.setText(selectedString);
        if (!selectedState.equals(selectedString)) {
          statusLayout.showLoadingView();
          recyclerView.smoothScrollToPosition(0);
          // The season label is converted to a code with seasonToCode, while the province is
          // passed as its label.
          presenter.searchWithCity(selectedProvince, presenter.seasonToCode(selectedString));
          selectedState = selectedString;
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    // pick_type 0 asks for a province and 1 for a state; request codes 1 and 2 are what
    // onActivityResult dispatches on.
    if (viewId == R.id.btn_0) {
      // 省份选择
      Intent intent = new Intent(this, SakuraPickActivity.class);
      intent.putExtra("pick_type", 0);
      intent.putExtra("pick_item", provinceButton.getText());
      startActivityForResult(intent, 1);
      provinceButton.setChecked(true);
      EventManager.getInstance().logEvent(EVENT_TAG.SAKURA_ALL_PROVINCE_CLICK);
    } else if (viewId == R.id.btn_2) {
      Intent intent = new Intent(this, SakuraPickActivity.class);
      intent.putExtra("pick_type", 1);
      intent.putExtra("pick_item", stateButton.getText());
      startActivityForResult(intent, 2);
      stateButton.setChecked(true);
      EventManager.getInstance().logEvent(EVENT_TAG.SAKURA_ALL_STATE_CLICK);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sakura_country);
    initView();
    initData();
  }

  @Override
  public void onClick(SakuraListContentInfo sakuraInfo) {
    // Opens the detail page for the tapped spot using its id and type.
    SakuraDetailActivity.startSakuraDetailActivity(sakuraInfo.spot_id, sakuraInfo.spot_type, this);
  }
}

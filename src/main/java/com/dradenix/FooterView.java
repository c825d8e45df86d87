/*
 * List footer that shows one of several loading states: a spinner plus text, or text alone. Each
 * show method sets status, toggles the spinner and sets the message. Status 1 is loading, 2 is
 * failure (server or network), 3 is load more and 4 is no more. updateStatus maps an outside code
 * to those methods, and the Text variants use a caller-supplied string instead. Custom string ids
 * replace the built-in texts only when they are nonzero.
 */
package com.dradenix;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.dradenix.tool.DeviceTool;
import com.dradenix.widget.R;

/**
 * 统一的底部加载 View，用于列表的加载和失败展示
 */
public class FooterView extends RelativeLayout {
  private View loadingView;
  private TextView messageView;
  /**
   * Stays 0 until the first show method runs.
   */
  private int status = 0;

  public FooterView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * 是否允许显示"加载更多"的图标
   */
  private boolean loadMoreIconEnabled;

  private View rootView;
  @StringRes
  private int completeResId, netFailedResId, serverFailResId, doneResId, noMoreResId;

  private void initViews(Context context) {
    // Inflates into this view; the three looked-up ids must exist in that layout, or later calls
    // hit null views.
    inflate(context, R.layout.bottom_loading_layout, this);
    loadingView = findViewById(R.id.pb_loading);
    messageView = (TextView) findViewById(R.id.tv_footer);
    rootView = findViewById(R.id.ll_root);
  }

  /**
   * 初始添加分隔线
   *
   * @param context 初始化 view
   */
  private void initDivider(Context context) {
    View divider = new View(context);
    divider.setId(R.id.v_line);
    // Divider that is 0.5dp high, fills the width and has a 10dp left margin. It is added before
    // the inflated layout, so it is drawn beneath it.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
        , DeviceTool.dpToPx(0.5f));
    params.leftMargin = DeviceTool.dpToPx(10f);
    divider.setLayoutParams(params);
    divider.setBackgroundColor(Color.parseColor("#0d000000"));
    addView(divider);
    // INVISIBLE keeps the divider's space in layout while hiding it.
    divider.setVisibility(INVISIBLE);
  }

  private void init(Context context, AttributeSet attrs) {
    // The divider must be added before initViews so that the child order stays divider first, then
    // content.
    initDivider(context);
    initViews(context);
  }

  /**
   * 展示加载网络失败的状态
   */
  private void showNetFailure() {
    status = 2;
    loadingView.setVisibility(GONE);
    resetTextStyle();
    messageView.setText(netFailedResId == 0 ? R.string.fail_by_net : netFailedResId);
  }

  /**
   * 展示加载网络失败的状态
   *
   * @param resId 文字 id
   */
  private void showNetFailureText(@StringRes int resId) {
    status = 2;
    loadingView.setVisibility(GONE);
    resetTextStyle();
    messageView.setText(resId);
  }

  private void setMsgRightDrawable(@DrawableRes int resId) {
    // Sets the gap between the text and the load-more icon drawn to its right.
    messageView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen._4dp));
    messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
  }

  /**
   * 展示可以加载更多的状态
   */
  public void showLoadMore() {
    status = 3;
    loadingView.setVisibility(GONE);
    // Unlike the other states, this skips resetTextStyle, because this state is the only one that
    // adds an icon.
    if (loadMoreIconEnabled) setMsgRightDrawable(R.drawable.icon_loadmore);
    if (doneResId == 0) {
      messageView.setText(R.string.footer_load_more_2);
    } else {
      messageView.setText(doneResId);
    }
  }

  /**
   * 展示可以加载更多的状态
   *
   * @param resId 文字 id
   */
  public void showLoadMoreText(@StringRes int resId) {
    status = 3;
    loadingView.setVisibility(GONE);
    if (loadMoreIconEnabled) setMsgRightDrawable(R.drawable.icon_loadmore);
    messageView.setText(resId);
  }

  /**
   * 展示加载服务器失败
   */
  public void showServerFailure() {
    status = 2;
    loadingView.setVisibility(GONE);
    resetTextStyle();
    messageView.setText(serverFailResId == 0 ? R.string.footer_fail : serverFailResId);
  }

  /**
   * 展示加载服务器失败
   *
   * @param resId 文字 id
   */
  public void showServerFailureText(@StringRes int resId) {
    status = 2;
    loadingView.setVisibility(GONE);
    resetTextStyle();
    messageView.setText(resId);
  }

  public int getStatus() {
    return status;
  }

  /**
   * 展示加载中
   */
  public void showLoading() {
    status = 1;
    loadingView.setVisibility(VISIBLE);
    messageView.setText(R.string.footer_loading);
    resetTextStyle();
  }

  /**
   * 展示加载中
   *
   * @param resId 文字 id
   */
  public void showLoadingText(@StringRes int resId) {
    status = 1;
    loadingView.setVisibility(VISIBLE);
    resetTextStyle();
    messageView.setText(resId);
  }

  /**
   * 展示没有更多数据
   */
  public void showNoMore() {
    status = 4;
    loadingView.setVisibility(GONE);
    resetTextStyle();
    // The lookup goes noMoreResId, then completeResId, then the built-in text. For example,
    // noMoreResId 0 with completeResId set shows completeResId.
    if (noMoreResId == 0) {
      messageView.setText(completeResId == 0 ? R.string.footer_load_complete : completeResId);
    } else {
      messageView.setText(noMoreResId);
    }
  }

  /**
   * 展示没有更多数据
   *
   * @param resId 文字 id
   */
  public void showNoMoreText(@StringRes int resId) {
    status = 4;
    loadingView.setVisibility(GONE);
    resetTextStyle();
    messageView.setText(resId);
  }

  /**
   * 根据状态值刷新 footer 的展示
   *
   * @param value 状态值
   */
  public void updateStatus(final int value) {
    // Code 5 shows the network failure, which stores status 2, so getStatus never returns 5. Codes
    // that match no case leave the footer unchanged.
    switch (value) {
      case 3:
        showLoadMore();
        break;
      case 2:
        showServerFailure();
        break;
      case 4:
        showNoMore();
        break;
      case 5:
        showNetFailure();
        break;
      case 1:
        showLoading();
        break;
      default:
        break;
    }
  }

  /**
   * 根据状态值刷新 footer 的展示
   *
   * @param value 状态值
   * @param resId 文字 id
   */
  public void updateStatusWithText(final int value, @StringRes int resId) {
    switch (value) {
      case 3:
        showLoadMoreText(resId);
        break;
      case 2:
        showServerFailureText(resId);
        break;
      case 4:
        showNoMoreText(resId);
        break;
      case 5:
        showNetFailureText(resId);
        break;
      case 1:
        showLoadingText(resId);
        break;
      default:
        break;
    }
  }

  /**
   * 移除 TextView 上的 drawable， 去除特殊样式
   */
  public void resetTextStyle() {
    // Clears all four compound drawables and sets the drawable padding to the zero dimension.
    messageView.setCompoundDrawables(null, null, null, null);
    messageView.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.zero));
  }

  /**
   * 是否允许显示"加载更多"的图标
   */
  public void setLoadMoreIconEnabled(boolean enable) {
    loadMoreIconEnabled = enable;
  }

  public void setCompeteResId(@StringRes int completeResId) {
    this.completeResId = completeResId;
  }

  public void setDoneId(@StringRes int doneResId) {
    this.doneResId = doneResId;
  }

  public void setNetFailedResId(@StringRes int netFailedResId) {
    this.netFailedResId = netFailedResId;
  }

  public void setNoMoreId(@StringRes int noMoreResId) {
    this.noMoreResId = noMoreResId;
  }

  public void setServerFailResId(@StringRes int serverFailResId) {
    this.serverFailResId = serverFailResId;
  }

  public void setTextColor(int colorId) {
    messageView.setTextColor(DeviceTool.getColorFromContext(getContext(), colorId));
  }

  public void setTextSize(int sp) {
    // Uses sp units, so the text follows the user's font scale setting.
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
  }

  @Override
  public void setVisibility(final int visibility) {
    super.setVisibility(visibility);
    // rootView is null until initViews runs; earlier calls change only this view.
    if (rootView != null) {
      rootView.setVisibility(visibility);
    }
  }
}

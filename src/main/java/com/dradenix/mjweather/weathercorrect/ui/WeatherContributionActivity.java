/*
 * Shows the user's weather-correction contribution score and a city ranking list. onCreate binds
 * the views. initData then zeroes the counters, sets the login-dependent header, reads the located
 * city ids from cached weather and asks the presenter for page 1 of the ranking. The presenter
 * answers through correctCallback, which fills the header and appends rows to rankInfos, a list
 * shared with the adapter. A login started from this screen sets loginPending, and onResume uses
 * it to refresh the header and reload when the user returns logged in.
 */
package com.dradenix.mjweather.weathercorrect.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.areamanagement.MJAreaManager;
import com.dradenix.base.MJActivity;
import com.dradenix.common.area.AreaInfo;
import com.dradenix.forum.common.ToastUtil;
import com.dradenix.http.wcr.WeatherCorrectRankResp;
import com.dradenix.mjweather.NavigationManager;
import com.dradenix.mjweather.R;
import com.dradenix.sakura.view.EndlessRecyclerOnScrollListener;
import com.dradenix.mjweather.weathercorrect.ui.detail.WeatherCorrectDetailActivity;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.user.frienddynamic.forum.holderView.ItemDivider;
import com.dradenix.weatherprovider.data.Detail;
import com.dradenix.weatherprovider.provider.WeatherProvider;

import java.util.ArrayList;
import java.util.List;

public class WeatherContributionActivity extends MJActivity implements View.OnClickListener {

  private MJMultipleStatusLayout statusLayout;
  private ScoreView scoreView;
  private TextView contributionText; // 我的贡献值
  private TextView contributionValue; // 具体贡献值
  private TextView loginText; // 点击登录
  private TextView feedbackCountText; // 反馈数
  private TextView cameraCountText; // 相机实拍数
  private TextView adoptCountText; // 反馈采纳数
  private TextView resultText; // 贡献详情入口
  private TextView locationText; // 所在城市
  private TextView helpText; // 积分规则
  private RecyclerView rankList;

  /**
   * Parent city id of the located area, sent with every ranking request.
   */
  private int provinceCityId;
  /**
   * City id of the located area, sent with every ranking request.
   */
  private int cityId;

  private LinearLayoutManager rankLayoutManager;
  /**
   * Backing list shared with rankAdapter; loadRankData clears it and appendRankItems adds to it.
   */
  private List<WeatherCorrectRankResp.RankInfo> rankInfos;
  private ContributionAdapter rankAdapter;

  private WeatherContributionPresenter presenter;

  /**
   * Set just before opening login and cleared in onResume, so only a return from that login
   * triggers the check.
   */
  private boolean loginPending; // 请求登录
  /**
   * Keeps the score ring from animating again when a later load, such as the one after login,
   * delivers user info.
   */
  private boolean scoreAnimated;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_weather_contribution);
    // Views must be bound before initData, which writes to them.
    initView();
    initData();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (loginPending) {
      loginPending = false;
      if (AccountProvider.getInstance().isLoggedIn()) {
        // Property 1 records a return from login while logged in, and 2 a return still logged out.
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDBACK_RANK_LOGINBACK, String.valueOf(1));
        updateLoginState();
        loadRankData();
      } else {
        EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDBACK_RANK_LOGINBACK, String.valueOf(2));
      }
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    switch (viewId) {
      case R.id.tv_contri_login: // 登录
        loginPending = true;
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_RANK_LOGIN);
        NavigationManager.gotoLogin(this);
        break;
      case R.id.tv_contri_result: // 贡献详情
        // The detail screen opens only for logged-in users; others get a toast, and the event
        // property tells the two cases apart.
        if (AccountProvider.getInstance().isLoggedIn()) {
          EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDBACK_RANK_DETAIL, String.valueOf(1));
          Intent intent = new Intent(this, WeatherCorrectDetailActivity.class);
          startActivity(intent);
        } else { // 未登录
          EventManager.getInstance().onEventWithProperty(EVENT_TAG.FEEDBACK_RANK_DETAIL, String.valueOf(0));
          ToastUtil.showToast(WeatherContributionActivity.this,R.string.correct_login_tip);
        }
        break;
      case R.id.tv_help: // 积分规则
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_RANK_RULES);
        Intent intent = new Intent(this, WeatherContributionHelpActivity.class);
        startActivity(intent);
        break;
      default:
        break;
    }
  }

  private void initData() {
    resetCounts();
    updateLoginState();
    presenter = new WeatherContributionPresenter(correctCallback);
    rankInfos = new ArrayList<>();
    rankAdapter = new ContributionAdapter(this, rankInfos);
    rankList.setAdapter(rankAdapter);
    AreaInfo info = new AreaInfo();
    info.isLocation = true;
    // Reads the cached weather of the located area; the ranking is scoped to its parent city and
    // city ids.
    Detail mDetail = WeatherProvider.getInstance().getWeather(info).mDetail;
    provinceCityId = (int) mDetail.pCityId;
    cityId = (int) mDetail.mCityId;
    loadRankData();
  }

  private void initView() {
    LinearLayout ll_container = (LinearLayout) findViewById(R.id.ll_container);
    statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
    contributionText = (TextView) findViewById(R.id.tv_contri_txt);
    contributionValue = (TextView) findViewById(R.id.tv_contri_value);
    loginText = (TextView) findViewById(R.id.tv_contri_login);
    feedbackCountText = (TextView) findViewById(R.id.tv_feedback_count);
    cameraCountText = (TextView) findViewById(R.id.tv_camera_count);
    adoptCountText = (TextView) findViewById(R.id.tv_adopt_count);
    resultText = (TextView) findViewById(R.id.tv_contri_result);
    locationText = (TextView) findViewById(R.id.tv_contri_locatoin);
    helpText = (TextView) findViewById(R.id.tv_help);
    scoreView = (ScoreView) findViewById(R.id.sv_process);
    rankList = (RecyclerView) findViewById(R.id.rv_contribution_rank);

    rankLayoutManager = new LinearLayoutManager(this);
    rankList.setLayoutManager(rankLayoutManager);
    rankList.addItemDecoration(new ItemDivider(AppDelegate.getAppContext(), R.drawable.correct_recycler_divider));
    loginText.setOnClickListener(this);
    resultText.setOnClickListener(this);
    helpText.setOnClickListener(this);

    // Reaching the end of the list only records an analytics event; no further page is requested
    // beyond the first request's 100 rows.
    rankList.addOnScrollListener(new EndlessRecyclerOnScrollListener(rankLayoutManager) {
      @Override
      public void onLoadMore(int currentPage) {
        EventManager.getInstance().onEvent(EVENT_TAG.FEEDBACK_RANK_TOEND);
      }
    });
  }

  private void bindUserInfo(WeatherCorrectRankResp correctRankResp) {
    if (correctRankResp != null) {
      WeatherCorrectRankResp.CorrectInfo userInfo = correctRankResp.user_info;
      if (userInfo != null) {
        contributionValue.setText(String.valueOf(userInfo.score));
        if (!scoreAnimated) {
          scoreAnimated = true;
          long score = userInfo.score;
          if (score > 2000) {
            // 超过2000时固定按1900显示
            score = 1900;
          }
          // The ring takes a fraction of 2000: 1000 points fill half, and any score over 2000
          // shows as 0.95 because of the cap above.
          scoreView.startAnimation(score * 1f / 2000);
        }
        setCountText(feedbackCountText, userInfo.correct_num);
        setCountText(cameraCountText, userInfo.photo_correct_num);
        setCountText(adoptCountText, userInfo.adopt_num);
      }

      // The location label falls back from the server's parent city name to the located area's
      // city name, and is hidden when neither exists.
      if (!TextUtils.isEmpty(correctRankResp.parent_city_name)) {
        locationText.setText(correctRankResp.parent_city_name);
      } else if (MJAreaManager.getLocationArea() != null) {
        locationText.setText(MJAreaManager.getLocationArea().cityName);
      } else {
        locationText.setVisibility(View.GONE);
      }
    }
  }


  private void loadRankData() {
    statusLayout.showLoadingView();
    // Old rows are dropped before each request so a retry or reload does not duplicate entries.
    rankInfos.clear();
    if (!DeviceTool.isNetworkAvailable()) {
      // With no network, the status view's action closes the screen instead of retrying.
      statusLayout.showNoNetworkListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    } else {
      presenter.requestRank(provinceCityId, cityId, 1, 100);// 第1页，每页100条
    }
  }

  /**
   * Shows zero values and an empty ring until the server reply arrives.
   */
  private void resetCounts() {
    contributionValue.setText(String.valueOf(0));
    scoreView.startAnimation(0);
    setCountText(feedbackCountText, 0L);
    setCountText(cameraCountText, 0L);
    setCountText(adoptCountText, 0L);
  }

  private void updateLoginState() {
    if (AccountProvider.getInstance().isLoggedIn()) {
      contributionText.setText(R.string.correct_contribution_txt);
      loginText.setVisibility(View.GONE);
      contributionValue.setVisibility(View.VISIBLE);
    } else {
      contributionText.setText(R.string.correct_contribution_null);
      contributionValue.setVisibility(View.GONE);
      loginText.setVisibility(View.VISIBLE);
    }
  }

  private void appendRankItems(List<WeatherCorrectRankResp.RankInfo> rankInfoList) {
    rankInfos.addAll(rankInfoList);
    rankAdapter.notifyDataSetChanged();
  }

  private void setCountText(TextView countText, long count) {
    SpannableString spannableString = new SpannableString(getResources().getString(R.string.correct_contribution_count, count));
    // The style covers every character except the last, so the final character keeps the
    // TextView's own appearance.
    spannableString.setSpan(new TextAppearanceSpan(this,R.style.contri_count), 0, spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    countText.setText(spannableString, TextView.BufferType.SPANNABLE);
  }

  /**
   * Receives the presenter's results; as a field initializer it exists before initData hands it to
   * the presenter.
   */
  private WeatherContributionPresenter.CorrectCallback correctCallback = new WeatherContributionPresenter.CorrectCallback() {
    @Override
    public void onRankLoaded(WeatherCorrectRankResp correctRankResp) {
      statusLayout.showContentView();
      bindUserInfo(correctRankResp);
      appendRankItems(correctRankResp.list);
    }

    @Override
    public void onRankFailed() {
      // The error view retries through loadRankData, which shows the loading view again and clears
      // the list.
      statusLayout.showErrorListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          loadRankData();
        }
      });
    }

  };
}

/*
 * Shows the user's credit count in a list header above an embedded web page, and fetches the page
 * URLs that page loads. onCreate inflates the layout, builds the adapter, shows the cached credit,
 * wires the title-bar and retry actions, then calls requestDuibaUrl. handleUrlResult either loads
 * duibaUrl into the adapter's web view or, after a prize-icon click, opens redUrl in
 * CreditWebActivity. requestCredit refreshes the count from the server after a login, a
 * CreditEvent of type 13 or an adapter callback, and writes it back to CreditSharedPref. The
 * adapter's web view is paused, resumed and destroyed together with the activity.
 */
package com.dradenix.credit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.credit.util.CreditSharedPref;
import com.dradenix.credit.view.CreditRecyclerView;
import com.dradenix.http.cs.DuibaURLRequest;
import com.dradenix.http.cs.UserCreditRequest;
import com.dradenix.http.cs.entity.DuibaURLResp;
import com.dradenix.http.cs.entity.UserCreditResp;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router
public class MyCreditActivity extends MJActivity {
	private static final String logTag = MyCreditActivity.class.getSimpleName();
	private MyCreditAdapter adapter;
	/**
	 * 页面打开的时间
	 **/
	private long resumeTime;
	private CreditRecyclerView recyclerView;
	private MJMultipleStatusLayout statusLayout;
	private CreditSharedPref sharedPref;
	/**
	 * Last known credit count, or -1 when none is cached; the adapter ignores negative values.
	 */
	private int userCredit;
	private String snsId = "";
	private MJTitleBar titleBar;
	/**
	 * Null when the last fetch failed or returned an empty url.
	 */
	private String duibaUrl;
	/**
	 * Replaced by url_red on every OK response, so it may be empty even when duibaUrl is set.
	 */
	private String redUrl;
	/**
	 * Time of the last OK URL response; the prize icon treats redUrl as stale once 295000 ms have
	 * passed since then.
	 */
	private long urlFetchTime = 0L;
	/**
	 * Set by the prize icon before a refetch, so the next handleUrlResult opens redUrl instead of
	 * loading the main page; that call clears it again.
	 */
	private boolean prizeRequested = false;
	/**
	 * Static, so a login seen by any instance triggers a credit refresh on the next onResume.
	 */
	public static boolean mNeedRefreshCredit = false;

	/**
	 * Sends the account key, or "not_login" when signed out, with the cached credit. Every outcome
	 * ends in handleUrlResult, so a failure shows the error view or answers a pending prize click.
	 */
	private void requestDuibaUrl() {
		if (AccountProvider.getInstance().isLoggedIn())
			snsId = AccountProvider.getInstance().getAccountKey();
		else
			snsId = "not_login";
		// Re-read from the cache before each request, so the value sent is -1 if no credit was
		// ever stored.
		userCredit = readCachedCredit();
		DuibaURLRequest request = new DuibaURLRequest(snsId, userCredit, "");
		request.execute(new MJHttpCallback<DuibaURLResp>() {
            @Override
            protected void onSuccess(DuibaURLResp result) {
                if (result == null) {
                    handleUrlResult(false);
                    return;
                }
                // A non-OK response leaves duibaUrl and redUrl as they were and only logs the
                // description.
                if (!result.OK()) {
                    MJLogger.w(logTag, "GetDuibaURL failed :" + (result.getResult() == null ? "rc null" : result.getDesc()));
                    handleUrlResult(false);
                    return;
                }
                MJLogger.i(logTag, "snsID:" + snsId + " duibaURL:" + result.url);
                String url = null;
                boolean ok = false;
                // An empty url still updates redUrl and the fetch time, so a prize click can
                // succeed even when the main page cannot load.
                if (!TextUtils.isEmpty(result.url)) {
                    url = result.url;
                    ok = true;
                }
                duibaUrl = url;
                redUrl = result.url_red;
                urlFetchTime = System.currentTimeMillis();
                handleUrlResult(ok);
            }

            @Override
            protected void onFailed(MJException e) {
                MJLogger.e(logTag, "Failure throwable:" + e);
                // redUrl and urlFetchTime are kept, so a prize click can still open an earlier
                // redUrl.
                duibaUrl = null;
                handleUrlResult(false);
            }
        });
	}

	/**
	 * Creates the preference wrapper on first use; returns -1 when USER_CREDIT was never stored.
	 */
	private int readCachedCredit() {
		if (sharedPref == null)
			sharedPref = new CreditSharedPref(getApplicationContext());

		return sharedPref.getInt(
				CreditSharedPref.KeyConstant.USER_CREDIT, -1);
	}

	/**
	 * A pending prize click ignores result and uses whatever redUrl holds. For example, a network
	 * failure with a redUrl from an earlier fetch still opens that page.
	 */
	private void handleUrlResult(boolean result) {
		if (prizeRequested) /*正在进行我的奖品*/{
			prizeRequested = false;
			if (!TextUtils.isEmpty(redUrl)) {
				Intent intent = new Intent(this, CreditWebActivity.class);
				intent.putExtra("url", redUrl);
				startActivity(intent);
			} else {
				ToastTool.showStringRes(R.string.credit_no_prize_data);
			}
		} else {
			if (result && !TextUtils.isEmpty(duibaUrl)) {
				adapter.loadUrl(duibaUrl, recyclerView);
			} else {
				showErrorState();
			}
		}
	}

	/**
	 * Picks the error text by network state, so an offline device gets the no-network message
	 * instead of the no-data one.
	 */
	private void showErrorState() {
		if (!DeviceTool.isNetworkAvailable())
			statusLayout.showErrorView(getString(R.string.no_network));
		else
			statusLayout.showErrorView(getString(R.string.credit_no_credit_data));
	}

	/**
	 * Needs a non-empty account key. Offline, nothing is fetched and the header keeps the cached
	 * value. Online, the count is fetched synchronously on an IO thread, cached, and handed to the
	 * adapter on the main thread.
	 */
	private void requestCredit() {
		snsId = AccountProvider.getInstance().getAccountKey();
		if (TextUtils.isEmpty(snsId)) return;

		if (DeviceTool.isNetworkAvailable()) {
			/*有网（如果没网直接显示缓存值，不再更新了）*/
			MJAsyncTask creditTask = new MJAsyncTask<Void, Integer, Integer>(ThreadPriority.NORMAL) {
                @Override
                protected Integer doInBackground(Void... params) {
                    final int r_credit = -1;/*result*/
                    UserCreditRequest request = new UserCreditRequest(snsId);
                    UserCreditResp result = request.executeSync(null);
                    // A null response or a negative count becomes -1 and is not cached. For
                    // example, count 0 is stored as 0, while count -3 is dropped.
                    final int credit = (result == null || result.count < 0) ? r_credit : result.count;
                    if (credit != r_credit)
                    /*获取成功*/ {
                        sharedPref.setInt(CreditSharedPref.KeyConstant.USER_CREDIT, credit);
                    } else {
                        MJLogger.w(logTag, "requestCreditBG failed result:");
                    }
                    return credit;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // On failure userCredit keeps its old value, which is passed on anyway; if
                    // that value is -1, updateState ignores it.
                    if (result != null && result >= 0)
                        userCredit = result;
                    adapter.updateState(true, userCredit);
                }
            };
			creditTask.execute(ThreadType.IO_THREAD, new Void[]{});
		}
	}

	/**
	 * If the cache holds -1, updateState returns early, so the header stays hidden even for a
	 * signed-in user.
	 */
	protected void initState() {
		sharedPref = new CreditSharedPref(getApplicationContext());
		snsId = AccountProvider.getInstance().getAccountKey();
		//返回积分数值
		userCredit = readCachedCredit();

		if (AccountProvider.getInstance().isLoggedIn())
			adapter.updateState(true, userCredit);
		else
			adapter.updateState(false, userCredit);
	}

	protected void bindListeners() {
		// 实物活动
		MJTitleBar.ActionIcon iconActivity = new MJTitleBar.ActionIcon(R.drawable.icon_credit_my_prize) {

            @Override
            public void onClick(View view) {
                if (!Utils.isFastClick())
                    return;
                // Refetches when redUrl is empty or its age is 295000 ms or more; abs also treats
                // a clock set backwards as stale. The toast appears right away, and
                // handleUrlResult opens the page once the refetch completes.
                if (TextUtils.isEmpty(redUrl) || Math.abs(System.currentTimeMillis() - urlFetchTime) >= 295000L) {
                    //1、预取红包链接
                    prizeRequested = true;
                    ToastTool.showStringRes(R.string.credit_no_prize_data);
                    initData();
                } else {
                    //2、立即返回
                    Intent intent = new Intent(MyCreditActivity.this, CreditWebActivity.class);
                    intent.putExtra("url", redUrl);
                    startActivity(intent);
                }
            }
        };
		titleBar.addAction(iconActivity);

		// Retrying repeats the whole URL request with the loading view shown until the page
		// reports progress.
		statusLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statusLayout.showLoadingView();
				initData();
			}
		});
	}

	protected void initLayout() {
		setContentView(R.layout.activity_my_credit);
	}

	/**
	 * Marks the credit for refresh on the next onResume and shows the header with the count
	 * already held.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventLoginSuccess(BusEventCommon.LoginSuccessEvent event) {
		mNeedRefreshCredit = true;
		if (AccountProvider.getInstance().isLoggedIn())
			adapter.updateState(true, userCredit);
		else
			adapter.updateState(false, userCredit);
	}

	protected void initData() {
		requestDuibaUrl();
	}

	/**
	 * The loading view stays up until the adapter's onPageLoaded callback calls showContent.
	 */
	protected void initView() {
		titleBar = (MJTitleBar) findViewById(R.id.credit_mj_title_bar);
		statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
		statusLayout.showLoadingView();

		recyclerView = (CreditRecyclerView) findViewById(R.id.credit_recyclerview);
		recyclerView.setTitleView(titleBar);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		adapter = new MyCreditAdapter(this, new MyCreditCallbackImpl());
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Lets the adapter react to the earn-credit result (request 119) and to result code 100
	 * carrying a "url" extra.
	 */
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
		super.onActivityResult(aRequestCode, aResultCode, aIntent);
		adapter.handleActivityResult(aRequestCode, aResultCode, aIntent);
	}

	/**
	 * initView must run before initState and initData, because both use adapter and statusLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initView();
		initState();
		bindListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against adapter never having been created.
		MyCreditAdapter a = adapter;
		if (a != null) a.destroyWebView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.pauseWebView();
		// Reports the visible time only when onResume set resumeTime and some time has passed.
		long duration = System.currentTimeMillis() - resumeTime;
		if (resumeTime == 0 || duration == 0)
			return;
		// 统计
		EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POINT_INDEX_DURATION, "", duration);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
		// The flag stays set while signed out, so a later resume after sign-in still refreshes.
		if (mNeedRefreshCredit) {
			if (AccountProvider.getInstance().isLoggedIn()) {
				mNeedRefreshCredit = false;
				requestCredit();
			}
		}
		adapter.resumeWebView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateUserCredit(CreditEvent event) {
		if (event != null) {
			if (event.getType() == 13) {
				requestCredit();
			}
		}
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return true;
	}

	/**
	 * Receives the adapter's web-page events on the main thread and acts on the activity's views.
	 */
	private class MyCreditCallbackImpl implements MyCreditAdapter.MyCreditCallback {
		@Override
		public void onRefreshRequested() {
			requestCredit();
		}

		@Override
		public void onCopyCode(String code) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText(DeviceTool.getString(R.string.credit_code_copy), code));
			ToastTool.showMessage(DeviceTool.getString(R.string.credit_code_copy) + code);
		}

		@Override
		public void onPageLoaded() {
			statusLayout.showContent();
		}
	}
}

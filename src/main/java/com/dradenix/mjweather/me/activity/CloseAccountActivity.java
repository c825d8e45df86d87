/*
 * Runs account closure. CloseAccountPresenter receives this activity as its CloseAccountCallBack
 * and loads hint cells into a RecyclerView inside a status layout. The close button asks for
 * confirmation, shows a loading dialog and asks the presenter to close the account. fillHintToList
 * and getCloseInfoFail answer the hint load, and closeFailure and closeSuccess answer the close
 * request. A success of type 1 swaps the hints for an inflated view. Any other type shows a dialog
 * whose dismissal logs out locally, resets the login type, posts a logout event and finishes with
 * CLOSEACCOUNT_RESULTCODE.
 */
package com.dradenix.mjweather.me.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.bus.Bus;
import com.dradenix.bus.event.BusEventCommon;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.cell.Cell;
import com.dradenix.mjweather.me.cell.CustomRecyclerAdapter;
import com.dradenix.mjweather.me.presenter.CloseAccountPresenter;
import com.dradenix.mjweather.setting.LoginTypeKey;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.push.info.PushInfoSynchronous;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CloseAccountActivity extends MJActivity implements CloseAccountPresenter.CloseAccountCallBack {
    private RecyclerView recyclerView;
    private ScrollView hintScrollView;
    private MJMultipleStatusLayout statusLayout;
    private CustomRecyclerAdapter recyclerAdapter;

    private ProcessPrefer processPrefer;
    private CloseAccountPresenter closePresenter;

    /**
     * Each dialog is built once and reused, and isShowing checks keep repeated calls from stacking
     * copies.
     */
    private MJDialog closeConfirmDialog;
    private MJDialog closeSuccessDialog;
    private MJDialog loadingDialog;

    private ViewStub failViewStub;

    /**
     * Result code returned to the caller after a successful close.
     */
    public static final int CLOSEACCOUNT_RESULTCODE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_account);
        // The presenter must exist before initData, which calls loadCloseInfo on it.
        closePresenter = new CloseAccountPresenter(this);
        initView();
        addClickListeners();
        initData();
    }

    private void initView() {
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.view_status_layout);
        hintScrollView = (ScrollView) findViewById(R.id.sv_hint);
        recyclerView = (RecyclerView) findViewById(R.id.rv_close_info);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerAdapter = new CustomRecyclerAdapter();
        recyclerView.setAdapter(recyclerAdapter);

        failViewStub = (ViewStub) findViewById(R.id.vs_fail);
    }

    private void initData() {
        // Without a network the no-network state is shown and no request is made.
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNoNetwork();
        } else {
            statusLayout.showLoadingView();
            closePresenter.loadCloseInfo();
        }
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        return linearLayoutManager;
    }

    private void addClickListeners() {
        // Retry reruns initData, so the network is checked again before reloading.
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        findViewById(R.id.tv_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event fires on every tap, even when the confirm dialog is already
                // open.
                EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_ACCOUNT_CANCEL_DETAIL_CLICK);
                if (CloseAccountActivity.this.processPrefer == null) {
                    CloseAccountActivity.this.processPrefer = new ProcessPrefer();
                }
                String message = getString(R.string.close_account_dialog_title);
                if (CloseAccountActivity.this.closeConfirmDialog == null) {
                    MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(CloseAccountActivity.this);
                    builder.setMessage(message);
                    builder.setGravity(Gravity.CENTER_HORIZONTAL);
                    builder.setPositiveText(getString(R.string.confirm_close_account));
                    builder.setNegativeText(getString(R.string.no_close_account));
                    builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
                        @Override
                        public void onClick(MJDialog dialog, ETypeAction which) {
                            // Loading is shown before the request so that closeFailure and
                            // closeSuccess can dismiss it.
                            CloseAccountActivity.this.showLoading();
                            closePresenter.closeAccount();
                        }
                    });
                    closeConfirmDialog = builder.build();
                }
                if (!closeConfirmDialog.isShowing()) {
                    closeConfirmDialog.show();
                }
            }
        });
    }

    private void showLoading() {
        if (loadingDialog == null) {
            MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(this);
            builder.setLoadingMessage("");
            loadingDialog = builder.build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    private void hideLoading() {
        // Does nothing if the loading dialog was never built or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void fillHintToList(ArrayList<Cell> cells) {
        // Clearing before adding makes a reload replace the cells instead of appending to them.
        statusLayout.showContentView();
        recyclerAdapter.clearCells();
        recyclerAdapter.addCells(cells);
    }

    @Override
    public void getCloseInfoFail() {
        // The network is checked again to tell a lost connection apart from a failed response.
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNoNetwork();
        } else {
            statusLayout.showErrorView();
        }
    }

    @Override
    public void closeFailure(String msg) {
        // Only the loading dialog is dismissed; the cached confirm dialog stays available for
        // another attempt.
        hideLoading();
        ToastTool.showMessage(msg);
    }

    @Override
    public void closeSuccess(int type) {
        hideLoading();
        // Type 1 hides the hint list. A ViewStub can be inflated only once, so a second call
        // throws; the catch falls back to setVisibility, which on an already inflated stub applies
        // to the inflated view.
        if (type == 1) {
            hintScrollView.setVisibility(View.GONE);
            try {
                failViewStub.inflate();
            } catch (Exception e) {
                failViewStub.setVisibility(View.VISIBLE);

            }
            // Returning here keeps the success dialog and logout from running for type 1.
            return;
        }

        if (CloseAccountActivity.this.closeSuccessDialog == null) {
            MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
            builder.setTitle(getString(R.string.close_account_success));
            builder.setMessage(getString(R.string.close_account_logout));
            builder.setGravity(Gravity.CENTER_HORIZONTAL);
            builder.setPositiveText(getString(R.string.i_know));
            // All logout work runs in the dismiss callback rather than the button callback, so it
            // follows the dialog closing.
            builder.setOnDismissCallback(new MJDialogDefaultControl.OnDismissCallback() {
                @Override
                public void onDismiss(MJDialog dialog) {
                    // The order is: analytics sign-off, account logout, push info sync, both login
                    // type keys set to -1, then a named logout event on the Bus.
                    MobclickAgent.onProfileSignOff();
                    AccountProvider.getInstance().logout(CloseAccountActivity.this);
                    new PushInfoSynchronous().syncAllPushInfo();
                    new DefaultPrefer().setInt(new LoginTypeKey(), -1);
                    new DefaultPrefer().setInt(DefaultPrefer.KeyConstant.LOGIN_TYPE, -1);
                    Bus.getInstance().postNamed("eventLogoutSuccess", new BusEventCommon.LogoutSuccessEvent(new BusEventCommon.BusEventStringData("")));
                    // The result is set before finish so the caller receives
                    // CLOSEACCOUNT_RESULTCODE.
                    setResult(CLOSEACCOUNT_RESULTCODE);
                    finish();
                }
            });
            closeSuccessDialog = builder.build();
        }
        if (!closeSuccessDialog.isShowing()) {
            // The analytics event is logged only when the dialog is actually about to be shown.
            EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_ACCOUNT_CANCEL_DETAIL_SUCCESS_BLOCKING);
            closeSuccessDialog.show();
        }


    }

}

/*
 * Shows a sakura spot's bloom dates and drives its subscribe button from a SakuraDetailInfo.
 * bindInfo fills the date texts, stores the info and derives a subscription state through
 * SubcribeDataModel. onClick then acts on that stored state: it either opens the VIP purchase flow
 * or shows a loading dialog and sends a subscribe or cancel request. The two HTTP callbacks built
 * in the constructor edit the same stored info in place and re-derive the button, so the card
 * updates without a reload. bindInfo must run before clicks do anything, and updateSubscribeCount
 * lets the host push fresher counts later.
 */
package com.dradenix.sakura.detail;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.http.sakura.entity.SakuraDetailInfo;
import com.dradenix.member.MojiVipManage;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.sakura.R;
import com.dradenix.sakura.detail.subscrbe.SubcribeDataModel;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.AppDelegate;

/**
 * 花期信息和订阅
 */
class SakuraDetailCardPresenter implements View.OnClickListener {

    private TextView currentStateText;
    private TextView blossomDateText;
    private TextView bestDateText;
    private TextView blossomFailDateText;
    private TextView subscribeButton;
    private TextView hintButton;
    private View rootView;

    private SubcribeDataModel dataModel;
    /**
     * Last state derived by updateSubscribeButton; it stays null until bindInfo runs, which makes
     * onClick ignore taps before then.
     */
    private SubcribeDataModel.SPOT_SUBCRIBE_STATE spotState;
    /**
     * Shared with both callbacks, which write is_sub and sub_number into it before redrawing the
     * button.
     */
    private SakuraDetailInfo info;

    /**
     * Built lazily on the first showLoading and reused after that; dismissLoading tolerates it
     * being null.
     */
    private MJDialog loadingDialog;

    SakuraDetailCardPresenter(View rootView) {
        currentStateText = rootView.findViewById(R.id.sakura_current_stat);
        blossomDateText = rootView.findViewById(R.id.sakura_detail_blossom_date);
        bestDateText = rootView.findViewById(R.id.sakura_detail_best_date);
        blossomFailDateText = rootView.findViewById(R.id.sakura_detail_blossom_fail_date);
        subscribeButton = rootView.findViewById(R.id.satura_detail_subcribe);
        hintButton = rootView.findViewById(R.id.btn_hint);
        this.rootView = rootView;

        dataModel = new SubcribeDataModel();

        // On a successful subscribe the local info is marked subscribed, and the button text and
        // enabled state are re-derived from it instead of refetching the detail.
        subscribeCallback = new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc response) {
                // Every branch of both callbacks ends in dismissLoading, so the dialog opened in
                // onClick closes whether the server accepts, rejects or fails the request.
                if (response.OK()) {
                    Toast.makeText(AppDelegate.getAppContext(), R.string.sakura_sub_success, Toast.LENGTH_SHORT).show();
                    info.is_sub = 1;
                    updateSubscribeButton(subscribeButton, info);
                    dismissLoading();
                } else {
                    Toast.makeText(AppDelegate.getAppContext(), R.string.sakura_sub_failed, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                Toast.makeText(AppDelegate.getAppContext(), R.string.sakura_sub_failed, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        };

        // Handles a cancel the same way as a subscribe: on OK it clears is_sub, increments
        // sub_number and redraws the button; on rejection or network failure it only shows a toast
        // and closes the dialog.
        cancelCallback = new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc response) {
                if (response.OK()) {
                    info.is_sub = 0;
                    info.sub_number++;
                    updateSubscribeButton(subscribeButton, info);
                    Toast.makeText(AppDelegate.getAppContext(),
                            R.string.sakura_sub_cancel_success, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                } else {
                    Toast.makeText(AppDelegate.getAppContext(), R.string.cancle_subscribe_failed,
                            Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            }

            @Override
            protected void onFailed(MJException e) {
                Toast.makeText(AppDelegate.getAppContext(), R.string.cancle_subscribe_failed, Toast.LENGTH_SHORT).show();
                dismissLoading();//cancel loading
            }
        };
    }

    MJBaseHttpCallback<MJBaseRespRc> subscribeCallback;

    MJBaseHttpCallback<MJBaseRespRc> cancelCallback;

    private void dismissLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Maps the model's state to a label, and any unlisted state gets the not-VIP label. Only
     * VIP_FULL disables the button, so a full spot delivers no clicks and onClick's VIP_FULL
     * branch does nothing.
     */
    private void updateSubscribeButton(TextView subscribeButton, SakuraDetailInfo info) {
        spotState = dataModel.getSpotSubscribeState(info);
        int resStr;
        switch (spotState) {
            case VIP_SUBCRIBE:
                resStr = R.string.sakura_subcribe_vip_cancel_subcribe;
                break;
            case VIP_FULL:
                resStr = R.string.sakura_subcribe_vip_full;
                break;
            case VIP_NOT_SUBCRIBE:
                resStr = R.string.sakura_subcribe_vip_not_subcribe;
                break;
            case NOT_VIP:
            default:
                resStr = R.string.sakura_subcribe_state_not_vip;
                break;
        }

        subscribeButton.setText(AppDelegate.getAppContext().getString(resStr));

        if (spotState == SubcribeDataModel.SPOT_SUBCRIBE_STATE.VIP_FULL) {
            subscribeButton.setEnabled(false);
        } else {
            subscribeButton.setEnabled(true);
        }
    }

    private void showLoading() {
        // Built with the button's view context, so the dialog attaches to the hosting screen.
        if (loadingDialog == null) {
            MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder
                    (subscribeButton.getContext());
            builder.setLoadingMessage("");
            loadingDialog = builder.build();
        }
        // The check keeps repeated taps from showing the same dialog twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideContent() {
        subscribeButton.setVisibility(View.GONE);
        hintButton.setVisibility(View.GONE);
        rootView.forceLayout();
    }

    void refreshSubscribeButton() {
        updateSubscribeButton(subscribeButton, info);
    }

    public void updateSubscribeCount(int isSub, int subNumber) {
        // Counts that arrive before bindInfo are dropped, because there is no info to update yet.
        if (info == null) return;
        info.is_sub = isSub;
        info.sub_number = subNumber;
        refreshSubscribeButton();
    }

    public void bindInfo(SakuraDetailInfo info) {
        // The info is stored before updateSubscribeButton so that the callbacks and onClick later
        // read the same object that set spotState.
        this.info = info;
        currentStateText.setText(dataModel.getCurrentDateStateText(info.spot_state));
        blossomDateText.setText(dataModel.formatDate(info.blossom_date));
        bestDateText.setText(dataModel.formatDate(info.best_date));
        blossomFailDateText.setText(dataModel.formatDate(info.blossom_fail_date));
        updateSubscribeButton(subscribeButton, info);
        // The listener is attached only here, so the button does nothing until the first bind.
        subscribeButton.setOnClickListener(this);

    }

    public void showContent() {
        subscribeButton.setVisibility(View.VISIBLE);
        hintButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each branch logs the same click event with its own label. Only the two VIP branches show
        // the loading dialog, which their callbacks later dismiss.
        if (spotState != null) {
            switch (spotState) {
                case NOT_VIP:
                    EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_DETAILS_BUY_CLICK, "0");
                    MojiVipManage.openVip(subscribeButton.getContext(), MojiVipManage.OpenVipFrom.SAKURA);
                    break;
                case VIP_SUBCRIBE:
                    showLoading();
                    EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_DETAILS_BUY_CLICK, "2");
                    dataModel.cancelSubscribe(info.spot_id, info.spot_type, cancelCallback);
                    break;
                case VIP_NOT_SUBCRIBE:
                    showLoading();
                    EventManager.getInstance().onEvent(EVENT_TAG.SAKURA_DETAILS_BUY_CLICK, "1");
                    dataModel.subscribe(info.spot_id, info.spot_type, subscribeCallback);
                    break;
                case VIP_FULL:
                default:
                    break;
            }
        }
    }
}

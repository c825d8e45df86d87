/*
 * Manages the user's membership exchange codes. It loads the code list and splits it into
 * available and unavailable groups for the screen. It also stores the earliest end time among all
 * the codes in account preferences. It builds the confirm dialogs for deleting codes and for
 * redeeming a code. Those dialogs call the delete and convert requests, and the outcome goes back
 * through the callback. Redeeming usually runs as showOpenVipDialog, then convertCode, then
 * convertSuccess or convertFailed on the callback. The callback's owner can then show the success
 * or failure dialog defined here.
 */
package com.dradenix.member.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.base.MJPresenter;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogCustomControl;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.msc.MoJiMemberCodeDeleteRequest;
import com.dradenix.http.msc.MoJiMemberCodeListRequest;
import com.dradenix.http.msc.MoJiMemberUseCouponRequest;
import com.dradenix.http.msc.entity.MemberExCode;
import com.dradenix.member.MemberMainActivity;
import com.dradenix.member.R;
import com.dradenix.preferences.AccountPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.dradenix.webview.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class MemberMyCodePresenter extends MJPresenter<MemberMyCodePresenter.MemberMyCodeCallback> {

    /**
     * Codes whose status is 0. Rebuilt on each successful load that returns codes, and null before
     * that.
     */
    private List<MemberExCode.MemberExCodeDetail> availableCodes;
    /**
     * Codes with any status other than 0. Filled together with availableCodes.
     */
    private List<MemberExCode.MemberExCodeDetail> unavailableCodes;

    public MemberMyCodePresenter(MemberMyCodeCallback pCallback) {
        super(pCallback);
    }

    public interface MemberMyCodeCallback extends ICallback {
        void showErrorView(MJException pE);

        void showNoCard();

        void showContent(List<MemberExCode.MemberExCodeDetail> pAvailableCodes, List<MemberExCode.MemberExCodeDetail> pUnavailableCodes);

        void deleteCodeSuccess();

        void deleteCodeFail(MJException pE);

        void convertSuccess(MemberExCode.MemberExCodeDetail pMemberExCodeDetail, MJBaseRespRc pMJBaseRespRc);

        void convertFailed();
    }

    public void convertCode(final MemberExCode.MemberExCodeDetail pMemberExCodeDetail) {
        // Only the detail's convertCodeInfo is sent to the server.
        MoJiMemberUseCouponRequest codeConvertRequest = new MoJiMemberUseCouponRequest(pMemberExCodeDetail.convertCodeInfo);
        codeConvertRequest.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc mojiBaseResp) {
                // Passes back the same detail object the caller supplied together with the server
                // response, so the caller knows which card was redeemed.
                callback.convertSuccess(pMemberExCodeDetail, mojiBaseResp);
            }

            @Override
            protected void onFailed(MJException e) {
                // The exception is dropped; the callback only learns that the conversion failed.
                callback.convertFailed();
            }
        });
    }


    public void loadMyCodes() {
        MoJiMemberCodeListRequest mCodeListRequest = new MoJiMemberCodeListRequest();
        mCodeListRequest.execute(new MJBaseHttpCallback<MemberExCode>() {
            @Override
            protected void onSuccess(MemberExCode pMojiBaseResp) {
                // A null body is reported as an error with a fixed code, while an empty or missing
                // list is a normal "no cards" state.
                if (pMojiBaseResp != null) {
                    if (pMojiBaseResp.convert_code_list != null && pMojiBaseResp.convert_code_list.size() > 0) {
                        // Must run before showContent, because it replaces the two list fields
                        // that showContent receives.
                        splitCodesByStatus(pMojiBaseResp.convert_code_list);
                        callback.showContent(availableCodes, unavailableCodes);
                        // Called only when the list is non-empty, which the get(0) in
                        // cacheEarliestEndTime relies on. A "no cards" result leaves the
                        // previously stored end time unchanged.
                        cacheEarliestEndTime(pMojiBaseResp.convert_code_list);
                    } else {
                        callback.showNoCard();
                    }
                } else {
                    callback.showErrorView(new MJException(1003));
                }
            }

            @Override
            protected void onFailed(MJException e) {
                callback.showErrorView(e);
            }
        });
    }

    /**
     * Finds the smallest endTime across all codes, available and unavailable alike, on a
     * background thread, then saves it. For example, end times 500, 200 and 800 store 200. The
     * list must hold at least one code.
     */
    private void cacheEarliestEndTime(final List<MemberExCode.MemberExCodeDetail> pCodes) {

        new MJAsyncTask<Void, Void, Long>(ThreadPriority.NORMAL) {

            @Override
            protected Long doInBackground(Void... params) {
                long endTime = pCodes.get(0).endTime;
                for (MemberExCode.MemberExCodeDetail codeDetail : pCodes) {
                    if (endTime > codeDetail.endTime) {
                        endTime = codeDetail.endTime;
                    }
                }
                return endTime;
            }

            @Override
            protected void onPostExecute(Long pArg) {
                super.onPostExecute(pArg);
                // Saves the minimum found by doInBackground after the background step finishes.
                AccountPrefer.getInstance().setCardEndTime(pArg);
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }

    /**
     * Creates new lists on every call instead of clearing the old ones, so lists passed earlier to
     * the callback are not changed afterwards.
     */
    private void splitCodesByStatus(List<MemberExCode.MemberExCodeDetail> pCodes) {
        availableCodes = new ArrayList<>();
        unavailableCodes = new ArrayList<>();
        for (int i = 0; i < pCodes.size(); i++) {
            if (pCodes.get(i).status == 0) {
                availableCodes.add(pCodes.get(i));
            } else {
                unavailableCodes.add(pCodes.get(i));
            }
        }
    }

    public void showDeleteCodeDialog(Context pContext, final List<MemberExCode.MemberExCodeDetail> pSelectedAvailable, final List<MemberExCode.MemberExCodeDetail> pSelectedUnavailable) {
        // Records that the delete dialog was shown; the button handlers below record "1" for
        // confirm and "0" for cancel under the click event.
        EventManager.getInstance().onEvent(EVENT_TAG.ME_CARD_DELETE_BLOCKING_SHOW);
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(pContext);
        builder.setTitleRes(R.string.dialog_title);
        builder.setMessageRes(R.string.delete_card_remind);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setPositiveTextRes(R.string.button_yes);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_DELETE_BLOCKING_CLICK, "1");
                // Both selections go to the server in one request; nothing is deleted unless the
                // user confirms.
                deleteCodes(pSelectedAvailable, pSelectedUnavailable);
                dialog.dismiss();
            }
        });
        builder.setNegativeTextRes(R.string.cancel);
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_DELETE_BLOCKING_CLICK, "0");
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void deleteCodes(List<MemberExCode.MemberExCodeDetail> pSelectedAvailable, List<MemberExCode.MemberExCodeDetail> pSelectedUnavailable) {
        // The presenter's own code lists are not changed here; after a delete the caller decides
        // whether to reload.
        MoJiMemberCodeDeleteRequest codeDeleteRequest = new MoJiMemberCodeDeleteRequest(pSelectedAvailable, pSelectedUnavailable);
        codeDeleteRequest.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc mojiBaseResp) {
                // The toast is shown before the callback is notified, in both the success and
                // failure paths.
                ToastTool.showStringRes(R.string.delete_card_success);
                callback.deleteCodeSuccess();
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.delete_card_fail);
                callback.deleteCodeFail(e);
            }
        });
    }

    public void showOpenVipDialog(Context pContext, final MemberExCode.MemberExCodeDetail selectedCard) {
        // Inflated with no parent; the dialog builder takes the view as its custom content.
        View customView = LayoutInflater.from(pContext).inflate(R.layout.dialog_open_vip_remind, null);
        TextView contentView = (TextView) customView.findViewById(R.id.dialog_content);
        TextView agreementView = (TextView) customView.findViewById(R.id.vip_agreement);
        // Fills the selected card's codeSlaveDesc into the prompt text.
        contentView.setText(String.format("您有一张%s，是否立即开通", selectedCard.codeSlaveDesc));
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement link opens the in-app browser, passing a title and a target page
                // through the "title" and "target_url" extras.
                Intent intent = new Intent(pContext, BrowserActivity.class);
                intent.putExtra("title", pContext.getString(R.string.member_url));
                intent.putExtra("target_url", "https://promo.example/app_webview/vip/service_agmnt.html");
                pContext.startActivity(intent);
            }
        });
        MJDialogCustomControl.Builder builder = new MJDialogCustomControl.Builder(pContext);
        builder.setCustomView(customView);
        builder.setPositiveTextRes(R.string.dialog_open_vip_confirm);
        builder.setNegativeTextRes(R.string.dialog_open_vip_cancel);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                // Confirming records "1" and starts the conversion; the dialog closes right away,
                // without waiting for the result.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_NOTMEMBER_USE_CLICK, "1");
                convertCode(selectedCard);
                dialog.dismiss();
            }
        });
        builder.setNegativeCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                // Cancelling records "0" and converts nothing.
                EventManager.getInstance().onEventWithValue(EVENT_TAG.ME_CARD_NOTMEMBER_USE_CLICK, "0");
                dialog.dismiss();
            }
        });
        builder.show();

    }

    public void showUseCardSuccessDialog(final Context pContext, final MemberExCode.MemberExCodeDetail pMemberExCodeDetail) {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(pContext);
        builder.setTitleRes(R.string.dialog_title);
        // The message is the success text followed directly by the card's codeSlaveDesc, with no
        // separator added.
        builder.setMessage(pContext.getString(R.string.use_card_success) + pMemberExCodeDetail.codeSlaveDesc);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setPositiveTextRes(R.string.usecard_success_button_confirm);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                // Only a positive button is set; pressing it opens the member home screen and then
                // closes the dialog.
                Intent intent = new Intent(pContext, MemberMainActivity.class);
                pContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void showUseCardFailDialog(final Context pContext) {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(pContext);
        builder.setTitleRes(R.string.dialog_title);
        builder.setMessageRes(R.string.dialog_usecard_fail_content);
        builder.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setPositiveTextRes(R.string.dialog_usecard_fail_button);
        // The only button just closes the dialog, with no further action.
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction action) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}

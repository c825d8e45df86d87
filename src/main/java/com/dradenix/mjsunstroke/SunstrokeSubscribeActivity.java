/*
 * Hosts the subscription editing flow: it shows SubscribeOneFragment in a container and sends the
 * finished subscription to the server as an add or edit request. The subscription being edited
 * comes from the "subscraibeInfo" intent extra and is kept in a public field. Both requests show a
 * loading dialog. On success they open SubscribeListActivity and finish this screen; on failure
 * they dismiss the dialog and show a failure tip.
 */
package com.dradenix.mjsunstroke;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.http.sunstroke.AddSubscribeRequest;
import com.dradenix.http.sunstroke.EditSubscribeRequest;
import com.dradenix.http.sunstroke.bean.SunstrokeSubscribeBean;
import com.dradenix.mjsunstroke.fragment.SubscribeOneFragment;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tipview.MJTipView;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;

public class SunstrokeSubscribeActivity extends MJActivity {
    private FragmentManager fragmentManager;
    private MJDialog loadingDialog;
    private SubscribeOneFragment subscribeFragment;
    public SunstrokeSubscribeBean.SubScraibeInfo subScraibeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_container);
        initView();
        initContent();
    }

    private void initView() {
        fragmentManager = getSupportFragmentManager();
        MJTitleBar titleBar = findViewById(R.id.subscribe_title_bar);
        titleBar.setOnClickBackListener(new MJTitleBar.OnClickBack() {
            @Override
            public void onClick(View v) {
                // On the first fragment, back closes the activity; on any later fragment it pops
                // the back stack to the previous one.
                if(subscribeFragment.isVisible()){
                    finish();
                }else {
                    fragmentManager.popBackStack();
                }
            }
        });
    }

    private void initContent() {
        // Falls back to a new empty instance when the extra is missing, so the field is non-null
        // once onCreate has run.
        subScraibeInfo = (SunstrokeSubscribeBean.SubScraibeInfo) getIntent().getSerializableExtra("subscraibeInfo");
        if (subScraibeInfo == null) {
            subScraibeInfo = new SunstrokeSubscribeBean.SubScraibeInfo();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        subscribeFragment = new SubscribeOneFragment();
        // The replace is not added to the back stack, so this fragment stays the base on which
        // back finishes the activity; commitAllowingStateLoss lets the commit go through even
        // after state has been saved.
        fragmentTransaction.replace(R.id.fragment_container, subscribeFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void addSubscribe(SunstrokeSubscribeBean.SubScraibeInfo ssInfo) {
        showLoading(DeviceTool.getString(R.string.wait_moment));
        AddSubscribeRequest request = new AddSubscribeRequest(0, ssInfo);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                dismissLoading();
                // The tip is built with the application context, not the activity.
                MJTipView.Builder builder = new MJTipView.Builder(AppDelegate.getAppContext());
                builder.setMessage(DeviceTool.getString(R.string.commit_fail));
                builder.setMode(MJTipView.TipMode.FAIL);
                builder.show();
            }

            @Override
            protected void onSuccess(MJBaseRespRc entity) {
                dismissLoading();
                // Opens the list with no extras and finishes, so pressing back from the list does
                // not return here.
                Intent intent = new Intent(SunstrokeSubscribeActivity.this, SubscribeListActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void editSubscribe(SunstrokeSubscribeBean.SubScraibeInfo ssInfo) {
        showLoading(DeviceTool.getString(R.string.wait_moment));
        // Same arguments and the same result handling as addSubscribe; only the request type
        // differs.
        EditSubscribeRequest request = new EditSubscribeRequest(0, ssInfo);
        request.execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onFailed(MJException e) {
                dismissLoading();
                MJTipView.Builder builder = new MJTipView.Builder(AppDelegate.getAppContext());
                builder.setMessage(DeviceTool.getString(R.string.commit_fail));
                builder.setMode(MJTipView.TipMode.FAIL);
                builder.show();
            }

            @Override
            protected void onSuccess(MJBaseRespRc entity) {
                dismissLoading();
                Intent intent = new Intent(SunstrokeSubscribeActivity.this, SubscribeListActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    public void showLoading(String loadingMessage) {
        // The dialog is built once and reused on later calls, so any message passed after the
        // first call is ignored. Back can cancel it, but touching outside cannot.
        if (loadingDialog == null) {
            MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(SunstrokeSubscribeActivity.this);
            builder.setLoadingMessage(loadingMessage);
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(false);
            loadingDialog = builder.build();
        }
        loadingDialog.show();
    }

    public void dismissLoading(){
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}

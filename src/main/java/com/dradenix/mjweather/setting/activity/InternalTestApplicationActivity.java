/*
 * Shows the closed-beta application screen: a list of server-supplied pictures with a participant
 * count, and an apply button that checks the OS version, then login, then eligibility on the
 * server. onCreate builds the views, wires the listeners and calls initData, which requests beta
 * info through getData. The result is stored in betaInfo and handed to the inner adapter. The
 * shared status layout stays on its loading view until a picture finishes loading or there is
 * nothing to load. Tapping apply runs betaApply, whose server status either picks one of the
 * cached warning dialogs or opens a QQ scan with the returned key.
 */
package com.dradenix.mjweather.setting.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.base.MJActivity;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogLoadingControl;
import com.dradenix.dialog.control.MJDialogSceneControl;
import com.dradenix.http.snsforum.InternalBetaApplyRequest;
import com.dradenix.http.snsforum.InternalTestRequest;
import com.dradenix.http.snsforum.entity.BetaApplyInfoResult;
import com.dradenix.http.snsforum.entity.ClosedBetaInfoResult;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.ipc.utils.GlobalUtils;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.requestcore.MJSimpleCallback;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ImageUtils;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.SoftReference;

@Router
public class InternalTestApplicationActivity extends MJActivity {
    /**
     * Switches between the no-network, loading, error, empty and content views. It is also passed
     * to each picture callback, so a finished load reveals the content.
     */
    private MJMultipleStatusLayout statusLayout;
    private ImageView applyButton;
    private ListView listView;
    /**
     * Beta info from the last successful getData, and null until then. While it is null, the
     * warning dialogs' positive button just closes the dialog.
     */
    private ClosedBetaInfoResult.ClosedBetaInfo betaInfo;
    private MyAdapter adapter;
    private MJTitleBar titleBar;
    private MJDialog versionDialog;// 版本低对话框
    /**
     * Each dialog field is built on first use and reused afterwards, so the text and callbacks set
     * at build time never change.
     */
    private MJDialog loginDialog;
    private MJDialog registerTimeDialog;
    private MJDialog bannedDialog;
    /**
     * Built once in showLoading with the message of that first call; later calls reuse it
     * unchanged.
     */
    private MJDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_test_application);
        // Order matters: initView fills the view fields that setListeners and initData
        // dereference, so it must run before both.
        initExtras();
        initView();
        setListeners();
        initData();
    }

    /**
     * Tries to open QQ's QR scan for the key and shows a toast only when the key is non-empty and
     * that attempt returns false. A null or empty key does nothing at all.
     */
    private void checkQqInstalled(String key) {
        if (!TextUtils.isEmpty(key) && !GlobalUtils.openQqQrScan(this, key)) {
            ToastTool.showMessage("您的手机未安装QQ");
        }
    }

    /**
     * Shown when the apply request returns status 2. Auto-dismiss is off, so each button callback
     * dismisses the dialog itself. The positive button opens the QQ scan with betaInfo's key once
     * beta info has loaded.
     */
    private void showBannedDialog() {
        if (bannedDialog == null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceTool.dpToPx(280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            MJDialogSceneControl.Builder builder = new MJDialogSceneControl.Builder(this);
            builder.setLogoRes(R.drawable.mjdialog_warn_logo_sorry)
                    .setWarnTitle("哎呀，差点就成功啦")
                    .setOutTimeWarn("抱歉，您的账号有过被禁言被封号等记录，无法参与内测～可以去天气产品官方群看看哦")
                    .setOpenMembershipText("好的，去看看")
                    .setNoThanksText("取消")
                    .setCloseIconRes(R.drawable.update_close)
                    .setSceneVipOpenCallback(new MJDialogSceneControl.SceneVipOpenCallback() {
                        @Override
                        public void onOpenMembership(@NonNull MJDialog dialog) {
                            // betaInfo is null if the info request has not succeeded; in that case
                            // the dialog only closes.
                            if (betaInfo != null) {
                                checkQqInstalled(betaInfo.key);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNoThanks(@NonNull MJDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setContentLayoutParams(lp)
                    .setThemeRes(R.style.MJ_Dialog_Transparent)
                    .setAutoDismiss(false);
            bannedDialog = builder.build();
        }
        // Keeps repeated taps from showing the cached dialog a second time.
        if (!bannedDialog.isShowing()) {
            bannedDialog.show();
        }
    }

    /**
     * Shown when the apply request returns status 1. It has the same layout and buttons as the
     * banned dialog; only the message differs.
     */
    private void showRegisterTimeDialog() {
        if (registerTimeDialog == null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceTool.dpToPx(280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            MJDialogSceneControl.Builder builder = new MJDialogSceneControl.Builder(this);
            builder.setLogoRes(R.drawable.mjdialog_warn_logo_sorry)
                    .setWarnTitle("哎呀，差点就成功啦")
                    .setOutTimeWarn("抱歉，您的注册时间不满90天，无法参与内测～可以去天气产品官方群看看哦")
                    .setOpenMembershipText("好的，去看看")
                    .setNoThanksText("取消")
                    .setCloseIconRes(R.drawable.update_close)
                    .setSceneVipOpenCallback(new MJDialogSceneControl.SceneVipOpenCallback() {
                        @Override
                        public void onOpenMembership(@NonNull MJDialog dialog) {
                            if (betaInfo != null) {
                                checkQqInstalled(betaInfo.key);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNoThanks(@NonNull MJDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setContentLayoutParams(lp)
                    .setThemeRes(R.style.MJ_Dialog_Transparent)
                    .setAutoDismiss(false);
            registerTimeDialog = builder.build();
        }
        if (!registerTimeDialog.isShowing()) {
            registerTimeDialog.show();
        }
    }

    /**
     * Shown from the apply button before any login check or request, when the OS is below Lollipop
     * (API 21).
     */
    private void showLowVersionDialog() {
        if (versionDialog == null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceTool.dpToPx(280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            MJDialogSceneControl.Builder builder = new MJDialogSceneControl.Builder(this);
            builder.setLogoRes(R.drawable.mjdialog_warn_logo_sorry)
                    .setWarnTitle("哎呀，差点就成功啦")
                    .setOutTimeWarn("您使用的手机系统版本较低，无法参与内测～可以去天气产品官方群看看哦")
                    .setOpenMembershipText("好的，去看看")
                    .setNoThanksText("取消")
                    .setCloseIconRes(R.drawable.update_close)
                    .setSceneVipOpenCallback(new MJDialogSceneControl.SceneVipOpenCallback() {
                        @Override
                        public void onOpenMembership(@NonNull MJDialog dialog) {
                            if (betaInfo != null) {
                                checkQqInstalled(betaInfo.key);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNoThanks(@NonNull MJDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setContentLayoutParams(lp)
                    .setThemeRes(R.style.MJ_Dialog_Transparent)
                    .setAutoDismiss(false);
            versionDialog = builder.build();
        }
        if (!versionDialog.isShowing()) {
            versionDialog.show();
        }

    }

    /**
     * Shown when no account is logged in; its positive button starts the login screen instead of
     * the QQ scan. After login the user must tap apply again, since the click handler returns
     * here.
     */
    private void showLoginDialog() {
        if (loginDialog == null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceTool.dpToPx(280.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            MJDialogSceneControl.Builder builder = new MJDialogSceneControl.Builder(this);
            builder.setLogoRes(R.drawable.mjdialog_warn_logo_nologin)
                    .setWarnTitle("未登录")
                    .setOutTimeWarn("您还未登录天气，无法参与内测")
                    .setOpenMembershipText("去登录")
                    .setNoThanksText("取消")
                    .setCloseIconRes(R.drawable.update_close)
                    .setSceneVipOpenCallback(new MJDialogSceneControl.SceneVipOpenCallback() {
                        @Override
                        public void onOpenMembership(@NonNull MJDialog dialog) {
                            AccountProvider.getInstance().startLoginActivity(InternalTestApplicationActivity.this);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNoThanks(@NonNull MJDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setContentLayoutParams(lp)
                    .setThemeRes(R.style.MJ_Dialog_Transparent)
                    .setAutoDismiss(false);
            loginDialog = builder.build();
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    /**
     * Does nothing when the loading dialog was never built or is already hidden, so both request
     * callbacks can call it unconditionally.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the loading dialog, sends the apply request and routes the result. Status 1 shows the
     * registration-time dialog, status 2 shows the banned dialog, and status 0 with info opens the
     * QQ scan using the returned key. Any other status, a null result, or status 0 without info
     * only hides the loading dialog.
     */
    public void betaApply() {
        showLoading(DeviceTool.getString(R.string.wait_moment));
        InternalBetaApplyRequest request = new InternalBetaApplyRequest();
        request.execute(new MJSimpleCallback<BetaApplyInfoResult>() {
            @Override
            protected void onSuccess(BetaApplyInfoResult betaApplyInfoResult) {
                dismissLoading();
                if (betaApplyInfoResult == null) {
                    return;
                }
                if (betaApplyInfoResult.status == 1) {
                    showRegisterTimeDialog();
                } else if (betaApplyInfoResult.status == 2) {
                    showBannedDialog();
                } else if (betaApplyInfoResult.status == 0) {
                    if (betaApplyInfoResult.info != null) {
                        checkQqInstalled(betaApplyInfoResult.info.key);
                    }
                }
            }

            @Override
            protected void onError(int code, @NonNull String msg) {
                dismissLoading();
                // On failure the request's message is shown as a toast as is.
                ToastTool.showMessage(msg);
            }
        });
    }

    /**
     * Entry point both at start and for the status layout's retry button. With no network it shows
     * the no-network view and sends nothing. Otherwise it shows the loading view before getData,
     * so the screen is not blank while waiting.
     */
    private void initData() {
        if (!DeviceTool.isNetworkAvailable()) {
            statusLayout.showNoNetwork();
            return;
        }
        statusLayout.showLoadingView();
        getData();
    }

    /**
     * 获取内测信息
     */
    public void getData() {
        InternalTestRequest request = new InternalTestRequest();
        request.execute(new MJSimpleCallback<ClosedBetaInfoResult>() {
            @Override
            protected void onSuccess(ClosedBetaInfoResult betaBaseResult) {
                // Content is not shown here; statusLayout.showContentView runs only once the first
                // picture loads or has no URL. A result with no picture_list shows the content
                // view at once.
                if (betaBaseResult.info != null) {
                    // Stored for the warning dialogs' QQ button as well as for the list.
                    betaInfo = betaBaseResult.info;
                    adapter.setInfo(betaInfo);
                    // Makes the ListView call getCount and getView again, which starts the picture
                    // loads that reveal the content.
                    adapter.notifyDataSetChanged();
                    if (betaInfo.picture_list == null || betaInfo.picture_list.size() == 0) {
                        statusLayout.showContentView();
                    }
                } else {
                    // A response without info shows the empty icon with a failure text rather than
                    // the error view.
                    statusLayout.showStatusView(R.drawable.view_icon_empty, "内测信息获取失败", "");
                }
            }

            @Override
            protected void onError(int code, @NonNull String msg) {
                    // Each code picks a different status view, and only codes other than 199, 197,
                    // 198 and 1001 also show msg as a toast. For example, code 500 shows the error
                    // view and a toast of msg.
                    switch (code) {
                        case 199:
                            statusLayout.showErrorView();
                            break;
                        case 197:
                        case 198:
                            statusLayout.showStatusAction(
                                    R.drawable.view_icon_no_network,
                                    statusLayout.getContext().getString(R.string.weather_update_time_out),
                                    "",
                                    statusLayout.getContext().getString(R.string.click_retry),
                                    null);
                            break;
                        case 1001:
                            statusLayout.showNoNetwork();
                            break;
                        default:
                            statusLayout.showErrorView();
                            ToastTool.showMessage(msg);
                            break;
                    }
            }
        });
    }

    private void initExtras() {
    }

    /**
     * Looks up the views and attaches an empty adapter; getCount stays 0 until getData supplies
     * info.
     */
    private void initView() {
        titleBar = findViewById(R.id.title_layout);
        titleBar.setTitleText("内测申请");
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.view_status_layout);
        listView = (ListView) findViewById(R.id.lv_imageview);
        applyButton = (ImageView) findViewById(R.id.btn_internal_apply);
        applyButton.setBackgroundDrawable(new MJStateDrawable(R.drawable.setting_icon_internal_test_btn));
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * The text only takes effect when the dialog is first built. The dialog is cancelable but not
     * by touching outside it.
     */
    private void showLoading(String text) {
        if (loadingDialog == null) {
            MJDialogLoadingControl.Builder builder = new MJDialogLoadingControl.Builder(this);
            builder.setLoadingMessage(text)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false);
            loadingDialog = builder.build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The retry listener reruns initData. The apply click logs the statistics event first, so taps
     * that end in a warning dialog are counted too. The checks then run in order: OS version, then
     * login, and only then the network request.
     */
    private void setListeners() {
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventManager.getInstance().onEvent(EVENT_TAG.ME_SET_ALPHA_APPLICATION_DETAIL_CLICK);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    showLowVersionDialog();
                    return;
                }
                if (!AccountProvider.getInstance().isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                betaApply();
            }
        });
    }

    /**
     * Adapter with one row per entry in info.picture_list. Rows are never looked up by item or id,
     * so getItem returns null and getItemId returns 0.
     */
    private class MyAdapter extends BaseAdapter {
        private ClosedBetaInfoResult.ClosedBetaInfo info;

        public void setInfo(ClosedBetaInfoResult.ClosedBetaInfo info) {
            this.info = info;
        }

        @Override
        public int getCount() {
            // Either the info or its list may be null; both cases give 0 rows, so getView is never
            // asked for a row then.
            if (info != null && info.picture_list != null) {
                return info.picture_list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_internal_test_apply, null);
            final ClosedBetaInfoResult.Picture picture = info.picture_list.get(position);
            ImageView iv = (ImageView) convertView.findViewById(R.id.iv_internal_bg);
            int width = DeviceTool.getScreenWidth();
            // Keeps the picture's aspect ratio at full screen width using integer division. For
            // example, a 1080 px screen and a 750×1334 picture give 1080*1334/750 = 1920 px
            // height.
            int height = width * picture.height / picture.width;
            iv.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            loadPicture(picture, iv, ImageUtils.getDefaultDrawableRes());

            TextView tv_participant_num = (TextView) convertView.findViewById(R.id.tv_participant_num);
            // Only the first row shows the participant count.
            if (position == 0) {
                tv_participant_num.setVisibility(View.VISIBLE);
                // An empty count is written back into info as "0", so later calls for this row see
                // "0" too.
                if (TextUtils.isEmpty(info.participant_str)) {
                    info.participant_str = "0";
                }
                String text = info.participant_str + "人已参与内测";
                SpannableString span = new SpannableString(text);
                // The count and the rest of the text get different styles. For "128", the first
                // span covers 0–3 and the second runs from 3 to the end of "128人已参与内测".
                span.setSpan(new TextAppearanceSpan(parent.getContext(), R.style.style_internal_test_num), 0, info.participant_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new TextAppearanceSpan(parent.getContext(), R.style.style_internal_test), info.participant_str.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_participant_num.setText(span, TextView.BufferType.SPANNABLE);
            } else {
                tv_participant_num.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Both branches end by showing the content view: directly when the URL is empty, or
         * through MyCallback once Picasso succeeds or fails.
         */
        private void loadPicture(ClosedBetaInfoResult.Picture picture, ImageView imageView, int defaultRsource) {
            if (TextUtils.isEmpty(picture.url)) {
                imageView.setImageResource(defaultRsource);
                statusLayout.showContentView();
                return;
            }
            RequestCreator creator = Picasso.with(imageView.getContext()).load(picture.url);
            // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4.
            creator.config(Bitmap.Config.RGB_565);
            // The default resource is both the placeholder and the error picture.
            creator.centerCrop();
            // fit() defers the load until the ImageView has been measured and resizes to its
            // bounds, which gives centerCrop the target size it needs.
            creator.fit();
            creator.placeholder(defaultRsource);
            creator.error(defaultRsource);
            creator.into(imageView, new MyCallback(statusLayout));
        }
    }

    /**
     * Picasso callback that reveals the content view whether the picture loaded or failed, so a
     * failed image does not leave the screen on loading. Being a static nested class, it holds no
     * implicit reference to the activity.
     */
    public static class MyCallback implements Callback {
        private MJMultipleStatusLayout layout;

        public MyCallback(MJMultipleStatusLayout layout) {
            SoftReference<MJMultipleStatusLayout> softReference = new SoftReference<MJMultipleStatusLayout>(layout);
            this.layout = softReference.get();
        }

        @Override
        public void onSuccess() {
            if (layout != null) {
                layout.showContentView();
            }
        }

        @Override
        public void onError() {
            if (layout != null) {
                layout.showContentView();
            }
        }
    }
}

/*
 * Drives a user's homepage profile: it fetches profile information, uploads and saves a new
 * background picture, and reports a user. Every call to the view comes after an isDestroyed()
 * check; reportUser answers only with toasts. A background change is a chain of two requests: the
 * image upload returns a URL, and saveBackground then stores it as background_url.
 */
package com.dradenix.user.homepage.presenter;

import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.http.snsforum.InformationRequest;
import com.dradenix.http.snsforum.entity.Information;
import com.dradenix.http.snsforum.entity.InformationResult;
import com.dradenix.http.ugc.ReportUserRequest;
import com.dradenix.http.ugc.account.SetUserInfoRequest;
import com.dradenix.http.upload.UploadImage;
import com.dradenix.newliveview.base.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.user.R;

public class InformationPresenter extends BasePresenter<InformationPresenter.InformationCallBack> {

    public InformationPresenter(InformationCallBack callBack) {
        super(callBack);
    }

    /**
     * When id matches the logged-in account key, the request is built with 0, but the real id is
     * still used for updateCachedOfficialType. A profile with user_flag true gives
     * loadInformationSuccess and then loadDataComplete(true). A profile with user_flag false gives
     * loadDataComplete(false) and then accountForbidden with the server message. A missing
     * profile, a non-OK result or a network failure gives only loadDataComplete(false).
     */
    public void loadInformation(final long id) {
        InformationRequest request;
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(id))) {
            request = new InformationRequest(0L);
        } else {
            request = new InformationRequest(id);
        }
        request.execute(new MJBaseHttpCallback<InformationResult>() {
            @Override
            protected void onSuccess(InformationResult result) {
                if (isDestroyed()) {
                    return;
                }
                if (result != null && result.OK()) {
                    if (result.personal_profile != null && result.personal_profile.user_flag) {
                        callback.loadInformationSuccess(result.personal_profile);
                        callback.loadDataComplete(true);
                        updateCachedOfficialType(id, result.personal_profile.offical_type);
                    } else {
                        callback.loadDataComplete(false);
                        if (result.personal_profile != null && !result.personal_profile.user_flag) {
                            callback.accountForbidden(result.personal_profile.user_abnormal_msg);
                        }
                    }
                } else {
                    callback.loadDataComplete(false);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (isDestroyed()) {
                    return;
                }
                callback.loadDataComplete(false);
            }
        });
    }

    // Stores the official type in the cached info when the profile belongs to the logged-in user
    private void updateCachedOfficialType(final long id, final int officialType) {
        if (AccountProvider.getInstance().getAccountKey().equals(String.valueOf(id))) {
            // The cache read and the SQLite write run on the MJPools executor; if no cached
            // UserInfo exists, nothing is saved.
            MJPools.execute(new Runnable() {
                @Override
                public void run() {
                    UserInfo info = AccountProvider.getInstance().getUserInfo();
                    if (info == null) {
                        return;
                    }
                    info.offical_type = officialType;
                    UserInfoSQLiteManager.getInstance(AppDelegate.getAppContext()).saveUserInfo(info);
                }
            });
        }
    }

    /**
     * A null or empty path sends nothing and makes no callback. The string returned by the upload
     * is handed to saveBackground as the picture URL, and an empty string counts as an upload
     * failure.
     */
    public void uploadBackground(String path) {
        if (!TextUtils.isEmpty(path)) {
            new UploadImage(path, "https://ugcup.example/sns/UploadbackgroundPicture")
                    .execute(new MJBaseHttpCallback<String>() {
                        @Override
                        protected void onSuccess(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                saveBackground(result);
                            } else {
                                // Going through onFailed reuses its isDestroyed guard and yields
                                // modifyBackground(false, 1, null); the exception passed here is
                                // null.
                                onFailed(null);
                            }
                        }

                        @Override
                        protected void onFailed(MJException e) {
                            if (isDestroyed()) {
                                return;
                            }
                            callback.modifyBackground(false, 1, null);
                        }
                    });
        }
    }

    /**
     * An OK reply gives modifyBackground(true, 0, url) with the uploaded URL unchanged. A null or
     * non-OK reply falls through to onFailed and yields type 2.
     */
    private void saveBackground(final String result) {
        new SetUserInfoRequest("background_url", result).execute(new MJHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc rc) {
                if (rc != null && rc.OK()) {
                    if (isDestroyed()) {
                        return;
                    }
                    callback.modifyBackground(true, 0, result);
                } else {
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (isDestroyed()) {
                    return;
                }
                callback.modifyBackground(false, 2, null);
            }
        });

    }

    /**
     * A non-OK reply shows the server description and then calls onFailed(null), which returns at
     * once, so only one toast appears. A null reply shows no toast at all.
     */
    public void reportUser(long userId) {
        new ReportUserRequest(String.valueOf(userId)).execute(new MJBaseHttpCallback<MJBaseRespRc>() {
            @Override
            protected void onSuccess(MJBaseRespRc result) {
                if (result != null && result.OK()) {
                    ToastTool.showStringRes(R.string.export_user_success);
                } else {
                    if (result != null) {
                        ToastTool.showMessage(result.getDesc());
                    }
                    onFailed(null);
                }
            }

            @Override
            protected void onFailed(MJException e) {
                if (e == null) {
                    return;
                }
                if (!DeviceTool.isNetworkAvailable()) {
                    ToastTool.showStringRes(R.string.network_exception);
                } else {
                    // Reached only for a real request failure while the device reports a network;
                    // when offline, the generic network message is shown instead.
                    ToastTool.showMessage(e.getMessage());
                }
            }
        });
    }

    /**
     * modifyBackground's type is 0 on success, 1 when the upload fails and 2 when saving the URL
     * fails; response carries the URL only on success.
     */
    public interface InformationCallBack extends ICallback {
        void loadInformationSuccess(Information information);

        void loadDataComplete(boolean success);

        void modifyBackground(boolean isdown, int type, String response);

        void accountForbidden(String reason);
    }
}

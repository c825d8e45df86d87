/*
 * Presenter behind the account profile screens. Each save method shows a loading state and sends
 * one field through AccountApi. On success it writes the same value into the local user database
 * in a background MJAsyncTask. That task's onPostExecute hides loading, updates the view only if
 * the write succeeded, then may complete a credit task. Credit tasks read the stored UserInfo back
 * and complete only when the required fields are all filled in.
 */
package com.dradenix.mjweather.setting.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.credit.CreditTaskHelper;
import com.dradenix.credit.CreditTaskType;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.AccountUtils;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.setting.view.IAccountPreferenceView;
import com.dradenix.mvpframe.BasePresenter;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.entity.IResult;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;
import com.squareup.picasso.Picasso;

import java.io.File;

public class BaseAccountPreferencePresenter<V extends IAccountPreferenceView> extends BasePresenter<AccountApi, V> {
    /**
     * Local store of UserInfo rows, read and written by account key.
     */
    protected UserInfoSQLiteManager userInfoManager;
    /**
     * Account key taken once at construction; every database write uses it, while
     * getCurrentUserInfo asks AccountProvider again on each call.
     */
    protected String userId;

    public BaseAccountPreferencePresenter(V v) {
        super(v);
        userInfoManager = UserInfoSQLiteManager.getInstance(getContext());
        userId = AccountProvider.getInstance().getAccountKey();
    }

    /**
     * Two requests run in sequence. The upload returns a file name, which is appended to a fixed
     * image path to form the face URL that saveAvatarUrl then saves. Loading stays shown across
     * both steps and is hidden by the face-field task or by a failure callback.
     */
    public void uploadAvatar(final File file) {
        mView.showLoading(getContext().getString(R.string.progress_upload_head));

        mApi.uploadUserFace(file, new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String uploadedFile) {
                String faceUrl = "https://cdn.weather.example/images/sns_user_face/" + uploadedFile;
                saveAvatarUrl(faceUrl);
            }

            @Override
            protected void onFailed(MJException e) {
                ToastTool.showStringRes(R.string.exception_server_error_1);
                mView.hideLoading();
            }
        });
    }

    /**
     * On success the URL is written locally by updateFaceField, whose onPostExecute hides the
     * loading shown here.
     */
    public void saveAvatarUrl(final String facePhotoUrl) {
        mView.showLoading();
        mApi.setFace(facePhotoUrl, new SimpleHttpHttpCallback<MJBaseRespRc>(this) {
            @Override
            protected void onDataReceived(MJBaseRespRc value) {
                updateFaceField(facePhotoUrl);
            }

            @Override
            protected void onResultFailure(IResult rc) {
                mView.hideLoading();
                ToastTool.showMessage(rc.getDesc());
            }
        });
    }

    /**
     * On success updateNickField stores the nickname and runs the face-and-nick credit check.
     * Transport failures and non-success results both hide loading and show a toast.
     */
    public void saveNickname(final String nick) {
        mView.showLoading(getContext().getString(R.string.dialog_please_wait));
        mApi.setNick(nick, new SimpleHttpHttpCallback<MJBaseRespRc>(this, true) {
            @Override
            protected void onFailed(MJException e) {
                super.onFailed(e);
                mView.hideLoading();
                ToastTool.showMessage("请求失败");
            }

            @Override
            protected void onDataReceived(MJBaseRespRc value) {
                updateNickField(nick);
            }

            @Override
            protected void onResultFailure(IResult rc) {
                mView.hideLoading();
                ToastTool.showMessage(rc.getDesc());
            }
        });
    }

    /**
     * The value goes through setBirth, and updateSingleField stores it with updateBirth and shows
     * it with setBirthday. A failed result with no description hides loading without a toast.
     */
    public void saveSignature(final String sign) {
        mView.showLoading(getContext().getString(R.string.dialog_please_wait));
        mApi.setBirth(sign, new SimpleHttpHttpCallback<MJBaseRespRc>(this) {
            @Override
            protected void onDataReceived(MJBaseRespRc value) {
                updateSingleField(sign);
            }

            @Override
            protected void onResultFailure(IResult rc) {
                mView.hideLoading();
                if (rc != null && !TextUtils.isEmpty(rc.getDesc())) {
                    ToastTool.showMessage(rc.getDesc());
                }
            }

            @Override
            protected void onFailed(MJException e) {
                super.onFailed(e);
                mView.hideLoading();
                ToastTool.showMessage("请求失败");
            }
        });
    }

    /**
     * The value goes through setSex, and updateCityField stores it with updateSex and shows it
     * with setSex.
     */
    public void saveCity(final String cityName) {
        mView.showLoading(getContext().getString(R.string.dialog_please_wait));
        mApi.setSex(cityName, new SimpleHttpHttpCallback<MJBaseRespRc>(this){
            @Override
            protected void onDataReceived(MJBaseRespRc value) {
                updateCityField(cityName);
            }

            @Override
            protected void onFailed(MJException e) {
                super.onFailed(e);
                mView.hideLoading();
                ToastTool.showMessage("请求失败");
            }

            @Override
            protected void onResultFailure(IResult rc) {
                mView.hideLoading();
                if (rc != null && !TextUtils.isEmpty(rc.getDesc())) {
                    ToastTool.showMessage(rc.getDesc());
                }
            }
        });
    }

    /**
     * The numeric code is sent as a string via setCity. On success the code and the display value
     * are stored together.
     */
    public void changeFieldWithCode(int code, final String value) {
        final String code_String = String.valueOf(code);
        mView.showLoading(getContext().getString(R.string.dialog_please_wait));
        mApi.setCity(code_String, new SimpleHttpHttpCallback<MJBaseRespRc>(this) {
            @Override
            protected void onDataReceived(MJBaseRespRc value1) {
                updateFieldPair(code_String, value);
            }

            @Override
            protected void onResultFailure(IResult rc) {
                mView.hideLoading();
                ToastTool.showMessage(rc.getDesc());
            }
        });
    }

    /**
     * The value goes through setSign, and updateBirthField stores it with updateSign and shows it
     * with setSign.
     */
    public void saveBirthday(final String value) {
        mView.showLoading(getContext().getString(R.string.dialog_please_wait));
        mApi.setSign(value, new SimpleHttpHttpCallback<MJBaseRespRc>(this) {
            @Override
            protected void onDataReceived(MJBaseRespRc value1) {
                updateBirthField(value);
            }

            @Override
            protected void onResultFailure(IResult rc) {
                super.onResultFailure(rc);
                mView.hideLoading();
                if (rc != null && !TextUtils.isEmpty(rc.getDesc())) {
                    ToastTool.showMessage(rc.getDesc());
                }
            }

            @Override
            protected void onFailed(MJException e) {
                super.onFailed(e);
                mView.hideLoading();
                ToastTool.showMessage("请求失败");
            }
        });
    }

    private void updateSingleField(final String value) {
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL){
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Runs on a worker thread, and onPostExecute receives its write result.
                return userInfoManager.updateBirth(userId, value);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mView.hideLoading();
                // The view changes only when the local write succeeded. The credit check below
                // runs either way because it reads the stored fields itself.
                if (result){
                    mView.setBirthday(value);
                }
                if (!"-1".equals(value)) { // 直接调用平台传 -1 ，不触发领奖
                    rewardPersonalInfoCredit();
                }
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }

    private void updateFieldPair(final String code_String, final String value) {
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL){
            @Override
            protected Boolean doInBackground(Void... voids) {
                // The && short-circuits, so the city name is written only if the id write
                // succeeded. The result is true only when both writes succeed.
                return userInfoManager.updateCityId(userId, code_String) && userInfoManager.updateCityName(userId, value);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mView.hideLoading();
                if (result) {
                    mView.setCity(code_String, value);
                }
                // Runs even if the writes failed, since rewardPersonalInfoCredit rechecks the
                // stored row.
                rewardPersonalInfoCredit();
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }

    private void updateFaceField(final String value) {
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL){
            @Override
            protected Boolean doInBackground(Void... voids) {
                return userInfoManager.updateFaceImageUrl(userId, value);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
               mView.hideLoading();
                if (result) {
                    mView.onHeadUploaded(value);
                }
                // The face-and-nick task completes only once the stored face and nick are both
                // filled in.
                rewardFaceNickCredit();
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }

    private void updateNickField(final String value) {
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL){
            @Override
            protected Boolean doInBackground(Void... voids) {
                return userInfoManager.updateNickName(userId, value);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mView.hideLoading();
                if (result) {
                    mView.setNick(value);
                }
                rewardFaceNickCredit();
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }

    private void updateCityField(final String value) {
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL){
            @Override
            protected Boolean doInBackground(Void... voids) {
                return userInfoManager.updateSex(userId, value);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mView.hideLoading();
                if (result) {
                    mView.setSex(value);
                }
                if (!"-1".equals(value)) { // 直接调用平台传 -1 ，不触发领奖
                    rewardPersonalInfoCredit();
                }
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }

    private void updateBirthField(final String value) {
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL){
            @Override
            protected Boolean doInBackground(Void... voids) {
                return userInfoManager.updateSign(userId, value);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mView.hideLoading();
                if (result) {
                   mView.setSign(value);
                }
                rewardPersonalInfoCredit();
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }

    /**
     * Reads the stored row and completes the personal-info task only if all six fields are
     * non-empty and not the text "null". For example, a row with every field set but sex equal to
     * "null" returns without completing. A missing row returns too.
     */
    public void rewardPersonalInfoCredit() {
        UserInfo info = getCurrentUserInfo();
        if (info == null) return;
        if (isInvalidValue(info.sign) || isInvalidValue(info.sex) ||
                isInvalidValue(info.birth) || isInvalidValue(info.city_name) ||
                isInvalidValue(info.face) || isInvalidValue(info.nick)) return;
        CreditTaskHelper.completeTaskWithFlag(getContext(),CreditTaskType.COMPLETE_PERSONAL_INFO, null, true);
    }

    /**
     * The same check, limited to face and nick, completing the face-and-nick task.
     */
    public void rewardFaceNickCredit() {
        UserInfo info = getCurrentUserInfo();
        if (info == null) return;
        if (isInvalidValue(info.face) || isInvalidValue(info.nick)) return;
        CreditTaskHelper.completeTaskWithFlag(getContext(),CreditTaskType.UPLOAD_FACE_CHANGE_NICK, null, true);
    }

    /**
     * On MJException the error goes to handleFailure and an empty string is shown in place of
     * the text.
     */
    public CharSequence formatAccountText(String mText) {
        try {
            return AccountUtils.getSexText(getContext(), mText);
        } catch (MJException e) {
            handleFailure(e, false);
            return "";
        }
    }

    public UserInfo getCurrentUserInfo() {
        // Reads by the current account key, which can differ from userId if the account changed
        // after construction.
        UserInfo origUserInfo = userInfoManager.getUserInfo(AccountProvider.getInstance().getAccountKey());
        return origUserInfo;
    }

    /**
     * Only URLs passing isHttpUrl are loaded. Picasso fetches the image synchronously on a worker
     * thread. On any exception the URL and message are logged, null is returned and the view's
     * head image is left unchanged.
     */
    public void loadAvatarBitmap(final String facePhotoUrl) {
        if (!isHttpUrl(facePhotoUrl)) {
            return;
        }
        new MJAsyncTask<Void, Void, Bitmap>(ThreadPriority.NORMAL) {

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    return Picasso.with(getContext())
                            .load(facePhotoUrl)
                            .get();
                } catch (Exception e) {
                    MJLogger.logError("BaseAccountPreferencePresenter", "应该是 Url 异常，打出 URL 瞧下 " + facePhotoUrl + "[" + e.getMessage() + "]");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                if (result != null) {
                    mView.setHead(result);
                }
            }

        }.execute(ThreadType.NORMAL_THREAD);

    }

    private boolean isHttpUrl(String strUrl) {
        return !TextUtils.isEmpty(strUrl) &&
                !strUrl.contains("baidu.com") &&
                strUrl.startsWith("http");
    }

    private boolean isInvalidValue(String param) {
        // The literal text "null" is treated like an empty value.
        if (TextUtils.isEmpty(param)) return true;
        return "null".equals(param);
    }

    /**
     * Provides the AccountApi that the request methods reach as mApi.
     */
    @Override
    protected AccountApi createApi() {
        return new AccountApi();
    }

    // shows the stored user info again, e.g. after a bind or on resume
    public void refreshUserInfo() {
        UserInfo info = getCurrentUserInfo();
        if (info != null) {
            mView.showUserInfo(info);
        }
    }

    /**
     * Shows the stored user info as soon as the presenter is created; with no stored row the view
     * is left unchanged.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        UserInfo info = getCurrentUserInfo();
        if (info != null) {
            mView.showUserInfo(info);
        }
    }
}

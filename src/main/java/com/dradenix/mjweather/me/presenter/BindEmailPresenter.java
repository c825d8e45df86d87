/*
 * Binds an email address to the account. bindEmail shows a wait dialog and sends the address. On
 * success a background task runs, and its completion hides the dialog and shows either a success
 * message built around the address or a local-save failure.
 */
package com.dradenix.mjweather.me.presenter;

import com.dradenix.account.data.UserInfoSQLiteManager;
import com.dradenix.mjweather.R;
import com.dradenix.mjweather.me.AccountApi;
import com.dradenix.mjweather.me.SimpleHttpHttpCallback;
import com.dradenix.mjweather.me.view.IBindEmailView;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

/**
 * @描述 绑定邮箱的presenter
 */
public class BindEmailPresenter extends BaseAccountPresenter<AccountApi, IBindEmailView> {
    public BindEmailPresenter(IBindEmailView v) {
        super(v);
        UserInfoSQLiteManager.getInstance(getContext());
    }

    @Override
    protected AccountApi createApi() {
        return new AccountApi();
    }

    /**
     * 绑定email
     */
    public void bindEmail(final String email) {
        mView.showLoading(getResString(R.string.dialog_please_wait));
        // The wait dialog opened above is closed in saveEmailToLocalDb's onPostExecute, not here,
        // so the success path depends on that task finishing.
        mApi.setEmail(email, new SimpleHttpHttpCallback<MJBaseRespRc>(this, true) {
            @Override
            protected void onDataReceived(MJBaseRespRc result) {
                saveEmailToLocalDb(email);

            }
        });
    }

    /**
     * 在后台任务结束后提示绑定结果
     */
    private void saveEmailToLocalDb(final String email) {
        // The Boolean returned by doInBackground decides which view method onPostExecute calls.
        new MJAsyncTask<Void, Void, Boolean>(ThreadPriority.NORMAL) {

            @Override
            protected Boolean doInBackground(Void... params) {
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                mView.hideLoading();
                if (aBoolean) {
                    //修改邮箱成功的提示
                    String tipMsg = getResString(R.string.modify_email_success_first) + email + getResString(R.string.modify_email_success_second);
                    mView.showBindEmailSuccessDialog(tipMsg);
                } else {
                    mView.saveUserEmailInfoToLocalDBFail();
                }
            }
        }.execute(ThreadType.NORMAL_THREAD);
    }
}

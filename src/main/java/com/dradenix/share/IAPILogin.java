/*
 * Callback contract for a third-party login attempt, reporting a cancel, a failure, or success
 * with the account data as a ThirdLoginInfo.
 */
package com.dradenix.share;

import com.dradenix.api.IAPI;
import com.dradenix.share.entity.ThirdLoginInfo;

public interface IAPILogin extends IAPI {

    /**
     * 登录取消
     */
    void onCancel();

    /**
     * 登录失败
     */
    void onError();

    /**
     * 登录成功
     *
     * @param thirdLoginInfo 微信，ｑｑ，其他
     */
    void onSuccess(ThirdLoginInfo thirdLoginInfo);
}

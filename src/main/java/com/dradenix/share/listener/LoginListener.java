/*
 * Receives the outcome of a third-party login. It is Serializable, so implementations can be
 * passed in Bundles or Intents, which requires their fields to be serializable too.
 */
package com.dradenix.share.listener;

import com.dradenix.share.entity.ThirdLoginInfo;

import java.io.Serializable;

public interface LoginListener extends Serializable {
    /**
     * 成功
     *
     * @param thirdLoginInfo
     */
    void onSuccess(ThirdLoginInfo thirdLoginInfo);

    /**
     * 失败
     */
    void onError();

    /**
     * 取消
     */

    void onCancel();


}

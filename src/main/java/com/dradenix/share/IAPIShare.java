package com.dradenix.share;

import com.dradenix.api.IAPI;

/**
 * 分享 微信、qq
 */
public interface IAPIShare extends IAPI {

    /**
     * 取消
     */
	void onCancel();

    /**
     * 失败
     */
	void onError();

    /**
     * 成功
     */
	void onSuccess();
}

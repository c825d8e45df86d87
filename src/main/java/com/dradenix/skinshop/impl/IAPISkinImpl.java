/*
 * Implements the skin API by handing a push-download URL to the push helper's content request.
 */
package com.dradenix.skinshop.impl;

import com.dradenix.iapi.IAPISkin;
import com.dradenix.skinshop.util.GeTuiUtil;

public class IAPISkinImpl implements IAPISkin {
	@Override
	public void doPushDownload(String pushdownload) {
		GeTuiUtil.getInstance().requestPushContent(pushdownload);
	}
}

/*
 * Hottest-skin list for the base fragment: builds a URL with the paging fields and adapted screen
 * size, fetches it synchronously and parses the reply. Any failure yields null. No banner or
 * extras are supplied.
 */
package com.dradenix.skinshop;

import com.dradenix.http.skinstore.GetSkinsRequest;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.Util;

import java.util.List;

public class SkinHottestFragment extends SkinBaseFragment {

	private String buildListUrl(int viewIndex, int pageIndex) {
		return "/skin/HotestSkinList?" + Util.buildCommonParams() + "&From=" + viewIndex
				+ "&To=" + pageIndex + "&Width=" + Util.getAdaptedWidth() + "&Height=" + Util.getAdaptedHeight();
	}

	/**
	 * 获取列表
	 */
	@Override
	protected List<SkinSDInfo> requestSkinList() {
		List<SkinSDInfo> list = null;
		// From carries pageIndex and To carries pageOffset; unlike the ranking fragment, no Type
		// parameter is sent.
		String url = buildListUrl(pageIndex, this.pageOffset);
		try {
			GetSkinsRequest r = new GetSkinsRequest(url);
			String result = r.executeSync();
			list = SkinPullParser.getInstance().parseSkinList(result);
		} catch (Exception e) {
		}
		return list;
	}

	@Override
	protected void addBannerView(BannerViewCallback callback) {
		callback.onBannerReady(null);
	}

	@Override
	protected void loadExtras() {
		
	}

}

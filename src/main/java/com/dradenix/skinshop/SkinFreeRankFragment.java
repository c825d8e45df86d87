/*
 * Ranked list of free skins: the base fragment calls requestSkinList, which builds a hot-list URL
 * from the paging fields plus rankType, fetches it synchronously and parses the reply into
 * SkinSDInfo items. No banner and no extras are supplied.
 */
package com.dradenix.skinshop;

import com.dradenix.http.skinstore.GetSkinsRequest;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.Util;

import java.util.List;

public class SkinFreeRankFragment extends SkinBaseFragment {
	/**
	 * Sent as the Type query parameter of every list request; 0 unless changed.
	 */
	protected int rankType = 0;

	private String buildListUrl(int viewIndex, int pageIndex) {
		return "/skin/hotListSkin?" + Util.buildCommonParams() + "&From=" + viewIndex
				+ "&To=" + pageIndex + "&Width=" + Util.getAdaptedWidth() + "&Height=" + Util.getAdaptedHeight()
				+ "&Type=" + rankType;
	}

	@Override
	protected void onDetailOpened() {
		super.onDetailOpened();
	}

	/**
	 * 获取列表
	 */
	@Override
	protected List<SkinSDInfo> requestSkinList() {
		List<SkinSDInfo> list = null;
		// From carries the pageIndex field and To carries pageOffset, despite the helper's
		// parameter names.
		String url = buildListUrl( pageIndex , this.pageOffset);
		try {
			GetSkinsRequest request = new GetSkinsRequest(url);

			pageIndex = pageIndex;
			
			String data = request.executeSync();

			// An exact match on the server's empty-result status element returns null without
			// parsing; any exception also leaves null.
			if ("<status rc=\"2\" msg=\"空结果集\"/>".equals(data)) {
				return list;
			}

			list = SkinPullParser.getInstance().parseSkinList(data);

			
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

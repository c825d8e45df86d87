/*
 * Lists skin search results for the name in the host activity's "name" extra, reusing
 * SkinBaseFragment's paged list without a banner. The base class calls requestSkinList with its
 * own pageIndex and pageOffset and shows the have_not_found_fitness_skin tip when nothing comes
 * back.
 */
package com.dradenix.skinshop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.http.skinstore.SkinSearchRequest;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.Util;

import java.util.List;

public class SkinSearchFragment extends SkinBaseFragment {
	private String searchName;

	@Override
	protected void addBannerView(BannerViewCallback callback) {
		// Reports straight away that there is no banner to show.
		callback.onBannerReady(null);
	}

	@Override
	protected void loadExtras() {
			fragmentTag = "SkinSearchFragment";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The query comes from the host activity's intent, so every page of results uses the same
		// search name.
		searchName = getActivity().getIntent().getStringExtra("name");
		emptyTipResId = R.string.have_not_found_fitness_skin;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected List<SkinSDInfo> requestSkinList() {
		List<SkinSDInfo> skinItems = null;
		try {
			final String respData = new SkinSearchRequest(pageIndex, pageOffset, searchName
					, Util.getAdaptedWidth(), Util.getAdaptedHeight()).executeSync();
			if ("<status rc=\"2\" msg=\"\u7a7a\u7ed3\u679c\u96c6\"/>".equals(respData)) {// 空结果集
				skinItems = null;
			} else {
				skinItems = SkinPullParser.getInstance().parseSkinList(respData);
			}
		} catch (Exception e) {
		}
		return skinItems;
	}
}

/*
 * Supplies the purchased-skins list and banner to the shared skin list screen built by
 * SkinBaseFragment. The banner is a centered reminder text handed back through the callback.
 * requestSkinList runs a synchronous request for one page (pageIndex, pageOffset) of the logged-in
 * account's purchases and hands the reply to parseSkinList, which turns each JSON entry into a
 * SkinSDInfo. The result is null for a signed-out user, a failed request or an empty reply, and
 * otherwise a list that may be empty.
 */
package com.dradenix.skinshop;

import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.http.payload.HasBuySKinListRequest;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已购皮肤列表UI
 * 
 */
public class SkinYetBuyFragment extends SkinBaseFragment {

	@Override
	protected void loadExtras() {

	}

	@Override
	protected void addBannerView(BannerViewCallback callback) {
		
		// 新建整个Banner View
		RelativeLayout view = new RelativeLayout(getActivity());
		// 设置Banner高度--宽度
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 新建文字
		TextView textView = new TextView(getActivity());
		textView.setTextSize(13);

		textView.setText(getResources().getString(R.string.skin_yet_buy_reminder));
		// ARGB value with full alpha (0xff) and RGB 8c93aa.
		textView.setTextColor(0xff8c93aa);
		textView.setGravity(Gravity.CENTER);

		view.addView(textView, params);
		// The banner is passed on synchronously, so the callback receives it before this method
		// returns.
		callback.onBannerReady(view);
	}

	@Override
	protected List<SkinSDInfo> requestSkinList() {
		SkinShopPref preference = SkinShopPref.getInstance();
		// Without a logged-in account there is no purchase list to ask for, so the request is
		// skipped and null returned.
		boolean isLogin = preference.isLogin();
		if (!isLogin) {
			return null;
		}
		String result = null;
		List<SkinSDInfo> list = null;
		try {
			HasBuySKinListRequest request = new HasBuySKinListRequest(preference.getAccountName(), pageIndex, pageOffset);
			// executeSync returns the reply body in this call; any exception it throws lands in
			// the outer catch and yields null.
			result = request.executeSync();
			// A null or empty body leaves list at null rather than an empty list.
			if (!Util.isNullOrEmpty(result)) {
				try {
					list = parseSkinList(result);
				} catch (Exception ex) {
					return null;
				}
			}
		} catch (Exception ex1) {
			return null;
		}

		return list;
	}

	/**
	 * Reads rc.c as the status: "0" turns each skinBeans entry into one SkinSDInfo, while any
	 * other code shows rc.p in a toast and returns an empty list. A missing rc or skinBeans throws
	 * before the loop and gives an empty list; a bad entry midway returns the beans added so far,
	 * e.g. two of three when the third lacks "image2".
	 */
	private List<SkinSDInfo> parseSkinList(String jsonStr) {
		List<SkinSDInfo> list = new ArrayList<SkinSDInfo>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String code = jsonObject.getJSONObject("rc").optString("c");
			String prompt = jsonObject.getJSONObject("rc").optString("p");
			if ("0".equals(code)) {
				JSONArray skinBeans = jsonObject.getJSONArray("skinBeans");
				for (int i = 0; i < skinBeans.length(); i++) {
					SkinSDInfo sdInfo = new SkinSDInfo();
					JSONObject object = skinBeans.getJSONObject(i);
					// icon, image1 to image3 and skin are required through getJSONObject, while
					// the scalar fields use opt* calls, so an absent string becomes empty, an
					// absent price 0 and an absent version NaN.
					JSONObject icon = object.getJSONObject("icon");
					JSONObject image1 = object.getJSONObject("image1");
					JSONObject image2 = object.getJSONObject("image2");
					JSONObject image3 = object.getJSONObject("image3");
					JSONObject skin = object.getJSONObject("skin");
					String commentsNum = object.optString("commentNumber");
					sdInfo.setPublishTime(object.optString("publishTime"));
					sdInfo.setCommentsNum(commentsNum);
					sdInfo.setSkinIconAddress(icon.optString("urlPath"));
					sdInfo.setSkinIconHeight(icon.optString("height"));
					sdInfo.setSkinIconWidth(icon.optString("width"));
					sdInfo.setSkinImage1(image1.optString("urlPath"));
					sdInfo.setSkinImage1_Height(image1.optString("height"));
					sdInfo.setSkinImage1_Width(image1.optString("width"));
					sdInfo.setSkinImage2(image2.optString("urlPath"));
					sdInfo.setSkinImage2_Height(image2.optString("height"));
					sdInfo.setSkinImage2_Width(image2.optString("width"));
					sdInfo.setSkinImage3(image3.optString("urlPath"));
					sdInfo.setSkinImage3_Height(image3.optString("height"));
					sdInfo.setSkinImage3_Width(image3.optString("width"));
					sdInfo.setId(skin.optString("id"));
					sdInfo.setName(skin.optString("name"));
					sdInfo.setAuthor(skin.optString("author"));
					sdInfo.setDescription(skin.optString("description"));
					sdInfo.setSkinEnginVersion((float) skin.optDouble("version"));
					sdInfo.setDownNumber(skin.optString("downloadTimes"));
					sdInfo.setRating(skin.optString("avgVoteScore"));
					sdInfo.setSkinSize(skin.optString("size"));
					sdInfo.setPayType(skin.optString("payType"));
					// optInt truncates a fractional price, e.g. 2.5 is stored as 2.
					int price = skin.optInt("price");
					sdInfo.setPrice(price);
					sdInfo.setSkinZipAddress(skin.optString("path"));
					sdInfo.setShowType(skin.optString("showType"));
					sdInfo.setSkinApkAddress(skin.optString(""));
					list.add(sdInfo);
				}
			} else {
				Toast.makeText(getActivity(), prompt, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			return list;
		}
		return list;
	}

}

/*
 * Fetches push content from a URL, parses it into a skin banner and opens the matching skin shop
 * or browser screen. requestPushContent starts the request; on success the result is parsed by
 * XmlParser, and dispatchBanner picks a screen from the banner's numeric type. Each start method
 * fills a Bundle, and createIntent maps the push type to an activity class. Activities are started
 * from the application context, so every intent carries FLAG_ACTIVITY_NEW_TASK. A failed request
 * does nothing, and any parse or launch exception inside dispatch is swallowed.
 */
package com.dradenix.skinshop.util;

import android.content.Intent;
import android.os.Bundle;

import com.dradenix.http.single.GetGeTuiContentRequest;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.skinshop.R;
import com.dradenix.skinshop.SkinAuthorDetailActivity;
import com.dradenix.skinshop.SkinDetailActivity;
import com.dradenix.skinshop.SkinTopRecommendActivity;
import com.dradenix.skinshop.entiy.SkinBanner;
import com.dradenix.skinshop.entiy.SkinPushType;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.webview.BrowserActivity;

public class GeTuiUtil {
	private static GeTuiUtil instance;

	private GeTuiUtil() {

	}

	/**
	 * Type "0" opens the recommendation list, "1" a single skin, "2" an author page and "3" a web
	 * page; any other number does nothing. A type that isn't numeric throws NumberFormatException,
	 * which the catch absorbs.
	 */
	private void dispatchBanner(SkinBanner banner) {
		try {
			switch (Integer.parseInt(banner.type)) {
			case 0:
				// The parsed type goes into the "type" extra, leftDesc fills both the name and
				// desc extras, and recommendId is sent under the bannerRecommendid key.
				startTopRecommend(Integer.parseInt(banner.type), banner.leftDesc, banner.recommendId, banner.title, banner.leftDesc);
				break;
			case 1:
				if (banner.skinInfo != null) {
					// The comment count extra is always the fixed string "50".
					startSingleDetail(banner.skinInfo, "50");
				}
				break;
			case 2:
				if (!Util.isNullOrEmpty(banner.authorId)) {
					// The download count and suit count are parsed as ints too, so if either isn't
					// numeric no screen opens.
					startAuthorDetail(banner.authorIcon, Integer.parseInt(banner.authorId), banner.authorName, Integer.parseInt(banner.authorDownCount), Integer.parseInt(banner.suitSkinNum), banner.authorDesc);
				}
				break;
			case 3:
				if (!Util.isNullOrEmpty(banner.wapUrl)) {
					startWebBrowser(banner);
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// 推送内容格式不对时忽略
		}
	}

	/**
	 * Lazily creates the single instance on first call.
	 */
	public static GeTuiUtil getInstance() {
		if (instance == null) {
			instance = new GeTuiUtil();
		}
		return instance;
	}

	/**
	 * Returns null for a null or unmapped type, which is why every caller checks the intent first.
	 */
	private Intent createIntent(SkinPushType type, Bundle bundle) {
		if (type == null)
			return null;

		Class<?> cls = null;
		Intent intent = null;
		switch (type) {
		case SKIN_SINGLE:
			cls = SkinDetailActivity.class;
			break;
		case SKIN_MULTI:
			cls = SkinTopRecommendActivity.class;
			break;
		case SKIN_AUTHOR:
			cls = SkinAuthorDetailActivity.class;
			break;
		case SKIN_WAP:
			cls = BrowserActivity.class;
			break;
		default:
			break;
		}

		if (cls != null) {
			intent = new Intent(AppDelegate.getAppContext(), cls);
			if (bundle != null) {
				intent.putExtras(bundle);
			}

			// 使用应用 Context 启动，需要新的任务栈
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return intent;
	}

	private void startAuthorDetail(String iconUrl, int id, String name, int dnloadNum, int suitNum, String desc) {
		Bundle bundle = new Bundle();
		bundle.putString("authorIcon", iconUrl);
		bundle.putInt("authorId", id);
		bundle.putString("authorName", name);
		bundle.putInt("authorDownCount", dnloadNum);
		bundle.putInt("suitSkinNum", suitNum);
		bundle.putString("authorDesc", desc);
		Intent intent = createIntent(SkinPushType.SKIN_AUTHOR, bundle);
		if (intent != null) {
			AppDelegate.getAppContext().startActivity(intent);
		}
	}

	private void startTopRecommend(int type, String typeName, String iconUrl, String title, String desc) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("name", typeName);
		bundle.putString("bannerRecommendid", iconUrl);
		bundle.putString("title", title);
		bundle.putString("desc", desc);
		Intent intent = createIntent(SkinPushType.SKIN_MULTI, bundle);
		if (intent != null) {
			AppDelegate.getAppContext().startActivity(intent);
		}
	}

	private void startSingleDetail(SkinSDInfo info, String commentNum) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("detailInfo", info);
		bundle.putString("commentNum", commentNum);

		Intent intent = createIntent(SkinPushType.SKIN_SINGLE, bundle);
		if (intent != null) {
			AppDelegate.getAppContext().startActivity(intent);
		}
	}

	private void startWebBrowser(SkinBanner banner) {
		Bundle bundle = new Bundle();
		bundle.putString("title", DeviceTool.getString(R.string.skin_editor_recommend));
		bundle.putString("target_url", banner.wapUrl);

		Intent intent = createIntent(SkinPushType.SKIN_WAP, bundle);
		if (intent != null) {
			AppDelegate.getAppContext().startActivity(intent);
		}
	}

	/**
	 * Failures end in an empty onFailed, so nothing is shown, and a null parse result is dropped.
	 */
	public void requestPushContent(String url) {
		new GetGeTuiContentRequest(url).execute(new MJBaseHttpCallback<String>() {

			@Override
			protected void onFailed(MJException e) {
			}

			@Override
			protected void onSuccess(String result) {
				SkinBanner banner = XmlParser.getInstance().parseSkinBanner(result);
				if (banner != null) {
					dispatchBanner(banner);
				}
			}

		});
	}
}

/*
 * Resolves a link through DuibaURLRequest and either opens the returned url_red in
 * CreditWebActivity or hands it to a GetDuiBaUrlListener. Two entry points first cut the redirect
 * value out of the given URL, after dbredirect=. The fetch methods also send the logged-in account
 * key and the stored credit, or not_login and -1 otherwise. Failures are ignored, so on a failed
 * request nothing opens and no listener is called.
 */
package com.dradenix.credit.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.credit.CreditWebActivity;
import com.dradenix.http.cs.DuibaURLRequest;
import com.dradenix.http.cs.entity.DuibaURLResp;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.tool.preferences.core.BasePreferences;

public class GoToCreditPage {
	public void openCreditPage(String url, final Context context) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		String dbRedirectUrl = "";
		// For example, a?dbredirect=xyz&wapType=1 gives xyz, cut between the first dbredirect= and
		// the last &wapType; 11 is the length of dbredirect=. If &wapType comes before
		// dbredirect=, the value stays empty. Without &wapType, everything after the first
		// dbredirect= is taken, and an empty value is sent when split finds no second part.
		if (isWapRedirect(url)) {
			int start = url.indexOf("dbredirect=");
			int end = url.lastIndexOf("&wapType");
			if (start < end) {
				dbRedirectUrl = url.substring(start + 11, end);
			}
		} else {
			String[] tmp = url.split("dbredirect=");
			if (tmp.length >= 2) {
				dbRedirectUrl = tmp[1];
			}
		}
		// Passes the fixed values "0" and 0 where fetchDuibaUrl passes the account key and the
		// credit.
		new DuibaURLRequest(
				"0",
				0,
				dbRedirectUrl,
				1).execute(new MJHttpCallback<DuibaURLResp>() {

			@Override
			protected void onFailed(MJException e) {

			}

			@Override
			protected void onSuccess(DuibaURLResp value) {
				Intent intent = new Intent(context, CreditWebActivity.class);
				intent.putExtra("url", value.url_red);
				context.startActivity(intent);
			}
		});
	}

	public void openDuibaUrl(String originUrl, Context context) {
		fetchDuibaUrl(originUrl, context, true, null);
	}

	private boolean isWapRedirect(String url) {
		return url.contains("&wapType");
	}

	/**
	 * When enter is true, the page opens with the url and orignal_url extras. A given listener
	 * receives url_red either way, after the page is started.
	 */
	public void fetchDuibaUrl(final String originUrl, final Context context,
			final boolean enter, final GetDuiBaUrlListener listener) {
		if (TextUtils.isEmpty(originUrl)) {
			return;
		}
		String userId = "not_login";
		int credit = -1;
		BasePreferences creditPreference = new CreditSharedPref(context);
		String dbRedirectUrl = "";
		if (isWapRedirect(originUrl)) {
			int start = originUrl.indexOf("dbredirect=");
			int end = originUrl.lastIndexOf("&wapType");
			if (start < end) {
				dbRedirectUrl = originUrl.substring(start + 11, end);
			}
		} else {
			String[] tmp = originUrl.split("dbredirect=");
			if (tmp.length >= 2) {
				dbRedirectUrl = tmp[1];
			}
		}
		// Only a logged-in user sends the account key and the stored USER_CREDIT, which itself
		// defaults to -1.
		if (AccountProvider.getInstance().isLoggedIn()) {
			userId = AccountProvider.getInstance().getAccountKey();
			credit = creditPreference.getInt(
					CreditSharedPref.KeyConstant.USER_CREDIT, -1);
		}
		new DuibaURLRequest(userId, credit, dbRedirectUrl)
				.execute(new MJHttpCallback<DuibaURLResp>() {
					@Override
					protected void onFailed(MJException e) {

					}

					@Override
					protected void onSuccess(DuibaURLResp value) {
						if (enter) {
							Intent intent = new Intent(context,
									CreditWebActivity.class);
							intent.putExtra("url", value.url_red);
							intent.putExtra("orignal_url", originUrl);
							context.startActivity(intent);
						}
						if (listener != null) {
							listener.onUrlResolved(value.url_red);
						}
					}
				});
	}

	/**
	 * Sends the given URL unchanged, without the dbredirect extraction, and never opens a page.
	 */
	public void fetchDuibaUrlForListener(Context context,
			String originFeedbackUrl, final GetDuiBaUrlListener listener) {
		String userId = "not_login";
		int credit = -1;
		BasePreferences preferences = new CreditSharedPref(context);
		if (AccountProvider.getInstance().isLoggedIn()) {
			userId = AccountProvider.getInstance().getAccountKey();
			credit = preferences.getInt(
					CreditSharedPref.KeyConstant.USER_CREDIT, -1);
		}
		new DuibaURLRequest(userId, credit, originFeedbackUrl)
				.execute(new MJHttpCallback<DuibaURLResp>() {

					@Override
					protected void onFailed(MJException e) {

					}

					@Override
					protected void onSuccess(DuibaURLResp value) {
						if (listener != null) {
							listener.onUrlResolved(value.url_red);
						}
					}
				});
	}

}

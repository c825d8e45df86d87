/*
 * Lets a page clear the web view's cache and all cookies. The work is posted to the view's message
 * queue, and the caller at once gets {"code":1,"msg":""}.
 */
package com.dradenix.webview.jsfunction;

import android.content.Context;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dradenix.tool.log.MJLogger;

import org.json.JSONObject;

/**
 * @Description:清除缓存
 */
public class MojiClearStorage {
	public static String clearStorage(final View which, final Context context)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("code", 1);
			json.put("msg", "");

			// post runs the Runnable later on the UI thread, so the returned code 1 only means the
			// work was queued, not that it succeeded.
			which.post(new Runnable() {
				@Override
				public void run() {
					if(which instanceof WebView) {
						WebView wv = (WebView) which;	
						// Passing true also deletes the cache files on disk, not only the
						// in-memory cache.
						wv.clearCache(true);
					}
					else if(which instanceof WebView) {
						WebView wv = (WebView) which;	
						wv.clearCache(true); 
					}

					// Cookie removal and AsyncWebClearCacheTask share one try, so if a cookie call
					// throws the task never starts and the error is only logged.
					try{
						CookieManager cookieManager = CookieManager.getInstance();  
						cookieManager.removeSessionCookie();
						cookieManager.removeAllCookie();
						
					    new AsyncWebClearCacheTask(context).execute();

					}catch(Exception e){
						MJLogger.debug("LQDEBUG", e.getMessage());
					}
				}
			});
			
		} catch (Exception e) {
			MJLogger.debug("kai", "clearStorage exception " + e.getMessage());
		}
		return json.toString();
	}
}

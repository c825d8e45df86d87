package com.lorvatec.monitor.web;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {

	public static String getLastPathSegment(String url) {
		String lastPathSegment = null;
		url = url.trim();
		String[] params = url.split("[?]");
		// This returns a value only if the URL has a "?", so a bare path such as "a/b" gives null.
		if (url.length() > 0 && params.length > 1 && params[0] != null) {
			String[] urlArray = params[0].split("/");
			if (urlArray.length > 0 && urlArray[urlArray.length - 1] != null) {
				lastPathSegment = urlArray[urlArray.length - 1];
			}
		}

		return lastPathSegment;
	}

	public static Map<String, String> parseParams(String url) {
		String urlDecode = null;
		try {
			// The query is split before each key and value is decoded, so an encoded "&" or "="
			// stays inside its value.
			urlDecode = URLDecoder.decode(url, "utf-8");
			Map<String, String> paramMap = new HashMap<String, String>();
			String query = getQuery(url);
			if (query == null)
				return paramMap;
			String[] params = query.split("[&]");
			for (String param : params) {
				String[] keyValue = param.split("[=]", 2);
				// For "a=b=c" the value is "b=c"; a key with no "=" maps to "", and an empty segment
				// is skipped.
				if (keyValue.length > 1) {
					paramMap.put(URLDecoder.decode(keyValue[0], "utf-8"), URLDecoder.decode(keyValue[1], "utf-8"));
				} else if (!keyValue[0].equals("")) {
					paramMap.put(URLDecoder.decode(keyValue[0], "utf-8"), "");
				}
			}
			return paramMap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new HashMap<String, String>();
	}

	private static String getQuery(String url) {
		String query = null;
		url = url.trim();
		String[] params = url.split("[?]");
		// The text after the first "?" and before any second one is the query.
		if (url.length() > 1 && params.length > 1 && params[1] != null) {

			query = params[1];
		}
		return query;
	}
}

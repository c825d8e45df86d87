/*
 * Builds the JSON strings a page requests about the device, its network identifiers and the
 * signed-in user. Each method fills a data object, optionally encrypting every value with DESUtil,
 * wraps it with a code field and returns it as text. Errors are logged and turned into a code 0
 * reply or an empty string, never an exception.
 */
package com.dradenix.webview.jsfunction;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dradenix.account.data.AccountProvider;
import com.dradenix.account.data.UserInfo;
import com.dradenix.encode.DESUtil;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明 H5和客户端交互信息时候的基本参数。
 */
public class MojiBase {

	private Context context;

	public MojiBase(Context context) {

		this.context = context;
	}

	/**
	 * 获取设备信息
	 * 
	 * @param isEncode 是否加密
	 */
	public String getDeviceInfoJson(Boolean isEncode) {
		// On success code is 1. On failure data is left out, code is 0 and msg explains, so
		// callers should check code before reading data.
		JSONObject object = new JSONObject();
		JSONObject innerData = new JSONObject();
		String net = DeviceTool.getNetworkType();
		int width = DeviceTool.getScreenWidth();
		int height = DeviceTool.getScreenHeight();
		String deviceType = Build.MODEL;
		long currentTime = (new Date()).getTime();
		try {
			// Encrypted mode turns width, height and unix into strings before encrypting, while
			// plain mode keeps them as JSON numbers, so the value types differ between the two
			// modes.
			if (isEncode) {
				innerData.put("platform", DESUtil.encrypt("android"));
				innerData.put("net", DESUtil.encrypt(net));
				innerData.put("device_width", DESUtil.encrypt(width + ""));
				innerData.put("device_height", DESUtil.encrypt(height + ""));
				innerData.put("device_type", DESUtil.encrypt(deviceType));
				innerData.put("unix", DESUtil.encrypt(currentTime + ""));
				innerData.put("identifier", DESUtil.encrypt(DeviceTool.getImei()));
			} else {
				innerData.put("platform", "android");
				innerData.put("net", net);
				innerData.put("device_width", width);
				innerData.put("device_height", height);
				innerData.put("device_type", deviceType);
				innerData.put("unix", currentTime);
				innerData.put("identifier", DeviceTool.getImei());
			}
			object.put("data", innerData);
			object.put("code", 1);
			return object.toString();
		} catch (Exception e) {
			MJLogger.logException("MojiBase", e);
			try {
				object.put("code", 0);
				object.putOpt("msg", "无法获取你想要的信息");
			} catch (JSONException exp) {
				MJLogger.logException("MojiBase", exp);
			}
			return object.toString();
		}
	}

	/**
	 * 获取用户mac地址及设备标识
	 * 
	 * @param isEncode 是否加密
	 * @return mac json串, 如果没有返回空串。
	 */
	public String getMacAndIdentifyJson(boolean isEncode) {
		// Returns an empty string on any failure, including when encryption throws.
		JSONObject finalObject = new JSONObject();
		JSONObject returnObject = new JSONObject();
		String mac = DeviceTool.getWifiMac(context);
		String identify = DeviceTool.getImei();
		// Without an identifier the method returns an empty string instead of JSON, even when a
		// MAC address is known.
		if (TextUtils.isEmpty(identify)) {
			return "";
		}
		try {
			if (isEncode) {
				returnObject.put("mac", DESUtil.encrypt(mac));
				returnObject.put("identify", DESUtil.encrypt(identify));
			} else {
				returnObject.put("mac", mac);
				returnObject.put("identify", identify);
			}
			finalObject.put("msg", "获取成功");
			finalObject.put("data", returnObject);
			if (TextUtils.isEmpty(mac) && TextUtils.isEmpty(identify)) {
				finalObject.put("code", 0);
				finalObject.put("msg", "无法获取您想要的信息");
			}
			finalObject.put("code", 1);
		} catch (Exception e) {
			MJLogger.logException("MojiBase", e);
			return "";
		}
		return finalObject.toString();
	}

	/**
	 * 获取用户id、snsId及用户信息
	 * 
	 * @param isEncode 是否加密
	 * @return userId，snsId json串, 出错时返回空串。
	 */
	public String getUserInfoJson(boolean isEncode) {
		JSONObject returnObject = new JSONObject();
		JSONObject innerObject = new JSONObject();
		String userId = new ProcessPrefer().getUserId();
		String snsId = AccountProvider.getInstance().getAccountKey();
		// LOGIN_TYPE defaults to -1, so user_type is "-1" when no login type was stored.
		String userType = String.valueOf(new DefaultPrefer().getInt(DefaultPrefer.KeyConstant.LOGIN_TYPE, -1));
		UserInfo userInfo = AccountProvider.getInstance().getUserInfo();
		Gson gson = new Gson();
		// The whole UserInfo is serialized with Gson and sent as one string under usr_info.
		String userInfoJson = gson.toJson(userInfo);
		try {
			if (isEncode) {
				innerObject.put("user_type", DESUtil.encrypt(userType));
				innerObject.put("user_id", DESUtil.encrypt(userId));
				innerObject.put("sns_id", DESUtil.encrypt(snsId));
				innerObject.put("usr_info", DESUtil.encrypt(userInfoJson));
				innerObject.put("s_id", DESUtil.encrypt(AccountProvider.getInstance().getToken()));
			} else {
				innerObject.put("user_type", userType);
				innerObject.put("user_id", userId);
				innerObject.put("sns_id", snsId);
				innerObject.put("usr_info", userInfoJson);
				innerObject.put("s_id", AccountProvider.getInstance().getToken());
			}

			returnObject.put("data", innerObject);
			// When both ids are empty the data object is still returned, with code 0 and a msg;
			// either id alone is enough for code 1.
			if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(snsId)) {
				returnObject.put("code", 0);
				returnObject.put("msg", "无法获取您想要的信息");
			} else {
				returnObject.put("code", 1);
			}

		} catch (Exception e) {
			MJLogger.logException("MojiBase", e);
			// Any failure, including encryption, yields an empty string instead of a JSON reply.
			return "";
		}
		return returnObject.toString();
	}
}

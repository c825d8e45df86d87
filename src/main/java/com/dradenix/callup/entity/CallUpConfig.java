/*
 * Holds one configuration entry that Gson reads from JSON using the short serialized names, and
 * that is also stored as a database row. toContentValues and the Cursor constructor map the same
 * columns in both directions. otherParams is kept as a JSON string in the otherP column and
 * rebuilt as a map on read. lastCallTime, callId and updateTime lack the JSON annotations the
 * other fields carry; they move only through the lastCall, _id and updateTime columns.
 */
package com.dradenix.callup.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 拉活配置类
 * @Usage: 数据库实体类，JSON转化对象
 */
public class CallUpConfig {
	/**
	 * 拉活包名
	 */
	@Expose
	@SerializedName(value = "p")
	public String packageName;
	/**
	 * 拉活的Activity名
	 */
	@Expose
	@SerializedName(value = "c")
	public String className;
	@Expose
	@SerializedName(value = "a")
	public String actionName;

	/**
	 * 拉活间隔时间
	 */
	@Expose
	@SerializedName(value = "i")
	public long interval;

	/**
	 * 上次拉活时间
	 */
	public long lastCallTime;
	/**
	 * Maps to the _id column. toContentValues writes it only when needCaIDColumn is true, but the
	 * Cursor constructor always reads it.
	 */
	public long callId;
	public long updateTime;
	/**
	 * 拉活进程名
	 */
	@Expose
	@SerializedName(value = "o")
	public String processName;
	@Expose
	@SerializedName(value = "l")
	public String launcherActivity;
	/**
	 * packageParamName:拉活的参数名
	 */
	@Expose
	@SerializedName(value = "pn")
	public String packageParamName;
	/**
	 * versionParamName:拉活的参数名
	 */
	@Expose
	@SerializedName(value = "pv")
	public String versionParamName;
	/**
	 * randomFactor:拉活的概率因子
	 */
	@Expose
	@SerializedName(value = "r")
	public float randomFactor;
	@Expose
	@SerializedName(value = "cmd")
	public String callCommand;
	// other可能的参数
    @Expose
    @SerializedName("po")
	public Map<String, String> otherParams;

	/**
	 * needCaIDColumn decides whether _id is put into the values; without it the row gets no _id
	 * value from this object. The capacity hint of 14 or 13 matches the number of puts in each
	 * case.
	 */
	public ContentValues toContentValues(boolean needCaIDColumn) {
		ContentValues contentValues = new ContentValues(needCaIDColumn ? 14 : 13);
		if (needCaIDColumn) {
			contentValues.put("_id", Long.valueOf(callId));
		}
		contentValues.put("packageName", packageName);
		contentValues.put("className", className);
		contentValues.put("actionName", actionName);
		contentValues.put("interval", Long.valueOf(interval));
		contentValues.put("lastCall", Long.valueOf(lastCallTime));
		contentValues.put("updateTime", Long.valueOf(updateTime));
		contentValues.put("processName", processName);
		contentValues.put("launcher", launcherActivity);
		contentValues.put("packagePN", packageParamName);
		contentValues.put("versionPN", versionParamName);
		contentValues.put("randomFactor", Float.valueOf(randomFactor));
		contentValues.put("callCommand", callCommand);
		// A null or empty map is stored as an empty string rather than as JSON, which the Cursor
		// constructor reads back as a null map. The same complex-map-key Gson setting is used on
		// both write and read.
		contentValues.put("otherP", otherParams != null && !otherParams.isEmpty()? new GsonBuilder().enableComplexMapKeySerialization().create().toJson(otherParams) : "");
		return contentValues;
	}

	/**
	 * Formats the map as key:value pairs, each followed by a comma, in key iteration order; for
	 * example, {a=1} gives "a:1,". A null or empty map gives "".
	 */
	private String mapToString(Map<String, String> map) {
	    if (map == null || map.isEmpty()) {
	        return "";
        }
	    StringBuilder sb = new StringBuilder();
	    Set<String> keys = map.keySet();
	    Iterator<String> iterator = keys.iterator();
	    while (iterator.hasNext()) {
	        String key = iterator.next();
            sb.append(key).append(":").append(map.get(key)).append(",");
        }
        return sb.toString();
    }

	/**
	 * Meant for logging. otherParams goes through mapToString, so a null map prints nothing after
	 * its label.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("CallUpConfig ID:").append(callId);
		builder.append(", packageName:").append(packageName);
		builder.append(", className:").append(className);
		builder.append(", actionName:").append(actionName);
		builder.append(", callInterval:").append(interval);
		builder.append(", lastCallTime:").append(lastCallTime);
		builder.append(", updateTime:").append(updateTime);
		builder.append(", launcherActivity:").append(launcherActivity);
		builder.append(", packageParamName:").append(packageParamName);
		builder.append(", versionParamName:").append(versionParamName);
		builder.append(", processName:").append(processName);
		builder.append(", randomFactor:").append(randomFactor);
		builder.append(", callCommand:").append(callCommand);
		builder.append(", otherParams:").append(mapToString(otherParams));
		return builder.toString();
	}

	/**
	 * Looks up every column by name with getColumnIndexOrThrow, so a cursor lacking any of them,
	 * including _id and otherP, throws IllegalArgumentException. The cursor must already be
	 * positioned on a row.
	 */
	public CallUpConfig(@NonNull Cursor cursor) {
        packageName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
        className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
        actionName = cursor.getString(cursor.getColumnIndexOrThrow("actionName"));
        interval = cursor.getLong(cursor.getColumnIndexOrThrow("interval"));
        lastCallTime = cursor.getLong(cursor.getColumnIndexOrThrow("lastCall"));
        callId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("updateTime"));
        processName = cursor.getString(cursor.getColumnIndexOrThrow("processName"));
        launcherActivity = cursor.getString(cursor.getColumnIndexOrThrow("launcher"));
        packageParamName = cursor.getString(cursor.getColumnIndexOrThrow("packagePN"));
        versionParamName = cursor.getString(cursor.getColumnIndexOrThrow("versionPN"));
        randomFactor = cursor.getFloat(cursor.getColumnIndexOrThrow("randomFactor"));
        callCommand = cursor.getString(cursor.getColumnIndexOrThrow("callCommand"));

        // A null or empty otherP leaves otherParams null, so readers must null-check it. A
        // non-empty value must be a JSON object of string pairs, or Gson throws.
        String otherParamsJson = cursor.getString(cursor.getColumnIndexOrThrow("otherP"));
        if (!TextUtils.isEmpty(otherParamsJson)) {
            otherParams = new GsonBuilder().enableComplexMapKeySerialization().create().fromJson(otherParamsJson, new TypeToken<Map<String, String>>() {}.getType());
        } else {
            otherParams = null;
        }
	}

	public CallUpConfig() {
	}
}

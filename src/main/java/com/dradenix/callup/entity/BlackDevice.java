/*
 * Maps a device record between a database row and ContentValues. toContentValues writes the seven
 * string fields plus a caller-supplied update time, and the Cursor constructor reads the same
 * seven columns back, so the column names in both methods must stay in step. Note that snsid is
 * stored under the column "sndid".
 */
package com.dradenix.callup.entity;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Keep;

/**
 * @Description: 相应设备的实体类
 */
public class BlackDevice {
	@Keep
	public String uid;
	
	@Keep
	public String snsid;
	/**
	 * 设备型号
	 */
	@Keep
	public String module;
	
	
	@Keep
	public String cityID;
	
	@Keep
	public String Imei;	
	
	@Keep
	public String brand;
	
	@Keep
	public String manufacturer;

	/**
	 * The updateTime argument is written next to the fields but has no field of its own, so a
	 * BlackDevice built from a Cursor does not carry it back.
	 */
	public ContentValues toContentValues(long updateTime) {
		ContentValues contentValues = new ContentValues(6);
		contentValues.put("modelName", module);
		contentValues.put("imei", Imei);
		contentValues.put("uid", uid);
		contentValues.put("cityID", cityID);
		contentValues.put("sndid", snsid);
		contentValues.put("brand", brand);
		contentValues.put("manufacturer", manufacturer);
		contentValues.put("updateTime", Long.valueOf(updateTime));

		return contentValues;
	}

	public BlackDevice(Cursor cursor) {
		uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
		snsid = cursor.getString(cursor.getColumnIndexOrThrow("sndid"));
		module = cursor.getString(cursor.getColumnIndexOrThrow("modelName"));
		cityID = cursor.getString(cursor.getColumnIndexOrThrow("cityID"));
		Imei = cursor.getString(cursor.getColumnIndexOrThrow("imei"));
		brand = cursor.getString(cursor.getColumnIndexOrThrow("brand"));
		manufacturer = cursor.getString(cursor.getColumnIndexOrThrow("manufacturer"));
	}

	public BlackDevice() {
	}
}

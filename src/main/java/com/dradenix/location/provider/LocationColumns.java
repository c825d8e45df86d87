/*
 * Defines the database file, table name, content URI, column names and projection order shared by
 * HistoryLocationProvider and HistoryLocationHelper. The provider builds its schema from these
 * names, and the helper writes and reads rows through them.
 */
package com.dradenix.location.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p>Description: 定位库表单列定义</p>
 */
public class LocationColumns implements BaseColumns{

	/**
	 * File name given to SQLiteOpenHelper; changing it makes the provider open a new, empty
	 * database.
	 */
	public static final String DATA_BASE_NAME = "locations.db";
	public static final String TABLE_NAME = "locations";
	public static Uri getContentUri(Context context) {
		if(context == null){
			return null;
		}
		// The authority must match the provider's onCreate, package name plus ".location.history",
		// and the "location" path matches LOCATIONS. The helper appends a source ordinal to reach
		// location/#. Returns null for a null context.
		return Uri.parse("content://" + context.getPackageName() + ".location.history/location");
	}

	/*
	 * all columns
	 */
	public static final String COLUMN_NAME_PROVINCE = "province";
	/**
	 * Each constant is both a CREATE TABLE column and a ContentValues key. The table is rebuilt
	 * only in onCreate, onUpgrade or onDowngrade, so renaming one without changing VERSION leaves
	 * existing databases with the old name.
	 */
	public static final String COLUMN_NAME_CITY = "city";
	public static final String COLUMN_NAME_DISTRICT = "district";
	public static final String COLUMN_NAME_CITYCODE = "cityCode";
	public static final String COLUMN_NAME_ADCODE = "adCode";
	public static final String COLUMN_NAME_ADDRESS = "address";
	public static final String COLUMN_NAME_POINAME = "poiName";
	public static final String COLUMN_NAME_COUNTRY = "country";
	public static final String COLUMN_NAME_RAOD = "road";
	public static final String COLUMN_NAME_STREET = "street";
	public static final String COLUMN_NAME_STREETNUM = "streetNum";
	public static final String COLUMN_NAME_OFFSET = "offset";
	public static final String COLUMN_NAME_ERRORCODE = "errorCode";
	public static final String COLUMN_NAME_ERRORINFO = "ErrorInfo";
	public static final String COLUMN_NAME_LOCATIONDETAIL = "locationDetail";
	public static final String COLUMN_NAME_LOCATIONTYPE = "locationType";
	public static final String COLUMN_NAME_LATITUDE = "latitude";
	public static final String COLUMN_NAME_LONGITUDE = "longitude";
	public static final String COLUMN_NAME_SATELLITES = "satellites";
	public static final String COLUMN_NAME_ALTITUDE = "altitude";
	public static final String COLUMN_NAME_AOINAME = "aoiName";
	public static final String COLUMN_NAME_GSMMCC = "GsmMCC";
	public static final String COLUMN_NAME_GSMMNC = "GsmMNC";
	public static final String COLUMN_NAME_GSMLAC = "GsmLAC";
	public static final String COLUMN_NAME_GSMCID = "GsmCID";
	public static final String COLUMN_NAME_CDMALAT = "CDMALAT";
	public static final String COLUMN_NAME_CDMALNG = "CDMALNG";
	public static final String COLUMN_NAME_MOJICITYID = "MJCityID";
	public static final String COLUMN_NAME_MOJICITYNAME = "MJCityName";
	public static final String COLUMN_NAME_ACCURACY = "accuracy";
	public static final String COLUMN_NAME_GPS_STATUS = "gps_status";

	/**
	 * Array order is the projection order that cursorToLocation reads by position, from _ID at 0
	 * to gps_status at 31.
	 */
	public static final String[] columns = new String[] { _ID, COLUMN_NAME_PROVINCE, 
		COLUMN_NAME_CITY, COLUMN_NAME_DISTRICT, 
		COLUMN_NAME_CITYCODE, COLUMN_NAME_ADCODE, 
		COLUMN_NAME_ADDRESS, COLUMN_NAME_POINAME, 
		COLUMN_NAME_COUNTRY, COLUMN_NAME_RAOD, 
		COLUMN_NAME_STREET, COLUMN_NAME_STREETNUM, 
		COLUMN_NAME_OFFSET, COLUMN_NAME_ERRORCODE,
		COLUMN_NAME_ERRORINFO, COLUMN_NAME_LOCATIONDETAIL, 
		COLUMN_NAME_LOCATIONTYPE, COLUMN_NAME_LATITUDE,
		COLUMN_NAME_LONGITUDE, COLUMN_NAME_SATELLITES, 
		COLUMN_NAME_ALTITUDE, COLUMN_NAME_AOINAME, 
		COLUMN_NAME_GSMMCC, COLUMN_NAME_GSMMNC, 
		COLUMN_NAME_GSMLAC, COLUMN_NAME_GSMCID, 
		COLUMN_NAME_CDMALAT, COLUMN_NAME_CDMALNG, 
		COLUMN_NAME_MOJICITYID, COLUMN_NAME_MOJICITYNAME,
		COLUMN_NAME_ACCURACY, COLUMN_NAME_GPS_STATUS};

	/**
	 * When this differs from the stored version, onUpgrade or onDowngrade drops and recreates the
	 * table, erasing every saved fix.
	 */
	public static final int VERSION = 3;
}

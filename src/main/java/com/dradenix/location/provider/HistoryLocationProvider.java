package com.dradenix.location.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dradenix.tool.log.MJLogger;

/**
 * <p>Description: 定位数据库操作类</p>
 */
public class HistoryLocationProvider extends ContentProvider {
	private SQLiteDatabase database;
	/* authority is the symbolic name for your provider */
    public String authority = "com.dradenix.location.history";
    
	/*
	 * a content URI pattern matches content URIs using wildcard characters:
	 * *: Matches a string of any valid characters of any length.
	 * #: Matches a string of numeric characters of any length.
	 */
	private static final int LOCATIONS = 1;
	/**
	 * Matches "location/#": a single row whose numeric id is the second path segment.
	 */
	private static final int LOCATIONS_ID = 2;
	private UriMatcher uriMatcher;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		/**
		 * All location records
		 */
		case LOCATIONS:
			count = database.delete(LocationColumns.TABLE_NAME, selection, selectionArgs);
			break;
		/**
		 * A single location record
		 */
		case LOCATIONS_ID:
			// Segment 0 is "location" and segment 1 is the numeric id; UriMatcher has already
			// ensured it is digits.
			String id = uri.getPathSegments().get(1);
			count = database.delete(LocationColumns.TABLE_NAME, LocationColumns._ID + "=" + id
					+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
			break;
		default:
			break;
		}
		// Observers are notified even when the Uri matched nothing and no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * <p>Description:获取Uri类型是否为单条数据或者是一列数据的库</p> 
	 * @param uri
	 * @return String 单条数据或是列表
	 */
	@Nullable
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		/**
		 * All location records
		 */
		case LOCATIONS:
			return "vnd.android.cursor.dir/locations";
		/**
		 * A single location record
		 */
		case LOCATIONS_ID:
			return "vnd.android.cursor.item/location";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	/**
	 * <p>Description:插入一条新的定位数据</p> 
	 * @param uri
	 * @param values
	 * @return
	 */
	@Nullable
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID;
		// The incoming Uri is ignored; the target is rebuilt from "_id" in values, so values
		// without "_id" throw a NullPointerException here.
		uri = ContentUris.withAppendedId(LocationColumns.getContentUri(getContext()), Long.parseLong(values.get("_id").toString()));
		/**
		 * Validate the requested uri
		 */
		if (uriMatcher.match(uri) != LOCATIONS_ID) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		ContentValues cv = new ContentValues(values);
		// The null-column hack names MJCityName so SQLite still gets a valid statement if the
		// values were empty.
		rowID = database.insert(LocationColumns.TABLE_NAME, LocationColumns.COLUMN_NAME_MOJICITYNAME, cv);
		/**
		 * If the record could not be added
		 */
		if (rowID < 0) {
			// A duplicate _id for a source makes insert return -1 and ends here, so callers must
			// delete the old row first.
			throw new SQLException("Failed to insert row into " + uri);
		}

		uri = ContentUris.withAppendedId(LocationColumns.getContentUri(getContext()), rowID);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	/**
	 * <p>Description:数据库初始化</p> 
	 * @return boolean
	 */
	@Override
	public boolean onCreate() {
		// Overrides the default authority with one derived from the package name, matching the Uri
		// built in LocationColumns.getContentUri.
		authority = this.getContext().getPackageName() + ".location.history";
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, "location", LOCATIONS);
		uriMatcher.addURI(authority, "location/#", LOCATIONS_ID);
		/**
		 * Create a write able database which will trigger its creation if it doesn't already exist.
		 */
		database = (new DatabaseHelper(getContext())).getWritableDatabase();
		return true;
	}

	/**
	 * <p>Description:获取数据库中的定位数据,根据id判断是否返回单个点或列表</p> 
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 * @return Cursor
	 */
	@Nullable
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		/**
		 * All location records
		 */
		case LOCATIONS:
			qb.setTables(LocationColumns.TABLE_NAME);
			break;

		/**
		 * A single location record
		 */
		case LOCATIONS_ID:
			qb.setTables(LocationColumns.TABLE_NAME);
			qb.appendWhere(LocationColumns._ID + "=");
			// The id segment is already known to be numeric, so it is appended straight into the
			// WHERE clause.
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		/**
		 * Run the query
		 */
		c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);

		/**
		 * Tell the cursor what uri to watch, so it knows when its source data changes
		 */
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			MJLogger.error("HistoryLocationProvider", "HistoryLocation.query: failed");
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long row;

		/**
		 * Validate the requested uri
		 */
		if (uriMatcher.match(uri) != LOCATIONS_ID) {
			throw new UnsupportedOperationException("Cannot update Uri: " + uri);
		}

		row = Long.parseLong(uri.getPathSegments().get(1));
		// The selection and its arguments are ignored; only the id from the Uri picks the row.
		int count = database.update(LocationColumns.TABLE_NAME, values, LocationColumns._ID + "=" + row, null);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, LocationColumns.DATA_BASE_NAME, null, LocationColumns.VERSION);
		}

		/**
		 * Please note that requests are still possible even while your onUpgrade method is running. You may wish to disallow them.
		 * 
		 * @param db
		 * @param oldVersion
		 * @param newVersion
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String msg = "Upgrading locations database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data";
			MJLogger.warn("HistoryLocationProvider", msg);
			// Any version change drops the table, so all stored locations are lost and each source
			// needs a new fix.
			db.execSQL("DROP TABLE IF EXISTS " + LocationColumns.TABLE_NAME);
			onCreate(db);
		}

		/**
		 * @param db
		 * @param oldVersion
		 * @param newVersion
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			String msg = "Downgrading locations database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data";
			MJLogger.warn("HistoryLocationProvider", msg);
			db.execSQL("DROP TABLE IF EXISTS " + LocationColumns.TABLE_NAME);
			onCreate(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String query = "CREATE TABLE " + LocationColumns.TABLE_NAME + " (" 
						+ LocationColumns._ID + " INTEGER PRIMARY KEY,"
						+ LocationColumns.COLUMN_NAME_PROVINCE + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_CITY + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_DISTRICT + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_CITYCODE + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_ADCODE + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_ADDRESS + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_POINAME + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_COUNTRY + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_RAOD + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_STREET + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_STREETNUM + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_OFFSET + " INTEGER, " 
						+ LocationColumns.COLUMN_NAME_ERRORCODE + " INTEGER, " 
						+ LocationColumns.COLUMN_NAME_ERRORINFO + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_LOCATIONDETAIL + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_LOCATIONTYPE + " INTEGER, " 
						+ LocationColumns.COLUMN_NAME_LATITUDE + " REAL, " 
						+ LocationColumns.COLUMN_NAME_LONGITUDE + " REAL, " 
						+ LocationColumns.COLUMN_NAME_SATELLITES + " INTEGER, " 
						+ LocationColumns.COLUMN_NAME_ALTITUDE + " INTEGER, " 
						+ LocationColumns.COLUMN_NAME_AOINAME 
						+ " TEXT, " 
						+ LocationColumns.COLUMN_NAME_GSMMCC + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_GSMMNC + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_GSMLAC + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_GSMCID + " TEXT, " 
						+ LocationColumns.COLUMN_NAME_CDMALAT + " REAL, "
						+ LocationColumns.COLUMN_NAME_CDMALNG + " REAL, "
						+ LocationColumns.COLUMN_NAME_MOJICITYID + " INTEGER, " 
						+ LocationColumns.COLUMN_NAME_MOJICITYNAME + " TEXT, "
						+ LocationColumns.COLUMN_NAME_ACCURACY + " REAL, "
						+ LocationColumns.COLUMN_NAME_GPS_STATUS + " INTEGER"
						+ ");";
			db.execSQL(query);
		}

	}

}

/*
 * Creates and migrates the SQLite table table_city, which holds city rows with an order index,
 * location and footstep flags, a street name and a timestamp. A new database is built by onCreate
 * replaying onUpgrade from version 0, so all schema steps live in migrateToVersion and run in
 * ascending version order. A downgrade to version 4 can rebuild the table from its current rows
 * instead of dropping them. Column checks read the table's CREATE text from sqlite_master. The
 * row-copying steps catch and log their own exceptions, so an upgrade goes on past a failed step.
 */
package com.dradenix.areamanagement.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.dradenix.common.area.AreaInfo;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;

/**
 * 城市管理数据库
 */
public class AreaDatabaseOpenHelper extends SQLiteOpenHelper {
	/**
	 * Highest schema version: onUpgrade walks up to it one step at a time, and onDowngrade acts
	 * only when it is the target.
	 */
	private static final int DB_VERSION = 4;

	public AreaDatabaseOpenHelper(Context context) {
		super(context, "garvenia", null, DB_VERSION);
	}

	/**
	 * Moves up by one step: given 2 it runs the version-3 migration and returns 3, which onUpgrade
	 * passes back in as the next starting point.
	 */
	private int incrementVersionTo(SQLiteDatabase db, int targetVersion) {
		int newVersion = targetVersion + 1;
		migrateToVersion(db, newVersion);
		return newVersion;
	}

	/**
	 * This schema already has is_footstep and city_index, so on a new database the steps that fall
	 * through after it find the column present and have no rows to renumber.
	 */
	private void createCityTable(SQLiteDatabase db) {
		db.execSQL("create table table_city (_id integer primary key autoincrement, city_id integer, city_index integer, city_name text, is_location integer, is_footstep integer, street_name text, timestamp text)");
	}

	private boolean hasColumn(SQLiteDatabase sqLiteDatabase, String tableName, String columnName) {
		// 在 sqlite_master 中读取建表语句，判断字段是否存在
		String table_sql = null;
		// Fetches the table's CREATE TABLE text; if the table is missing, table_sql stays null.
		String sql = String.format("select sql from sqlite_master where type = '%s' and name = '%s'", "table", tableName);
		Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					table_sql = cursor.getString(cursor.getColumnIndex("sql"));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// True only when the CREATE text exists and contains the name as a substring; for example,
		// is_footstep checked against the version-4 schema gives true.
		return !(table_sql == null || !table_sql.contains(columnName));

	}

	/**
	 * Copies every row into memory, drops table_city and recreates it with the current schema,
	 * then reinserts the rows. city_index is set to each row's read position (0, 1, 2…), _id is
	 * reassigned by autoincrement, and every value is bound as a string.
	 */
	private void rebuildCityTable(SQLiteDatabase sqLiteDatabase) {
		Cursor cursor = null;
		ArrayList<AreaInfo> areaInfos = new ArrayList<AreaInfo>();
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("table_city");
			cursor = builder.query(sqLiteDatabase, new String[]{"city_id", "city_name", "is_location", "is_footstep", "street_name", "timestamp"}, null, null, null, null, null);
			while (cursor.moveToNext()) {
				AreaInfo cityManageData = new AreaInfo();
				cityManageData.cityName = cursor.getString(cursor.getColumnIndexOrThrow("city_name"));
				cityManageData.cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
				cityManageData.isLocation = cursor.getInt(cursor.getColumnIndexOrThrow("is_location")) == 1;
				cityManageData.isFootStep = cursor.getInt(cursor.getColumnIndexOrThrow("is_footstep")) == 1;
				cityManageData.streetName = cursor.getString(cursor.getColumnIndexOrThrow("street_name"));
				cityManageData.timestamp = cursor.getString(cursor.getColumnIndexOrThrow("timestamp"));
				areaInfos.add(cityManageData);
			}

			// 删除表
			sqLiteDatabase.execSQL("DROP TABLE table_city;");

			// 重新创建表
			sqLiteDatabase.execSQL("create table table_city (_id integer primary key autoincrement, city_id integer, city_index integer, city_name text, is_location integer, is_footstep integer, street_name text, timestamp text); ");

			// 把数据重新插入
			if (!areaInfos.isEmpty()) {
				for (int i = 0; i < areaInfos.size(); i++) {
					AreaInfo cityManageData = areaInfos.get(i);
					sqLiteDatabase.execSQL("insert into table_city (city_id,city_index,city_name,is_location,is_footstep, street_name,timestamp) VALUES (?,?,?,?,?,?,?)",
							new Object[]{String.valueOf(cityManageData.cityId), String.valueOf(i), String.valueOf(cityManageData.cityName), String.valueOf(cityManageData.isLocation ? 1 : 0), String.valueOf(cityManageData.isFootStep ? 1 : 0), String.valueOf(cityManageData.streetName), String.valueOf(cityManageData.timestamp)});
				}
			}
		} catch (Exception e) {
			MJLogger.e("AreaDatabaseOpenHelper", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Rewrites city_index as 0, 1, 2… in query order, matching rows by city_id; with three rows,
	 * the first read gets 0 and the last gets 2.
	 */
	private void renumberCityIndex(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("table_city");
			cursor = builder.query(db, new String[]{"city_id"}, null, null, null, null, null);
			int IndexNum = 0;
			while (cursor.moveToNext()) {
				int cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
				db.execSQL("update table_city set city_index=" + IndexNum + " where city_id=" + cityId + ";");
				IndexNum++;
			}
		} catch (Exception e) {
			MJLogger.e("AreaDatabaseOpenHelper", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Adds is_footstep only when the schema lacks it, then sets it to 0 on each existing row, so
	 * old rows read as 0 instead of null.
	 */
	private void addFootStepColumn(SQLiteDatabase sqLiteDatabase) {
		Cursor cursor = null;
		try {
			if (!hasColumn(sqLiteDatabase, "table_city", "is_footstep")) {
				sqLiteDatabase.execSQL("alter table table_city add column is_footstep integer;");
				SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
				builder.setTables("table_city");
				cursor = builder.query(sqLiteDatabase, new String[]{"is_footstep", "city_id"}, null, null, null, null, null);
				while (cursor.moveToNext()) {
					int cityId = cursor.getInt(cursor.getColumnIndexOrThrow("city_id"));
					sqLiteDatabase.execSQL("update table_city set is_footstep= 0" + " where city_id=" + cityId + ";");
				}
			}
		} catch (Exception e) {
			MJLogger.e("AreaDatabaseOpenHelper", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Cases 1 and 2 have no break. Version 1 runs table creation, renumbering and the footstep
	 * column; version 2 runs the last two; version 3 runs only the column step. Version 4 matches
	 * no case and changes nothing.
	 */
	private void migrateToVersion(SQLiteDatabase db, int newVersion) {
		switch (newVersion) {
			case 1:
				createCityTable(db);
			case 2:
				renumberCityIndex(db);
			case 3:
				addFootStepColumn(db);
				break;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		MJLogger.d("AreaDatabaseOpenHelper", "populating new database");
		int version = 0;
		// Replaying from version 0 runs migrateToVersion for 1 through 4 in turn, so a new
		// database ends up with the same schema as an upgraded one.
		onUpgrade(database, version, DB_VERSION);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a target of 4 is handled, and any other target leaves the database untouched. An
		// old version of 2 only logs a message; any other old version rebuilds the table.
		switch (newVersion) {
			case 4:
				if (oldVersion == 2) {
					MJLogger.i("AreaDatabaseOpenHelper", "downgradeTo:" + newVersion + " do nothing");
				} else {
					rebuildCityTable(db);
				}
				break;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int intUpgradeVersion;
		// Equal or lower targets are skipped. Otherwise, going from 1 to 4, the loop runs
		// migrations 2, 3 and 4 in that order.
		if (oldVersion >= newVersion) {
			return;
		} else {
			intUpgradeVersion = oldVersion;
			do {
				intUpgradeVersion = incrementVersionTo(db, intUpgradeVersion);
			} while (intUpgradeVersion < newVersion);
		}
	}
}

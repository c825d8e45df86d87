/*
 * A single shared instance opens a writable database once and serves all reads and writes of the
 * SkinInfo table. Each method runs its statement inside a transaction and logs and swallows any
 * exception, so callers see failures only as false, an empty string or an empty list. SkinManager
 * checks exists before parsing, stores each parsed skin with insert, and reads a skin back with
 * querySkinJson.
 */
package com.dradenix.appwidget.skin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradenix.appwidget.core.EWidgetSize;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

public class SkinInfoSqliteManager {
	/**
	 * Static, but assigned only by the private constructor, so it is set once the holder class has
	 * initialised through getInstance.
	 */
	private static SQLiteDatabase database;

	public static synchronized SkinInfoSqliteManager getInstance() {
		return SingleHolder.instance;
	}

	/**
	 * 插入数据
	 * 
	 * @param resolution
	 * @param skinType
	 * @param singleScreenSetting
	 */
	public synchronized void insert(String resolution, EWidgetSize skinType,
			String singleScreenSetting, String widgetName) {
		try {
			// Nothing checks for an existing row, so inserting the same widget, resolution and
			// size twice leaves two rows.
			database.beginTransaction();
			database.execSQL("insert into SkinInfo (Resolution, WidgetType, SingleScreenSetting, WidgetName) values(?,?,?,?)",
					new Object[] { resolution, skinType + "", singleScreenSetting, widgetName });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			MJLogger.logException("SkinInfoSqliteManager", e);
		} finally {
			try {
				database.endTransaction();
			} catch (Exception e) {
				MJLogger.logException("SkinInfoSqliteManager", e);
			}
		}
	}

	/**
	 * 查询是否已存在数据库中
	 * 
	 * @param widgetName
	 * @param resolution
	 */
	public synchronized boolean exists(String widgetName, String resolution) {
		Cursor cursor = null;
		try {
			database.beginTransaction();
			cursor = database.rawQuery(
					"select * from SkinInfo where WidgetName =? and Resolution =?",
					new String[] { widgetName, resolution });
			database.setTransactionSuccessful();
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					return true;
				}
			}
		} catch (Exception e) {
			MJLogger.logException("SkinInfoSqliteManager", e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				database.endTransaction();
			} catch (Exception e) {
				MJLogger.logException("SkinInfoSqliteManager", e);
			}
		}
		return false;
	}

	/**
	 * Returns column 3, the SingleScreenSetting column, which SkinManager fills with the skin's
	 * JSON. If several rows match, only the first is read, and an empty string means no row or an
	 * error.
	 */
	public synchronized String querySkinJson(String widgetName, String resolution,
			EWidgetSize widgetType) {
		Cursor cursor = null;
		try {
			database.beginTransaction();
			cursor = database
					.rawQuery("select * from SkinInfo where WidgetName = ? and Resolution = ? and WidgetType = ?",
							new String[] { widgetName, resolution, widgetType + "" });
			database.setTransactionSuccessful();
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(3);
			}

		} catch (Exception e) {
			MJLogger.logException("SkinInfoSqliteManager", e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				database.endTransaction();
			} catch (Exception e) {
				MJLogger.logException("SkinInfoSqliteManager", e);
			}
		}

		return "";
	}

	/**
	 * Collects the WidgetName column (index 4) of every row for this resolution and size,
	 * duplicates included. Unlike the other readers, it is not synchronized.
	 */
	public List<String> getWidgetNames(String resolution, EWidgetSize widgetType) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			database.beginTransaction();
			cursor = database
					.rawQuery("select * from SkinInfo where Resolution = ? and WidgetType = ?",
							new String[] { resolution, widgetType + "" });
			database.setTransactionSuccessful();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					list.add(cursor.getString(4));
				}
			}

		} catch (Exception e) {
			MJLogger.logException("SkinInfoSqliteManager", e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				database.endTransaction();
			} catch (Exception e) {
				MJLogger.logException("SkinInfoSqliteManager", e);
			}
		}
		return list;
	}

	/** Hand-ons under the names the skin shop uses. */
	public boolean hasSkinInfo(String widgetName, String resolution) {
		return exists(widgetName, resolution);
	}

	public void insertSkinInfo(String resolution, EWidgetSize skinType, String singleScreenSetting, String widgetName) {
		insert(resolution, skinType, singleScreenSetting, widgetName);
	}

	public void deleteSkin(String widgetName) {
		deleteByWidgetName(widgetName);
	}

	/**
	 * Removes the name's rows for every resolution and size, so the next load parses the skin file
	 * again.
	 */
	public void deleteByWidgetName(String widgetName) {
		try {
			database.beginTransaction();
			database.execSQL("delete from SkinInfo where WidgetName=?", new String[] { widgetName });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			MJLogger.logException("SkinInfoSqliteManager", e);
		} finally {
			try {
				database.endTransaction();
			} catch (Exception e) {
				MJLogger.logException("SkinInfoSqliteManager", e);
			}
		}
	}

	/**
	 * Runs once, when SingleHolder is first loaded. If getWritableDatabase throws here, class
	 * initialisation fails and getInstance throws instead of returning.
	 */
	private SkinInfoSqliteManager() {
		database = new SkinInfoDBHelper(AppDelegate.getAppContext()).getWritableDatabase();
	}

	/**
	 * The JVM creates the instance lazily and thread-safely on the first getInstance call.
	 */
	private static class SingleHolder {
		private static final SkinInfoSqliteManager instance = new SkinInfoSqliteManager();
	}
}

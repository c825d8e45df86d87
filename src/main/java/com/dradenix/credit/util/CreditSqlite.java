/*
 * Keeps a local SQLite table of credit tasks keyed by task type, holding each task's name, done
 * flag, points and last done time. saveTaskList replaces the whole list from a server response
 * while carrying over the stored last times, and the other methods read one task, count rows or
 * set last times. Every public method is synchronized on the instance, and each one that reaches
 * the database opens it through CreditDBHelper and closes both the database and the helper in
 * finally, so no connection stays open between calls. Errors are logged and swallowed, and the
 * result is then a default such as null or 0.
 */
package com.dradenix.credit.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.dradenix.credit.CreditTaskType;
import com.dradenix.http.cs.entity.CreditTaskListResp;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

public class CreditSqlite {
	private static final String TAG = "CreditSqlite";
	private final CreditDBHelper dbHelper;

	public CreditSqlite(Context context) {
		dbHelper = new CreditDBHelper(context);
	}

	/**
	 * Does nothing for null or empty input, so an empty response never wipes the table.
	 */
	public synchronized void saveTaskList(List<CreditTaskListResp.TaskStatus> taskStatuses) {
		if (taskStatuses == null || taskStatuses.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Reading the old times, deleting and inserting run in one transaction. An exception
			// skips setTransactionSuccessful, so endTransaction in finally rolls back and the old
			// rows survive.
			db.beginTransaction();
			// keep the last done time of each task across the refresh
			final SimpleArrayMap<Integer, Long> map = new ArrayMap<>();
			cursor = db.rawQuery("SELECT Type, LastTime FROM CreditTask;", null);
			while (cursor.moveToNext()) {
				map.put(cursor.getInt(0), cursor.getLong(1));
			}
			cursor.close();
			db.execSQL("DELETE FROM CreditTask;");
			Long value;
			for (CreditTaskListResp.TaskStatus task : taskStatuses) {
				value = 0L;
				// Types missing from the old table start at 0. For example, old rows {3: 1000}
				// with input types 3 and 5 give LastTime 1000 and 0. Type is the primary key, so a
				// duplicate type in the input fails its insert and rolls back the whole save.
				if ((value = map.get(task.type)) == null) {
					value = 0L;
				}
				db.execSQL("INSERT INTO CreditTask (Type, TaskName, TaskDone, TaskPoints, LastTime) VALUES(?,?,?,?,?);",
						new Object[]{task.type, task.name, task.is_done, task.points, value});
			}
			db.setTransactionSuccessful();
			map.clear();
		} catch (Exception e) {
			MJLogger.e(TAG, e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				db.endTransaction();
				db.close();
			}
			dbHelper.close();
		}
	}

	public synchronized void resetLastTime() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Clears the last done time of every row but keeps the tasks themselves.
			db.execSQL("UPDATE CreditTask SET LastTime = ?;", new String[]{"0"});
		} catch (Exception e) {
			MJLogger.e(TAG, e);

		} finally {
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
	}

	public synchronized CreditTaskListResp.TaskStatus getTaskStatus(int taskType) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		CreditTaskListResp.TaskStatus taskStatus = null;
		try {
			db = dbHelper.getReadableDatabase();
			// The column indexes below follow the CREATE TABLE order: Type, TaskName, TaskDone,
			// TaskPoints, LastTime.
			cursor = db.rawQuery("SELECT * FROM CreditTask WHERE Type=?;", new String[]{String.valueOf(taskType)});
			if (cursor.moveToFirst()) {
				// TaskDone counts as done only when it is stored as 1. Returns null when no row
				// matches or the query fails.
				taskStatus = new CreditTaskListResp().new TaskStatus(cursor.getString(1), cursor.getInt(2) == 1);
				taskStatus.points = cursor.getInt(3);
				taskStatus.type = cursor.getInt(0);
				taskStatus.lastDone = cursor.getLong(4);
			}
		} catch (Exception e) {
			MJLogger.e(TAG, e);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
		return taskStatus;
	}

	public synchronized int getTaskCount() {
		int count = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery("SELECT count(*) FROM CreditTask;", null);

			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			MJLogger.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
		return count;
	}

	public synchronized void updateLastTime(int type, long time) {
		// Rejects negative times and any type outside 0 to CreditTaskType.ERROR.taskType. A type
		// inside that range with no row updates nothing.
		if (type < 0 || type > CreditTaskType.ERROR.taskType || time < 0) {
			return;
		}
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL("UPDATE CreditTask SET LastTime = ? WHERE Type=?;", new String[]{String.valueOf(time), String.valueOf(type)});
		} catch (Exception e) {
			MJLogger.e(TAG, e);

		} finally {
			if (db != null) {
				db.close();
			}
			dbHelper.close();
		}
	}

	public class CreditDBHelper extends SQLiteOpenHelper {

		public CreditDBHelper(Context context) {
			super(context, "creditask.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String createSQL = "CREATE TABLE IF NOT EXISTS CreditTask(Type INTEGER PRIMARY KEY NOT NULL, TaskName VARCHAR(50) NOT NULL, " +
					"TaskDone INTEGER, TaskPoints INTEGER, LastTime INTEGER);";
			db.execSQL(createSQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, losing the stored last times, and rebuilds it
			// empty.
			if (oldVersion != newVersion) {
				String dropSQL = "DROP TABLE IF EXISTS CreditTask;";
				db.execSQL(dropSQL);
				onCreate(db);
			}
		}
	}

}

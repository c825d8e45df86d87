/* Stand-in for the lorvatec monitor SDK (not served by any registry): only the members the app's monitor classes call. */
package com.lorvatec.monitor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvatec.monitor.device.JsonRecord;
import com.lorvatec.monitor.device.PageRecord;
import com.lorvatec.monitor.device.SessionTimes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The monitor's store of sessions, events and page visits until they are uploaded. */
public class AppDataDao extends SQLiteOpenHelper {
    public static final String SESSIONS = "sessions";
    public static final String EVENTS = "events";
    public static final String PAGES = "pages";
    private static AppDataDao instance;

    private AppDataDao(Context context) {
        super(context.getApplicationContext(), "lorvatec_monitor.db", null, 1);
    }

    public static synchronized AppDataDao getInstance(Context context) {
        if (instance == null) {
            instance = new AppDataDao(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, start TEXT, end TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT, time TEXT, name TEXT, payload TEXT)");
        db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, page TEXT, tag TEXT, start TEXT, end TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertApplicationInfo(SessionTimes times) {
        ContentValues values = new ContentValues();
        values.put("start", times.getStartTime());
        values.put("end", times.getEndTime());
        getWritableDatabase().insert(SESSIONS, null, values);
    }

    public synchronized void insertEventInfo(JsonRecord record) {
        ContentValues values = new ContentValues();
        values.put("event_id", record.getRecordKey());
        values.put("time", record.getRecordTime());
        values.put("name", record.getRecordValue());
        values.put("payload", record.getJsonPayload());
        getWritableDatabase().insert(EVENTS, null, values);
    }

    public synchronized void insertPageInfo(PageRecord record) {
        ContentValues values = new ContentValues();
        values.put("page", record.getPackageName());
        values.put("tag", record.getCreateTime());
        values.put("start", record.getStartTime());
        values.put("end", record.getEndTime());
        getWritableDatabase().insert(PAGES, null, values);
    }

    /** Closes the open visit of the same page, tag and start time with the record's end time. */
    public synchronized void updatePageInfo(PageRecord record) {
        ContentValues values = new ContentValues();
        values.put("end", record.getEndTime());
        int rows = getWritableDatabase().update(PAGES, values, "page = ? AND tag = ? AND start = ?",
                new String[]{String.valueOf(record.getPackageName()), String.valueOf(record.getCreateTime()), String.valueOf(record.getStartTime())});
        if (rows == 0) {
            insertPageInfo(record);
        }
    }

    /** All rows of a table, each as a JSON object of its columns (with "_id"). */
    public synchronized JSONArray getRecords(String table) throws JSONException {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row);
            }
        }
        return rows;
    }

    /** Drops the rows up to the given id, once they are uploaded. */
    public synchronized void deleteUpTo(String table, long id) {
        getWritableDatabase().delete(table, "_id <= ?", new String[]{String.valueOf(id)});
    }
}

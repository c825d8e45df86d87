/*
 * Serves the traffic table over a content URI backed by one SQLite database, opened for writing in
 * onCreate. The URI matcher maps the table path to code 1 and the table path plus a numeric id to
 * code 2. insert, bulkInsert, update, query and getType throw on paths they do not accept. Each
 * write method notifies observers of the URI, and query registers the returned cursor for those
 * notifications. DatabaseHelper creates the table and discards it whenever the stored schema
 * version differs.
 */
package com.dradenix.statistics.datause;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenix.tool.log.MJLogger;

public class DataUsageProvider extends ContentProvider
{
    private UriMatcher uriMatcher;
    private SQLiteDatabase database;
    /**
     * Overwritten in onCreate with the package name plus ".statistics.datause", which matches
     * DataUsageColumns.getContentUri.
     */
    public String authority = "com.dradenix.mjweather.statistics.datause";
    
    @Override
    public boolean onCreate()
    {
        DatabaseHelper dbHelper = null;
        String providerName = getContext().getPackageName();
        authority = providerName + ".statistics.datause";
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "datause", 1);
        uriMatcher.addURI(authority, "datause/#", 2);
        dbHelper = new DatabaseHelper(getContext());
        // Opened once and kept for the provider's lifetime; every operation shares it.
        database = dbHelper.getWritableDatabase();
        return true;
    }
    
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values)
    {
        int rc = 0;
        int oprateType = uriMatcher.match(uri);
        if(oprateType != 1)
        {
            throw new IllegalArgumentException("Unknown URL");
        }
        // The whole batch runs in one transaction, which commits only if at least one row went in.
        // So if every insert fails, or an exception escapes the loop, nothing is kept. A row whose
        // insert returns -1 is skipped and not counted.
        database.beginTransaction();
        try
        {
            int count = values.length;
            for(int i = 0; i < count; ++i)
            {
                long rowId = database.insert("datause", null, values[i]);
                if(rowId >= 0)
                {
                    rc += 1;
                }
            }
            if(rc > 0)
            {
                database.setTransactionSuccessful();
            }
        }
        catch(Exception e)
        {
            MJLogger.e("DataUsageProvider", e);
        }
        finally
        {
            database.endTransaction();
        }
        Context ctx = getContext();
        // Observers are notified even when rc is 0.
        ctx.getContentResolver().notifyChange(uri, null);
        return rc;
    }
    
    /**
     * 删除满足条件记录，返回删除个数
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        int rc = 0;
        int oprateType = uriMatcher.match(uri);
        // An unmatched URI falls through both cases, deletes nothing and returns 0, but still
        // notifies.
        switch(oprateType)
        {
            case 1:
                rc = database.delete("datause", selection, selectionArgs);
                break;
            case 2:
                // Path segment 1 is the row id from datause/#, and the matcher accepts only digits
                // there. Any given selection is ANDed in parentheses, so datause/7 with selection
                // url=? becomes _id=7 AND (url=?).
                String dataUsageId = uri.getPathSegments().get(1);
                String selectColumn = TextUtils.isEmpty(selection) ? (DataUsageColumns._ID + "=" + dataUsageId) : (DataUsageColumns._ID + "=" + dataUsageId + " AND (" + selection + ")");
                rc = database.delete("datause", selectColumn, selectionArgs);
        }
        Context ctx = getContext();
        ctx.getContentResolver().notifyChange(uri, null);
        return rc;
    }
    
    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        switch(uriMatcher.match(uri))
        {
            case 1:
                return "vnd.android.cursor.dir/datauses";
            case 2:
                return "vnd.android.cursor.item/datause";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }
    
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        int oprateType = uriMatcher.match(uri);
        if(oprateType != 1)
        {
            throw new IllegalArgumentException("Unknown URL");
        }
        long rowId = database.insert("datause", null, values);
        if(rowId < 0)
        {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // The returned URI has the new row id appended, for example .../datause/12, which the
        // matcher maps to code 2.
        Uri insertUrl = ContentUris.withAppendedId(DataUsageColumns.getContentUri(getContext()), rowId);
        Context ctx = getContext();
        ctx.getContentResolver().notifyChange(insertUrl, null);
        return insertUrl;
    }
    
    /**
     * 查询满足条件的记录
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor = null;
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        int oprateType = uriMatcher.match(uri);
        switch(oprateType)
        {
            case 1:
                sqLiteQueryBuilder.setTables("datause");
                break;
            case 2:
                sqLiteQueryBuilder.setTables("datause");
                // For a single-row URI, the id restriction is added to the WHERE clause alongside
                // any selection from the caller.
                sqLiteQueryBuilder.appendWhere(DataUsageColumns._ID + "=");
                sqLiteQueryBuilder.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        cursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        if(cursor == null)
        {
            MJLogger.error("DataUsageProvider", "DataUsageProvider.query: failed");
        }
        else
        {
            Context ctx = getContext();
            ContentResolver cr = ctx.getContentResolver();
            // Lets the cursor learn of changes to this URI, which the write methods announce
            // through notifyChange.
            cursor.setNotificationUri(cr, uri);
        }
        return cursor;
    }
    
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        int oprateType = uriMatcher.match(uri);
        if(oprateType != 2)
        {
            throw new UnsupportedOperationException("Cannot update Uri: " + uri);
        }
        // Only single-row URIs are updated. The id is parsed from the path, and the caller's
        // selection and arguments are ignored.
        long rowId = Long.parseLong(uri.getPathSegments().get(1));
        int rc = database.update("datause", values, DataUsageColumns._ID + "=" + rowId, null);
        Context ctx = getContext();
        ContentResolver cr = ctx.getContentResolver();
        cr.notifyChange(uri, null);
        return rc;
    }
    
    
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            // Schema version 2; a different stored version triggers onUpgrade or onDowngrade.
            super(context, "datause.db", null, 2);
        }
        
        /**
         * Called by both onUpgrade and onDowngrade, so any version change discards every stored
         * record.
         */
        private void dropAndRecreate(SQLiteDatabase db)
        {
            db.execSQL("DROP TABLE IF EXISTS datause");
            onCreate(db);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // _id INTEGER PRIMARY KEY lets SQLite assign ids. The other column names must match
            // DataUsageColumns.
            db.execSQL("CREATE TABLE datause (_id INTEGER PRIMARY KEY,url TEXT, method TEXT, netType TEXT, requestLength NUMERIC, responseLength NUMERIC, httpCode NUMERIC, version TEXT, timestamp NUMERIC);");
        }
        
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            MJLogger.info("DataUsageProvider", "Downgrading datause database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            dropAndRecreate(db);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            MJLogger.info("DataUsageProvider", "Upgrading datause database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            dropAndRecreate(db);
        }
    }
}

/*
 * Only creates and upgrades the schema; reading and writing the row is left to whoever opens this
 * helper.
 */
package com.dradenix.mjad.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the last shown avatar: one row holding the serialized AvatarInfo.
 */
public class LastAvatarDBHelper extends SQLiteOpenHelper {

    public LastAvatarDBHelper(Context context) {
        super(context, "adLastAvatar.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key, so keeping a single row is up to the code that writes it.
        db.execSQL("CREATE TABLE IF NOT EXISTS LASTAVATAR(data BLOB);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version discards the stored avatar.
        db.execSQL("DROP TABLE IF EXISTS LASTAVATAR;");
        onCreate(db);
    }
}

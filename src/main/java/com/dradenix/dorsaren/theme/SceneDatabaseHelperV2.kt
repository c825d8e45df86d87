/*
 * Opens the SQLite file local_scene_v2 at schema version 1 and, on first creation, makes the
 * single table local_scene keyed by themeId.
 */
package com.dradenix.dorsaren.theme

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class SceneDatabaseHelperV2(mContext: Context) : SQLiteOpenHelper(
    mContext,
    "local_scene_v2",
    null,
    1
) {
    private val createTableSql =
        """
CREATE TABLE "local_scene" (
"themeId" TEXT NOT NULL,
"backGroundName" TEXT,
"className" TEXT,
"lable" TEXT,
"lableColor" TEXT,
"cover" TEXT,
"beginTime" TEXT,
"endTime" TEXT,
"packageUrl" TEXT,
"lastPackageUrl" TEXT,
"packageZip" TEXT,
"labelType" INTEGER,
"classType" INTEGER,
"downloadIsVip" INTEGER ,
"backGroundId" INTEGER,
PRIMARY KEY ("themeId") 
);
"""

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTableSql)
    }

    /**
     * Left empty, so raising the version keeps the existing table and its rows unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }
}

/*
 * Reads login state in two ways. The static helpers read a session id from shared preferences and
 * need only a Context. loadSnsUserInfo reads the stored user row from a UserInfo table in a
 * database the caller has already opened.
 */
package com.dradenix.account.data.fillpitplan;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradenix.tool.log.MJLogger;

/**
 * SNS账号登录用户信息管理类
 */
@Deprecated
@SuppressWarnings("unused")
public class SnsUserInfoSqliteManager {

    /**
     * 获取SessionId
     *
     * @return 为空时未登录
     */
    public static String getSessionId(Context ctx) {
        // Multi-process mode makes the read see values written by other processes; a missing key
        // yields the empty string.
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(
                "garveNiaInfo", Context.MODE_MULTI_PROCESS);
        return sharedPreferences.getString("S_SESSIONID", "");
    }

    public static boolean isLoggedIn(Context ctx) {
        return !TextUtils.isEmpty(getSessionId(ctx));
    }


    public SnsUserInfo loadSnsUserInfo(SQLiteDatabase db) {
        SnsUserInfo snsUserInfo = new SnsUserInfo();
        db.beginTransaction();
        try {
            String sql = "select * from UserInfo ORDER BY id ASC";
            Cursor cursor = db.rawQuery(sql, null);

            // Each row overwrites the same object, so with ORDER BY id ASC the row with the
            // highest id wins; with no rows the fields keep their defaults of 0 and null.
            while (cursor.moveToNext()) {
                // Columns are read by position, so the table must order them as id, sns id,
                // nickname, account, password, login type, face URL; sex, birth and sign stay
                // null.
                snsUserInfo.sqlId = cursor.getInt(0);
                snsUserInfo.snsId = cursor.getString(1);
                snsUserInfo.nickName = cursor.getString(2);
                snsUserInfo.account = cursor.getString(3);
                snsUserInfo.password = cursor.getString(4);
                snsUserInfo.loginType = cursor.getString(5);
                snsUserInfo.faceImageUrl = cursor.getString(6);
            }
            db.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            MJLogger.logException("SnsUserInfoSqliteManage", e);
        } finally {
            db.endTransaction();
        }

        return snsUserInfo;
    }
}

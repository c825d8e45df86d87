/*
 * Singleton access layer for the signed-in user's row in the UserInfo table, built on
 * UserInfoDBHelper at version 6. Each public operation opens the database, starts a transaction,
 * and ends it and closes the database in finally through closeDatabase, so changes commit only
 * when setTransactionSuccessful was reached. Reads and saves also run a one-time cleanup of
 * password-less rows gated by a ProcessPrefer flag. They keep the VIP flag in ProcessPrefer in
 * step with the stored record, and saving also posts a VipUserLoginEvent on the bus. The
 * synchronized methods share the one instance's lock, so calls from different threads run one at a
 * time.
 */
package com.dradenix.account.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradenix.account.data.event.VipUserLoginEvent;
import com.dradenix.bus.Bus;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;

public class UserInfoSQLiteManager {
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static UserInfoSQLiteManager instance = null;
    private UserInfoDBHelper dbHelper = null;
    /**
     * 登陆用户的数据库帮助类
     */
    private UserInfoSQLiteManager(Context context) {
        // Version 6 is the target UserInfoDBHelper.onUpgrade migrates to; raising it needs a
        // matching case there.
        dbHelper = new UserInfoDBHelper(context, 6);
        MJLogger.info("UserInfoSQLiteManager", "user db version  is 6");
    }
    /**
     * Ends the transaction, committing only if setTransactionSuccessful ran, then closes; each
     * caller invokes it once in finally.
     */
    private void closeDatabase(SQLiteDatabase db) {
        db.endTransaction();
        db.close();
    }

    public static synchronized UserInfoSQLiteManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep a shorter-lived
            // context alive.
            instance = new UserInfoSQLiteManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Account and password are put only when non-empty, so an update keeps the stored values
     * instead of clearing them. An insert leaves those columns null, and a null password makes the
     * row a target of deleteIncompleteUser.
     */
    private ContentValues buildContentValues(UserInfo userInfo){
        ContentValues updateInfo = new ContentValues();
        updateInfo.put("SnsId", userInfo.sns_id);
        updateInfo.put("UserId", userInfo.user_id);
        updateInfo.put("NickName", userInfo.nick);
        if (!TextUtils.isEmpty(userInfo.account)) {
            updateInfo.put("Account", userInfo.account);
        }
        if (!TextUtils.isEmpty(userInfo.password)) {
            updateInfo.put("password", userInfo.password);
        }
        updateInfo.put("LoginType", userInfo.login_type);
        updateInfo.put("FaceImageUrl", userInfo.face);
        updateInfo.put("Type", userInfo.type);
        updateInfo.put("Status", userInfo.status);
        updateInfo.put("CreateTime", userInfo.create_time);
        updateInfo.put("BackgroundUrl", userInfo.background_url);
        updateInfo.put("Email", userInfo.email);
        updateInfo.put("Mobile", userInfo.mobile);
        updateInfo.put("Sex", userInfo.sex);
        updateInfo.put("Birth", userInfo.birth);
        updateInfo.put("Sign", userInfo.sign);
        updateInfo.put("CityId", userInfo.city_id);
        updateInfo.put("FollowedCount", userInfo.followed_count);
        updateInfo.put("FollowingCount", userInfo.following_count);
        updateInfo.put("OfficalType", userInfo.offical_type);
        updateInfo.put("OfficalTitle", userInfo.offical_title);
        updateInfo.put("SnsName", userInfo.sns_name);
        updateInfo.put("ExpireTime", userInfo.expire_time);
        updateInfo.put("IsExpire", userInfo.is_expire);
        updateInfo.put("IsVip", userInfo.is_vip);
        updateInfo.put("MemberLevel", userInfo.member_level);
        updateInfo.put("StartTime", userInfo.start_time);
        updateInfo.put("VipSign", userInfo.vip_md5);
        updateInfo.put("Remain_Day",userInfo.remain_day);
        updateInfo.put("CityName",userInfo.city_name);
        return updateInfo;
    }
    /**
     * 若本地存在 SnsId相同的数据，且密码为空执行删除操作
     * @param snsId
     */
    public synchronized void  deleteIncompleteUser(SQLiteDatabase db, String snsId) {
        // Runs on the caller's db inside the caller's transaction and neither opens nor closes it.
        // Exceptions are logged, so the caller's transaction goes on.
        try {
            int deleteRow = db.delete("UserInfo", "SnsId=? and password is null", new String[] { snsId });
            if (deleteRow > 0) {
                MJLogger.warn("UserInfoSQLiteManager", "删除成功 共删除了 " + deleteRow + " 行");
            } else {
                MJLogger.warn("UserInfoSQLiteManager", "删除失败");
            }
        } catch (Exception e) {
            MJLogger.e("UserInfoSQLiteManager", e);
        }
    }
    /**
     * Returns true only when at least one row matched; a delete that matched nothing still
     * commits.
     */
    public synchronized boolean deleteUserInfo(String snsId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        boolean result = false;
        try {
            int deleteRow = db.delete("UserInfo", "SnsId=?", new String[] { snsId });
            if (deleteRow > 0) {
                MJLogger.warn("UserInfoSQLiteManager", "删除成功 共删除了 " + deleteRow + " 行");
                result = true;
            } else {
                MJLogger.warn("UserInfoSQLiteManager", "删除失败");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("UserInfoSQLiteManager", e);
            result = false;
        } finally {
            closeDatabase(db);
        }
        return result;
    }
    /**
     * Returns the stored row for snsId, or null when there is none, when the read fails, or when
     * the VIP check below rejects it.
     */
    public synchronized UserInfo getUserInfo(String snsId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        UserInfo userInfo = null;
        try {
            ProcessPrefer shared = new ProcessPrefer();
            // NEED_DELETE defaults to true and is cleared after the first cleanup, so
            // password-less rows are purged on the first read or save only.
            if(shared.getBoolean(ProcessPrefer.KeyConstant.NEED_DELETE, true)){
            	deleteIncompleteUser(db, snsId);
                shared.putBoolean(ProcessPrefer.KeyConstant.NEED_DELETE, false);
            }
            String query = "select * from UserInfo where SnsId=?";
            MJLogger.debug("UserInfoSQLiteManager", "query string " + query);
            Cursor cursor = db.rawQuery(query, new String[] { snsId });
            // Indexes follow the current onCreate order, from id at 0 through Remain_Day at 30;
            // with several matches the last row wins.
            while (cursor.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.sqlId = cursor.getInt(0);
                userInfo.sns_id = cursor.getString(1);
                userInfo.user_id = cursor.getString(2);
                userInfo.nick = cursor.getString(3);
                userInfo.account = cursor.getString(4);
                userInfo.login_type = cursor.getString(5);
                userInfo.password = cursor.getString(6);
                userInfo.face = cursor.getString(7);
                userInfo.type = cursor.getString(8);
                userInfo.status = cursor.getString(9);
                userInfo.create_time = cursor.getString(10);
                userInfo.background_url = cursor.getString(11);
                userInfo.email = cursor.getString(12);
                userInfo.mobile = cursor.getString(13);
                userInfo.sex = cursor.getString(14);
                userInfo.birth = cursor.getString(15);
                userInfo.sign = cursor.getString(16);
                userInfo.city_id = cursor.getString(17);
                userInfo.followed_count = cursor.getString(18);
                userInfo.following_count = cursor.getString(19);
                userInfo.offical_type = cursor.getInt(20);
                userInfo.offical_title = cursor.getString(21);
                userInfo.sns_name = cursor.getString(22);
                userInfo.city_name = cursor.getString(23);
                userInfo.expire_time = cursor.getString(24);
                userInfo.is_expire = cursor.getString(25);
                userInfo.is_vip = cursor.getString(26);
                userInfo.member_level = cursor.getString(27);
                userInfo.start_time = cursor.getString(28);
                userInfo.vip_md5 = cursor.getString(29);
                userInfo.remain_day = cursor.getString(30);
            }
            db.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            MJLogger.e("UserInfoSQLiteManager", e);
        } finally {
            closeDatabase(db);
        }
        // The VIP flag is refreshed from the result on every call. A VIP record whose stored
        // VipSign differs from getVipMD5() is discarded, returned as null and the flag cleared. A
        // matching VIP record sets the flag, and anything else clears it.
        ProcessPrefer shared = new ProcessPrefer();
        if (userInfo != null) {
            MJLogger.debug("UserInfoSQLiteManager", userInfo.toString());
            if (userInfo.isVip()) {
                if (!userInfo.getVipMD5().equals(userInfo.vip_md5)) {
                    shared.setVip(false);
                    userInfo = null;
                } else {
                    shared.setVip(true);
                }
            } else {
                shared.setVip(false);
            }
        } else {
            shared.setVip(false);
        }
        return userInfo;
    }
    public synchronized void saveUserInfo(UserInfo userInfo) {
        // Without an sns_id the SnsId=? match has nothing to key on, so such records are ignored
        // without writing.
        if (userInfo == null || TextUtils.isEmpty(userInfo.sns_id)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues updateInfo = buildContentValues(userInfo);
            ProcessPrefer shared = new ProcessPrefer();
            if(shared.getBoolean(ProcessPrefer.KeyConstant.NEED_DELETE, true)) {
            	deleteIncompleteUser(db, userInfo.sns_id);
                shared.putBoolean(ProcessPrefer.KeyConstant.NEED_DELETE, false);
            }
           
            // Update-then-insert: no row for this SnsId means insert, while more than one means
            // duplicates, whose password-less rows are deleted. Example: two rows exist for the
            // id, one with a null password, and the save carries an empty password so the update
            // leaves passwords alone. The update returns 2, and the cleanup removes the
            // null-password row.
            int updateRow = db.update("UserInfo", updateInfo, "SnsId=?", new String[] { userInfo.sns_id });
            if (updateRow <= 0) {
                db.insert("UserInfo", null, updateInfo);
            } else if (updateRow > 1) {
                deleteIncompleteUser(db, userInfo.sns_id);
            }
            db.setTransactionSuccessful();
            // Preference writes and the event are issued before closeDatabase in finally ends the
            // transaction.
            ProcessPrefer user = new ProcessPrefer();
            user.setMobile( userInfo.mobile);
            // The old VIP flag is read before being overwritten so a VIP-to-non-VIP change can be
            // seen. An event with true goes out on every save of a VIP user, and one with false
            // only when the flag was previously set.
            boolean isbVip = user.isVip();
            boolean isMjVip = userInfo.isVip();
            user.setVip( isMjVip);
            if (isMjVip) {
                Bus.getInstance().post(new VipUserLoginEvent(true,userInfo.sns_id));
            } else if(isbVip){
            	 // 之前是 vip，现在不是
                Bus.getInstance().post(new VipUserLoginEvent(false,userInfo.sns_id));
            }
            MJLogger.debug("UserInfoSQLiteManager", "save user info successfully");
        } catch (Exception e) {
            MJLogger.e("UserInfoSQLiteManager", e);
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * 更新用户指定属性值
     * @param column 属性名
     * @param value 属性值
     * @param snsId 用户Id
     */
    private synchronized boolean updateColumn(String column, String value, String snsId){
        // column goes straight into ContentValues as a column name, so callers pass one of the
        // fixed names used by the wrappers below. Returns true when at least one row for snsId
        // changed.
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(column, value);
            int update = db.update("UserInfo", values, "SnsId=?", new String[] { snsId });
            if (update > 0) {
                result = true;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("UserInfoSQLiteManager", e);
        } finally {
            closeDatabase(db);
        }
        return result;
    }

    /**
     * Same update as updateColumn on Mobile, plus logging of the outcome.
     */
    public synchronized boolean updateMobile(String snsId, String mobile) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Mobile", mobile);
            int update = db.update("UserInfo", values, "SnsId=?", new String[] { snsId });
            if (update > 0) {
                MJLogger.warn("UserInfoSQLiteManager", "更新 mobile 成功");
                result = true;
            } else {
                MJLogger.warn("UserInfoSQLiteManager", "更新 mobile 失败");
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("UserInfoSQLiteManager", e);
        } finally {
            closeDatabase(db);
        }
    	return result;
    }

    /**
     * Each wrapper passes a fixed column name to updateColumn. A false result means no row with
     * that SnsId exists or the update threw.
     */
    public boolean updateBackgroundUrl(String snsId, String value){
        return updateColumn("BackgroundUrl", value, snsId);
    }

    public boolean updateBirth(String snsId, String value){
        return updateColumn("Birth", value, snsId);
    }

    public boolean updateCityId(String snsId, String value){
        return updateColumn("CityId", value, snsId);
    }

    public boolean updateCityName(String snsId, String value){
        return updateColumn("CityName", value, snsId);
    }

    public boolean updateFaceImageUrl(String snsId, String value){
        return updateColumn("FaceImageUrl", value, snsId);
    }

    public boolean updateNickName(String snsId, String value){
        return updateColumn("NickName", value, snsId);
    }

    /**
     * Passing null stores a NULL password, which makes the row eligible for deleteIncompleteUser.
     */
    public boolean updatePassword(String snsId, String value){
        return updateColumn("password", value, snsId);
    }

    public boolean updateSex(String snsId, String value){
        return updateColumn("Sex", value, snsId);
    }

    public boolean updateSign(String snsId, String value){
        return updateColumn("Sign", value, snsId);
    }

}

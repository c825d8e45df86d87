/*
 * Creates and migrates the local SQLite table that holds the signed-in user's profile. onCreate
 * defines the current column layout. onUpgrade walks from the stored version toward the requested
 * one and hands the starting version to one of two migrations. Each migration reads the existing
 * row, drops the table, recreates it through onCreate and writes the row back with insertUserInfo.
 * The three query helpers each map a different older column layout into a UserInfo, and
 * migrateUserInfoTable picks among them by version, locating the row by the snsId stored in
 * ProcessPrefer.
 */
package com.dradenix.account.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dradenix.account.data.fillpitplan.SnsUserInfo;
import com.dradenix.account.data.fillpitplan.SnsUserInfoSqliteManager;
import com.dradenix.preferences.DefaultPrefer;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.tool.log.MJLogger;

/**
 * Opened with a fixed database name and a caller-supplied version; SQLiteOpenHelper compares that
 * version with the one stored in the file and calls onCreate, onUpgrade or onDowngrade
 * accordingly.
 */
public class UserInfoDBHelper extends SQLiteOpenHelper {

	/**
	 * Kept for migrateSnsUserInfo, which passes it to SnsUserInfoSqliteManager.getSessionId.
	 */
	private Context context;
	/**
	 * Caps retries in migrateSnsUserInfo. Each exception decrements it and re-enters onUpgrade,
	 * and once it reaches 0 the migration body is skipped. The body therefore runs at most three
	 * times (counter 3, 2, 1) per helper instance.
	 */
	private int upgradeRetryCount = 3;

	public UserInfoDBHelper(Context context, int version) {
		super(context, "mojiSnsUser.db", null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MJLogger.info("USER_DB", "数据库 onCreate ");
		// Column order matters because every select * reader maps columns by position; getUserInfo
		// in the manager, for example, reads password at index 6 and Remain_Day at 30. Inserting a
		// column mid-list shifts every later index. IF NOT EXISTS lets the migrations call this
		// right after their DROP.
		db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo(id integer PRIMARY KEY AUTOINCREMENT NOT NULL," + "SnsId varchar(40)," + "UserId varchar(40)," + "NickName varchar(40), " + "Account varchar(40)," + "LoginType varchar(20)," + "password varchar(200), FaceImageUrl varchar(200)," + "Type varchar(20)," + "Status varchar(20)," + "CreateTime varchar(20)," + "BackgroundUrl varchar(200)," + "Email varchar(40)," + "Mobile varchar(40)," + "Sex varchar(10)," + "Birth varchar(40)," + "Sign varchar(40)," + "CityId varchar(40)," + "FollowedCount varchar(40)," + "FollowingCount varchar(40),"
				+ "OfficalType varchar(10)," + "OfficalTitle varchar(40)," + "SnsName varchar(40)," + "CityName varchar(40)," + "ExpireTime varchar(40)," + "IsExpire varchar(40)," + "IsVip varchar(40)," + "MemberLevel varchar(40), " + "StartTime varchar(40), " + "VipSign varchar(40), " + "Remain_Day varchar(40))");
		MJLogger.info("USER_DB", "数据库新建成功 ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MJLogger.debug("USER_DB", "onUpgrade: " + oldVersion + ":" + newVersion);

		// Trace for old 2 to new 6: case 2 migrates and sets version to 5, the loop steps to 6,
		// which falls to default, and it exits at 7. From old 1, the case sets version to
		// newVersion, so the loop ends after one pass. Each migration rebuilds the whole table, so
		// one migration per upgrade is enough.
		for (int version = oldVersion; version <= newVersion; version++) {
			switch (version) {
				case 1:
					migrateSnsUserInfo(db, oldVersion, newVersion);
					// The table now has the current layout, so no later migration applies.
					version = newVersion;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					// The loop value equals oldVersion here, since a start of 1 or below hits case
					// 1 first and jumps to the end.
					migrateUserInfoTable(db, version);
					version = 5;
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion > newVersion) {
			MJLogger.debug("USER_DB", "onDowngrade: -------------------------");
			// Any downgrade discards the stored row: the table is dropped and rebuilt empty, and a
			// failure is only logged.
			try {
				db.execSQL("DROP TABLE IF EXISTS UserInfo");
				onCreate(db);
			} catch (Exception e) {
				MJLogger.e("USER_DB", e);
			}
		}
	}

	private void migrateSnsUserInfo(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a move to version 6 copies the old data; any other target drops the table and
		// rebuilds it empty.
		if (newVersion == 6) {
			MJLogger.debug("USER_DB", "updateTabeV1: -----------------------");
			DefaultPrefer pref = new DefaultPrefer();
			ProcessPrefer shared = new ProcessPrefer();

			// Recorded before the attempt, so it is set even if every retry fails.
			pref.setHasExecuteUserDbUpdate(true);

			try {
				if (upgradeRetryCount > 0) {

					// Carries a session id from the older storage over into ProcessPrefer; an
					// empty result leaves the stored session untouched.
					String accountInfo = SnsUserInfoSqliteManager.getSessionId(context);
					if (!TextUtils.isEmpty(accountInfo)) {
						// 如果登陆状态存储在槽位里

						shared.setSessionId(accountInfo);
						MJLogger.debug("USER_DB", "兼容登陆状态成功");
					} else {
						MJLogger.debug("USER_DB", "5.0 未 登陆 ");
					}

					// The old row must be read through this same handle before the drop on the
					// following lines removes it.
					SnsUserInfo snsUserInfo = new SnsUserInfoSqliteManager().loadSnsUserInfo(db);

					if (snsUserInfo != null) {
						MJLogger.info("USER_DB", "旧版本用户数据 " + snsUserInfo.toString());
						// 并且老数据不为空的话，解析到登陆状态
						shared.setSnsId(snsUserInfo.snsId);
						// Order is drop, recreate, then insert, so the row is written with the new
						// layout's columns.
						db.execSQL("DROP TABLE IF EXISTS UserInfo");
						// 历史数据要删除
						onCreate(db);
						insertUserInfo(db, snsUserInfo.toUserInfo());
						MJLogger.info("USER_DB", "移植成功 ");
					} else {
						MJLogger.warn("USER_DB", "getSnsUserInfo fail 查询本地数据失败");
					}
				}
			} catch (Exception e) {
				--upgradeRetryCount;
				// Retries by re-running the whole upgrade from oldVersion, which lands in case 1
				// again. The decrement just above is what stops the recursion once the counter
				// reaches 0.
				onUpgrade(db, oldVersion, newVersion);
				MJLogger.e("USER_DB", e);
				MJLogger.info("USER_DB", "写入数据失败 重新操作");
			}
		} else {
			MJLogger.warn("USER_DB", "是其他版本号 now delete db ");
			db.execSQL("DROP TABLE IF EXISTS UserInfo");

			// 先删再建
			onCreate(db);
		}
	}

	/**
	 * oldVersion selects the layout to read: below 4 uses the reader ending at index 21, 4 the one
	 * ending at index 27, and 5 the one ending at index 28. The row is located by the snsId in
	 * ProcessPrefer.
	 */
	private void migrateUserInfoTable(SQLiteDatabase db, int oldVersion) {
		MJLogger.debug("USER_DB", "updateTabeV2: -------------------------");
		try {
			UserInfo userInfo = null;

			if (oldVersion < 4) {
				userInfo = queryLegacyUserInfo(db, new ProcessPrefer().getSnsId(), "UserInfo");
			} else if (oldVersion == 4) {
				userInfo = queryUserInfoWithVip(db, new ProcessPrefer().getSnsId(), "UserInfo");
			} else {
				userInfo = queryUserInfoWithRemainDay(db, new ProcessPrefer().getSnsId(), "UserInfo");
			}

			// Runs even when the read returned null, so a row not found under the stored snsId is
			// lost and the table comes back empty.
			db.execSQL("DROP TABLE IF EXISTS UserInfo");
			onCreate(db);

			if (null != userInfo) {
				MJLogger.debug("USER_DB", "updateTabeV2: " + "UserInfo" + ":" + userInfo.toString());
				insertUserInfo(db, userInfo);
			}
		} catch (Exception e) {
			MJLogger.e("USER_DB", e);
		}
	}

	/**
	 * Maps the version 5 layout: sns_name sits at 20 and remain_day at 28, with no official-type
	 * columns. When several rows match, the loop keeps the last one. An exception is swallowed, so
	 * the result may be null or only partly filled.
	 */
	private UserInfo queryUserInfoWithRemainDay(SQLiteDatabase db, String snsId, String oldUserInfoTable) {
		UserInfo userInfo = null;
		try {
			String query = String.format("select * from %s where SnsId=?", oldUserInfoTable);
			MJLogger.debug("USER_DB", "query string " + query);
			Cursor cursor = db.rawQuery(query, new String[] { snsId });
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
				userInfo.sns_name = cursor.getString(20);
				userInfo.city_name = cursor.getString(21);
				userInfo.expire_time = cursor.getString(22);
				userInfo.is_expire = cursor.getString(23);
				userInfo.is_vip = cursor.getString(24);
				userInfo.member_level = cursor.getString(25);
				userInfo.start_time = cursor.getString(26);
				userInfo.vip_md5 = cursor.getString(27);
				userInfo.remain_day = cursor.getString(28);
			}
			cursor.close();
		} catch (Exception e) {
			e.toString();
		}
		return userInfo;
	}

	/**
	 * Same mapping as queryUserInfoWithRemainDay, for the version 4 layout, which ends at index
	 * 27.
	 */
	private UserInfo queryUserInfoWithVip(SQLiteDatabase db, String snsId, String oldUserInfoTable) {
		UserInfo userInfo = null;
		try {
			String query = String.format("select * from %s where SnsId=?", oldUserInfoTable);
			MJLogger.debug("USER_DB", "query string " + query);
			Cursor cursor = db.rawQuery(query, new String[] { snsId });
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
				userInfo.sns_name = cursor.getString(20);
				userInfo.city_name = cursor.getString(21);
				userInfo.expire_time = cursor.getString(22);
				userInfo.is_expire = cursor.getString(23);
				userInfo.is_vip = cursor.getString(24);
				userInfo.member_level = cursor.getString(25);
				userInfo.start_time = cursor.getString(26);
				userInfo.vip_md5 = cursor.getString(27);
			}
			cursor.close();
		} catch (Exception e) {
			e.toString();
		}
		return userInfo;
	}

	/**
	 * Layout for versions below 4: only indexes 0 to 21, ending with sns_name and city_name. The
	 * VIP fields stay at their UserInfo defaults.
	 */
	private UserInfo queryLegacyUserInfo(SQLiteDatabase db, String snsId, String oldUserInfoTable) {
		UserInfo userInfo = null;
		try {
			String query = String.format("select * from %s where SnsId=?", oldUserInfoTable);
			MJLogger.debug("USER_DB", "query string " + query);
			Cursor cursor = db.rawQuery(query, new String[] { snsId });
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
				userInfo.sns_name = cursor.getString(20);
				userInfo.city_name = cursor.getString(21);
			}
			cursor.close();
		} catch (Exception e) {
			e.toString();
		}
		return userInfo;
	}

	/**
	 * Binds values by the named column list, so its order (password before LoginType) need not
	 * match the table, and the id is left to AUTOINCREMENT. The 30 names, placeholders and values
	 * line up one to one. Failures are logged here and not passed to the caller.
	 */
	public void insertUserInfo(SQLiteDatabase db, UserInfo userInfo) throws Exception {
		try {
			String insertUserInfo = "insert into UserInfo (SnsId, UserId, NickName, Account, password, LoginType, FaceImageUrl, Type, Status, CreateTime, BackgroundUrl, Email, Mobile, Sex, Birth, Sign, CityId, FollowedCount, FollowingCount, OfficalType, OfficalTitle, SnsName, ExpireTime, IsExpire, IsVip, MemberLevel, StartTime, VipSign, Remain_Day, CityName ) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			MJLogger.debug("USER_DB", "insert " + insertUserInfo);
			db.execSQL(insertUserInfo, new Object[] { userInfo.sns_id, userInfo.user_id, userInfo.nick, userInfo.account, userInfo.password, userInfo.login_type, userInfo.face, userInfo.type, userInfo.status, userInfo.create_time, userInfo.background_url, userInfo.email, userInfo.mobile, userInfo.sex, userInfo.birth, userInfo.sign, userInfo.city_id, userInfo.followed_count, userInfo.following_count, userInfo.offical_type, userInfo.offical_title, userInfo.sns_name, userInfo.expire_time, userInfo.is_expire, userInfo.is_vip, userInfo.member_level, userInfo.start_time,
					userInfo.vip_md5, userInfo.remain_day, userInfo.city_name });
			MJLogger.debug("USER_DB", "save user info successfully");
		} catch (Exception e) {
			MJLogger.e("USER_DB", e);
		}
	}

}

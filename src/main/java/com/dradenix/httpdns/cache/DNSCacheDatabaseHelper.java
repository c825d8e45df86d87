/*
 * Stores resolved domains and their IP addresses in SQLite on behalf of DnsCache. Each domain row
 * is keyed by a domain id and owns any number of ip rows that carry the same id. Reads rebuild a
 * DomainModel together with its IpModel list, and writes replace a domain's rows as a whole. The
 * private helpers take an already opened database, so queryDomain and saveDomain can run them
 * inside their own transactions.
 */
package com.dradenix.httpdns.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradenix.httpdns.model.DomainModel;
import com.dradenix.httpdns.model.IpModel;

import java.util.ArrayList;
import java.util.List;

class DNSCacheDatabaseHelper extends SQLiteOpenHelper implements DBConstants {

	DNSCacheDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// domain_id is the primary key, so each id has at most one domain row; ttl and both times
		// are stored as integers.
		db.execSQL("CREATE TABLE " + DOMAIN_TABLE_NAME + " (" + DOMAIN_ID_COL
				+ " TEXT PRIMARY KEY," + DOMAIN_COL + " TEXT," + DOMAIN_SP_COL
				+ " TEXT," + DOMAIN_TTL_COL + " INTEGER," + DOMAIN_LAST_FAIL_TIME_COL
				+ " INTEGER," + DOMAIN_UPDATE_TIME_COL + " INTEGER);");

		// id is an INTEGER PRIMARY KEY, so SQLite assigns it when insertIp leaves it out.
		db.execSQL("CREATE TABLE " + IP_TABLE_NAME + " (" + IP_ID_COL
				+ " INTEGER PRIMARY KEY," + DOMAIN_ID_COL + " TEXT," + IP_COL
				+ " TEXT," + IP_PRIORITY_COL + " INTEGER" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all cached rows and recreates an empty schema.
		if (oldVersion != newVersion) {
			db.beginTransaction();
			db.execSQL("DROP TABLE IF EXISTS " + DOMAIN_TABLE_NAME + ";");
			db.execSQL("DROP TABLE IF EXISTS " + IP_TABLE_NAME + ";");
			db.setTransactionSuccessful();
			db.endTransaction();
			onCreate(db);
		}
	}


	/**
	 * Returns an empty list, never null, when no rows match or the query throws.
	 */
	private List<IpModel> queryIps(SQLiteDatabase db, String domainId) {
		List<IpModel> dataList = new ArrayList<IpModel>();
		String sql = "SELECT * FROM " + IP_TABLE_NAME + " WHERE " + DOMAIN_ID_COL + " =? ;";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{String.valueOf(domainId)});
			// The getCount check guards the do-while, which reads a row before it tests
			// moveToNext.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					IpModel ipModel = new IpModel();
					ipModel.id = cursor.getInt(cursor.getColumnIndex(IP_ID_COL));
					ipModel.domain_id = cursor.getString(cursor.getColumnIndex(DOMAIN_ID_COL));
					ipModel.ip = cursor.getString(cursor.getColumnIndex(IP_COL));
					ipModel.priority = cursor.getInt(cursor.getColumnIndex(IP_PRIORITY_COL));
					dataList.add(ipModel);
				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return dataList;
	}

	private long insertIp(SQLiteDatabase db, IpModel ipModel) {
		ContentValues cv = new ContentValues();
		cv.put(DOMAIN_ID_COL, ipModel.domain_id);
		cv.put(IP_COL, ipModel.ip);
		cv.put(IP_PRIORITY_COL, ipModel.priority);
		// Returns the new row id, or -1 on failure; saveDomain writes this back into the model.
		return db.insertWithOnConflict(IP_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes the domain row and every ip row that carries its id.
	 */
	private void deleteDomain(SQLiteDatabase db, String domainId) {
		db.delete(DOMAIN_TABLE_NAME, DOMAIN_ID_COL + " = ?", new String[]{domainId});
		db.delete(IP_TABLE_NAME, DOMAIN_ID_COL + " = ?", new String[]{domainId});
	}

	/**
	 * Returns the last matching row, or null when none matches or the query throws.
	 */
	private IpModel queryIp(SQLiteDatabase db, String ip, String domainId) {
		IpModel ipModel = null;
		List<IpModel> dataList = new ArrayList<IpModel>();
		String sql = "SELECT * FROM " + IP_TABLE_NAME + " WHERE " + DOMAIN_ID_COL + " =? AND " + IP_COL +
				" =? ;";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{domainId, ip});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					IpModel model = new IpModel();
					model.id = cursor.getInt(cursor.getColumnIndex(IP_ID_COL));
					model.domain_id = cursor.getString(cursor.getColumnIndex(DOMAIN_ID_COL));
					model.ip = cursor.getString(cursor.getColumnIndex(IP_COL));
					model.priority = cursor.getInt(cursor.getColumnIndex(IP_PRIORITY_COL));
					dataList.add(model);
				} while (cursor.moveToNext());
			}

			if (dataList.size() > 0) {
				ipModel = dataList.get(dataList.size() - 1);
			}
			return ipModel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	private void updateIp(SQLiteDatabase db, IpModel md) {
		ContentValues cv = new ContentValues();
		cv.put(DOMAIN_ID_COL, md.domain_id);
		cv.put(IP_COL, md.ip);
		cv.put(IP_PRIORITY_COL, md.priority);
		db.update(IP_TABLE_NAME, cv, IP_ID_COL + " = ? ",
				new String[]{String.valueOf(md.id)});
	}

	/**
	 * Returns null when no row has this id or reading fails; the transaction is marked successful
	 * only when a row was read.
	 */
	DomainModel queryDomain(String id) {
		SQLiteDatabase db;
		String sql = "SELECT * FROM " + DOMAIN_TABLE_NAME + " WHERE " + DOMAIN_ID_COL +
				" =? ;";
		Cursor cursor = null;
		DomainModel domain = null;

		db = getReadableDatabase();
		db.beginTransaction();
		try {
			cursor = db.rawQuery(sql, new String[]{id});
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				domain = new DomainModel();
				domain.id = cursor.getString(cursor.getColumnIndex(DOMAIN_ID_COL));
				domain.domain = cursor.getString(cursor.getColumnIndex(DOMAIN_COL));
				domain.sp = cursor.getString(cursor.getColumnIndex(DOMAIN_SP_COL));
				domain.ttl = cursor.getLong(cursor.getColumnIndex(DOMAIN_TTL_COL));
				domain.updateTime = cursor.getLong(cursor.getColumnIndex(DOMAIN_UPDATE_TIME_COL));
				domain.lastFailTime = cursor.getLong(cursor.getColumnIndex(DOMAIN_LAST_FAIL_TIME_COL));
				// The cast holds because queryIps always builds an ArrayList.
				domain.ipModelArr = (ArrayList<IpModel>) queryIps(db, id);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			domain = null;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		return domain;
	}

	boolean saveDomain(DomainModel domainModel) {
		boolean isSuccessful = true;
		SQLiteDatabase sqLiteDatabase = getWritableDatabase();
		// Clears existing rows for this id so the inserts start from nothing; this delete runs
		// before the transaction begins.
		deleteDomain(sqLiteDatabase, domainModel.id);
		ContentValues contentValues = new ContentValues();

		try {
			sqLiteDatabase.beginTransaction();
			contentValues.put(DOMAIN_ID_COL, domainModel.id);
			contentValues.put(DOMAIN_COL, domainModel.domain);
			contentValues.put(DOMAIN_SP_COL, domainModel.sp);
			contentValues.put(DOMAIN_TTL_COL, domainModel.ttl);
			contentValues.put(DOMAIN_UPDATE_TIME_COL, domainModel.updateTime);
			contentValues.put(DOMAIN_LAST_FAIL_TIME_COL, domainModel.lastFailTime);

			sqLiteDatabase.insert(DOMAIN_TABLE_NAME, null, contentValues);

			for (int j = 0; j < domainModel.ipModelArr.size(); j++) {
				IpModel ip = domainModel.ipModelArr.get(j);
				// This domain's rows were just deleted, so a match can only come from an earlier
				// entry in the same list with the same IP. For example, with [a, b, a] the third
				// entry finds the row inserted for the first, reuses its id and keeps the stored
				// priority.
				IpModel newIp = queryIp(sqLiteDatabase, ip.ip, domainModel.id);
				if (null == newIp) {
					ip.domain_id = domainModel.id;
					ip.id = insertIp(sqLiteDatabase, ip);
				} else {
					newIp.domain_id = domainModel.id;
					newIp.priority = newIp.priority;
					updateIp(sqLiteDatabase, newIp);
					ip = newIp;
				}
				// Swaps the entry in place, so the caller's list ends up holding models with their
				// database ids.
				domainModel.ipModelArr.remove(j);
				domainModel.ipModelArr.add(j, ip);
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			isSuccessful = false;
		} finally {
			sqLiteDatabase.endTransaction();
		}

		// Is false only when an exception interrupted the transaction; the earlier delete is not
		// undone.
		return isSuccessful;
	}
}

/*
 * Persists the latest fix of each location source as one row of the history content provider,
 * using the source's ordinal as the row id, and keeps a two-minute in-memory copy of each fix.
 * getHistoryLocation answers from that copy while it is fresh, and otherwise reads the row and
 * caches it again. setNewLocation runs on an IO thread, where it deletes the old row, inserts the
 * new one, stores the fix time in LocationPreference and refreshes the cache. isLocationNeeded
 * compares that stored time with the clock. The class monitor guards the cache and database
 * helpers, while lock guards the preference reads and writes.
 */
package com.dradenix.location.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.collection.ArrayMap;

import com.dradenix.location.MJLocationSource;
import com.dradenix.location.entity.MJLocation;
import com.dradenix.location.util.LocationUtil;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.preferences.core.BasePreferences;
import com.dradenix.tool.thread.MJPools;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;

import java.lang.ref.SoftReference;

/**
 * @Description 一个Location 包含定位的信息和定位的时间，缓冲就是对这些数据做缓冲
 */
public class HistoryLocationHelper {

	/**
	 * Guards the preference read in isLocationNeeded and the whole update in setNewLocation. It is
	 * a separate monitor from the class lock of the static synchronized methods, which
	 * setNewLocation takes while already holding this one.
	 */
	private static final Object lock = new Object();

	/**
	 * Maps a source ordinal to its cached fix, sized for one entry per source. Soft references let
	 * the collector drop entries under memory pressure, and getCachedLocation then treats a
	 * dropped entry as a miss.
	 */
	private static final ArrayMap<Integer, SoftReference<HistoryLocation>> cache = new ArrayMap<>(MJLocationSource.values().length);
	/**
	 * 当前缓存的失效时间为： 2分钟
	 * */
	private static final long LOCATION_CACHE_DURATION = 2 * 60 * 1000;
	
	/**
	 * Inserts one row whose _ID is the source ordinal. It returns true only when the returned URI
	 * carries a non-negative id; any exception from the resolver or provider is logged and gives
	 * false.
	 */
	private static synchronized boolean insertHistoryLocation(Context context, MJLocation location, MJLocationSource locationSource) {
		if (context == null) {
			return false;
		}
		if (locationSource == null) {
			return false;
		}
		if (location == null) {
			return false;
		}
		boolean result = false;
		try {
			ContentValues values = buildContentValues(location, locationSource.ordinal());
			result = ((int) ContentUris.parseId(context.getContentResolver().insert(LocationColumns.getContentUri(context), values)) >= 0);
		} catch (Exception e) {
			MJLogger.e(" addHistoryLocation:", e);
		}
		return result;
	}
	
	/**
	 *
	 * 驱逐已缓存的地理位置
	 **/
	private static synchronized void evictCachedLocation(final MJLocationSource locationSource) {
		if (locationSource == null ||cache.isEmpty()) {
			return;
		}
		// Only clears the referent. The map entry stays until getCachedLocation removes it or
		// cacheLocation overwrites it.
		final SoftReference<HistoryLocation> reference = cache.get(locationSource.ordinal());
		if (reference != null) {
			if (reference.get() != null) {
				reference.clear();
			}
		}
	}
	/**
	 * 
	 * <p>Description:构造插入数据库表中的数据</p> 
	 * @param info
	 * @return
	 */
	private static ContentValues buildContentValues(MJLocation info, int source) {

		ContentValues values = new ContentValues(29);
        // Row id equals the source ordinal, so the table holds at most one row per source.
        values.put(LocationColumns._ID, source);
        values.put(LocationColumns.COLUMN_NAME_PROVINCE, info.getProvince());
        values.put(LocationColumns.COLUMN_NAME_CITY, info.getCity());
        values.put(LocationColumns.COLUMN_NAME_DISTRICT, info.getDistrict());
        values.put(LocationColumns.COLUMN_NAME_CITYCODE, info.getCityCode());
        values.put(LocationColumns.COLUMN_NAME_ADCODE, info.getAdCode());
        values.put(LocationColumns.COLUMN_NAME_ADDRESS, info.getAddress());
        values.put(LocationColumns.COLUMN_NAME_POINAME, info.getPoiName());
        values.put(LocationColumns.COLUMN_NAME_COUNTRY, info.getCountry());
        values.put(LocationColumns.COLUMN_NAME_RAOD, info.getRoad());
        values.put(LocationColumns.COLUMN_NAME_STREET, info.getStreet());
        values.put(LocationColumns.COLUMN_NAME_STREETNUM, info.getStreetNum());
        // Booleans are stored as 1 or 0 in an INTEGER column, and cursorToLocation maps only 1
        // back to true.
        values.put(LocationColumns.COLUMN_NAME_OFFSET, info.isOffset() ? 1 : 0);
        values.put(LocationColumns.COLUMN_NAME_ERRORCODE, info.getErrorCode());
        values.put(LocationColumns.COLUMN_NAME_ERRORINFO, info.getErrorInfo());
        values.put(LocationColumns.COLUMN_NAME_LOCATIONDETAIL, info.getLocationDetail());
        values.put(LocationColumns.COLUMN_NAME_LOCATIONTYPE, info.getLocationType());
        values.put(LocationColumns.COLUMN_NAME_LATITUDE, info.getLatitude());
        values.put(LocationColumns.COLUMN_NAME_LONGITUDE, info.getLongitude());
        values.put(LocationColumns.COLUMN_NAME_SATELLITES, info.getSatellites());
        values.put(LocationColumns.COLUMN_NAME_ALTITUDE, info.getAltitude());
        values.put(LocationColumns.COLUMN_NAME_AOINAME, info.getAoiName());
        values.put(LocationColumns.COLUMN_NAME_GSMMCC, info.getGsmMCC());
        values.put(LocationColumns.COLUMN_NAME_GSMMNC, info.getGsmMNC());
        values.put(LocationColumns.COLUMN_NAME_GSMLAC, info.getGsmLAC());
        values.put(LocationColumns.COLUMN_NAME_GSMCID, info.getGsmCID());
        values.put(LocationColumns.COLUMN_NAME_CDMALAT, info.getCDMALAT());
        values.put(LocationColumns.COLUMN_NAME_CDMALNG, info.getCDMALNG());
        values.put(LocationColumns.COLUMN_NAME_MOJICITYID, info.getMJCityID());
        values.put(LocationColumns.COLUMN_NAME_MOJICITYNAME, info.getMJCityName());
        values.put(LocationColumns.COLUMN_NAME_ACCURACY, info.getAccuracy());
        values.put(LocationColumns.COLUMN_NAME_GPS_STATUS, info.getGpsAccuracyStatus());
		return values;
	}

	/**
	 * 
	 * <p>Description:从数据库读取数据,组装到MJLocation对象中</p> 
	 * @param c 数据库游标
	 * @return MJLocation对象
	 */
	private static MJLocation cursorToLocation(Cursor c) {
		// Always returns a non-null location; with a null or empty cursor every field keeps
		// MJLocation's defaults.
		MJLocation location = new MJLocation("HistoryLocationHelper");
		if (c == null) {
			return location;
		}
		if (!c.moveToFirst()) {
			return location;
		}
		// Indexes follow the order of LocationColumns.columns, which queryLocationById passes as
		// the projection. Index 0 is _ID and is not read, so reordering that array shifts every
		// field read below.
		location.setProvince(c.getString(1));
		location.setCity(c.getString(2));
		location.setDistrict(c.getString(3));
		location.setCityCode(c.getString(4));
		location.setAdCode(c.getString(5));
		location.setAddress(c.getString(6));
		location.setPoiName(c.getString(7));
		location.setCountry(c.getString(8));
		location.setRoad(c.getString(9));
		location.setStreet(c.getString(10));
		location.setStreetNumber(c.getString(11));
		location.setOffset((c.getInt(12) == 1));
        location.setErrorCode(c.getInt(13));
		location.setErrorInfo(c.getString(14));
		location.setLocationDetail(c.getString(15));
		location.setLocationType(c.getInt(16));
		location.setLatitude(c.getDouble(17));
		location.setLongitude(c.getDouble(18));
		location.setSatellites(c.getInt(19));
		location.setAltitude(c.getInt(20));
		location.setAoiName(c.getString(21));
		location.setGsmMCC(c.getString(22));
		location.setGsmMNC(c.getString(23));
		location.setGsmLAC(c.getString(24));
		location.setGsmCID(c.getString(25));
		location.setMJCityID(c.getInt(28));
		location.setMJCityName(c.getString(29));
		location.setAccuracy(c.getFloat(30));
		location.setGpsAccuracyStatus(c.getInt(31));
		return location;

	}

	/**
	 * 
	 * <p>Description:删除指定定位源的历史数据</p> 
	 * @param context
	 * @param locationSourceId 定位源
	 * @return 删除的数据条数
	 */
	private static synchronized int deleteLocationById(Context context, int locationSourceId) {
		if (context == null) {
			return 0;
		}

		// Only -1 is rejected here; other ids go to the provider.
		if (locationSourceId == -1) {
			return 0;
		}
		try {
			Uri uri = ContentUris.withAppendedId(LocationColumns.getContentUri(context), locationSourceId);
			// With an empty selection the provider's TextUtils.isEmpty check leaves the WHERE
			// clause as just _ID=id. Returns the deleted row count, or 0 when context is null, the
			// id is -1, or the delete throws.
			return context.getContentResolver().delete(uri, "", null);
		} catch (Exception e) {
			MJLogger.e(" deleteHistoryLocation:", e);
			return 0;
		}
	}
	
	/**
	 * 
	 * 获取缓存的地理位置
	 **/
	private static synchronized MJLocation getCachedLocation(final MJLocationSource locationSource) {
		if (locationSource == null || cache.isEmpty()) {
			return null;
		}
		final SoftReference<HistoryLocation> reference = cache.get(locationSource.ordinal());
		if (reference != null) {
			final HistoryLocation cachedLocation = reference.get();
			if (cachedLocation != null && cachedLocation.location != null) {
				// An entry counts as fresh only while it is strictly under two minutes old. Cached
				// at 10:00:00.000, it is served until 10:01:59.999 and removed at 10:02:00.000.
				if (System.currentTimeMillis() - cachedLocation.cachedAt < LOCATION_CACHE_DURATION) {
					return cachedLocation.location;
				}
			}
			// 缓存已过期或已被回收，移除
			cache.remove(locationSource.ordinal());
		}
		return null;
	}
	
	/**
	 * 
	 * <p>Description:根据ID在数据库中查询定位历史数据</p> 
	 * @param context
	 * @param id 定位源
	 * @return
	 */
	private static synchronized MJLocation queryLocationById(Context context, int id) {
		if (context == null) {
			return null;
		}
		// Negative ids return null without touching the provider.
		if (id < 0) {
			return null;
		}
		Cursor c = null;
		MJLocation historyLonUniqueId = null;
		try {
			Uri uri = ContentUris.withAppendedId(LocationColumns.getContentUri(context), id);
			c = context.getContentResolver().query(uri, LocationColumns.columns, null, null, null);
			// Null when no row exists for the id. cursorToLocation moves to the first row again,
			// which leaves this result unchanged.
			if (c != null && c.moveToFirst()) {
				historyLonUniqueId = cursorToLocation(c);
			}
		} catch (Exception e) {
			MJLogger.e("HistoryLocationHelper", e);
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c != null) {
				c.close();
			}
		}
		return historyLonUniqueId;
	}

	/**
	 * 
	 * <p>Description:获取定位源的历史数据</p>
	 * @param context
	 * @param locationSource 定位源类型
	 * @return 定位源类型所拥有的数据
	 */
	public static synchronized MJLocation getHistoryLocation(Context context, MJLocationSource locationSource) {
		if (context == null) {
			return null;
		}
		if (locationSource == null) {
			return null;
		}
		// 首先读缓存
		final MJLocation cachedLocation = getCachedLocation(locationSource);
		if (cachedLocation != null) {
			return cachedLocation;
		}

		MJLocation historyLocation = null;
		try {
			// A database read is cached with the current time, so an old row counts as fresh for
			// two minutes from this read. When neither the cache nor the database has a fix, null
			// is returned and nothing is cached, so each such call queries again.
			historyLocation = queryLocationById(context, locationSource.ordinal());
			// 更新缓存
			cacheLocation(historyLocation, locationSource, System.currentTimeMillis());
		} catch (Exception e) {
			MJLogger.e(" getHistoryLocation:", e);
			return null;
		}
		return historyLocation;
	}

	
	/**
	 * 判断当前是否需要进行定位。
	 * <ul>
	 * <li>定位源为空
	 * <li>距离上一次定位超过2分钟
	 * </ul>
	 * @param context
	 * @param source
	 * @return 是否需要更新定位
	 * @throws 无
	 */
	public static boolean isLocationNeeded(Context context, MJLocationSource source) {
		return isLocationNeeded(context, source, LOCATION_CACHE_DURATION);
	}

	/**
	 * Returns true when any input is null, mock locations are enabled, or the preference read
	 * throws. A source with no stored time reads 0, so the gap is the whole clock value and the
	 * answer is also true.
	 */
	public static boolean isLocationNeeded(Context context, MJLocationSource source, long locationCacheDuration) {
		if (context == null) {
			return true;
		}

		if (source == null) {
			return true;
		}
		if (LocationUtil.isMockLocationEnabled()) {
			return true;
		}
        long locationRequestTime = 0;
		try {
			synchronized (lock) {
				BasePreferences prefer = new LocationPreference(context);
				locationRequestTime = getLastLocationTime(source, prefer);
				// Math.abs treats a stored time ahead of the clock like one behind it. Example:
				// stored 10:00:00, now 10:01:30, gap 90000 ms is under 120000, so the result is
				// false; at 10:02:01 it is true.
				return (Math.abs(System.currentTimeMillis() - locationRequestTime) > locationCacheDuration);
			}
		} catch (Exception e) {
			MJLogger.e(" isLocationNeeded:", e);
		}
		return true;
	}
	
	/**
	 *
	 * 获取上一次定位的时间
	 **/
	private static long getLastLocationTime(final MJLocationSource source, final BasePreferences prefer) {
		long time;
		// 获取上一次定位的时间.
		switch (source) {
            case AMAP_LOCATION:
                time = prefer.getLong(LocationPreference.KeyConstant.AMAP_TIME, 0);
                break;
            case MOJI_LOCATION:
                time = prefer.getLong(LocationPreference.KeyConstant.MJ_TIME, 0);
                break;
            case GSM_NETWORK:
                time = prefer.getLong(LocationPreference.KeyConstant.GSM_TIME, 0);
                break;
            case CDMA_NETWORK:
                time = prefer.getLong(LocationPreference.KeyConstant.CDMA_TIME, 0);
                break;
            case TV_LOCATION:
                time = prefer.getLong(LocationPreference.KeyConstant.TV_TIME, 0);
                break;
            case IP_LOCATION:
                time = prefer.getLong(LocationPreference.KeyConstant.IP_TIME, 0);
                break;
            case MOJI_V3_LOCATION:
                time = prefer.getLong(LocationPreference.KeyConstant.MJ_V3_TIME, 0);
                break;
            // Sources without a key get 0, which makes isLocationNeeded return true for them.
            default:
                time = 0;
                break;
        }

		return time;
	}


	/**
	 * 作用：
	 * <ul>
	 * 插入一条新的定位数据
	 * <li>清除一条历史数据
	 * </ul>
	 * @param context
	 * @param locationSource
	 * @param info
	 * @throws 无
	 */
	public static void setNewLocation(final Context context, final MJLocationSource locationSource, final MJLocation info) {
		if (context == null) {
			return;
		}
		if (locationSource == null) {
			return;
		}
		if (info == null) {
			return;
		}
		// Work is queued on the IO pool, so the row, preference and cache change only after this
		// returns. A getHistoryLocation call made right after may still see the previous fix.
		MJPools.execute(new Runnable() {
			@Override
			public void run() {
				try {
					synchronized (lock) {
						BasePreferences prefer = new LocationPreference(context);
						// A source not listed in the switch keeps AMAP_TIME as its key.
						LocationPreference.KeyConstant k = LocationPreference.KeyConstant.AMAP_TIME;
						switch (locationSource) {
							case AMAP_LOCATION:
								k = LocationPreference.KeyConstant.AMAP_TIME;
								break;
							case MOJI_LOCATION:
								k = LocationPreference.KeyConstant.MJ_TIME;
								break;
							case GSM_NETWORK:
								k = LocationPreference.KeyConstant.GSM_TIME;
								break;
							case CDMA_NETWORK:
								k = LocationPreference.KeyConstant.CDMA_TIME;
								break;
							case TV_LOCATION:
								k = LocationPreference.KeyConstant.TV_TIME;
								break;
							case IP_LOCATION:
								k = LocationPreference.KeyConstant.IP_TIME;
								break;
							case MOJI_V3_LOCATION:
								k = LocationPreference.KeyConstant.MJ_V3_TIME;
								break;
							default:
								break;
						}
						// 先删除原有的列数据
						MJLocation l = queryLocationById(context, locationSource.ordinal());
						if (l != null) {
							deleteLocationById(context, locationSource.ordinal());
						}

						// 插入新数据
						insertHistoryLocation(context, info, locationSource);
						long time;
						// 高德定位，手机有气压传感器，且海拔高度为空或0的情况下需要更新定位
						if (locationSource == MJLocationSource.AMAP_LOCATION && DeviceTool.hasPressureSensor()) {
							// Backdating by the full window makes the fix look stale at once.
							// Written at 10:00:00, the stored time becomes 09:58:00, so
							// isLocationNeeded with the default window returns true and the cache
							// entry fails its freshness check.
							if (info == null || info.getAltitude() == 0) {
								// 比缓存时间早2分钟
								time = System.currentTimeMillis() - LOCATION_CACHE_DURATION;
							} else {
								time = System.currentTimeMillis();
							}
						} else {
							time = System.currentTimeMillis();
						}
						// The same time goes to the preference and the cache, so both freshness
						// checks agree.
						prefer.putLong(k, time);
						// update cache
						cacheLocation(info, locationSource, time);
					}
				} catch (Exception e) {
					MJLogger.e(" setNewLocation:", e);
				}
			}
		}, ThreadType.IO_THREAD, ThreadPriority.NORMAL);

	}

	/**
	 * 
	 * 缓存地理位置
	 **/
	private static synchronized void cacheLocation(final MJLocation location, final MJLocationSource locationSource, final long cachedAt) {
		// Null inputs and non-positive times are ignored, so misses and unset times never enter
		// the cache.
		if (location == null || locationSource == null || cachedAt <= 0) {
			return;
		}
		evictCachedLocation(locationSource);
		cache.put(locationSource.ordinal(), new SoftReference<>(new HistoryLocation(location, cachedAt)));
	}

	/**
	 * 缓存的地理位置
	 */
	private static class HistoryLocation {
		/**
		 * Holds the cached fix together with cachedAt, the millisecond time that getCachedLocation
		 * measures age from. For a backdated AMAP fix, cachedAt is two minutes before the write.
		 */
		MJLocation location;
		/**
		 * 缓存时间
		 */
		long cachedAt;

		HistoryLocation(final MJLocation location, final long cachedAt) {
			this.location = location;
			this.cachedAt = cachedAt;
		}
	}
}

/*
 * Caches splash ads in the SplashAdInfo table of a local SQLite database and picks one to show.
 * saveSplashes turns each self-priority AdSplash into one row, and getAllSplashes rebuilds the
 * rows, keeping only those whose location rule accepts the city that SplashCityDbHelper reports.
 * getRandomSplash then keeps the ads that are inside their time window and whose local file
 * exists, and prefers ones not yet in the shown-ids preference. Location targets are stored as one
 * text column, which parseLocationInfos splits and matchesLocationRule tests. The methods that
 * touch the database are synchronized on this instance, and each closes the database and the
 * helper before returning.
 */
package com.dradenix.mjad.splash.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradenix.mjad.base.BaseDbManger;
import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.base.data.WeChatMiniProgram;
import com.dradenix.mjad.enumdata.MojiAdOpenType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.enumdata.MojiAdSdkType;
import com.dradenix.mjad.enumdata.MojiAdShowType;
import com.dradenix.mjad.gdt.data.DownloadMonitors;
import com.dradenix.mjad.preferences.MojiAdPreference;
import com.dradenix.mjad.splash.data.AdSplash;
import com.dradenix.mjad.splash.data.CityInfo;
import com.dradenix.mjad.splash.data.LocationInfo;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 启动图广告本地缓存的读写管理。
 */

public class SplashDbManager extends BaseDbManger<AdSplash> {
    /**
     * Created once in the constructor and never reassigned here. Each database method still checks
     * it for null, and each closes it in its finally block after use.
     */
    private SplashDbHelper dbHelper;

    public SplashDbManager() {
        dbHelper = new SplashDbHelper();
    }


    // level 1 对应省，2 对应市，3 对应区；locationRuleType 0 为包含，1 为排除
    private boolean matchesLocationRule(CityInfo cityInfo, AdSplash splash) {
        // Becomes true only when some entry of splash.locationInfos matches the city. With a null
        // city, a null splash or no entries it stays false. A rule type of 0 then rejects the ad,
        // while a rule type of 1 accepts it, so an exclude-rule ad without targets is shown
        // everywhere.
        boolean isMatches = false;

        // cityInfo comes from getAllSplashes and may be null when no city is known. In that case
        // no entry is examined at all.
        if (cityInfo != null && splash != null && splash.locationInfos != null && splash.locationInfos.size() > 0) {
            for (LocationInfo locationInfo : splash.locationInfos) {
                if (locationInfo != null) {
                    // The first matching entry decides. Level 1 is compared with the top of the city
                    // chain (the province), levels 2 and 3 with the ids of the chain (city, district). Other
                    // levels never match.
                    if (locationInfo.level == 1 && cityInfo.parentCityId == locationInfo.cityId) {
                        isMatches = true;
                        break;
                    } else if (locationInfo.level == 2 && cityInfo.cityIds != null && cityInfo.cityIds.contains(locationInfo.cityId)) {
                        isMatches = true;
                        break;
                    } else if (locationInfo.level == 3 && cityInfo.cityIds != null && cityInfo.cityIds.size() > 0) {
                        // Scans the city's id chain one by one for the district id. Example:
                        // cityIds [7, 9] and an entry with level 3 and cityId 9 match on the
                        // second element.
                        for (Integer integer : cityInfo.cityIds) {
                            if (integer == locationInfo.cityId) {
                                isMatches = true;
                                break;
                            }
                        }
                        if (isMatches) {
                            break;
                        }
                    }
                }
            }
        }
        // Combines the match with the rule type. Example: rule type 1 (exclude) with a matching
        // level-2 entry gives false. Any rule type other than 0 or 1 always gives false, so such
        // an ad is never listed.
        if (splash != null && ((splash.locationRuleType == 0 && isMatches) ||
                (splash.locationRuleType == 1 && !isMatches))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses text such as "1,5;3,9;" into two LocationInfo entries, level 1 with city 5 and level
     * 3 with city 9. This is the form saveSplashes writes: each entry's toString followed by ';'.
     */
    private void parseLocationInfos(String locationInfos, AdSplash adSplash) {
        if (!TextUtils.isEmpty(locationInfos)) {
            // A trailing ';' yields no empty trailing piece from String.split. Empty pieces in the
            // middle are skipped by the isEmpty check below.
            String[] splitLocations = locationInfos.split(";");
            if (splitLocations != null && splitLocations.length > 0) {
                List<LocationInfo> infoList = new ArrayList<LocationInfo>();
                for (String location : splitLocations) {
                    if (!TextUtils.isEmpty(location)) {
                        // A piece needs at least two comma-separated parts. Anything after the
                        // second comma is ignored, and a piece without a comma is dropped.
                        String[] splitInfo = location.split(",");
                        if (splitInfo != null && splitInfo.length > 1) {
                            LocationInfo locationInfo = new LocationInfo();
                            // If the level parses but the city id does not, the
                            // NumberFormatException is logged and the entry is still added below.
                            // It keeps the parsed level and whatever default cityId LocationInfo
                            // holds.
                            try {
                                if (!TextUtils.isEmpty(splitInfo[0])) {
                                    locationInfo.level = Integer.parseInt(splitInfo[0]);
                                }
                                if (!TextUtils.isEmpty(splitInfo[1])) {
                                    locationInfo.cityId = Integer.parseInt(splitInfo[1]);
                                }
                            } catch (NumberFormatException e) {
                                MJLogger.e("SplashDbManager", e);
                            }
                            // An empty level or city part is not parsed, so that field keeps its
                            // default. The entry is still added.
                            infoList.add(locationInfo);
                        }
                    }
                }
                // Set only when the text is non-empty. For an empty or null column, the ad's
                // existing locationInfos value is left untouched.
                adSplash.locationInfos = infoList;
            }
        }
    }


    /**
     * Removes the cached row with this id inside a transaction. Any exception is logged and
     * swallowed, so the caller cannot tell whether the row was deleted.
     */
    public synchronized void deleteById(long id) {

        if (dbHelper == null) {
            return;
        }

        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = dbHelper.getWritableDatabase();
            if (readableDatabase == null) {
                return;
            }
            // If delete throws, setTransactionSuccessful is skipped. endTransaction in the finally
            // block then rolls the delete back.
            readableDatabase.beginTransaction();
            StringBuilder querySql = new StringBuilder();
            // The where clause is built from a long, so it can only contain digits and an optional
            // minus sign.
            querySql.append("id=").append(id);
            readableDatabase.delete("SplashAdInfo", querySql.toString(), null);
            readableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("SplashDbManager", e);
        } finally {
            // endTransaction must run before close, or the open transaction would be left pending
            // on the connection.
            if (readableDatabase != null) {
                try {
                    readableDatabase.endTransaction();
                    readableDatabase.close();
                } catch (Exception e) {
                    MJLogger.e("SplashDbManager", e);
                }
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * 随机获取一个广告数据{@link AdSplash}
     *
     * @return AdSplash 广告数据
     */
    public synchronized AdSplash getRandomSplash() {
        // getAllSplashes has already dropped ads rejected by their location rule. It returns null
        // when there is no helper, and that case yields a null result here.
        List<AdSplash> results = this.getAllSplashes();
        AdSplash adSplash = null;
        if (results != null && !results.isEmpty()) {
            MojiAdPreference prefs = new MojiAdPreference();
            // The ids of ads already shown. This method only reads the list and, in the fallback
            // below, clears it.
            List<Long> showedIds = prefs.getSplashAdShowedIds();
            List<AdSplash> needShowResults = new ArrayList<AdSplash>();
            List<AdSplash> superShowResults = new ArrayList<AdSplash>();
            for (AdSplash data : results) {
                if (data == null) {
                    continue;
                }
                // startTime and endTime are milliseconds since the epoch. Both bounds are
                // inclusive: an ad whose endTime equals the current millisecond is still kept.
                Date endDate = new Date(data.endTime);
                Date startDate = new Date(data.startTime);
                Date now = new Date();
                // Rows outside their window are skipped but stay in the table. Removing them is
                // left to deleteById.
                if (now.before(startDate) || now.after(endDate)) {
                    continue;
                }
                // 校验文件是否存在
                File file = new File(data.filePath);
                // Every candidate also needs its cached file on disk. A row whose file has been
                // removed is never chosen, whatever its shown state.
                if (showedIds == null || showedIds.isEmpty()) {
                    if (file.exists())
                        needShowResults.add(data);
                } else {
                    MJLogger.d("SplashDbManager", "SplashDbManager getData adSplash.id:" + data.id + "  list:" + showedIds.toString());
                    // Unseen ads with a file go to needShowResults. Already shown ones go to
                    // superShowResults, the fallback pool.
                    if (!showedIds.contains(data.id) && file.exists()) {
                        needShowResults.add(data);
                    } else {
                        if (file.exists())
                            superShowResults.add(data);
                    }
                }
            }
            // When every valid ad has been shown, the shown-ids record is cleared and all of them
            // become candidates again, which restarts the rotation. Example: valid ids 1, 2 and 3
            // with shown ids [1, 2] give 3. With shown ids [1, 2, 3] the record is reset and any
            // of the three can be picked.
            if (needShowResults.isEmpty()) {
                prefs.setSplashAdShowedIds(null);
                needShowResults.addAll(superShowResults);
            }
            if (!needShowResults.isEmpty()) {
                // Picks uniformly at random among the candidates. nextInt(n) returns a value from
                // 0 to n-1.
                adSplash = needShowResults.get(needShowResults.size() <= 0 ? 0 : new Random()
                        .nextInt(needShowResults.size()));
            }
        }
        return adSplash;
    }


    /**
     * The Range lint is suppressed because getColumnIndex returns -1 for a missing column. In that
     * case the cursor getter throws, which the catch below logs.
     */
    @SuppressLint("Range")
    public synchronized List<AdSplash> getAllSplashes() {
        if (dbHelper == null) {
            return null;
        }
        // Returned on every path except a missing helper. If an exception occurs partway through,
        // the caller still gets the rows built before it.
        List<AdSplash> list = new ArrayList<AdSplash>();
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;

        try {
            readableDatabase = dbHelper.getReadableDatabase();
            if (readableDatabase != null) {
                cursor = readableDatabase.rawQuery("SELECT * FROM SplashAdInfo;", null);
                if (cursor != null && cursor.getCount() > 0) {
                    // The current city is loaded once per query, not once per row, and is shared
                    // by the location test of every row.
                    SplashCityDbHelper cityDb = new SplashCityDbHelper(AppDelegate.getAppContext());
                    CityInfo cityInfo = cityDb.getCityInfo();
                    MJLogger.d("SplashDbManager", "sea---SplashDbManager cityIds:" + (cityInfo != null ? (cityInfo.parentCityId + "--" + cityInfo.countryId + "--" + (cityInfo.cityIds != null ? cityInfo.cityIds.toString() : "")) : ""));
                    while (cursor.moveToNext()) {
                        // The column names are read only for the debug log line below.
                        if (cursor.isClosed()) continue;
                        String[] columnNames = cursor.getColumnNames();
                        MJLogger.d("sea", "sea spalsh names:" + columnNames[0]);

                        AdSplash data = new AdSplash();
                        // Every row read back is marked self-priority. This keeps it consistent
                        // with saveSplashes, which stores only such ads.
                        data.adPositionStat = MojiAdPositionStat.AD_SELF_PRIORITY;
                        data.id = cursor.getLong(cursor.getColumnIndex("id"));
                        data.showTime = cursor.getInt(cursor.getColumnIndex("showTime"));
                        data.clickArea = cursor.getInt(cursor.getColumnIndex("clickArea"));

                        // 图片数据
                        String url = cursor.getString(cursor.getColumnIndex("imageUrl"));
                        if (!TextUtils.isEmpty(url)) {
                            AdImageInfo imageInfo = new AdImageInfo();
                            imageInfo.imageId = cursor.getInt(cursor.getColumnIndex("imageId"));
                            imageInfo.width = cursor.getInt(cursor.getColumnIndex("width"));
                            imageInfo.height = cursor.getInt(cursor.getColumnIndex("height"));
                            imageInfo.imageUrl = url;
                            data.imageInfo = imageInfo;
                        }
                        data.position = MojiAdPosition.POS_SPLASH;
                        data.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                        data.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
                        data.type = cursor.getInt(cursor.getColumnIndex("type"));
                        data.showType = MojiAdShowType.getTypeById(cursor.getInt(cursor.getColumnIndex("showType")));
                        data.clickUrl = cursor.getString(cursor.getColumnIndex("clickUrl"));
                        // 本地文件路径
                        data.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                        data.closeStaticsUrl = cursor.getString(cursor.getColumnIndex("closeStaticsUrl"));
                        // 展示监测链接
                        data.showStaticsUrl = cursor.getString(cursor.getColumnIndex("showStaticsUrl"));
                        // 点击监测链接
                        data.clickStaticsUrl = cursor.getString(cursor.getColumnIndex("clickStaticsUrl"));
                        data.adClickParams = cursor.getString(cursor.getColumnIndex("adClickParams"));
                        data.addCoordinate = cursor.getInt(cursor.getColumnIndex("addCoordinate"));
                        data.adShowParams = cursor.getString(cursor.getColumnIndex("adShowParams"));

                        // The MD5 value is kept in the column named mdPsw.
                        data.md5 = cursor.getString(cursor.getColumnIndex("mdPsw"));
                        data.splashShowType = cursor.getInt(cursor.getColumnIndex("splashShowType"));
                        data.pageType = cursor.getInt(cursor.getColumnIndex("pageType"));
                        data.appStar = cursor.getInt(cursor.getColumnIndex("appStar"));
                        data.desc = cursor.getString(cursor.getColumnIndex("desc"));

                        // The stored flag is inverted: 0 means the ad sign is shown. saveSplashes
                        // writes true as 0 and false as 1.
                        int showad = cursor.getInt(cursor.getColumnIndex("isShowAdSign"));
                        data.isShowAdSign = showad == 0;
                        // saveSplashes stores the enums' id values. Numbers these mappers do not
                        // know fall back to the default open type and the URL SDK type.
                        data.openType = getOpenType(cursor.getInt(cursor.getColumnIndex("openType")));
                        data.sdkType = getSdkType(cursor.getInt(cursor.getColumnIndex("sdkType")));
                        data.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                        data.locationRuleType = cursor.getInt(cursor.getColumnIndex("locationRuleType"));
                        data.advertiser = cursor.getString(cursor.getColumnIndex("advertiser"));
                        data.conversionUrl = cursor.getString(cursor.getColumnIndex("conversionUrl"));

                        //下载事件监测链接
                        data.downloadMonitors = new DownloadMonitors();
                        data.downloadMonitors.setAdStatDownStartUrl(cursor.getString(cursor.getColumnIndex("adStatDownStartUrl")));
                        data.downloadMonitors.setAdStatDownFinishUrl(cursor.getString(cursor.getColumnIndex("adStatDownFinishUrl")));
                        data.downloadMonitors.setAdStatInstallFinishUrl(cursor.getString(cursor.getColumnIndex("adStatInstallFinishUrl")));

                        data.downloadMonitors.setAdStatDownStartParams(cursor.getString(cursor.getColumnIndex("adStatDownStartParams")));
                        data.downloadMonitors.setAdStatDownFinishParams(cursor.getString(cursor.getColumnIndex("adStatDownFinishParams")));
                        data.downloadMonitors.setAdStatInstallFinishParams(cursor.getString(cursor.getColumnIndex("adStatInstallFinishParams")));

                        // 广告标示
                        data.isShowLogo = cursor.getInt(cursor.getColumnIndex("isShowLogo"));
                        String adLogoUrl = cursor.getString(cursor.getColumnIndex("logoUrl"));
                        // 广告标示图片数据
                        if (!TextUtils.isEmpty(adLogoUrl)) {
                            AdImageInfo imageInfo = new AdImageInfo();
                            imageInfo.imageId = cursor.getInt(cursor.getColumnIndex("logoImageId"));
                            imageInfo.width = cursor.getInt(cursor.getColumnIndex("logoWidth"));
                            imageInfo.height = cursor.getInt(cursor.getColumnIndex("logoHeight"));
                            imageInfo.imageUrl = adLogoUrl;
                            data.logo = imageInfo;
                        }

                        //微信小程序
                        WeChatMiniProgram miniProgram = new WeChatMiniProgram();
                        miniProgram.miniProgramUserName = cursor.getString(cursor.getColumnIndex("miniProgramUserName"));
                        miniProgram.miniProgramPath = cursor.getString(cursor.getColumnIndex("miniProgramPath"));
                        miniProgram.miniProgramType = cursor.getInt(cursor.getColumnIndex("miniProgramType"));
                        data.weChatMiniProgram = miniProgram;

                        // Rebuilds the location targets before the rule check, which needs them.
                        String locationInfos = cursor.getString(cursor.getColumnIndex("locationInfos"));
                        parseLocationInfos(locationInfos, data);

                        // Rows whose location rule rejects the current city never leave this
                        // method.
                        if (matchesLocationRule(cityInfo, data)) {
                            list.add(data);
                        }
                    }
                }

                // Also reached when the table is empty, giving an empty list.
                return list;
            }
        } catch (Exception e) {
            MJLogger.e("SplashDbManager", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
        // Reached when getReadableDatabase returns null or an exception was caught.
        return list;
    }

    /**
     * Maps the stored number to an open type: 0 default URL, 1 native, 2 SDK, 3 mini program. Any
     * other value reads back as OPEN_DEFAULT_URL.
     */
    public MojiAdOpenType getOpenType(int open_type) {
        switch (open_type) {
            case 0:
                return MojiAdOpenType.OPEN_DEFAULT_URL;
            case 1:
                return MojiAdOpenType.OPEN_NATIVE;
            case 2:
                return MojiAdOpenType.OPEN_SDK;
            case 3:
                return MojiAdOpenType.OPEN_MINI_PROGRAM;
            default:
                return MojiAdOpenType.OPEN_DEFAULT_URL;
        }

    }

    /**
     * Maps the stored number to an SDK type: 0 URL, 1 and 2 the two shopping SDK targets. Any
     * other value falls back to OPEN_URL.
     */
    public MojiAdSdkType getSdkType(int sdk_type) {
        switch (sdk_type) {
            case 0:
                return MojiAdSdkType.OPEN_URL;
            case 1:
                return MojiAdSdkType.OPEN_JD;
            case 2:
                return MojiAdSdkType.OPEN_TAOBAO;
            default:
                return MojiAdSdkType.OPEN_URL;
        }
    }

    /**
     * Returns the cached file path of one ad. It returns "" when there is no helper, no row with
     * this id, or an error. If the row exists with a NULL filePath column, the result is null.
     */
    @SuppressLint("Range")
    public synchronized String getFilePathById(long id) {
        if (dbHelper == null) {
            return "";
        }

        String filePath = "";

        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        try {
            readableDatabase = dbHelper.getReadableDatabase();
            if (readableDatabase != null) {
                // Only the first matching row is read, because of the break below.
                cursor = readableDatabase.rawQuery("SELECT * FROM SplashAdInfo WHERE id=" + id, null);
                while (cursor.moveToNext()) {
                    if (cursor.isClosed()) continue;
                    filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                    break;
                }
            }
            // The finally block still closes the cursor, the database and the helper after this
            // return value is computed.
            return filePath;
        } catch (Exception e) {
            MJLogger.e("SplashDbManager", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }

        return "";
    }

    /**
     * Writes a batch of ads in a single transaction, so an exception rolls back the whole batch,
     * not just one row.
     */
    public synchronized void saveSplashes(List<AdSplash> datas) {

        // Null or empty input returns without opening the database.
        if (datas == null || datas.isEmpty() || dbHelper == null) {
            return;
        }

        SQLiteDatabase writableDatabase = null;

        try {
            writableDatabase = dbHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return;
            }
            // Batching the replaces in one transaction commits them together. It also keeps a
            // failed batch from leaving half its rows written.
            writableDatabase.beginTransaction();
            for (AdSplash data : datas) {
                // Only self-priority ads are cached. Entries from other sources, and null entries,
                // are skipped without error.
                if (data == null || data.adPositionStat != MojiAdPositionStat.AD_SELF_PRIORITY) {
                    continue;
                }
                // See isValidId. An out-of-range id is skipped silently.
                if (!isValidId(data.id))
                    continue;
                ContentValues contentValues = new ContentValues();
                contentValues.put("id", data.id);
                contentValues.put("showTime", data.showTime);
                contentValues.put("clickArea", data.clickArea);
                // 图片数据
                if (data.imageInfo != null && !TextUtils.isEmpty(data.imageInfo.imageUrl)) {
                    contentValues.put("imageUrl", data.imageInfo.imageUrl);
                    contentValues.put("imageId", data.imageInfo.imageId);
                    contentValues.put("width", data.imageInfo.width);
                    contentValues.put("height", data.imageInfo.height);
                }

                contentValues.put("startTime", data.startTime);
                contentValues.put("endTime", data.endTime);
                contentValues.put("type", data.type);
                // A missing enum is stored as 0. On read, 0 maps back to
                // MojiAdShowType.getTypeById(0).
                contentValues.put("showType", data.showType != null ? data.showType.id : 0);
                contentValues.put("clickUrl", data.clickUrl);
                // 本地文件路径
                contentValues.put("filePath", data.filePath);
                contentValues.put("closeStaticsUrl", data.closeStaticsUrl);
                // 展示监测链接
                contentValues.put("showStaticsUrl", data.showStaticsUrl);
                // 点击监测链接
                contentValues.put("clickStaticsUrl", data.clickStaticsUrl);

                contentValues.put("adClickParams", data.adClickParams);
                contentValues.put("addCoordinate", data.addCoordinate);
                contentValues.put("adShowParams", data.adShowParams);

                contentValues.put("mdPsw", data.md5);
                contentValues.put("splashShowType", data.splashShowType);
                contentValues.put("pageType", data.pageType);
                contentValues.put("appStar", data.appStar);
                contentValues.put("desc", data.desc);

                // Stored inverted, matching the read in getAllSplashes.
                contentValues.put("isShowAdSign", data.isShowAdSign ? 0 : 1);
                contentValues.put("openType", data.openType != null ? data.openType.id : 0);
                contentValues.put("sdkType", data.sdkType != null ? data.sdkType.id : 0);
                // A null or empty session id is stored as "".
                contentValues.put("session_id", TextUtils.isEmpty(data.sessionId) ? "" : data.sessionId);
                contentValues.put("locationRuleType", data.locationRuleType);
                contentValues.put("advertiser", data.advertiser);
                contentValues.put("conversionUrl", data.conversionUrl);

                contentValues.put("isShowLogo", data.isShowLogo);

                //下载事件监测链接
                if (data.downloadMonitors != null) {
                    contentValues.put("adStatDownStartUrl", data.downloadMonitors.adStatDownStartUrl);
                    contentValues.put("adStatDownFinishUrl", data.downloadMonitors.adStatDownFinishUrl);
                    contentValues.put("adStatInstallFinishUrl", data.downloadMonitors.adStatInstallFinishUrl);

                    contentValues.put("adStatDownStartParams", data.downloadMonitors.adStatDownStartParams);
                    contentValues.put("adStatDownFinishParams", data.downloadMonitors.adStatDownFinishParams);
                    contentValues.put("adStatInstallFinishParams", data.downloadMonitors.adStatInstallFinishParams);
                }

                // 微信小程序跳转信息
                if (data.weChatMiniProgram != null) {
                    contentValues.put("miniProgramPath", data.weChatMiniProgram.miniProgramPath);
                    contentValues.put("miniProgramUserName", data.weChatMiniProgram.miniProgramUserName);
                    contentValues.put("miniProgramType", data.weChatMiniProgram.miniProgramType);
                }
                // 广告标示
                if (data.logo != null) {
                    contentValues.put("logoUrl", data.logo.imageUrl);
                    contentValues.put("logoImageId", data.logo.imageId);
                    contentValues.put("logoWidth", data.logo.width);
                    contentValues.put("logoHeight", data.logo.height);
                }

                // Builds the text that parseLocationInfos reads back, each entry's toString
                // followed by ';'. Null entries are left out, and no targets are stored as "".
                String locationInfos = "";
                if (data.locationInfos != null && data.locationInfos.size() > 0) {
                    for (LocationInfo info : data.locationInfos) {
                        if (info != null) {
                            locationInfos = locationInfos + info.toString() + ";";
                        }
                    }
                }
                contentValues.put("locationInfos", locationInfos);

                // replace inserts the row after removing any existing row that conflicts on a
                // unique constraint. Columns not put above, such as image, logo, mini-program or
                // download fields of a null group, are not given a value in the new row.
                writableDatabase.replace("SplashAdInfo", null, contentValues);
            }

            // Only reached when every row in the batch was written without an exception.
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("SplashDbManager", e);
        } finally {
            if (writableDatabase != null) {
                try {
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                } catch (Exception e) {
                    MJLogger.e("SplashDbManager", e);
                }
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Accepts only ids below 100010000000. Ids from 100010000000 through 200000000000 fail the
     * first check, and anything larger fails the second. Example: 5 is valid, while 150000000000
     * and 300000000000 are not. Zero and negative ids pass.
     */
    private boolean isValidId(long id) {
        if (id >= 100010000000L && id <= 200000000000L) {
            return false;
        }
        return id < 200000000001L;
    }
}

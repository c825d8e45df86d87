/*
 * Writes and removes banner video ads in the BannerAdInfo table of AdBannerVideoDBHelper, turning
 * each MojiAdData into one flat row. saveData delegates to saveAll, and saveAll and deleteByMdPsw
 * lock the manager instance, so saves and deletes through one manager run one at a time. Each
 * method opens the database, works in one transaction, and closes the database and helper in
 * finally. Errors are logged, and the transaction rolls back.
 */
package com.dradenix.mjad.common.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dradenix.mjad.base.BaseDbManger;
import com.dradenix.mjad.common.data.MojiAdData;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner 视频广告 存表
 */

public class AdBannerVideoDBManager extends BaseDbManger<MojiAdData> {

    private AdBannerVideoDBHelper dbHelper = new AdBannerVideoDBHelper();

    public synchronized void deleteByMdPsw(String mdPsw) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (null != db) {
                db.beginTransaction();
                // Removes every row whose mdPsw equals the argument; saveAll fills that column
                // from videoMd5, so all rows of one video are removed at once.
                String sql = "DELETE FROM " + "BannerAdInfo" + " WHERE " + "mdPsw" + "=?;";
                db.execSQL(sql, new Object[]{mdPsw});
                db.setTransactionSuccessful();
            }

        } catch (Exception e) {
            MJLogger.e("AdBannerVideoDBManager", e);
        } finally {
            if (null != db) {
                db.endTransaction();
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * 保存单条广告数据
     */
    public void saveData(MojiAdData data) {
        // A null data is still wrapped, but saveAll skips null entries, so nothing is written for
        // it.
        List<MojiAdData> list = new ArrayList<>();
        list.add(data);
        saveAll(list);
    }

    /**
     * 将广告数据模型转换为存表实体并保存，只保存自营和第三方API优先的广告
     */
    public synchronized void saveAll(List<MojiAdData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            if (db == null) {
                return;
            }
            db.beginTransaction();

            // Bad entries are skipped, not rejected: the rest of the list is still saved in the
            // same transaction.
            for (MojiAdData mojiAdData : list) {
                if (mojiAdData == null || mojiAdData.videoInfo == null) {
                    continue;
                }
                // Only AD_SELF_PRIORITY and AD_THIRD_API_PRIORITY pass, which also guarantees
                // adPositionStat is non-null when name() is called below.
                if (mojiAdData.adPositionStat != MojiAdPositionStat.AD_SELF_PRIORITY
                        && mojiAdData.adPositionStat != MojiAdPositionStat.AD_THIRD_API_PRIORITY) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("id", mojiAdData.id);
                // videoInfo is non-null here; entries without it are skipped above.
                cv.put("videoNetUrl", mojiAdData.videoInfo.imageUrl);
                cv.put("videoFilePath", mojiAdData.videoFilePath);
                // Image columns are filled only when imageInfo is non-null and its imageUrl is
                // non-empty; otherwise they stay NULL in the row.
                if (mojiAdData.imageInfo != null) {
                    if (!TextUtils.isEmpty(mojiAdData.imageInfo.imageUrl)) {
                        cv.put("imageUrl", mojiAdData.imageInfo.imageUrl);
                        cv.put("imageId", mojiAdData.imageInfo.imageId);
                        cv.put("width", mojiAdData.imageInfo.width);
                        cv.put("height", mojiAdData.imageInfo.height);
                    }
                }
                // The enum is stored by name, for example AD_SELF_PRIORITY as that exact text, so
                // it must be read back with valueOf on the same enum.
                cv.put("adPositionState", mojiAdData.adPositionStat.name());
                cv.put("startTime", mojiAdData.startTime);
                cv.put("endTime", mojiAdData.endtime);
                cv.put("type", mojiAdData.videoType);
                // A missing showType is stored as 0 rather than NULL.
                cv.put("showType", mojiAdData.showType != null ? mojiAdData.showType.id : 0);

                cv.put("clickUrl", mojiAdData.clickUrl);
                cv.put("closeStaticsUrl", mojiAdData.closeStaticsUrl);
                cv.put("showStaticsUrl", mojiAdData.showStaticsUrl);
                cv.put("clickStaticsUrl", mojiAdData.clickStaticsUrl);
                cv.put("adClickParams", mojiAdData.adClickParams);
                cv.put("adShowParams", mojiAdData.adShowParams);

                cv.put("videoWidth", mojiAdData.videoInfo.width);
                cv.put("videoHeight", mojiAdData.videoInfo.height);
                cv.put("mdPsw", mojiAdData.videoMd5);
                // insertWithOnConflict returns -1 on an error instead of throwing, so such a row
                // is simply absent while the transaction still commits.
                db.insertWithOnConflict("BannerAdInfo", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }

            //标记任务完成,后续即可提交事务了
            db.setTransactionSuccessful();
        } catch (Exception e) {
            MJLogger.e("AdBannerVideoDBManager", e);
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }


}

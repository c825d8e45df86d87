package com.dradenix.areamanagement.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dradenix.common.area.AreaInfo;

import java.util.List;

/**
 * @description:数据库配置文件
 */
public class ProConfig {


    public static class AreaColumn implements BaseColumns {
        public static final String IS_FOOT_STEP = "is_footstep";
        public static final String CITY_INDEX = "city_index";//城市的序号
        public static final String CITY_ID = "city_id";//城市ID
        public static final String IS_LOCATION = "is_location";//是否是定位城市

        public static final String TIME_STAMP = "timestamp";//存储数据库时候的时间
        public static final String CITY_NAME = "city_name";//城市名
        public static final String STREET_NAME = "street_name";//街道名

        /**
         * Default column list covering every column named above plus _ID from BaseColumns.
         */
        public static final String[] projection = {
                _ID,
                CITY_ID,
                CITY_NAME,
                STREET_NAME,
                TIME_STAMP,
                CITY_INDEX,
                IS_LOCATION,
                IS_FOOT_STEP
        };

        /**
         * Returns the second path segment, or null when the URI is null or has fewer than two
         * segments.
         */
        private static String getCityIdSegment(Uri uri) {
            if (uri == null) {
                return null;
            } else {
                List<String> segments = uri.getPathSegments();
                return segments != null && segments.size() >= 2 ? segments.get(1) : null;
            }
        }

        /**
         * A location URI yields isLocation true with cityId untouched. Otherwise a non-empty
         * segment is parsed as the id, throwing NumberFormatException if it is not an int, and a
         * missing segment leaves cityId at its default.
         */
        public static AreaInfo getAreaInfoFromUri(Uri uri) {
            if (uri == null) {
                return null;
            }
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.isLocation = isLocationUri(uri);
            if (!areaInfo.isLocation) {
                String sCityId = getCityIdSegment(uri);
                if (!TextUtils.isEmpty(sCityId)) {
                    areaInfo.cityId = Integer.parseInt(sCityId);
                }
            }
            return areaInfo;
        }

        public static Uri buildAreaUri(Context context, AreaInfo cityAreaInfo) {
            if (context == null || cityAreaInfo == null) {
                return null;
            }
            // The current process id is appended as a third segment; for example, city 101 in
            // process 1234 gives .../area/101/1234, and a location city gives .../area/-88/1234,
            // both matching the row pattern.
            String areaUri = "content://" + context.getPackageName() + ".areamanagement.provider" + "/area/" + (cityAreaInfo.isLocation ? AREA_LOCATION_ID : cityAreaInfo.cityId) + "/" + Process.myPid();
            return Uri.parse(areaUri);
        }

        /**
         * 这个地址与cityAreaInfo 没有关联
         *
         * @param context context
         */
        public static Uri getProcessAreaUri(Context context) {
            if (context == null) {
                return null;
            }
            // Gives .../area/<pid>, with one segment after area, so it matches the list pattern
            // rather than a row.
            String areaUri = "content://" + context.getPackageName() + ".areamanagement.provider" + "/area/" + Process.myPid();
            return Uri.parse(areaUri);
        }

        /**
         * 获取城市列表的 Uri
         *
         * @param context context
         */
        public static Uri getAreaUri(Context context) {
            if (context == null) {
                return null;
            }
            String areaUri = "content://" + context.getPackageName() + ".areamanagement.provider" + "/area";
            return Uri.parse(areaUri);
        }


        private static boolean isLocationUri(Uri uri) {
            if (uri == null) {
                return false;
            }
            // Location is decided by the second segment alone, so area/-88/... is a location URI
            // whatever follows.
            return AREA_LOCATION_ID.equals(getCityIdSegment(uri));
        }

    }

    // Uri 中代表定位城市的标识
    public static final String AREA_LOCATION_ID = "-88";
}

/*
 * Carries one location fix together with address, error and cell-network details, built on top of
 * android.location.Location. Latitude and longitude are kept in this class's own fields, which the
 * overridden getters and setters use. Altitude, speed, bearing, accuracy, time, provider and
 * extras stay in the base object. Data leaves in three forms: a Parcel through writeToParcel and
 * CREATOR, which must read values in exactly the order they are written; a JSON string from
 * toJsonStr, whose type code decides how many fields go in; and a flat toString text. setErrorCode
 * keeps the error code and its message in step.
 */
package com.dradenix.location.entity;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradenix.tool.log.MJLogger;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An instance is built either from a provider name, with coordinates at zero, or from an existing
 * Location, whose coordinates are copied into the local fields.
 */
public class MJLocation extends Location implements Serializable {
    /**
     * Each of these codes has a matching case in setErrorCode that assigns a fixed message. Codes
     * outside this set, such as 16, 17 or 20 to 96, have none.
     */
    public static final int ERROR_CODE_AIRPLANEMODE_WIFIOFF = 18;
    public static final int ERROR_CODE_AMAP_SUCCESS_LBS_FAIL = 97;
    public static final int ERROR_CODE_FAILURE_AUTH = 7;
    public static final int ERROR_CODE_FAILURE_CELL = 11;
    public static final int ERROR_CODE_FAILURE_CONNECTION = 4;
    public static final int ERROR_CODE_FAILURE_INIT = 9;
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;
    public static final int ERROR_CODE_FAILURE_LOCATION_PARAMETER = 3;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 14;
    public static final int ERROR_CODE_FAILURE_NOWIFIANDAP = 13;
    public static final int ERROR_CODE_FAILURE_PARSER = 5;
    public static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;
    public static final int ERROR_CODE_FAILURE_TIMEOUT = 99;
    public static final int ERROR_CODE_FAILURE_WIFI_INFO = 2;
    public static final int ERROR_CODE_INVALID_PARAMETER = 1;
    public static final int ERROR_CODE_LOCATION_CANCEL = 98;
    public static final int ERROR_CODE_NOCGI_WIFIOFF = 19;
    public static final int ERROR_CODE_SERVICE_FAIL = 10;
    public static final int ERROR_CODE_UNKNOWN = 8;
    public static final int LOCATION_SUCCESS = 0;
    /**
     * These values are stored in mLocationType. That field's default of 0 matches none of them,
     * because they run from 1 to 8 plus 101 and 102.
     */
    public static final int LOCATION_TYPE_AMAP = 7;
    public static final int LOCATION_TYPE_CDMA = 102;
    public static final int LOCATION_TYPE_CELL = 6;
    public static final int LOCATION_TYPE_FAST = 3;
    public static final int LOCATION_TYPE_FIX_CACHE = 4;
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int LOCATION_TYPE_GSM = 101;
    public static final int LOCATION_TYPE_OFFLINE = 8;
    public static final int LOCATION_TYPE_SAME_REQ = 2;
    public static final int LOCATION_TYPE_WIFI = 5;
    /**
     * toJsonStr writes several values under the same literal strings, such as "cid", "mcc" and
     * "cdma_latitude", rather than through these constants. The two only stay aligned if both are
     * changed together.
     */
    public static final String URL_PARAM_CDMA_LAT = "cdma_latitude";
    public static final String URL_PARAM_CDMA_LNG = "cdma_longitude";
    public static final String URL_PARAM_COORDINATE_SYSTEM = "coordinate_system";
    public static final String URL_PARAM_GSM_CID = "cid";
    public static final String URL_PARAM_GSM_LAC = "lac";
    public static final String URL_PARAM_GSM_MCC = "mcc";
    public static final String URL_PARAM_GSM_MNC = "mnc";
    public static final String URL_PARAM_IP = "ip";
    public static final String URL_PARAM_IS_FUZZY = "is_fuzzy";
    public static final String URL_PARAM_LAT = "latitude";
    public static final String URL_PARAM_LNG = "longitude";
    public static final String URL_PARAM_LOCATION = "location";
    /**
     * Rebuilds an instance from a Parcel produced by writeToParcel. Parcel values carry no names,
     * so every read must match the write in both order and type. A new field has to be added at
     * the same position in both places.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel parcel) {
            // The provider string comes first because the constructor needs it before any other
            // value can be set.
            MJLocation location = new MJLocation(parcel.readString());

            location.setTime(parcel.readLong());

            // These are assigned to the local fields directly, matching where getLatitude and
            // getLongitude read them, not to the base class.
            location.Latitude = parcel.readDouble();
            location.Longitude = parcel.readDouble();
            location.setAltitude(parcel.readDouble());
            location.setSpeed(parcel.readFloat());
            location.setBearing(parcel.readFloat());
            location.setAccuracy(parcel.readFloat());
            location.setExtras(parcel.readBundle());

            location.mProvince = parcel.readString();
            location.mCity = parcel.readString();
            location.mDistrict = parcel.readString();
            location.mCityCode = parcel.readString();
            location.mAdCode = parcel.readString();
            location.mAddress = parcel.readString();
            location.mCountry = parcel.readString();
            location.mRoad = parcel.readString();
            location.mStreet = parcel.readString();
            location.mStreetNum = parcel.readString();
            location.mPoiName = parcel.readString();
            // The code and the message are restored independently. A custom message set through
            // setErrorInfo therefore survives the round trip instead of being replaced by
            // setErrorCode's fixed text.
            location.mErrorCode = parcel.readInt();
            location.mErrorInfo = parcel.readString();
            location.mLocationDetail = parcel.readString();
            location.mSatellites = parcel.readInt();
            location.mAoiName = parcel.readString();
            location.mLocationType = parcel.readInt();


            // The cell identifiers are read in the order CID, LAC, MNC, MCC, which is the order
            // writeToParcel uses. This differs from the getter order, so check both lists when
            // editing either one.
            location.GsmCID = parcel.readString();
            location.GsmLAC = parcel.readString();
            location.GsmMNC = parcel.readString();
            location.GsmMCC = parcel.readString();
            location.CDMALAT = parcel.readDouble();
            location.CDMALNG = parcel.readDouble();
            location.mMJCityID = parcel.readInt();
            location.mMJCityName = parcel.readString();
            location.mGPSAccuracyStatus = parcel.readInt();
            return location;
        }

        @Override
        public Location[] newArray(int size) {
            // The array is typed as Location to match the Creator's declared type. Slots filled by
            // createFromParcel hold MJLocation objects.
            return new Location[size];
        }
    };
    /**
     * These cell values stay at 0.0 or null unless set. A null string is left out of the JSON
     * output, because org.json's put removes a key whose value is null.
     */
    private double CDMALAT;
    private double CDMALNG;
    private String GsmCID;
    private String GsmLAC;
    private String GsmMCC;
    private String GsmMNC;
    /**
     * This status is stored and passed through unchanged. Nothing in this class reads meaning into
     * it.
     */
    private int mGPSAccuracyStatus;
    private int mMJCityID;
    private String mMJCityName;
    /**
     * The address fields default to empty strings, so a fresh instance serializes them as ""
     * instead of omitting them.
     */
    private String mProvince = "";
    private String mCity = "";
    private String mDistrict = "";
    private String mCityCode = "";
    private String mAdCode = "";
    private String mAddress = "";
    private String mPoiName = "";
    private String mCountry = "";
    private String mRoad = "";
    private String mStreet = "";
    private String mStreetNum = "";
    /**
     * This flag defaults to true and changes only through setOffset. writeToParcel does not
     * include it, so an instance rebuilt by CREATOR reports true again.
     */
    private boolean mOffset = true;
    /**
     * The instance starts at code 8, ERROR_CODE_UNKNOWN, with the same message that setErrorCode
     * assigns to that code. Code and message are therefore consistent before any setter runs.
     */
    private int mErrorCode = 8;
    private String mErrorInfo = "其他错误";
    private String mLocationDetail = "";
    private int mLocationType = 0;
    /**
     * These fields shadow the base class coordinates. The overrides of getLatitude, setLatitude,
     * getLongitude and setLongitude touch only these fields, so this class never updates the base
     * object's own latitude and longitude.
     */
    private double Latitude = 0.0D;
    private double Longitude = 0.0D;
    private int mSatellites = 0;
    private String mAoiName = "";

    /**
     * Coordinates start at 0.0 here. The provider is held by the base class and returned by
     * getProvider.
     */
    public MJLocation (String provider) {
        super(provider);
    }

    /**
     * The base copy constructor takes over the base values such as time, accuracy and extras. The
     * coordinates are then read through the source's getters, so an MJLocation source passes along
     * its local fields.
     */
    public MJLocation (Location location) {
        super(location);
        Latitude = location.getLatitude();
        Longitude = location.getLongitude();
    }

    @Override
    public float getAccuracy() {
        return super.getAccuracy();
    }

    public String getAdCode() {
        return mAdCode;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public double getAltitude() {
        return super.getAltitude();
    }

    public String getAoiName() {
        return mAoiName;
    }

    @Override
    public float getBearing() {
        return super.getBearing();
    }

    public double getCDMALAT() {
        return CDMALAT;
    }

    public double getCDMALNG() {
        return CDMALNG;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public int getGpsAccuracyStatus() {
        return mGPSAccuracyStatus;
    }

    public String getGsmCID() {
        return GsmCID;
    }

    public String getGsmLAC() {
        return GsmLAC;
    }

    public String getGsmMCC() {
        return GsmMCC;
    }

    public String getGsmMNC() {
        return GsmMNC;
    }

    /**
     * Returns the local field, not the base class value, so callers always see what setLatitude or
     * a constructor stored.
     */
    @Override
    public double getLatitude() {
        return Latitude;
    }

    public String getLocationDetail() {
        return mLocationDetail;
    }

    public int getLocationType() {
        return mLocationType;
    }

    @Override
    public double getLongitude() {
        return Longitude;
    }

    public int getMJCityID() {
        return mMJCityID;
    }

    public String getMJCityName() {
        return mMJCityName;
    }

    public String getPoiName() {
        return mPoiName;
    }

    @Override
    public String getProvider() {
        return super.getProvider();
    }

    public String getProvince() {
        return mProvince;
    }

    public String getRoad() {
        return mRoad;
    }

    public int getSatellites() {
        return mSatellites;
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNum() {
        return mStreetNum;
    }

    /**
     * Always returns false, whatever the accuracy or mGPSAccuracyStatus.
     */
    public boolean isLocAccuracyLow() {
        return false;
    }

    public boolean isOffset() {
        return mOffset;
    }

    public void setAdCode(String adCode) {
        mAdCode = adCode;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setAoiName(String aoiName) {
        mAoiName = aoiName;
    }

    public void setCDMALAT(double cdmaLat) {
        CDMALAT = cdmaLat;
    }

    public void setCDMALNG(double cdmaLng) {
        CDMALNG = cdmaLng;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setDistrict(String district) {
        mDistrict = district;
    }

    /**
     * Stores the code and, for each known code, overwrites mErrorInfo with that code's fixed
     * message. A code with no case, such as 42, changes mErrorCode but leaves the previous message
     * in place. For custom text, call setErrorInfo after this method. Calling this method
     * afterwards with any known code replaces that custom text.
     */
    public void setErrorCode(int errorCode) {
        switch (errorCode) {
            case LOCATION_SUCCESS:
                mErrorInfo = "success";
                break;
            case ERROR_CODE_INVALID_PARAMETER:
                mErrorInfo = "重要参数为空";
                break;
            case ERROR_CODE_FAILURE_WIFI_INFO:
                mErrorInfo = "WIFI信息不足";
                break;
            case ERROR_CODE_FAILURE_LOCATION_PARAMETER:
                mErrorInfo = "请求参数获取出现异常";
                break;
            case ERROR_CODE_FAILURE_CONNECTION:
                mErrorInfo = "网络连接异常";
                break;
            case ERROR_CODE_FAILURE_PARSER:
                mErrorInfo = "解析XML出错";
                break;
            case ERROR_CODE_FAILURE_LOCATION:
                mErrorInfo = "定位结果错误";
                break;
            case ERROR_CODE_FAILURE_AUTH:
                mErrorInfo = "KEY错误";
                break;
            case ERROR_CODE_UNKNOWN:
                mErrorInfo = "其他错误";
                break;
            case ERROR_CODE_FAILURE_INIT:
                mErrorInfo = "初始化异常";
                break;
            case ERROR_CODE_SERVICE_FAIL:
                mErrorInfo = "定位服务启动失败";
                break;
            case ERROR_CODE_FAILURE_CELL:
                mErrorInfo = "错误的基站信息，请检查是否插入SIM卡";
                break;
            case ERROR_CODE_FAILURE_LOCATION_PERMISSION:
                mErrorInfo = "缺少定位权限";
                break;
            case ERROR_CODE_FAILURE_NOWIFIANDAP:
                mErrorInfo = "未获得WIFI列表和基站信息，且GPS当前不可用";
                break;
            case ERROR_CODE_FAILURE_NOENOUGHSATELLITES:
                mErrorInfo = "GPS 定位失败,无卫星";
                break;
            case ERROR_CODE_FAILURE_SIMULATION_LOCATION:
                mErrorInfo = "定位结果被模拟导致定位失败";
                break;
            case ERROR_CODE_AIRPLANEMODE_WIFIOFF:
                mErrorInfo = "手机WIFI功能被关闭同时设置为飞行模式";
                break;
            case ERROR_CODE_NOCGI_WIFIOFF:
                mErrorInfo = "手机没插sim卡且WIFI功能被关闭";
                break;
            case ERROR_CODE_AMAP_SUCCESS_LBS_FAIL:
                mErrorInfo = "定位成功，但城市ID获取失败";
                break;
            case ERROR_CODE_FAILURE_TIMEOUT:
                mErrorInfo = "定位超时";
                break;
            case ERROR_CODE_LOCATION_CANCEL:
                mErrorInfo = "定位被取消";
                break;
        }
        mErrorCode = errorCode;
    }

    /**
     * Sets the message alone, without checking it against mErrorCode.
     */
    public void setErrorInfo(String errorInfo) {
        mErrorInfo = errorInfo;
    }

    public void setGpsAccuracyStatus(int status) {
        mGPSAccuracyStatus = status;
    }

    public void setGsmCID(String gsmCid) {
        GsmCID = gsmCid;
    }

    public void setGsmLAC(String gsmLac) {
        GsmLAC = gsmLac;
    }

    public void setGsmMCC(String gsmMcc) {
        GsmMCC = gsmMcc;
    }

    public void setGsmMNC(String gsmMnc) {
        GsmMNC = gsmMnc;
    }

    @Override
    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public void setLocationDetail(String locationDetail) {
        mLocationDetail = locationDetail;
    }

    public void setLocationType(int locationType) {
        mLocationType = locationType;
    }

    @Override
    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public void setMJCityID(int mjCityID) {
        mMJCityID = mjCityID;
    }

    public void setMJCityName(String mjCityName) {
        mMJCityName = mjCityName;
    }

    public void setOffset(boolean isOffset) {
        mOffset = isOffset;
    }

    public void setPoiName(String poiName) {
        mPoiName = poiName;
    }

    public void setProvince(String province) {
        mProvince = province;
    }

    public void setRoad(String road) {
        mRoad = road;
    }

    public void setSatellites(int satellites) {
        mSatellites = satellites;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setStreetNumber(String streetNum) {
        mStreetNum = streetNum;
    }

    public String toJsonStr() {
        // Uses type 1, which produces the fullest output.
        return toJsonStr(1);
    }

    /**
     * typeCode selects the level of detail. Type 1 writes every field, type 2 writes the time plus
     * the core fields, and type 3 writes only locationType, accuracy, latitude, longitude and
     * provider. Any other value matches no case and yields "{}". If any put throws, the method
     * returns null; org.json rejects NaN or infinite doubles, for example.
     */
    public String toJsonStr(int typeCode) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Each level falls through to include the fields of the levels below it
            switch (typeCode) {
                case 1:
                    jsonObject.put("country", mCountry);
                    jsonObject.put("province", mProvince);
                    jsonObject.put("city", mCity);
                    jsonObject.put("cityCode", mCityCode);
                    jsonObject.put("district", mDistrict);
                    jsonObject.put("adCode", mAdCode);
                    jsonObject.put("address", mAddress);
                    jsonObject.put("road", mRoad);
                    jsonObject.put("street", mStreet);
                    jsonObject.put("number", mStreetNum);
                    jsonObject.put("poiName", mPoiName);
                    jsonObject.put("errorCode", mErrorCode);
                    jsonObject.put("errorInfo", mErrorInfo);
                    jsonObject.put("locationDetail", mLocationDetail);
                    jsonObject.put("altitude", getAltitude());
                    jsonObject.put("bearing", getBearing());
                    jsonObject.put("speed", getSpeed());
                    jsonObject.put("satellites", mSatellites);
                    jsonObject.put("aoiName", mAoiName);
                    jsonObject.put("mcc", GsmMCC);
                    jsonObject.put("mnc", GsmMNC);
                    jsonObject.put("lac", GsmLAC);
                    jsonObject.put("cid", GsmCID);
                    jsonObject.put("cdma_latitude", CDMALAT);
                    jsonObject.put("cdma_longitude", CDMALNG);
                    jsonObject.put("mjCityID", mMJCityID);
                    jsonObject.put("mjCityName", mMJCityName);
                    jsonObject.put("GPSAccuracyStatus=", mGPSAccuracyStatus);
                    // The extras lookup has its own try block. A failure there is logged, and
                    // output still continues into the time and core fields instead of losing the
                    // whole object.
                    try {
                        Bundle bundle = getExtras();
                        if (bundle != null) {
                            // Only the "desc" extra is copied; other extras are not written.
                            if (bundle.containsKey("desc"))
                                jsonObject.put("desc", bundle.getString("desc"));
                        }
                    } catch (Exception e) {
                        MJLogger.e("AMapLocation toJsonStr part1", e);
                    }
                // There is no break above, so type 1 falls through here and also gets the fields
                // of types 2 and 3.
                case 2:
                    jsonObject.put("time", getTime());
                // Types 1, 2 and 3 all reach this point, so these five keys appear in every
                // non-empty result.
                case 3:
                    jsonObject.put("locationType", mLocationType);
                    jsonObject.put("accuracy", getAccuracy());
                    jsonObject.put("latitude", getLatitude());
                    jsonObject.put("longitude", getLongitude());
                    jsonObject.put("provider", getProvider());
            }
        } catch (Exception e) {
            // Any failure throws away the partial object, so callers receive null rather than
            // incomplete JSON.
            MJLogger.e("AMapLocation toJsonStr part2", e);
            jsonObject = null;
        }
        return jsonObject != null ? jsonObject.toString() : null;
    }

    @Override
    public String toString() {
        // Joins name=value pairs. Most pairs end with "#", but several do not, so neighbours run
        // together. For example, latitude 30.5 and longitude 120.1 give
        // "latitude=30.5longitude=120.1province=...#". No shown code parses this text back.
        StringBuffer buffer = new StringBuffer();
        buffer.append("latitude=" + this.Latitude);
        buffer.append("longitude=" + this.Longitude);
        buffer.append("province=" + this.mProvince + "#");
        buffer.append("city=" + this.mCity + "#");
        buffer.append("district=" + this.mDistrict + "#");
        buffer.append("cityCode=" + this.mCityCode + "#");
        buffer.append("adCode=" + this.mAdCode + "#");
        buffer.append("address=" + this.mAddress + "#");
        buffer.append("country=" + this.mCountry + "#");
        buffer.append("road=" + this.mRoad + "#");
        buffer.append("poiName=" + this.mPoiName + "#");
        buffer.append("street=" + this.mStreet + "#");
        buffer.append("streetNum=" + this.mStreetNum + "#");
        buffer.append("aoiName=" + this.mAoiName + "#");
        buffer.append("errorCode=" + this.mErrorCode + "#");
        buffer.append("errorInfo=" + this.mErrorInfo + "#");
        buffer.append("locationDetail=" + this.mLocationDetail + "#");
        buffer.append("locationType=" + this.mLocationType);
        buffer.append("GSM_MCC=" + GsmMCC);
        buffer.append("GSM_MNC=" + GsmMNC);
        buffer.append("GSM_LAC=" + GsmLAC);
        buffer.append("GSM_CID=" + GsmCID);
        buffer.append("CDMA_LAT=" + CDMALAT);
        buffer.append("CDMA_LNG=" + CDMALNG);
        buffer.append("MJCityID=" + mMJCityID);
        buffer.append("MJCityName=" + mMJCityName);
        buffer.append("Accuracy=" + getAccuracy());
        // Prints the same value as the locationType entry above, this time through the getter.
        buffer.append("LocationType=" + getLocationType());
        buffer.append("GPSAccuracyStatus="+ mGPSAccuracyStatus);
        return buffer.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content-description flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel in, int flags) {
        // The parameter is the destination parcel. Base values are read through getters, while the
        // coordinates come from the local fields. CREATOR must read everything back in exactly
        // this order.
        in.writeString(getProvider());

        in.writeLong(getTime());

        in.writeDouble(Latitude);
        in.writeDouble(Longitude);
        in.writeDouble(getAltitude());
        in.writeFloat(getSpeed());
        in.writeFloat(getBearing());
        in.writeFloat(getAccuracy());
        // writeBundle accepts a null extras bundle, and readBundle on the other side then returns
        // null, so an instance without extras round-trips as one.
        in.writeBundle(getExtras());

        in.writeString(mProvince);
        in.writeString(mCity);
        in.writeString(mDistrict);
        in.writeString(mCityCode);
        in.writeString(mAdCode);
        in.writeString(mAddress);
        in.writeString(mCountry);
        in.writeString(mRoad);
        in.writeString(mStreet);
        in.writeString(mStreetNum);
        in.writeString(mPoiName);
        in.writeInt(mErrorCode);
        in.writeString(mErrorInfo);
        in.writeString(mLocationDetail);
        in.writeInt(mSatellites);
        in.writeString(mAoiName);
        in.writeInt(mLocationType);

        // mOffset is not among the written values, so only the fields listed here survive the
        // round trip.
        in.writeString(GsmCID);
        in.writeString(GsmLAC);
        in.writeString(GsmMNC);
        in.writeString(GsmMCC);
        in.writeDouble(CDMALAT);
        in.writeDouble(CDMALNG);
        in.writeInt(mMJCityID);
        in.writeString(mMJCityName);
        in.writeInt(mGPSAccuracyStatus);
    }

}

/*
 * Reads identifiers, carrier, OS and model details, installed non-system apps, the serving cell
 * and the WLAN hardware address from the Android platform, and packs them into AppInfo,
 * BaseStation, DeviceInfo and Oid objects. Every method is static and keeps no state, so calls can
 * come in any order. getDeviceInfo and getOid combine the single-value readers. getBaseStation
 * hands each registered cell to parseCellInfo. Nearly every reader catches its own exceptions and
 * returns null (or "0" for the carrier), so callers must expect empty results rather than errors.
 */
package com.rendazo.location.collectors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.dradenix.preferences.DefaultPrefer;
import com.rendazo.location.Logger;
import com.rendazo.location.entities.AppInfo;
import com.rendazo.location.entities.BaseStation;
import com.rendazo.location.entities.DeviceInfo;
import com.rendazo.location.entities.Oid;
import com.rendazo.location.permission.PermissionCheck;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneInfoCollector {

    /**
     * 获取手机Android_id
     */
    public static String getAndroidId(final Context context) {
        // The key is read through Settings.System; any exception, such as a null context, is
        // printed and turns into a null result.
        try {
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * build app info
     */
    private static AppInfo buildAppInfo(PackageInfo mPackageInfo) {
        // Copies only package name, version code and name, and first-install and last-update
        // times; nothing else from PackageInfo is kept.
        AppInfo mAppInfo = new AppInfo();
        mAppInfo.setApplicationId(mPackageInfo.packageName);
        mAppInfo.setVersionCode(mPackageInfo.versionCode);
        mAppInfo.setVersionName(mPackageInfo.versionName);
        mAppInfo.setFirstTime(mPackageInfo.firstInstallTime);
        mAppInfo.setLastTime(mPackageInfo.lastUpdateTime);
        return mAppInfo;
    }

    /**
     * 获取手机安装应用列表
     */
    public static List<AppInfo> getInstalledApps(final Context context) {
        try {
            PackageManager mPackageManager = context.getPackageManager();
            // GET_UNINSTALLED_PACKAGES is passed as the flag set, so the platform decides which
            // extra package entries come back.
            List<PackageInfo> mPackageInfos = mPackageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            List<AppInfo> mAppInfos = new ArrayList<AppInfo>();
            // A null or empty list from the package manager gives an empty list, not null.
            if (null != mPackageInfos && !mPackageInfos.isEmpty()) {
                for (PackageInfo mPackageInfo : mPackageInfos) {
                    int flags = mPackageInfo.applicationInfo.flags;
                    // FLAG_SYSTEM is a single bit, so the masked value is 0 or positive; 0 means a
                    // non-system app, which is always kept.
                    if ((flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        mAppInfos.add(buildAppInfo(mPackageInfo));
                        continue;
                    }
                    // A system app is kept only if it has been updated, so preinstalled,
                    // never-updated packages are left out.
                    if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        mAppInfos.add(buildAppInfo(mPackageInfo));
                    }
                }
            }
            return mAppInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BaseStation getBaseStation(final Context context) {
        // Nothing is read until the stored tutorial-agreement flag is set; until then the result
        // is always null.
        if (!new DefaultPrefer().isTutorialAgreeShown()) {
            return null;
        }
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getAllCellInfo and CellInfo exist only from API 18, so older devices fall through to
            // the null at the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final List<CellInfo> cellInfoList;
                // For apps targeting API 23 or higher the location permission is checked first;
                // without it a warning is logged and null is returned without querying cells.
                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {//适配android M
                    if (PermissionCheck.hasLocationPermission(context)) {
                        cellInfoList = telephonyManager.getAllCellInfo();
                    } else {
                        Logger.warn("no  ACCESS_FINE_LOCATION permission or ACCESS_COARSE_LOCATION permission");
                        return null;
                    }
                } else {
                    cellInfoList = telephonyManager.getAllCellInfo();
                }
                if (cellInfoList == null || cellInfoList.isEmpty()) {
                    return null;
                }

                // Cells are visited in list order, and only the first registered cell that parses
                // to a station is returned; neighbouring, unregistered cells are skipped.
                for (final CellInfo cellInfo : cellInfoList) {
                    if (cellInfo.isRegistered()) {
                        BaseStation baseStation = parseCellInfo(cellInfo);
                        // The mcc bound rejects stations whose country code the platform reports
                        // as unknown (Integer.MAX_VALUE) or out of range, so the loop moves on to
                        // the next registered cell.
                        if (baseStation != null && baseStation.getMcc() < 1000) {
                            return baseStation;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    private static String getCarrierType(final Context context) {
        // Returns "1", "2" or "3" for the known operator prefixes, and "0" for an unknown prefix,
        // a missing subscriber id or any failure.
        try {
            //A long decimal number.
            String subscriberId = null;
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //适配android M
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if (PermissionCheck.hasPhoneStatePermission(context)) {
                    subscriberId = tm.getSubscriberId();
                } else {
                    Logger.warn("Requires Permission READ_PHONE_STATE");
                }
            } else {
                subscriberId = tm.getSubscriberId();
            }
            if (!TextUtils.isEmpty(subscriberId)) {
                // Only the first five characters are matched; an id shorter than five characters
                // makes substring throw, which the catch turns into "0".
                final String mcc_mnc = subscriberId.substring(0, 5);
                switch (mcc_mnc) {
                    case "46002":
                    case "46007":
                    case "46000":
                        // 中国移动
                        return "1";
                    case "46001":
                        // 中国联通
                        return "2";
                    case "46003":
                    case "46005":
                        // 中国电信
                        return "3";
                    default:
                        return "0";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Picks one identifier by priority and tags it with a type code: the IMEI as "1", then the
     * WLAN MAC as "3", then the Android ID as "2", or null if all three are empty.
     */
    public static Oid getOid(final Context context){

        String imei=getImei(context);
        if(!TextUtils.isEmpty(imei)){
            // An IMEI made only of zeros, such as "000000000000000", is rejected, and the MAC
            // address is tried next.
            if(!imei.matches("^0+$")){
                return  new Oid(imei,"1");
            }
        }

        String mac = getWlanMacAddress();
        if(!TextUtils.isEmpty(mac)){
            return new Oid(mac, "3");
        }

        String androidId= getAndroidId(context);
        if(!TextUtils.isEmpty(androidId)){
            return new Oid(androidId,"2");
        }

        return  null;

    }

    /**
     * 采集手机信息
     */
    public static DeviceInfo getDeviceInfo(final Context context) {
        // Each field comes from its own reader, so one failing source leaves that field null (or
        // carrier "0") while the others are still filled.
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(getImei(context));
        deviceInfo.setAndid(getAndroidId(context));
        deviceInfo.setCarrier(getCarrierType(context));
        deviceInfo.setOsv(getOsVersion());
        deviceInfo.setDevice(getDeviceModel());
        return deviceInfo;
    }

    public static String getDeviceModel() {

        String result = null;
        try {
            // Brand and model are joined with one space; the catch leaves the result null.
            result = Build.BRAND + " " + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getImei(final Context context) {
        try {
            // A failed lookup, including a SecurityException when the phone-state permission is
            // missing, is printed and gives null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the hardware address of the interface named "wlan0" (matched case-insensitively) as
     * colon-separated uppercase hex, or null if no such interface exists or none can be read.
     */
    public static String getWlanMacAddress() {
        try {
            // If the interface enumeration fails or yields null, Collections.list throws and the
            // catch returns null.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                // The first wlan0 found decides the result; if it has no hardware address the
                // method stops with null and does not look at other interfaces.
                if (mac == null) {
                    return null;
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Formatter widens a negative byte by 256, so each byte gives two hex digits
                    // plus a colon: bytes {0x0A, (byte) 0xFF} build "0A:FF:".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    // Drops the trailing colon, turning "0A:FF:" into "0A:FF"; an empty address
                    // stays "".
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static BaseStation parseCellInfo(CellInfo cellinfo) {
        try {
            if (cellinfo instanceof CellInfoGsm) {
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellinfo;
                CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                BaseStation station = new BaseStation();
                station.setType(1);
                station.setMcc(cellIdentityGsm.getMcc());
                station.setMnc(cellIdentityGsm.getMnc());
                station.setLac(cellIdentityGsm.getLac());
                station.setCid(cellIdentityGsm.getCid());

                // The signal level, ASU level and dBm are copied only when the platform supplies a
                // signal-strength object; otherwise those fields keep their defaults.
                CellSignalStrength cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                if (cellSignalStrengthGsm != null) {
                    station.setAsuLevel(cellSignalStrengthGsm.getAsuLevel());
                    station.setLevel(cellSignalStrengthGsm.getLevel());
                    station.setdBm(cellSignalStrengthGsm.getDbm());
                }
                return station;
            } else if (cellinfo instanceof CellInfoLte) {
                CellInfoLte cellInfoLte = (CellInfoLte) cellinfo;
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                BaseStation station = new BaseStation();
                station.setType(4);
                station.setMcc(cellIdentityLte.getMcc());
                station.setMnc(cellIdentityLte.getMnc());
                // LTE cells fill tac, ci and pci in place of lac and cid, so consumers must read
                // fields according to the type.
                station.setTac(cellIdentityLte.getTac());
                station.setCi(cellIdentityLte.getCi());
                station.setPci(cellIdentityLte.getPci());

                CellSignalStrength cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
                if (cellSignalStrengthLte != null) {
                    station.setAsuLevel(cellSignalStrengthLte.getAsuLevel());
                    station.setLevel(cellSignalStrengthLte.getLevel());
                    station.setdBm(cellSignalStrengthLte.getDbm());
                }
                return station;
            } else if (cellinfo instanceof CellInfoWcdma) {
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellinfo;
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                BaseStation station = new BaseStation();
                station.setType(3);
                station.setMcc(cellIdentityWcdma.getMcc());
                station.setMnc(cellIdentityWcdma.getMnc());
                station.setLac(cellIdentityWcdma.getLac());
                station.setCid(cellIdentityWcdma.getCid());
                station.setPsc(cellIdentityWcdma.getPsc());

                CellSignalStrength cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                if (cellSignalStrengthWcdma != null) {
                    station.setAsuLevel(cellSignalStrengthWcdma.getAsuLevel());
                    station.setLevel(cellSignalStrengthWcdma.getLevel());
                    station.setdBm(cellSignalStrengthWcdma.getDbm());
                }
                return station;
            } else if (cellinfo instanceof CellInfoCdma) {
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellinfo;
                BaseStation station = new BaseStation();
                CellIdentityCdma cellIdentityCdma = cellInfoCdma.getCellIdentity();
                station.setType(2);
                // CDMA identity carries no mcc or mnc here, so both are set to fixed constants,
                // and nid, bid and sid hold the cell identity.
                station.setMcc(460);
                station.setMnc(3);
                station.setNid(cellIdentityCdma.getNetworkId());
                station.setBid(cellIdentityCdma.getBasestationId());
                station.setSid(cellIdentityCdma.getSystemId());
                CellSignalStrength cellSignalStrength = cellInfoCdma.getCellSignalStrength();
                if (cellSignalStrength != null) {
                    station.setAsuLevel(cellSignalStrength.getAsuLevel());
                    station.setLevel(cellSignalStrength.getLevel());
                    station.setdBm(cellSignalStrength.getDbm());
                }
                return station;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Holds the string keys under which the gbd extension's settings are named, as compile-time
 * constants in one final class with no behavior. Nearly every value starts with "sdk.gbd." and
 * continues with a path whose segments are joined by dots or underscores; "tag" and "config" are
 * the only values without that prefix. Because each constant is a static final String set from a
 * literal, Java copies the value into any class that reads it when that class is compiled.
 * Changing a literal here therefore only reaches those classes once they are rebuilt.
 */
package com.getui.gtc.extension.distribution.gbd.config;

public final class ConfigKeys {

    /**
     * Keys are matched as exact strings, so every character of the path is part of the key. That
     * includes the choice of "applist" over "app_list" and of dot over underscore, and each must
     * be kept exactly as written.
     */
    public static final String APP_LIST_CHANNEL = "sdk.gbd.applist.channel";

    public static final String APP_LIST_INTERVAL = "sdk.gbd.applist.interval";

    public static final String ENABLE = "sdk.gbd.enable";

    public static final String APP_LIST_REPORT_INTERVAL = "sdk.gbd.applistreport.interval";

    public static final String APP_LIST_ENABLE = "sdk.gbd.applist.enable";

    public static final String SERMD_ENABLE = "sdk.gbd.sermd.enable";

    public static final String APP_LIST_RUN_MAX = "sdk.gbd.applist.runmax";

    public static final String HTTP_MAX_SIZE = "sdk.gbd.http.maxsize";

    /**
     * Here "lf_enable" and "lf_freq" follow "sdk.gbd." as single underscored segments rather than
     * a further dotted level. These keys therefore do not share an "sdk.gbd.lf." prefix.
     */
    public static final String LF_ENABLE = "sdk.gbd.lf_enable";

    public static final String LF_FREQ = "sdk.gbd.lf_freq";

    public static final String COORDINATE = "sdk.gbd.coordinate";

    public static final String GPS_FREQ = "sdk.gbd.gps.freq";

    public static final String WIFI_FREQ = "sdk.gbd.wifi.freq";

    public static final String FREQ = "sdk.gbd.freq";

    public static final String RAL_SIZE = "sdk.gbd.ral.size";

    public static final String WT_S_ENABLE = "sdk.gbd.wt_s.enable";

    public static final String RAL_MAX = "sdk.gbd.ral.max";

    public static final String APP_LIST_SWITCH_NUM = "sdk.gbd.applist.switchnum";

    public static final String WT_AS = "sdk.gbd.wt.as";

    public static final String WT_APP = "sdk.gbd.wt.app";

    public static final String WT_SER = "sdk.gbd.wt.ser";

    public static final String WT_BRD = "sdk.gbd.wt.brd";

    public static final String ANDROID_WHITELIST = "sdk.gbd.android.whitelist";

    public static final String COLLECT_STIME = "sdk.gbd.collect.stime";

    public static final String ALL_NI_ENABLE = "sdk.gbd.all_ni.enable";

    public static final String TYPE32_NPN_IN = "sdk.gbd.type32.npn_in";

    public static final String IPV6_BRAND_NF = "sdk.gbd.ipv6.brandnf";

    public static final String TYPE11_ENABLE = "sdk.gbd.type11.enable";

    public static final String CHECK_SAFE = "sdk.gbd.check.safe";

    public static final String CHECK_V_ENABLE = "sdk.gbd.check.v.enable";

    public static final String TYPE11_ROM = "sdk.gbd.type11.rom";

    public static final String TYPE_BRAND_SDK_ROM_BL = "sdk.gbd.type.brandsdkrombl";

    public static final String TYPE31_VIRTUAL = "sdk.gbd.type31.virtual";

    public static final String TYPE31_VIRTUAL_PM = "sdk.gbd.type31.virtualpm";

    public static final String TYPE31_ALL_MAC = "sdk.gbd.type31.allmac";

    public static final String TYPE31_OAID = "sdk.gbd.type31.oaid";

    public static final String NB_ENABLE = "sdk.gbd.nb.enable";

    public static final String NB_BL = "sdk.gbd.nb.bl";

    public static final String CHECK_ALIVE_ENABLE = "sdk.gbd.checkalive.enable";

    public static final String TYPE11_REFRESH_WL = "sdk.gbd.type11.refreshwl";

    public static final String TYPE11_BL_INTERVAL = "sdk.gbd.type11.blinterval";

    public static final String TYPE11_IPV6 = "sdk.gbd.type11.ipv6";

    public static final String TYPE11_INSTANT = "sdk.gbd.type11.instant";

    public static final String TYPE27_OTT_ENABLE = "sdk.gbd.type27.ottenable";

    public static final String OTT_USE_HTTP = "sdk.gbd.ott.usehttp";

    public static final String TYPE11_INSTANT_GPS = "sdk.gbd.type11.instantgps";

    public static final String TYPE11_GPS_ENABLE = "sdk.gbd.type11.gpsenable";

    public static final String TYPE_INSTANT_REPORT = "sdk.gbd.type.instantreport";

    public static final String TYPE_ONLY_FOREGROUND = "sdk.gbd.type.onlyforeground";

    public static final String CHECK_ALIVE_MERGE = "sdk.gbd.checkalive.merge";

    public static final String CHECK_ALIVE_FREQ = "sdk.gbd.checkalive.freq";

    public static final String TYPE27_LI = "sdk.gbd.type27.li";

    public static final String TYPE27_INTERVAL = "sdk.gbd.type27.interval";

    public static final String TYPE27_ALLOW_AB_LAN = "sdk.gbd.type27.allow_ab_lan";

    public static final String TYPE24_ENABLE = "sdk.gbd.type24.enable";

    public static final String TYPE24_ENABLE_PROC = "sdk.gbd.type24.enableproc";

    public static final String CHECK_ALIVE_INTERVAL = "sdk.gbd.checkalive.interval";

    public static final String TYPE24_SCAN_SDBL = "sdk.gbd.type24.scansdbl";

    public static final String LOCATE_REQUEST = "sdk.gbd.locate.request";

    public static final String LOCATE_REQUEST_TIME = "sdk.gbd.locate.requesttime";

    public static final String WIFI_LEVEL = "sdk.gbd.wifi.level";

    public static final String WIFI_TIMEOUT = "sdk.gbd.wifi.timeout";

    public static final String WIFI_SIZE = "sdk.gbd.wifi.size";

    public static final String WIFI_CHANGE_PERCENT = "sdk.gbd.wifi.changepercent";

    public static final String GPS_DISTANCE = "sdk.gbd.gps.distance";

    public static final String GPS_INTERVAL = "sdk.gbd.gps.interval";

    public static final String TYPE24_SCAN_SD_WATCH_APP = "sdk.gbd.type24.scansdwatchapp";

    /**
     * These keys spell the segment "app_list" with an underscore, while the APP_LIST_* keys above
     * use "applist". A value named by one group is never named by the other.
     */
    public static final String APP_LIST_URL = "sdk.gbd.app_list_url";

    public static final String APP_LIST_VERSION = "sdk.gbd.app_list_version";

    public static final String TARGET_APP_LIST_INTERVAL = "sdk.gbd.target_app_list.interval";

    public static final String TARGET_APP_LIST_ENABLE = "sdk.gbd.target_app_list.enable";

    public static final String TARGET_APP_LIST = "sdk.gbd.target_app_list";

    public static final String PERMISSION_CONFIG = "sdk.gbd.permission.config";

    public static final String NEW_RECENT_INTERVAL = "sdk.gbd.newrecent.interval";

    public static final String CL_CM = "sdk.gbd.cl.cm";

    public static final String TYPE24_SCAN_INTERVAL_MAX = "sdk.gbd.type24.scanintervalmax";

    public static final String TYPE24_SCAN_FILE_MAX = "sdk.gbd.type24.scanfilemax";

    public static final String UNIQUE_INSTALL = "sdk.gbd.unique.install";

    public static final String TYPE14_INSTANT_REPORT = "sdk.gbd.type14.instantreport";

    public static final String TYPE114_ENABLE = "sdk.gbd.type114.enable";

    public static final String TYPE43_MASK = "sdk.gbd.type43.mask";

    public static final String TYPE6_NEW_ARP_COUNT = "sdk.gbd.type6.newarpcount";

    public static final String SCREEN_INTERVAL = "sdk.gbd.screen.interval";

    public static final String OPERATOR_MASK = "sdk.gbd.operator.mask";

    public static final String P_ENABLE = "sdk.gbd.p.enable";

    public static final String TYPE24_FIRST_ENABLE = "sdk.gbd.type24.firstenable";

    public static final String TYPE24_ACTIVE_PATH_ENABLE = "sdk.gbd.type24.active_path_enable";

    public static final String TYPE24_ACTIVE_FROM_SERVER_INTERVAL = "sdk.gbd.type24.active_from_server_interval";

    public static final String TYPE24_SD_POLICY = "sdk.gbd.type24.sd_policy";

    /**
     * "type27event" is a single segment, so these two keys do not start with "sdk.gbd.type27." as
     * the TYPE27_* keys above do.
     */
    public static final String TYPE27_EVENT_ENABLE = "sdk.gbd.type27event.enable";

    public static final String TYPE27_EVENT_INTERVAL = "sdk.gbd.type27event.interval";

    public static final String LOCAL_PN_ENABLE = "sdk.gbd.localpn.enable";

    public static final String TYPE32_LOCAL_BL = "sdk.gbd.type32.localbl";

    public static final String ALL_VERSION_MAC = "sdk.gbd.allversion.mac";

    public static final String PORT_OPEN = "sdk.gbd.port.open";

    public static final String TYPE252_ENABLE = "sdk.gbd.type252.enable";

    public static final String TYPE252_INTERVAL = "sdk.gbd.type252.interval";

    public static final String TYPE252_ACCESS_LIST = "sdk.gbd.type252.access_list";

    public static final String MAC_PING_COUNT = "sdk.gbd.mac.pingcount";

    public static final String MAC_REPORT_COUNT = "sdk.gbd.mac.reportcount";

    public static final String MF_ENABLE = "sdk.gbd.mf_enable";

    public static final String MF_FREQ = "sdk.gbd.mf_freq";

    public static final String MEDIA_UUID_ENABLE = "sdk.gbd.media_uuid.enable";

    public static final String LOCAL_PN_INTERVAL = "sdk.gbd.localpn.interval";

    public static final String MAC_ENABLE = "sdk.gbd.mac.enable";

    public static final String TYPE28_USE_API = "sdk.gbd.type28.useapi";

    public static final String TYPE28_USE18W = "sdk.gbd.type28.use18w";

    public static final String TYPE28_GET_SIGN = "sdk.gbd.type28.getsign";

    /**
     * The value is the bare word "tag", with no "sdk.gbd." prefix. Any match on that prefix does
     * not select it.
     */
    public static final String TAG = "tag";

    public static final String IP_BACKGROUND_ENABLE = "sdk.gbd.ip_background.enable";

    public static final String CELL_INFO_NEW = "sdk.gbd.cellinfo.new";

    public static final String LP_ML = "sdk.gbd.lp.ml";

    public static final String LOCAL_PN_COLLECT_OLD = "sdk.gbd.localpn.collectold";

    public static final String AL_DL_AHEAD = "sdk.gbd.al.dl_ahead";

    public static final String TYPE28_PRIVACY_LEVEL = "sdk.gbd.type28.privacy_level";

    /**
     * Differs from WIFI_INFO_FREQ_POLICY_UNDERSCORE only by "wifiinfo" versus "wifi_info". These
     * are two distinct keys, and a value held under one is not found under the other.
     */
    public static final String WIFI_INFO_FREQ_POLICY = "sdk.gbd.wifiinfo.freq_policy";

    /**
     * Pairs with WIFI_INFO_SPECIAL_BRAND_UNDERSCORE in the same way: "wifiinfo" here and
     * "wifi_info" there name different keys.
     */
    public static final String WIFI_INFO_SPECIAL_BRAND = "sdk.gbd.wifiinfo.special_brand";

    public static final String NICHE_AL_ENABLE = "sdk.gbd.niche.al.enable";

    public static final String NICHE_AL_URL = "sdk.gbd.niche.al_url";

    public static final String NICHE_AL_DL_AHEAD = "sdk.gbd.niche.al.dl_ahead";

    /**
     * The segment begins with the digits "24" and uses an underscore, as in "24al_enable" and
     * "24al_url". It is not part of the "type24." namespace.
     */
    public static final String AL24_ENABLE = "sdk.gbd.24al_enable";

    public static final String AL24_URL = "sdk.gbd.24al_url";

    public static final String SYS_TRACE_ENABLE = "sdk.gbd.sys.trace.enable";

    public static final String SOURCE_ORDER = "sdk.gbd.source.order";

    public static final String DIM_SYS_CALL_DISALLOW = "sdk.gbd.dim.sys.call.disallow";

    public static final String TYPE24_OBS_AL = "sdk.gbd.type24.obs_al";

    public static final String TYPE24_FIL_SD_RUN_PATH = "sdk.gbd.type24.fil_sd_run_path";

    public static final String ZXID_ENABLE = "sdk.gbd.zxid.enable";

    public static final String TYPE28_SPECIFIC_PKG = "sdk.gbd.type28.specific_pkg";

    /**
     * The value is TYPE28_SPECIFIC_PKG's value plus ".p_enable". So any prefix match on
     * "sdk.gbd.type28.specific_pkg" also matches this key.
     */
    public static final String TYPE28_SPECIFIC_PKG_P_ENABLE = "sdk.gbd.type28.specific_pkg.p_enable";

    public static final String SA_KW = "sdk.gbd.sa.kw";

    public static final String RT_KW = "sdk.gbd.rt.kw";

    public static final String TYPE24_AL_IN = "sdk.gbd.type24.al_in";

    public static final String TYPE24_NEW_CACHE_M = "sdk.gbd.type24.new_cache_m";

    public static final String TRAIT_AL_ENABLE = "sdk.gbd.trait.al.enable";

    public static final String TYPE254_SY_AK_AL = "sdk.gbd.type254.sy_ak_al";

    public static final String TYPE254_AC_AL = "sdk.gbd.type254.ac_al";

    public static final String TYPE124_USE_COLLISION = "sdk.gbd.type124.use.collision";

    public static final String TYPE124_COLLISION_FIRST_THRESHOLD = "sdk.gbd.type124.collision.first_threshold";

    public static final String TYPE124_USE18W = "sdk.gbd.type124.use18w";

    /**
     * The value is TYPE124_USE_COLLISION's value with ".interval" appended. As with
     * TYPE28_SPECIFIC_PKG, a prefix match on the shorter key also covers this one.
     */
    public static final String TYPE124_USE_COLLISION_INTERVAL = "sdk.gbd.type124.use.collision.interval";

    public static final String TYPE124_COLLISION_SPECIAL_AL = "sdk.gbd.type124.collision_special_al";

    public static final String HALF_CLOSED_ENABLE = "sdk.gbd.halfclosed.enable";

    public static final String SD_RF_ENABLE = "sdk.gbd.sd.rf.enable";

    public static final String OS_UNAME_INFO_ENABLE = "sdk.gbd.os.uname.info.enable";

    public static final String SPN_INTERVAL = "sdk.gbd.spn.interval";

    public static final String SPN_FIRST_THRESHOLD = "sdk.gbd.spn.first_threshold";

    public static final String SPN_PRELG_ENABLE = "sdk.gbd.spn.prelg_enable";

    public static final String SPN_SC_ENABLE = "sdk.gbd.spn.sc_enable";

    public static final String SPN_CU_PATH_LIST = "sdk.gbd.spn.cu_path_list";

    public static final String SPN_CHECK_INIT = "sdk.gbd.spn.check_init";

    public static final String SPN_ENABLE_STR = "sdk.gbd.spn.enable_str";

    public static final String TYPE117_ENABLE = "sdk.gbd.type117.enable";

    public static final String TYPE117_INTERVAL = "sdk.gbd.type117.interval";

    public static final String TYPE117_RSL_INTERVAL = "sdk.gbd.type117.rsl_interval";

    public static final String TYPE117_DSC_INTERVAL = "sdk.gbd.type117.dsc_interval";

    public static final String TYPE117_AL = "sdk.gbd.type117.al";

    public static final String TYPE24RS_SYSTEM = "sdk.gbd.type24rs.system";

    public static final String TYPE24RS_MASK = "sdk.gbd.type24rs.mask";

    public static final String REPORT_RS_TYPE6 = "sdk.gbd.report.rs.type6";

    public static final String TYPE117_EMPTY_ENABLE = "sdk.gbd.type117.empty_enable";


    /**
     * Joined entirely with underscores as "type_single_max_count", so it does not fall under
     * "sdk.gbd.type." like TYPE_PRIVACY or TYPE_EARLY_POLICY.
     */
    public static final String TYPE_SINGLE_MAX_COUNT = "sdk.gbd.type_single_max_count";

    public static final String TYPE252_UNIQUE_POLICY = "sdk.gbd.type252.unique_policy";

    public static final String IGNORE_PRIVACY = "sdk.gbd.ignore.privacy";

    public static final String TYPE_PRIVACY = "sdk.gbd.type.privacy";

    public static final String FOUR_ID_PRIVACY = "sdk.gbd.4id.privacy";

    public static final String QUERY_APP_LIST_PRIVACY = "sdk.gbd.queryapplist.privacy";

    public static final String SELF_IP_BY_OLD_METHOD = "sdk.gbd.self_ip.by_old_method";

    /**
     * Like TAG, the value "config" carries no "sdk.gbd." prefix.
     */
    public static final String CONFIG = "config";

    public static final String TYPE11_STATIC_ENABLE = "sdk.gbd.type11.static_enable";

    public static final String TYPE11_WIFI_ENABLE = "sdk.gbd.type11.wifi_enable";

    public static final String TYPE11_LOCATION_ENABLE = "sdk.gbd.type11.location_enable";

    public static final String TYPE11_LOCATION_ENABLE_HW = "sdk.gbd.type11.location_enable_hw";

    public static final String CHECK_FG_USE_OLD_AMS = "sdk.gbd.check_fg.use_old_ams";

    /**
     * Uses "wifi_info" with an underscore, while WIFI_INFO_FREQ_POLICY uses "wifiinfo". Both keys
     * exist side by side as separate entries.
     */
    public static final String WIFI_INFO_FREQ_POLICY_UNDERSCORE = "sdk.gbd.wifi_info.freq_policy";

    public static final String WIFI_INFO_SPECIAL_BRAND_UNDERSCORE = "sdk.gbd.wifi_info.special_brand";

    public static final String WLP_ENABLE = "sdk.gbd.wlp.enable";

    public static final String WLP_INTERVAL = "sdk.gbd.wlp.interval";

    public static final String WLP_MAX_LEN = "sdk.gbd.wlp.max_len";

    public static final String WLP_TIME_EXPIRE = "sdk.gbd.wlp.time_expire";

    public static final String WLP_O_W = "sdk.gbd.wlp.o_w";

    public static final String WLP_AL = "sdk.gbd.wlp.al";

    public static final String WLP_DL_VERSION = "sdk.gbd.wlp.dl_version";

    public static final String WLP_DL_URL = "sdk.gbd.wlp.dl_url";

    public static final String BACKGROUND_READ_SETTINGS_ENABLE = "sdk.gbd.background.read.settings.enable";

    public static final String BG_READ_LOC_ENABLE = "sdk.gbd.bg.read.loc.enable";

    public static final String TYPE_EARLY_POLICY = "sdk.gbd.type.earlypolicy";

    public static final String TYPE_EARLY_POLICY_I = "sdk.gbd.type.earlypolicy_i";

    public static final String COMPETE_I = "sdk.gbd.compete.i";

    public static final String COMPETE_EIGEN = "sdk.gbd.compete.eigen";

    public static final String COMPETE_ALL_DATA_ENABLE = "sdk.gbd.compete.alldata.enable";

    public static final String COMPETE_ALL_DATA_FILTERS = "sdk.gbd.compete.alldata.filters";

    public static final String COMPETE_ENABLE = "sdk.gbd.compete.enable";

    public static final String COMPETE_REPORT_ENABLE = "sdk.gbd.compete.report.enable";

}

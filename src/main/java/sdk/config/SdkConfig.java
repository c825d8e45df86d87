/*
 * Holds compile-time constants for the SDK: build identity, version, debug and log switches, keys,
 * configuration endpoints and a library directory. Because they are static final primitives and
 * strings, they are inlined into callers when compiled, so changing a value needs a rebuild of the
 * code that uses it.
 */
package sdk.config;

public final class SdkConfig {

    public static final boolean debugMode = false;  //内测模式

    public static final String packageName = "gtc.gbd";   //包名
    public static final String buildType = "release";   //BuildType
    public static final int versionCode = 29161;   //版本号code
    public static final String versionName = "GBD-2.9.16.1";   //版本号名称

    public static final boolean logEnabled = false;   //日志开关

    public static final String sdkVersion = "GBD-2.9.16.1";   //SDK版本号
    public static final String appKey = "YOUR_APP_KEY";   //UserAppKey
    public static final String publicKey = "MHwwDQYJKoZIhvcNAQEBBQADawAwaAJhAJp1rROuvBF7sBSnvLaesj2iFhMcY8aXyLvpnNLKs2wjL3JmEnyr++SlVa35liUlzi83tnAFkn3A9GB7pHBNzawyUkBh8WUhq5bnFIkk2RaDa6+5MpG84DEv52p7RR+aWwIDAQAB";   //核验公钥

    public static final String sdkUrl = "https://sdk-open-phone.getui.com/api.php";   //SDK配置接口
    public static final String backupUrl = "https://c-hzgt2.getui.com/api.php";   //SDK备份接口

    public static final String defaultChannel = "none";   //默认渠道号

    public static final String libDir = "/sdcard/libs";   //库目录
}

/*
 * Enumerates the results of checking an update package: four kinds of failure and success.
 */
package com.dradenix.appupdate;

public enum CheckFailedType {
    VERSIONCODE("版本号校验错误"),
    SIGNDAILED("签名校验错误"),
    PACKAGENAME("包名校验错误"),
    APKMD5("md5校验错误"),
    SUCCESS("检验成功");

    private CheckFailedType(String str) {

    }

}

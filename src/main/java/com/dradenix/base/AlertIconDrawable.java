/*
 * Maps a numeric alert type plus a color description to the icon used for that alert. The color
 * text becomes an AlertColor constant by keyword search. The type then picks which resource id or
 * file-name field of that constant applies, while some types ignore the color and take a fixed
 * alertdef drawable. getIconId is a pure lookup, but getIcoName also records whether a fixed
 * drawable is needed, in useDefaultIcon and defaultIconId, so isUseDefaultIcon and
 * getDefaultIconId only hold meaningful values after getIcoName has run. When a downloaded
 * alert-icon set is ready, getIcoName turns the bare name into a PNG path inside it.
 */
package com.dradenix.base;

import android.text.TextUtils;

import com.dradenix.dynamic.DynamicLoadManager;
import com.dradenix.dynamic.DynamicLoadType;
import com.dradenix.tool.AppDelegate;

import java.io.File;

public class AlertIconDrawable {
    /**
     * Numeric alert category; both switches group neighbouring codes, such as 11 to 17, into one
     * icon family and send unlisted codes to the alertdef_na fallback.
     */
    private int	alertType;
    /**
     * Free-form color description, searched by keyword rather than compared exactly; it is not
     * checked for null here, and both parsers call contains on it.
     */
    private String alertColorText;

    /**
     * Only stores the inputs; no lookup happens until getIconId or getIcoName is called, and each
     * call parses the color text again.
     */
    public AlertIconDrawable(int alertType, String alertColor) {
        this.alertType = alertType;
        this.alertColorText = alertColor;
    }


    /**
     * Returns the AlertColor whose file-name fields getIcoName reads. The checks run in a fixed
     * order and the first keyword found wins, so a text containing both the BLUE and the RED
     * keyword yields BLUE. A null str throws NullPointerException from contains.
     */
    public static AlertColor parseAlertColor(String str) {
        if (str.contains("蓝色")) {
            return AlertColor.BLUE;
        } else if (str.contains("黄色")) {
            return AlertColor.YELLOW;
        } else if (str.contains("橙色")) {
            return AlertColor.ORANGE;
        } else if (str.contains("红色")) {
            return AlertColor.RED;
        } else if (str.contains("白色")) {
            return AlertColor.WHITE;
        }

        // Text with none of the five keywords, including an empty string, falls back to BLUE
        // instead of failing.
        return AlertColor.BLUE;
    }


    /**
     * Same keyword order and fallback as parseAlertColor, but returns the *_ICON constants whose
     * resource-id fields getIconId reads.
     */
    public static AlertColor parseAlertIconColor(String str) {
        if (str.contains("蓝色")) {
            return AlertColor.BLUE_ICON;
        } else if (str.contains("黄色")) {
            return AlertColor.YELLOW_ICON;
        } else if (str.contains("橙色")) {
            return AlertColor.ORANGE_ICON;
        } else if (str.contains("红色")) {
            return AlertColor.RED_ICON;
        } else if (str.contains("白色")) {
            return AlertColor.WHITE_ICON;
        }

        // Unrecognised text gives BLUE_ICON, so callers always get a usable constant.
        return AlertColor.BLUE_ICON;
    }



    /**
     * Starts true and is changed only by getIcoName; read through isUseDefaultIcon.
     */
    private boolean useDefaultIcon = true;
    /**
     * Resolves a drawable resource id without changing any field. For color-dependent types it
     * reads one id field of the parsed *_ICON constant: for example, type 23 with text matching
     * the YELLOW keyword gives YELLOW_ICON.mBaoYuId. The case groups here are not the same as in
     * getIcoName, so a change to one switch does not carry over to the other.
     */
    public int getIconId() {
        int iconId;
        switch (alertType) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
                iconId = parseAlertIconColor(alertColorText).mTaiFengId;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 28:
                iconId = parseAlertIconColor(alertColorText).mBaoYuId;
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                iconId = parseAlertIconColor(alertColorText).mBaoXueId;
                break;
            case 41:
            case 42:
            case 43:
            case 44:
                iconId = parseAlertIconColor(alertColorText).mHanChaoId;
                break;
            case 51:
            case 52:
            case 53:
            case 54:
                iconId = parseAlertIconColor(alertColorText).mDaFengId;
                break;
            case 61:
            case 62:
            case 63:
            case 64:
                iconId = parseAlertIconColor(alertColorText).mShaChenBaoId;
                break;
            case 71:
            case 72:
            case 73:
            case 74:
                iconId = parseAlertIconColor(alertColorText).mGaoWenId;
                break;
            // Only 83 and 84 are listed for this group here, so 81 and 82 reach the default branch
            // in this method.
            case 83:
            case 84:
                iconId = parseAlertIconColor(alertColorText).mGanHanId;
                break;
            case 91:
            case 92:
            case 93:
            case 94:
            case 96:
                iconId = parseAlertIconColor(alertColorText).mLeiDianId;
                break;
            case 102:
            case 103:
            case 104:
                iconId = parseAlertIconColor(alertColorText).mBinBaoId;
                break;
            case 111:
            case 112:
            case 113:
            case 114:
                iconId = parseAlertIconColor(alertColorText).mShuangDongId;
                break;
            case 122:
            case 123:
            case 124:
                iconId = parseAlertIconColor(alertColorText).mDaWuId;
                break;
            case 132:
            case 133:
            case 134:
                iconId = parseAlertIconColor(alertColorText).mMaiId;
                break;
            case 142:
            case 143:
            case 144:
                iconId = parseAlertIconColor(alertColorText).mDaoLuJieBinId;
                break;
            case 151:
            case 152:
            case 153:
            case 154:
                iconId = parseAlertIconColor(alertColorText).mShenLinHuoXianId;
                break;
            case 161:
            case 162:
            case 163:
            case 164:
                // Types 161 to 164 read mLeiDianId, the same field as the 91 to 96 group.
                iconId = parseAlertIconColor(alertColorText).mLeiDianId;
                break;
            case 171:
            case 172:
            case 173:
            case 174:
                // From this group on, most types take a fixed drawable, so their result does not
                // depend on alertColorText.
                iconId = R.drawable.alertdef_171;
                break;
            case 181:
            case 182:
                iconId = parseAlertIconColor(alertColorText).mChiXuDiWenId;
                break;
            case 191:
            case 192:
            case 193:
                // Here 191 to 193 read mHanChaoId, like 41 to 44, while getIcoName gives these
                // types the fixed alertdef_191 drawable.
                iconId = parseAlertIconColor(alertColorText).mHanChaoId;
                break;
            case 206:
                iconId = R.drawable.alertdef_206;
                break;
            case 216:
                iconId = R.drawable.alertdef_216;
                break;
            case 226:
                iconId = R.drawable.alertdef_226;
                break;
            case 236:
                iconId = R.drawable.alertdef_236;
                break;
            case 246:
                iconId = R.drawable.alertdef_246;
                break;
            case 256:
                iconId = R.drawable.alertdef_256;
                break;
            case 266:
                iconId = R.drawable.alertdef_266;
                break;
            case 276:
                iconId = R.drawable.alertdef_276;
                break;
            case 281:
                iconId = R.drawable.alertdef_281;
                break;
            case 296:
                iconId = R.drawable.alertdef_296;
                break;
            case 304:
                iconId = R.drawable.alertdef_304;
                break;
            case 314:
                iconId = R.drawable.alertdef_314;
                break;
            case 321:
                iconId = R.drawable.alertdef_321;
                break;
            case 332:
            case 334:
            case 336:
                // 332 and 334 share the alertdef_336 drawable with 336.
                iconId = R.drawable.alertdef_336;
                break;
            // Any unlisted type, including 0 and negative values, gets alertdef_na.
            default:
                iconId = R.drawable.alertdef_na;
                break;
        }

        return iconId;
    }

    /**
     * Returns an icon file name, or null for types that use a fixed drawable, and sets
     * useDefaultIcon as a side effect. Color-dependent branches clear the flag and leave
     * defaultIconId unchanged: it is -1 unless an earlier call set it. The other branches set the
     * flag and store their drawable in defaultIconId.
     */
    public String getIcoName() {
        String iconName;
        switch (alertType) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
                useDefaultIcon = false;
                // For example, type 12 with text matching the RED keyword yields RED.mTaiFeng as
                // the bare name.
                iconName = parseAlertColor(alertColorText).mTaiFeng;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
            case 28:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mBaoYu;
                break;
            case 31:
            case 32:
            case 33:
            case 34:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mBaoXue;
                break;
            case 41:
            case 42:
            case 43:
            case 44:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mHanChao;
                break;
            case 51:
            case 52:
            case 53:
            case 54:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mDaFeng;
                break;
            case 61:
            case 62:
            case 63:
            case 64:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mShaChenBao;
                break;
            case 71:
            case 72:
            case 73:
            case 74:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mGaoWen;
                break;
            case 81:
            case 82:
            case 83:
            case 84:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mGanHan;
                break;
            case 91:
            case 92:
            case 93:
            case 94:
            case 96:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mLeiDian;
                break;
            case 101:
            case 102:
            case 103:
            case 104:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mBinBao;
                break;
            case 111:
            case 112:
            case 113:
            case 114:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mShuangDong;
                break;
            case 121:
            case 122:
            case 123:
            case 124:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mDaWu;
                break;
            case 131:
            case 132:
            case 133:
            case 134:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mMai;
                break;
            case 141:
            case 142:
            case 143:
            case 144:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mDaoLuJieBin;
                break;
            case 151:
            case 152:
            case 153:
            case 154:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mShenLinHuoXian;
                break;
            case 161:
            case 162:
            case 163:
            case 164:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mLeiDian;
                break;
            case 171:
            case 172:
            case 173:
            case 174:
                // Fixed-icon branches return null, so callers must use defaultIconId rather than a
                // name for these types.
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_171;
                iconName = null;
                break;
            case 181:
            case 182:
            case 183:
            case 184:
                useDefaultIcon = false;
                iconName = parseAlertColor(alertColorText).mChiXuDiWen;
                break;
            case 191:
            case 192:
            case 193:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_191;
                iconName = null;
                break;
            case 206:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_206;
                iconName = null;
                break;
            case 216:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_216;
                iconName = null;
                break;
            case 226:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_226;
                iconName = null;
                break;
            case 236:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_236;
                iconName = null;
                break;
            case 246:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_246;
                iconName = null;
                break;
            case 256:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_256;
                iconName = null;
                break;
            case 266:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_266;
                iconName = null;
                break;
            case 276:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_276;
                iconName = null;
                break;
            case 281:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_281;
                iconName = null;
                break;
            case 296:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_296;
                iconName = null;
                break;
            case 304:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_304;
                iconName = null;
                break;
            case 314:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_314;
                iconName = null;
                break;
            case 321:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_321;
                iconName = null;
                break;
            case 332:
            case 334:
            case 336:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_336;
                iconName = null;
                break;
            // Unlisted types behave like fixed-icon types: the name is null, the flag is set and
            // defaultIconId becomes alertdef_na.
            default:
                useDefaultIcon = true;
                defaultIconId = R.drawable.alertdef_na;
                iconName = null;
                break;
        }

        //判定是否下载了后台的图标，
        if (!TextUtils.isEmpty(iconName)) {
            // 处理一下图标
            if (DynamicLoadManager.isReady(DynamicLoadType.ALERT_ICON)) {
                // Reached only for a non-empty name once DynamicLoadManager reports the alert-icon
                // set ready; the folder is looked up with the application context, so no caller
                // context is needed.
                String path = DynamicLoadManager.getLocalPath(AppDelegate.getAppContext(),
                        DynamicLoadType.ALERT_ICON);
                // An empty path or the literal UNKNOWN marker leaves the bare name unchanged, so
                // callers may receive either a bare name or a full path.
                if (!TextUtils.isEmpty(path) && !"UNKNOWN".equals(path)) {
                    // For example, path /data/icons and name X give /data/icons/X.png, using the
                    // platform separator.
                    iconName = path + File.separator + iconName + ".png";
                }
            }
        }
        // The result is null for fixed-icon types, a bare name when no downloaded set is usable,
        // or a full file path.
        return iconName;
    }

    /**
     * Stays -1 until getIcoName reaches a fixed-icon branch; color-dependent branches never assign
     * it.
     */
    private int defaultIconId = -1;

    /**
     * Returns -1 if getIcoName has not yet run or has only chosen color-dependent types.
     */
    public int getDefaultIconId() {
        return defaultIconId;
    }

    /**
     * Reports true until getIcoName picks a color-dependent type, so calling it before getIcoName
     * always gives true.
     */
    public boolean isUseDefaultIcon() {
        return useDefaultIcon;
    }
}

/*
 * Static helpers that move a downloaded skin from its cache folder into its installed skin folder
 * and record it in the skin database. They also parse skin metadata from XML and check whether a
 * skin may be applied on this device. parseSkinSetting drives installation: when the database has
 * no rows for the skin and the skin folder is empty, it calls parseSkin. parseSkin copies or
 * decrypts the files, choosing the path from the engine version that readSkinInfo reads. The
 * permission check combines readSettingInfo, readLicence, fetchApplyValid and writeLicence, all of
 * which use the installed skin folder.
 */
package com.dradenix.skinshop.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradenix.appwidget.core.MJWidgetManager;
import com.dradenix.appwidget.skin.Resolution;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinInfo;
import com.dradenix.appwidget.skin.SkinInfoSqliteManager;
import com.dradenix.appwidget.skin.SkinManager;
import com.dradenix.http.payload.GetSkinApplyValidRequest;
import com.dradenix.skinshop.R;
import com.dradenix.skinshop.SkinBaseFragment;
import com.dradenix.skinshop.entiy.CipherUtil;
import com.dradenix.skinshop.entiy.SkinLicence;
import com.dradenix.skinshop.entiy.SkinPayedStateMgr;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.entiy.SkinSettingInfo;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SkinUtil {
    // Copies the directory recursively, dropping the ".png" part of every file name.
    private static boolean copyDirectory(File srcDir, File destDir) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File[] files = srcDir.listFiles();

            // Subdirectories are copied by recursion into a same-named child of destDir. Each file
            // name is lowercased and every ".png" occurrence is removed, so "Bg.PNG" becomes "bg"
            // and "a.png.bak" becomes "a.bak".
            for (File file : files) {
                if (file.isDirectory()) {
                    copyDirectory(file, new File(destDir, file.getName()));
                } else {
                    String name = file.getName().toLowerCase();
                    boolean isPng = name.contains(".png");
                    if (isPng) {
                        name = name.replace(".png", "");
                    }

                    File destFile = new File(destDir, name);
                    fis = new FileInputStream(file);
                    fos = new FileOutputStream(destFile);
                    // Bytes move in chunks of up to 5120 bytes until read returns -1, so files of
                    // any size are copied without loading them whole.
                    byte[] buffer = new byte[5120];

                    int i;
                    while ((i = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, i);
                    }

                    fos.flush();
                    fis.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            // On the first exception the copy stops and returns false; files already written to
            // destDir stay there.
            MJLogger.e("SkinUtil", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MJLogger.e("SkinUtil", e);
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    MJLogger.e("SkinUtil", e);
                }
            }

        }

        return true;
    }

    /**
     * The four names are appended to path with no separator, so path "12" deletes "12n41_0.png"
     * and its siblings. Context.deleteFile works on the app's private files, not on the skin
     * folders used elsewhere here.
     */
    public static void deleteSkinFiles(Context mContext, String path) {
        mContext.deleteFile(path + "n41_0.png");
        mContext.deleteFile(path + "n42_0.png");
        mContext.deleteFile(path + "n41_1.png");
        mContext.deleteFile(path + "n42_1.png");
    }

    /**
     * An id counts as installed when a matching "skin"-prefixed directory with a setting.xml was
     * found by getInstalledSkinIds.
     */
    public static boolean isSkinInstalled(String skinId) {
        List skinIds = getInstalledSkinIds();
        return containsSkin(skinId, skinIds);
    }

    /**
     * Installed entries are directory names, so id "123" matches only the entry "skin123"; the
     * bare "ORG" entry is never matched by a plain id.
     */
    public static boolean containsSkin(String skinId, List<String> skins) {
        String FIELD;
        FIELD = "skin";
        return skins.contains(FIELD + skinId);
    }

    /**
     * Treats null and the literal text "null" as empty and trims anything else, so " 1 " gives
     * "1".
     */
    private static String trimToEmpty(String var) {
        return null != var && !"null".equals(var) ? var.trim() : "";
    }

    /**
     * "ORG" is always the first entry, followed by the installed directory names in listFiles
     * order; the list is rebuilt from disk on every call.
     */
    public static List<String> getInstalledSkinIds() {
        ArrayList result = new ArrayList();
        result.add("ORG");
        addInstalledSkins(result);
        return result;
    }

    private static void addInstalledSkins(List<String> installedSkins) {
        try {
            String prefix = "skin";
            Context context = AppDelegate.getAppContext();
            File[] files = SkinFolder.getExternalAppRoot(context).listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Only directories whose name starts with "skin" and that contain setting.xml
                    // are counted, so a half-copied folder without setting.xml is skipped.
                    if (file.isDirectory() && file.getName().startsWith(prefix)) {
                        File setting = new File(file, "setting.xml");
                        if (setting.exists()) {
                            installedSkins.add(file.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while scanning is ignored, and the caller keeps whatever names were
            // added before it, at least "ORG".
            ;
        }

    }

    /**
     * Maps a skin to the button state shown in a list; the local fragment, identified by its name,
     * compares directory names, and every other fragment compares skin ids.
     */
    public static SkinBaseFragment.SkinState getSkinState(SkinSDInfo info, List<String> list, String fragmentName) {
        SkinBaseFragment.SkinState state;
        if (!"SkinLocalFragment".equals(fragmentName)) {
            String skinId = info.getId();
            if (isUsingSkin(skinId)) {
                state = SkinBaseFragment.SkinState.useing;
            } else if (!isBuiltInSkin(info.getDirPathName()) && !containsSkin(skinId, list)) {
                if (info.getIsDownLoading() == 1) {
                    state = SkinBaseFragment.SkinState.downloading;
                } else if ("1".equals(info.getPayType()) && info.getPrice() != 0) {
                    if (SkinPayedStateMgr.getInstance().isPayedSkin(info.getId())) {
                        state = SkinBaseFragment.SkinState.download;
                    } else {
                        state = SkinBaseFragment.SkinState.price;
                    }
                } else {
                    state = SkinBaseFragment.SkinState.free;
                }
            } else {
                state = SkinBaseFragment.SkinState.apply;
            }
        } else if (isBuiltInSkin(info.getDirPathName())) {
            if (isUsingSkin(info.getDirPathName())) {
                state = SkinBaseFragment.SkinState.useing;
            } else {
                state = SkinBaseFragment.SkinState.apply;
            }
        } else {
            // Other local skins are matched by their directory name with "skin" removed, so
            // "skin123" is compared as "123"; names without "skin" always give apply.
            String dirName = info.getDirPathName();
            if (dirName.contains("skin")) {
                String id = dirName.replace("skin", "");
                if (isUsingSkin(id)) {
                    state = SkinBaseFragment.SkinState.useing;
                } else {
                    state = SkinBaseFragment.SkinState.apply;
                }
            } else {
                state = SkinBaseFragment.SkinState.apply;
            }
        }

        return state;
    }

    /**
     * Compares the stored widget skin directory with the argument exactly, so the caller must pass
     * the same form, a bare id or a built-in name, that the preference holds.
     */
    public static boolean isUsingSkin(String skinDirName) {
        return SkinShopPref.getInstance().getWidgetSkinDirectory().equals(skinDirName);
    }

    public static boolean isBuiltInSkin(String skinDirName) {
        return "ORG".equals(skinDirName) || "ORG_WHITE".equals(skinDirName) || "ORG_BLACK".equals(skinDirName);
    }

    /**
     * Sizes come as kilobytes with an optional "K". "800K" gives "800KB", "1024K" gives "1024KB",
     * "1536K" gives 1.5 formatted as "1.50", trimmed to "1.5M", and "2048K" gives "2.0M". Only one
     * trailing zero is removed.
     */
    public static String formatSize(String size) {
        try {
            if (!TextUtils.isEmpty(size)) {
                size = size.replace("K", "");
                int sizeKb = Integer.parseInt(size);
                if (sizeKb <= 1024) {
                    size = sizeKb + "KB";
                } else {
                    DecimalFormat df = new DecimalFormat("#.00");
                    size = df.format((double) sizeKb / 1024.0D);
                    if (size.endsWith("0")) {
                        size = size.substring(0, size.length() - 1);
                    }

                    size = size + "M";
                }
            } else {
                // Null or empty input returns a fixed placeholder text instead of a size.
                size = "暂无";
            }
        } catch (Exception e) {
            // If parsing fails, the string is returned with its "K" already removed, so "abcK"
            // gives "abc".
            ;
        }

        return size;
    }


    /**
     * Returns 900 when the method finishes without an exception and 901 when an exception or
     * OutOfMemoryError stops it. A copy that fails inside copyDirectory still yields 900, because
     * that method reports failure through its return value.
     */
    public static int parseSkin(Context context, String id) {
        int result = 901;

        try {

            File srcDir = SkinFolder.getCacheSkinFolder(context, id);
            File destDir = SkinFolder.getSkinDir(context, id);
            // Clears four cached images named after the currently used skin directory before the
            // new skin's files are written.
            deleteSkinFiles(context, SkinShopPref.getInstance().getWidgetSkinDirectory());
            // Ids containing "ORG" or "org" are built-in skins with nothing to copy and report
            // success at once.
            if (!id.contains("ORG") && !id.contains("org")) {
                File skinInfo = new File(srcDir, "verify.xml");
                SkinSDInfo info = null;
                boolean needTran = false;
                if (skinInfo.exists()) {
                    info = readSkinInfo(id, true);
                    if (info != null) {
                        // Encrypted handling needs a verify.xml in the cache folder and a
                        // SkinEngineVersion of at least 6.1. readSkinInfo defaults that version to
                        // 5.0, so a missing attribute means a plain copy.
                        needTran = info.getSkinEnginVersion() >= 6.1F;
                    }
                }

                if (needTran) {
                    // Newer skins are encrypted: decrypt every file except the plain ones
                    CipherUtil cipher = CipherUtil.create();
                    // Only the top level of the cache folder is processed here; unlike
                    // copyDirectory, subdirectories are not walked.
                    File[] files = srcDir.listFiles();

                    for (File file : files) {
                        String name = file.getName().toLowerCase();
                        boolean has = name.contains(".png");
                        if (has) {
                            name = name.replace(".png", "");
                        }

                        File destFile = new File(destDir, name);
                        // The checks run on the lowercased name after ".png" has been removed, so
                        // "Preview.JPG" and any "trans_widget_preview" file are copied unchanged
                        // while everything else is decrypted.
                        if (!name.equals("skininfo.txt") && !name.equals("verify.xml") && !name.equals("preview.jpg") && !name.contains("trans_widget_preview")) {
                            cipher.decryptFile(file.getPath(), destFile.getPath());
                            MJLogger.info("解析皮肤小铺", file.getAbsolutePath() + "----" + destFile.getAbsolutePath());
                        } else {
                            Util.copyFile(file, destFile);
                        }
                    }
                } else {
                    // Unencrypted skins are copied as a whole tree with the same ".png" stripping
                    // as the encrypted path.
                    copyDirectory(srcDir, destDir);
                }

                result = 900;
            } else {
                result = 900;
            }
        } catch (Exception e) {
            ;
        } catch (OutOfMemoryError e) {
            // Out of memory leaves result at 901 after asking for a garbage collection.
            System.gc();
        }

        return result;
    }

    /**
     * parseDirectory true reads from the download cache folder and false from the installed skin
     * folder. The result is never null: on any failure the caller gets a SkinSDInfo filled only up
     * to the point of failure.
     */
    public static SkinSDInfo readSkinInfo(String skinId, boolean parseDirectory) {
        SkinSDInfo info = new SkinSDInfo();

        try {
            File skinDir = null;
            if (parseDirectory) {
                skinDir = SkinFolder.getCacheSkinFolder(AppDelegate.getAppContext(), skinId);
            } else {
                skinDir = SkinFolder.getSkinDir(AppDelegate.getAppContext(), skinId);
            }

            File infoFile = new File(skinDir, "verify.xml");
            // verify.xml wins when present; setting.xml is the fallback, and if neither exists the
            // stream open throws and an empty info is returned.
            if (!infoFile.exists()) {
                infoFile = new File(skinDir, "setting.xml");
            }

            FileInputStream stream = new FileInputStream(infoFile);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(stream, "utf-8");

            // In XmlPullParser, event 1 is END_DOCUMENT and event 2 is START_TAG, so the loop
            // visits every start tag once and reads only SkinInformation.
            for (int eventType = pullParser.getEventType(); eventType != 1; eventType = pullParser.next()) {
                switch (eventType) {
                    case 2:
                        if ("SkinInformation".equals(pullParser.getName())) {
                            String name = pullParser.getAttributeValue((String) null, "Name");
                            String author = pullParser.getAttributeValue((String) null, "Author");
                            String description = pullParser.getAttributeValue((String) null, "Description");
                            String directoryName = pullParser.getAttributeValue((String) null, "DirectoryName");
                            String skinVerson = pullParser.getAttributeValue((String) null, "SkinVersion");
                            String skinEnginVerson = pullParser.getAttributeValue((String) null, "SkinEngineVersion");
                            String skinShowType = pullParser.getAttributeValue((String) null, "SkinShowType");
                            // Defaults apply when the attribute is absent: skin version 2.0 and
                            // engine version 5.0. A non-numeric value throws and aborts the parse
                            // before any setter runs for that tag.
                            float skinver = 2.0F;
                            float skinEnginver = 5.0F;
                            if (skinVerson != null) {
                                skinver = Float.parseFloat(skinVerson);
                            }

                            if (skinEnginVerson != null) {
                                skinEnginver = Float.parseFloat(skinEnginVerson);
                            }

                            info.setName(name);
                            info.setAuthor(author);
                            info.setDescription(description);
                            info.setDirectory(directoryName);
                            info.setSkinVerson(skinver);
                            info.setSkinEnginVersion(skinEnginver);
                            if (skinShowType != null) {
                                info.setShowType(skinShowType);
                            }
                        }
                }
            }

            stream.close();
        } catch (Exception e) {
            ;
        }

        return info;
    }

    /**
     * The "skin" prefix is removed with replace, which removes every occurrence, so "skin12"
     * becomes "12". The database is keyed by this bare id plus the detected screen resolution.
     */
    public static void saveSkinInfo(Context context, String skinId) {
        if (!TextUtils.isEmpty(skinId) && skinId.contains("skin")) {
            skinId = skinId.replace("skin", "");
        }

        SkinInfoSqliteManager skinInfoManager = SkinInfoSqliteManager.getInstance();
        String resolution = (new Resolution()).detectResolution(context);
        // Parsing is skipped when rows for this id and resolution already exist, so calling twice
        // inserts nothing new.
        boolean exsit = skinInfoManager.hasSkinInfo(skinId, resolution);
        if (!exsit) {
            List<SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText>> skinInfo = (new SkinManager()).parseSkinInfo(context, skinId);
            if (skinInfo != null && !skinInfo.isEmpty()) {
                for (SkinInfo tSkinInfo : skinInfo) {
                    Gson gson = new Gson();
                    // The TypeToken passes the full generic type to Gson so the DrawPicture and
                    // DrawText members are serialized with their own types. Each entry is stored
                    // under its own resolution and skin type.
                    String json = gson.toJson(tSkinInfo,
                            new TypeToken<SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText>>() {
                            }.getType());
                    skinInfoManager.insertSkinInfo(tSkinInfo.resolution, tSkinInfo.skinType, json, skinId);
                }
            }
        }

    }


    /**
     * Returns 900 when the skin's rows exist or were just inserted, and 901 when SkinManager
     * produced nothing. On success it also marks the skin as current and refreshes the widgets.
     */
    public static int parseSkinSetting(Context context, String skinId) {
        int result = 901;

        if (!TextUtils.isEmpty(skinId) && skinId.contains("skin")) {
            skinId = skinId.replace("skin", "");
        }

        SkinInfoSqliteManager skinInfoManager = SkinInfoSqliteManager.getInstance();
        MJLogger.info("SkinUtil", "do setting parse");
        Resolution resolution = new Resolution();
        boolean exsit = skinInfoManager.hasSkinInfo(skinId, resolution.detectResolution(context));
        if (!exsit) {
            MJLogger.info("SkinUtil", "do skinInfo parse");

            File skinInfo = SkinFolder.getSkinDir(context, skinId);
            // If the installed folder is missing or empty, the skin is first unpacked from the
            // cache by parseSkin; its result is not checked, and an empty parse below gives 901.
            if (skinInfo == null || !skinInfo.exists() || skinInfo.list() == null || skinInfo.list().length == 0) {
                parseSkin(context, skinId);
            }

            List<SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText>> list = (new SkinManager()).parseSkinInfo(context, skinId);
            if (list != null && !list.isEmpty()) {
                MJLogger.info("SkinUtil", "do parse data");

                for (SkinInfo tSkinInfo : list) {
                    Gson gson = new Gson();
                    String json = gson.toJson(tSkinInfo,
                            new TypeToken<SkinInfo<SkinInfo.DrawPicture, SkinInfo.DrawText>>() {
                            }.getType());
                    MJLogger.info("数据解析", json);
                    skinInfoManager.insertSkinInfo(tSkinInfo.resolution, tSkinInfo.skinType, json, skinId);
                }

                // The current skin is set only after the database rows are inserted, so widgets
                // refreshed next can find their layout data.
                SkinShopPref.getInstance().setCurrentSkin(skinId);
                MJWidgetManager.getInstance().updateWidgets(context);
                result = 900;
            } else {
                result = 901;
                MJLogger.info("SkinUtil", "parseSetting:" + result);
            }
        } else {
            // Already-parsed skins skip file work and are only switched to and redrawn.
            SkinShopPref.getInstance().setCurrentSkin(skinId);
            MJWidgetManager.getInstance().updateWidgets(context);
            result = 900;
        }

        return result;
    }

    /**
     * Returns null for null or empty input, and also when no Skin element appears. Child tags are
     * read only after a Skin tag has created the object, and each later Skin tag starts a fresh
     * object, so the last one wins.
     */
    public static SkinSDInfo parseSkinDetail(String skinInfo) throws Exception {
        SkinSDInfo sdInfo = null;
        if (TextUtils.isEmpty(skinInfo)) {
            return null;
        } else {
            XmlPullParser skinPullParser = Xml.newPullParser();
            skinPullParser.setInput(new StringReader(skinInfo));

            for (int tag = skinPullParser.getEventType(); tag != 1; tag = skinPullParser.next()) {
                switch (tag) {
                    case 2:
                        // nextText moves the parser to the element's end tag, so text elements are
                        // consumed here and the loop resumes after them.
                        if ("Skin".equals(skinPullParser.getName())) {
                            sdInfo = new SkinSDInfo();
                        }

                        if (sdInfo != null) {
                            if ("SkinId".equals(skinPullParser.getName())) {
                                sdInfo.setId(skinPullParser.nextText());
                            } else if ("Name".equals(skinPullParser.getName())) {
                                sdInfo.setName(skinPullParser.nextText());
                            } else if ("Author".equals(skinPullParser.getName())) {
                                sdInfo.setAuthor(skinPullParser.nextText());
                            } else if ("DownNumber".equals(skinPullParser.getName())) {
                                sdInfo.setDownNumber(skinPullParser.nextText());
                            } else if ("Rating".equals(skinPullParser.getName())) {
                                sdInfo.setRating(skinPullParser.nextText());
                            } else if ("PublishTime".equals(skinPullParser.getName())) {
                                sdInfo.setPublishTime(skinPullParser.nextText());
                            } else if ("SkinSize".equals(skinPullParser.getName())) {
                                sdInfo.setSkinSize(skinPullParser.nextText());
                            } else if ("SkinIconAddress".equals(skinPullParser.getName())) {
                                // Icon and preview images carry their data in url, width and
                                // height attributes instead of element text.
                                sdInfo.setSkinIconAddress(skinPullParser.getAttributeValue("", "url"));
                                sdInfo.setSkinIconWidth(skinPullParser.getAttributeValue("", "width"));
                                sdInfo.setSkinIconHeight(skinPullParser.getAttributeValue("", "height"));
                            } else if ("SkinZipAddress".equals(skinPullParser.getName())) {
                                sdInfo.setSkinZipAddress(skinPullParser.nextText());
                            } else if ("SkinImage1".equals(skinPullParser.getName())) {
                                sdInfo.setSkinImage1(skinPullParser.getAttributeValue("", "url"));
                                sdInfo.setSkinImage1_Width(skinPullParser.getAttributeValue("", "width"));
                                sdInfo.setSkinImage1_Height(skinPullParser.getAttributeValue("", "height"));
                            } else if ("SkinImage2".equals(skinPullParser.getName())) {
                                sdInfo.setSkinImage2(skinPullParser.getAttributeValue("", "url"));
                                sdInfo.setSkinImage2_Width(skinPullParser.getAttributeValue("", "width"));
                                sdInfo.setSkinImage2_Height(skinPullParser.getAttributeValue("", "height"));
                            } else if ("SkinImage3".equals(skinPullParser.getName())) {
                                sdInfo.setSkinImage3(skinPullParser.getAttributeValue("", "url"));
                                sdInfo.setSkinImage3_Width(skinPullParser.getAttributeValue("", "width"));
                                sdInfo.setSkinImage3_Height(skinPullParser.getAttributeValue("", "height"));
                            } else if ("SkinDetailInfo".equals(skinPullParser.getName())) {
                                sdInfo.setSkinDetailInfo(skinPullParser.nextText());
                            } else if ("PayType".equals(skinPullParser.getName())) {
                                sdInfo.setPayType(skinPullParser.nextText());
                            } else if ("Price".equals(skinPullParser.getName())) {
                                // Price arrives as a whole number and is divided with integer
                                // division, so "250" gives 2 and "99" gives 0. A non-numeric price
                                // throws out of this method.
                                sdInfo.setPrice(Integer.parseInt(skinPullParser.nextText()) / 100);
                            } else if ("SkinEnginVersion".equals(skinPullParser.getName())) {
                                String value = skinPullParser.nextText();
                                if (value != null) {
                                    try {
                                        // A malformed engine version is ignored and leaves the
                                        // previous value in place.
                                        sdInfo.setSkinEnginVersion(Float.parseFloat(value));
                                    } catch (Exception e) {
                                        ;
                                    }
                                }
                            } else if ("DownloadURL".equals(skinPullParser.getName())) {
                                sdInfo.setSkinApkAddress(skinPullParser.nextText());
                            } else if ("SkinShowType".equals(skinPullParser.getName())) {
                                String value = skinPullParser.nextText();
                                if (value != null) {
                                    sdInfo.setShowType(value);
                                }
                            } else if ("SkinResolution".equals(skinPullParser.getName())) {
                                String value = skinPullParser.nextText();
                                if (value != null) {
                                    sdInfo.setSkinResolution(value);
                                }
                            } else if ("AuthorId".equals(skinPullParser.getName())) {
                                // Bad author ids or types are ignored so that one field does not
                                // abort the whole skin.
                                try {
                                    sdInfo.setAuthorId(Long.parseLong(skinPullParser.nextText()));
                                } catch (Exception e) {
                                    ;
                                }
                            } else if ("AuthorType".equals(skinPullParser.getName())) {
                                try {
                                    sdInfo.setAuthorType(Long.parseLong(skinPullParser.nextText()));
                                } catch (Exception e) {
                                    ;
                                }
                            }
                        }
                        break;
                }
            }

            return sdInfo;
        }
    }

    // Decrypts the licence file into a temporary file, reads it and deletes the temporary file.
    public static SkinLicence readLicence(String dir, SkinSDInfo skinInfo) {
        File f = SkinFolder.getSkinDir(AppDelegate.getAppContext(), skinInfo.getId());
        CipherUtil cipher = CipherUtil.create();
        FileInputStream inputStream = null;
        // The decrypted licence is written to "a.t" in the installed skin folder. readSettingInfo
        // and writeLicence use the same temporary name, so these calls must not run at the same
        // time for one skin.
        File tmpInfo = new File(f, "a.t");

        SkinLicence result;
        try {
            // The stored licence is "ms.t", the encrypted file that writeLicence produces.
            cipher.decryptFile(new File(f, "ms.t").getPath(), tmpInfo.getPath());
            inputStream = new FileInputStream(tmpInfo);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            SkinLicence sl = new SkinLicence();

            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                switch (eventType) {
                    case 2:
                        // Only mac and payType are kept on the result; the other attributes are
                        // read but not stored.
                        if ("secret".equals(parser.getName())) {
                            sl.mac = parser.getAttributeValue((String) null, "mac");
                            String imei = parser.getAttributeValue((String) null, "imei");
                            String skinid = parser.getAttributeValue((String) null, "skinid");
                            String snsid = parser.getAttributeValue((String) null, "snsid");
                            String time = parser.getAttributeValue((String) null, "time");
                            sl.payType = parser.getAttributeValue((String) null, "payType");
                        }
                }
            }

            // The finally block still closes the stream and deletes "a.t" after this return.
            return sl;
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e1) {
                    ;
                }
            }

            try {
                tmpInfo.delete();
            } catch (Exception e1) {
                ;
            }

            // Any failure, such as a missing "ms.t", gives null, which checkSkinPermission treats
            // as having no licence.
            result = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ;
                }
            }

            try {
                tmpInfo.delete();
            } catch (Exception e) {
                ;
            }

        }

        return result;
    }

    /**
     * Decrypts the installed setting.xml into the temporary "a.t", reads the SkinInformation tag
     * and deletes the temporary file in every case. Returns null when decryption or parsing fails.
     */
    public static SkinSettingInfo readSettingInfo(String name, String id) {
        File f = SkinFolder.getSkinDir(AppDelegate.getAppContext(), id);
        CipherUtil cipher = CipherUtil.create();
        FileInputStream inputStream = null;
        File tmpInfo = new File(f, "a.t");

        SkinSettingInfo result;
        try {
            cipher.decryptFile(new File(f, "setting.xml").getPath(), tmpInfo.getPath());
            inputStream = new FileInputStream(tmpInfo);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            SkinSettingInfo info = new SkinSettingInfo();

            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                switch (eventType) {
                    case 2:
                        if ("SkinInformation".equals(parser.getName())) {
                            // The Mac attribute is stored as title and the SkinId attribute as
                            // path; checkSkinPermission relies on exactly this mapping.
                            info.title = parser.getAttributeValue((String) null, "Mac");
                            info.path = parser.getAttributeValue((String) null, "SkinId");
                            String skinVersion = parser.getAttributeValue((String) null, "SkinVersion");

                            try {
                                // A missing or non-numeric engine version leaves version at its
                                // default, and the rest of the tag is still kept.
                                info.version = Float.parseFloat(parser.getAttributeValue((String) null, "SkinEngineVersion"));
                            } catch (Exception e) {
                                ;
                            }
                        }
                }
            }

            return info;
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e1) {
                    ;
                }
            }

            try {
                tmpInfo.delete();
            } catch (Exception e1) {
                ;
            }

            result = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ;
                }
            }

            try {
                tmpInfo.delete();
            } catch (Exception e) {
                ;
            }

        }

        return result;
    }

    // Writes the licence as XML to a temporary file and stores it encrypted as "ms.t".
    public static void writeLicence(String path, SkinSDInfo sdInfo) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String separator = File.separator;
        File ofile = new File(path + separator + "a.t");

        try {
            if (!ofile.exists()) {
                ofile.createNewFile();
            }

            serializer.setOutput(writer);
            serializer.startTag("", "skin");
            serializer.startTag("", "secret");
            serializer.attribute("", "mac", Util.getDeviceId());
            // imei is written only when the device reports one, and snsid only when an account
            // name is stored.
            if (DeviceTool.getImei() != null) {
                serializer.attribute("", "imei", DeviceTool.getImei());
            }

            serializer.attribute("", "skinid", sdInfo.getId());
            // trimToEmpty ensures payType is never null or the text "null", which readLicence
            // later compares with "0".
            serializer.attribute("", "payType", trimToEmpty(sdInfo.getPayType()));
            serializer.attribute("", "time", System.currentTimeMillis() + "");
            String snsid = SkinShopPref.getInstance().getAccountName();
            if (!TextUtils.isEmpty(snsid)) {
                serializer.attribute("", "snsid", snsid);
            }

            serializer.endTag("", "secret");
            serializer.endTag("", "skin");
            serializer.endDocument();
            Util.writeStringToFile(ofile, writer.toString());
            // "ms.t" is produced only if every step above succeeded. Errors are swallowed, so the
            // caller cannot tell whether a licence was written.
            CipherUtil.create().encryptFile(ofile, new File(path + separator + "ms.t"));
        } catch (Exception e) {
            ;
        } finally {
            try {
                // The plain temporary file is removed whether or not encryption worked.
                ofile.delete();
            } catch (Exception e) {
                ;
            }

        }

    }

    /**
     * Writes one value per line: id, a localized placeholder, publish time, size, the 4x1 icon
     * path, the 4x2 icon path and the show type. Missing icon paths are written as "no_4x1img" or
     * "no_4x2img". Returns false on any exception, for example a null id or size.
     */
    public static boolean writeSkinInfoFile(SkinSDInfo info, String filePath) {
        FileWriter fw = null;
        boolean wSuccess = false;
        BufferedWriter bw = null;

        try {
            fw = new FileWriter(filePath);
            bw = new BufferedWriter(fw);
            bw.write(info.getId());
            bw.newLine();
            bw.write(AppDelegate.getAppContext().getString(R.string.no_value));
            bw.newLine();
            bw.write(info.getPublishTime());
            bw.newLine();
            bw.write(info.getSkinSize());
            bw.newLine();
            if (info.getSkinIcon4x1path() == null) {
                bw.write("no_4x1img");
                bw.newLine();
            } else {
                bw.write(info.getSkinIcon4x1path());
                bw.newLine();
            }

            if (info.getSkinIcon4x2path() == null) {
                bw.write("no_4x2img");
                bw.newLine();
            } else {
                bw.write(info.getSkinIcon4x2path());
                bw.newLine();
            }

            bw.write(info.getShowType());
            bw.newLine();
            fw.flush();
            bw.flush();
            wSuccess = true;
        } catch (Exception e) {
            // A failure midway can leave a partly written file at filePath.
            wSuccess = false;
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    MJLogger.e("SkinUtil", e);
                }
            }

            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    MJLogger.e("SkinUtil", e);
                }
            }

        }

        return wSuccess;
    }

    // Returns 0 when the skin may be applied, 2 when not logged in, otherwise an error code.
    public static int checkSkinPermission(String dir, SkinSDInfo info) {
        int result = 0;

        try {
            SkinSettingInfo settingInfo = readSettingInfo(dir, info.getId());
            if (settingInfo != null && !TextUtils.isEmpty(settingInfo.path)) {
                SkinLicence sl = readLicence(dir, info);
                boolean fetch = false;
                int fetchResult = -1;
                // The server is asked when there is no readable licence, or when a non-free
                // licence ("0" is the only pay type exempt) names a different device. Both ids
                // must be non-empty, and the comparison ignores case, so "ab:cd" matches "AB:CD".
                if (sl == null || !"0".equals(sl.payType) && !TextUtils.isEmpty(sl.mac) && !TextUtils.isEmpty(Util.getDeviceId()) && !sl.mac.toUpperCase().equals(Util.getDeviceId().toUpperCase())) {
                    // A server answer of 0 makes the app rewrite a fresh licence for this device,
                    // so the next check passes locally without a request.
                    fetchResult = fetchApplyValid(info.getId());
                    if (fetchResult == 0) {
                        fetch = true;
                    }

                    if (fetch) {
                        File file = SkinFolder.getSkinDir(AppDelegate.getAppContext(), info.getId());
                        writeLicence(file.getAbsolutePath(), info);
                        result = 0;
                    } else {
                        // A failed server check reports the not-logged-in code first; otherwise
                        // the server's code, -1 or -99, is passed through.
                        if (!SkinShopPref.getInstance().isLogin()) {
                            result = 2;
                        } else {
                            result = fetchResult;
                        }

                    }
                } else {
                    result = 0;
                }
            } else if (settingInfo != null && settingInfo.version >= 6.2F) {
                // If this device gives no id, any non-empty Mac is accepted; otherwise it must
                // match the device id ignoring case.
                if (TextUtils.isEmpty(Util.getDeviceId())) {
                    if (!TextUtils.isEmpty(settingInfo.title)) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (settingInfo.title != null && settingInfo.title.toUpperCase().equals(Util.getDeviceId().toUpperCase())) {
                    result = 0;
                } else {
                    result = -1;
                }
            } else {
                // Older skins, and settings that could not be read at all, are allowed.
                result = 0;
            }
        } catch (Exception e) {
            // Any exception, including a null info, denies with -1.
            result = -1;
        }

        return result;
    }

    /**
     * Converts the server's text reply into an int: an empty or null reply gives -99, a
     * non-numeric reply gives -1, and " 0 " gives 0 after trimming.
     */
    public static int fetchApplyValid(String skinId) {
        int fetchResult = -1;
        // The reply is taken from executeSync, which runs in line with the caller, so callers of
        // checkSkinPermission wait for this network request.
        String valid = (new GetSkinApplyValidRequest(skinId)).executeSync();
        if (!TextUtils.isEmpty(valid)) {
            try {
                fetchResult = Integer.parseInt(valid.trim());
            } catch (Exception e) {
                fetchResult = -1;
            }
        } else {
            fetchResult = -99;
        }

        return fetchResult;
    }
}

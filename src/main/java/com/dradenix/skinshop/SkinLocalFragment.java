/*
 * Builds the list of skins available on this device and keeps stored state in step with the
 * installed skin apps. scanAppList compares installed packages against a comma-joined package list
 * kept in shopPref. It reports and records packages it has not seen before, and
 * removeUninstalledSkins deletes the files of packages that have gone. buildSkinInfoList then
 * turns the installed skin ids plus the built-in ORG entries into SkinSDInfo objects, reading each
 * skin's XML and text files. The base fragment pulls that list through requestSkinList. String
 * messages from the event bus trigger an adapter refresh, a full reload or a banner update.
 */
package com.dradenix.skinshop;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.http.cdn.UploadAPKCountRequest;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinPullParser;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xmlpull.v1.XmlPullParser;

/** 
 * @ClassName: SkinLocalFragment 
 * @Description: 本地皮肤展示页面Fragment
 */
public class SkinLocalFragment extends SkinBaseFragment {
    /**
     * Fetched lazily from the activity on the first scan and reused after that.
     */
    private PackageManager packageManager;
    private View banner;
    private TextView NoteYetByNumber;
    /**
     * Skin ids in load order, with ORG moved to the end and, on API 17+, ORG_WHITE and ORG_BLACK
     * after it; buildSkinInfoList walks it backwards, so these built-ins come out first.
     */
    private List<String> skinNames;
    public static int maxSkinCount = 999;

    @Override
    protected void addBannerView(BannerViewCallback callback) {
        // The banner is inflated without a parent; the callback receives it only after
        // updateBannerVisibility has run, so it is never handed over before the purchase count is
        // checked.
        banner = View.inflate(getActivity(), R.layout.skin_local_banner, null);
        NoteYetByNumber = (TextView) banner.findViewById(R.id.skin_yet_buy_number);
        RelativeLayout layout_banner = (RelativeLayout) banner.findViewById(R.id.layout_yet_buy_banner);
        layout_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttles repeated taps so the purchased-skins screen is not opened twice.
                if (!Util.isClickIntervalPassed()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), SkinYetBuyActivity.class);
                intent.putExtra("name", SkinLocalFragment.this.getString(R.string.skin_yet_buy_list));
                getActivity().startActivity(intent);
            }
        });
        updateBannerVisibility();
        callback.onBannerReady(banner);
    }

    /**
     * 扫描app列表,获取本地主题包
     */
    private void scanAppList() {
        try {
            // Packages already recorded in preferences; an installed skin package missing from
            // this list is one seen for the first time.
            List<String> savedSkinList = splitSkinNames(shopPref.getApks());
            List<String> skinAppList = new ArrayList<String>();

            List<String> skins = SkinUtil.getInstalledSkinIds();
            if (packageManager == null) {
                packageManager = getActivity().getPackageManager();
            }
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (PackageInfo info : packages) {
                // Uses contains rather than a prefix test, so any package name holding this text
                // counts as a skin app.
                if (info.packageName.contains("com.mojichina.weather.skin")) {
                    skinAppList.add(info.packageName);
                    if (!savedSkinList.contains(info.packageName)) {
                        // 26 is the length of the matched package-name text, so the remainder is
                        // the skin id; for example, that text followed by "123" gives "123".
                        String skinId = info.packageName.substring(26);
                        //下载+1
                        String url = "skin/UpdateAPKDownloadCount?SkinID=" + skinId;
                        // The download count is reported without a callback, at most once per
                        // package, because the package is added to the saved list just below.
                        UploadAPKCountRequest request = new UploadAPKCountRequest(url);
                        request.execute();

                        // Re-reads the installed ids when the new skin's id is not yet in the
                        // earlier snapshot.
                        if (!SkinUtil.containsSkin(skinId, skins)) {
                            skins.clear();
                            skins = SkinUtil.getInstalledSkinIds();
                        }
                        savedSkinList.add(info.packageName);
                        // Preferences are written after each new package, so a later exception in
                        // this loop cannot make an already recorded package be reported again.
                        shopPref.setApks(joinSkinNames(savedSkinList));

                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // Asks the media scanner to index this skin's folder under the external
                        // app root.
                        Uri scanFileUri = Uri.fromFile(new File((SkinFolder.getExternalAppRoot(getActivity()).getAbsolutePath() + File.separator) + skinId + "/"));
                        mediaScanIntent.setData(scanFileUri);
                        //发送广播启动mediaScanner实例
                        getActivity().sendBroadcast(mediaScanIntent);
                    }
                }
            }

            // Gets every matching package, so stored packages absent from it are treated as
            // uninstalled.
            removeUninstalledSkins(skinAppList);
        } catch (Exception e) {
        }
    }

    /**
     * @Title: loadSkinNames
     * @Description: 找到需要展示的皮肤
     */
    private void loadSkinNames() {
        // Scanning first means preferences and skin folders are reconciled before the installed
        // ids are read.
        scanAppList();
        if (skinNames != null) {
            skinNames.clear();
        }
        skinNames = SkinUtil.getInstalledSkinIds();
        // Remove-then-add leaves exactly one ORG and puts it last; for example, [skin5, ORG,
        // skin9] becomes [skin5, skin9, ORG], then ORG_WHITE and ORG_BLACK follow on API 17+.
        skinNames.remove("ORG");
        skinNames.add("ORG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            skinNames.add("ORG_WHITE");
            skinNames.add("ORG_BLACK");
        }
    }

    /**
     * @Title:  removeUninstalledSkins
     * @Description: 删掉不在app列表中的皮肤
     * @see SkinLocalFragment#splitSkinNames(String)
     */
    private void removeUninstalledSkins(List<String> skinAppList) {
        // Re-read from preferences because scanAppList may have just appended packages.
        List<String> savedSkinList = splitSkinNames(shopPref.getApks());

        if (skinAppList == null) {
            skinAppList = new ArrayList<String>();
        }
        // Cleanup runs only when fewer skin apps are installed than are recorded.
        if (skinAppList.size() < savedSkinList.size()) {
            boolean changed = false;
            for (int i = 0; i < savedSkinList.size(); ++i) {
                if (!skinAppList.contains(savedSkinList.get(i))) {
                    String skinId = savedSkinList.get(i).substring(26);
                    // Deletes both the external skin folder and the internal "skin"+id folder of
                    // each package that is gone.
                    Util.deleteDirectory(SkinFolder.getSkinDir(getActivity(), skinId).getAbsolutePath() + "/");
                    Util.deleteDirectory(getActivity().getFilesDir().toString() + "/" + "skin" + skinId);
                    // Removing element i shifts the next one into slot i, so i is stepped back to
                    // avoid skipping it.
                    savedSkinList.remove(i);
                    i--;
                    changed = true;
                }
            }
            // Preferences are rewritten only when something was removed.
            if (changed) {
                shopPref.setApks(joinSkinNames(savedSkinList));
            }
        }
    }

    private ArrayList<SkinSDInfo> buildSkinInfoList() {
        loadSkinNames();
        ArrayList<SkinSDInfo> skinInfoList = new ArrayList<SkinSDInfo>();
        // Walking backwards emits the trailing built-ins first and the installed skins in reverse
        // load order.
        for (int i = skinNames.size() - 1; i >= 0; --i) {
            try {
                String dirName = skinNames.get(i);
                SkinSDInfo skinDetailInfo = new SkinSDInfo();
                // Filled separately from skininfo.txt; it supplies show type, size, publish time
                // and the fallback id.
                SkinSDInfo skiniSkinSDInfo = new SkinSDInfo();
                // The built-in entries are chosen by position, not by the id string: the last slot
                // becomes ORG, the next two ORG_BLACK and ORG_WHITE on API 17+.
                if (i == skinNames.size() - 1) {
                    skinDetailInfo.setName(getActivity().getResources().getString(R.string.skin_default));
                    skinDetailInfo.setAuthor(getActivity().getResources().getString(R.string.app_name));
                    skinDetailInfo.setSkinDetailInfo(getActivity().getResources().getString(R.string.skin_default));
                    skinDetailInfo.setSkinEnginVersion(3.0F);
                    skinDetailInfo.setDirPathName("ORG");
                    skinDetailInfo.setShowType("4X1,4X2,5X1,5X2");
                    skinDetailInfo.setSkinIconWidth("140");
                    skinDetailInfo.setSkinIconHeight("140");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && i == skinNames.size() - 2) {
                    skinDetailInfo.setName(getActivity().getResources().getString(R.string.skin_default_black));
                    skinDetailInfo.setAuthor(getActivity().getResources().getString(R.string.app_name));
                    skinDetailInfo.setSkinDetailInfo(getActivity().getResources().getString(R.string.skin_default_black));
                    skinDetailInfo.setSkinEnginVersion(3.0F);
                    skinDetailInfo.setDirPathName("ORG_BLACK");
                    skinDetailInfo.setShowType("4X1,4X2,5X1,5X2");
                    skinDetailInfo.setSkinIconWidth("140");
                    skinDetailInfo.setSkinIconHeight("140");
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && i == skinNames.size() - 3) {
                    skinDetailInfo.setName(getActivity().getResources().getString(R.string.skin_default_white));
                    skinDetailInfo.setAuthor(getActivity().getResources().getString(R.string.app_name));
                    skinDetailInfo.setSkinDetailInfo(getActivity().getResources().getString(R.string.skin_default_white));
                    skinDetailInfo.setSkinEnginVersion(3.0F);
                    skinDetailInfo.setDirPathName("ORG_WHITE");
                    skinDetailInfo.setShowType("4X1,4X2,5X1,5X2");
                    skinDetailInfo.setSkinIconWidth("140");
                    skinDetailInfo.setSkinIconHeight("140");
                } else {
                    // An id such as "skin123" becomes "123"; a name without "skin" leaves the id
                    // empty.
                    String themeSkinId = "";
                    if (dirName.contains("skin")) {
                        themeSkinId = dirName.replace("skin", "");
                    }
                    File skinPath = SkinFolder.getSkinDir(getActivity(), themeSkinId);
                    File xmlFile = new File(skinPath, "setting.xml");
                    // Skins without setting.xml are skipped entirely, so they never reach the
                    // list.
                    if (!xmlFile.exists()) {
                        continue;
                    }
                    String imageUrl = null;
                    // logo.jpg is preferred; otherwise the preview.jpg path is used even if that
                    // file is missing, which the size check below handles.
                    File previewLogoFile = new File(skinPath, "logo.jpg");
                    if (previewLogoFile.exists()) {
                        imageUrl = previewLogoFile.getAbsolutePath();
                    } else {
                        imageUrl = skinPath.getAbsolutePath() + "/" + "preview.jpg";
                    }

                    skinDetailInfo.setImageUrl(imageUrl);
                    skinDetailInfo.setDirPathName(dirName);

                    // readSkinInfo throws if neither XML file can be read or a version attribute
                    // is not a number; the catch below logs it and drops the skin.
                    SkinSDInfo skiniDetailInfo = readSkinInfo(themeSkinId);
                    SkinPullParser.getInstance().loadSkinInfoFromFile(skiniSkinSDInfo, skinPath.getAbsolutePath(), "skininfo.txt");
                    skinDetailInfo.setSkinEnginVersion(skiniDetailInfo.getSkinEnginVersion());
                    File previewFile = new File(imageUrl);
                    if (previewFile.exists()) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Bounds-only decoding fills outWidth and outHeight without allocating the
                        // bitmap.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageUrl, opts);
                        skinDetailInfo.setSkinIconWidth(opts.outWidth + "");
                        skinDetailInfo.setSkinIconHeight(opts.outHeight + "");
                    } else {
                        // A missing preview falls back to 140x140, the same size given to the
                        // built-in entries.
                        skinDetailInfo.setSkinIconWidth("140");
                        skinDetailInfo.setSkinIconHeight("140");
                    }
                    skinDetailInfo.setName(skiniDetailInfo.getName());
                    skinDetailInfo.setAuthor(skiniDetailInfo.getAuthor());
                    skinDetailInfo.setSkinDetailInfo(skiniDetailInfo.getDescription());
                    skinDetailInfo.setShowType(skiniSkinSDInfo.getShowType());
                    skinDetailInfo.setSkinSize(skiniSkinSDInfo.getSkinSize());
                    skinDetailInfo.setPublishTime(skiniSkinSDInfo.getPublishTime());
                    // The SkinId from the XML wins; the id from skininfo.txt is used only when
                    // that is null or empty.
                    if (Util.isNotNullOrEmpty(skiniDetailInfo.getId())) {
                        skinDetailInfo.setId(skiniDetailInfo.getId());
                    } else {
                        skinDetailInfo.setId(skiniSkinSDInfo.getId());
                    }
                }
                skinInfoList.add(skinDetailInfo);
            } catch (Exception e) {
                // A failing skin is logged and left out, and the loop continues with the rest.
                MJLogger.e("SkinLocalFragment",e);
            }

        }
        return skinInfoList;
    }

    /**
     * @Title:  joinSkinNames
     * @Description: 将SharePreference中存储的皮肤名字转化为字符串,方便存储
     * @return String 皮肤名之间用","隔开
     */
    private String joinSkinNames(List<String> skinNameList) {
        // Puts commas only between names, so ["a","b"] gives "a,b" and an empty list gives "".
        StringBuffer strBuffer = new StringBuffer("");
        for (int i = 0; i < skinNameList.size(); i++) {
            strBuffer.append(skinNameList.get(i));
            if (i != skinNameList.size() - 1) {
                strBuffer.append(",");
            }
        }
        return strBuffer.toString();
    }

    /**
     * @Title:  splitSkinNames
     * @Description: 将SharePreference中存储的皮肤名字字符串分割转化为列表
     * @return List<String> 皮肤名列表
     */
    private List<String> splitSkinNames(String skinNameStrs) {
        List<String> skinNameList = new ArrayList<String>();
        // The empty-string check matters because "".split(",") yields [""], which would become one
        // bogus name; the input is expected to be non-null.
        if (!skinNameStrs.equals("")) {
            List<String> skinNames = Arrays.asList(skinNameStrs.split(","));
            // Copied into an ArrayList because Arrays.asList is fixed-size, and callers add and
            // remove entries.
            skinNameList.addAll(skinNames);
        }
        return skinNameList;
    }

    @Override
    protected void loadSkins() {
        super.loadSkins();
    }

    @Override
    protected void loadExtras() {
        fragmentTag = "SkinLocalFragment";
    }

    @Override
    protected List<SkinSDInfo> requestSkinList() {
        // The base class pulls the whole local list in one call, so each load rescans packages and
        // re-reads every skin's files.
        return buildSkinInfoList();
    }

    /**
     * @Title: updateBannerVisibility
     * @Description: 根据已购皮肤数量刷新banner显示
     */
    public void updateBannerVisibility() {
        // Does nothing while the fragment is not attached.
        if (isAdded()) {
            // Hidden when nothing has been bought, the user is logged out or there is no network;
            // otherwise the count is shown.
            if (shopPref.getBuyNumber() == 0 || !shopPref.isLogin() || !DeviceTool.isNetworkAvailable()) {
                if (banner != null) {
                    banner.setVisibility(View.GONE);
                }
            } else {
                if (NoteYetByNumber != null) {
                    NoteYetByNumber.setText(shopPref.getBuyNumber() + "");
                }

                if (banner != null) {
                    banner.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * @Title:  readSkinInfo
     * @Description: 解析皮肤targetPath目录,获取封装信息
     * @return SkinSDInfo 获取的皮肤信息
     */
    public SkinSDInfo readSkinInfo(String targetPath)
            throws Exception {
        // Returned even if no SkinInformation tag is found, in which case its fields stay unset.
        SkinSDInfo skinInfo = new SkinSDInfo();
        File xmlFile;
        File skinPath = SkinFolder.getSkinDir(getActivity(), targetPath);
        // verify.xml, when present, takes priority over setting.xml.
        File verifyXml = new File(skinPath, "verify.xml");
        if (verifyXml.exists()) {
            xmlFile = verifyXml;
        } else {
            xmlFile = new File(skinPath, "setting.xml");
        }

        FileInputStream xmlSettingIn = new FileInputStream(xmlFile);
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(xmlSettingIn, "utf-8");      //设置输入流 并指明编码方式

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Only SkinInformation tags are read; if there are several, the last one's
                    // values win.
                    if ("SkinInformation".equals(parser.getName())) {
                        String skinName = parser.getAttributeValue(null, "Name");
                        String authorName = parser.getAttributeValue(null, "Author");
                        String desc = parser.getAttributeValue(null, "Description");
                        String dir = parser.getAttributeValue(null, "DirectoryName");
                        String skinId = parser.getAttributeValue(null, "SkinId");
                        String skinVer = parser.getAttributeValue(null, "SkinVersion");
                        String engVer = parser.getAttributeValue(null, "SkinEngineVersion");
                        String showTypes = parser.getAttributeValue(null, "SkinShowType");
                        // Defaults of 2.0 and 5.0 apply when the attributes are absent; a
                        // non-numeric value makes parseFloat throw out of this method.
                        float version = 2.0F;
                        float engienVersion = 5.0F;
                        if (skinVer != null) {
                            version = Float.parseFloat(skinVer);
                        }

                        if (engVer != null) {
                            engienVersion = Float.parseFloat(engVer);
                        }
                        skinInfo.setName(skinName);
                        skinInfo.setId(skinId);
                        skinInfo.setAuthor(authorName);
                        skinInfo.setDescription(desc);
                        skinInfo.setDirectory(dir);
                        skinInfo.setSkinVerson(version);
                        skinInfo.setSkinEnginVersion(engienVersion);
                        // Show type is set only when the attribute exists, keeping the SkinSDInfo
                        // default otherwise.
                        if (showTypes != null) {
                            skinInfo.setShowType(showTypes);
                        }
                    }
                    break;
                default:
            }
            eventType = parser.next();
        }
        xmlSettingIn.close();
        return skinInfo;
    }


    public void reloadSkinList() {
        // The loading view is shown first so it covers the list while reloadSkins runs.
        statusLayout.showLoadingView();
        reloadSkins();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the list as at its end before the base view is built, since buildSkinInfoList
        // ignores paging and returns everything at once.
        reachedEnd = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The purchase count, login or network state may have changed while the fragment was
        // hidden.
        updateBannerVisibility();
    }

    @Subscribe
    public void skinApply(String message) {
        // Events arrive as plain strings, and each subscriber acts only on its own enum name; a
        // skin being applied changes only the display state, so the adapter is refreshed instead
        // of reloading.
        if (BusEvent.SKIN_APPLY_SUCCESS.name().equals(message)) {
            refreshAdapter();
        }
    }

    @Subscribe
    public void skinDelete(String message) {
        if (BusEvent.SKIN_DELETE_SUCCESS.name().equals(message)) {
            // Deleting a skin changes the installed set, so the list is rebuilt.
            reloadSkinList();
        }
    }

    @Subscribe
    public void skinDownloadSuccess(String message) {
        if (BusEvent.SKIN_DOWNLOAD_SUCCESS.name().equals(message)) {
            reloadSkinList();
        }
    }

    /**
     * Delivered on the main thread because it changes view visibility and text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void skinYetBuyEvent(String message) {
        if (BusEvent.SKIN_YET_BUY_EVENT.name().equals(message)) {
            updateBannerVisibility();
        }
    }
}

/*
 * Shows the detail screen for a skin already on the device, where the user can preview, apply,
 * delete or uninstall, share and comment on it. The intent extras "dirPathName" and "skinInfo" are
 * read in onBeforeInit. onCreate then reads a stored rating and fills the preview images, either
 * from fixed addresses for built-in skins or from a skin XML that is fetched and parsed by
 * parseSkinInfo. Slow work runs in three inner MJAsyncTask classes: ShareTask saves a share image,
 * SkinDeleteTask removes a skin's folder and database row, and ApplyTask checks permission and
 * loads settings, the last two reporting back through integer result codes. skinInfo, dirPathName,
 * skinPref and loadingDialog are shared between the activity and these tasks.
 */
package com.dradenix.skinshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.appwidget.skin.SkinInfoSqliteManager;
import com.dradenix.bus.Bus;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.http.skinstore.GetSkinXmlRequest;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.entiy.SkinSettingInfo;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.CertificateCoder;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinDownloadDetailActivity extends SkinDetailBaseActivity implements View.OnClickListener {
    /**
     * Both date strings are read once per instance from the application context when the object is
     * constructed. Only setupBaseInfo uses them, for the built-in series.
     */
    private final String dateText = AppDelegate.getAppContext().getResources().getString(R.string.org3_widget_date);
    private final String dateNewText = AppDelegate.getAppContext().getResources().getString(R.string.org3_widget_date_new);
    /**
     * Folder holding this skin's files, resolved from dirPathName in initSkinDir.
     * loadRatingFromFile reads the rating text file from it.
     */
    private File skinDir;
    private ListView skinListView;
    private Bitmap previewBitmap;
    private TextView skinSizeView;
    private RatingBar ratingBar;
    /**
     * Exactly three preview views are created in initImages, and loadSkinInfo and the built-in
     * branch index them as 0, 1 and 2.
     */
    private ArrayList<RemoteImageView> imageViews;
    /**
     * Raw text from the last line of the rating file, up to its first "|". It is parsed to a float
     * for the rating bar.
     */
    private String rating;
    private Button downloadButton2;
    /**
     * Re-read from skinPref before each comparison in the click handlers, so it reflects the skin
     * applied most recently.
     */
    private String currentSkin;
    private SkinShopPref skinPref;
    private LinearLayout loadingView2;
    /**
     * Kept so onDestroy can flag and cancel a delete that is still running.
     */
    private SkinDeleteTask deleteTask;
    /**
     * Folder name passed in the intent. It drives the built-in checks, the delete target, the
     * apply argument and the uninstall package suffix.
     */
    private String dirPathName;
    /**
     * Shared by showDeleteConfirm, SkinDeleteTask and onDestroy. ApplyTask shows its own dialog
     * instead.
     */
    private Dialog loadingDialog;
    /**
     * Preview addresses handed to the full-screen viewer. It is filled by the built-in branch of
     * initImages or by loadSkinInfo, after the views receive their addresses, and stays empty
     * until then.
     */
    private final ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Held in a field so ShareTask, which finishes later, can tell the same manager that the share
     * image is ready.
     */
    private MJThirdShareManager shareManager;

    /**
     * The manager must be assigned before buildShareConfig runs. buildShareConfig starts
     * ShareTask, and that task's onPostExecute calls prepareSuccess through this field; if the
     * field were still null, the manager would never hear that the image is ready.
     */
    private void share() {
        shareManager = new MJThirdShareManager(this, null);
        ShareContentConfig shareConfig = buildShareConfig();
        shareManager.doShare(ShareFromType.SkinDownloadDetailAct, shareConfig, true);
    }

    /**
     * Fetches the skin XML and parses it. The flag "pay" only refreshes skinInfo and opens the
     * purchase dialog; any other flag fills the previews, adds the list footers, shows the bottom
     * bar and loads comments. A parse exception or a null result ends the callback silently, and a
     * request failure does nothing.
     */
    private void loadSkinInfo(final String flag, final String url) {
        GetSkinXmlRequest getSkinXmlRequest = new GetSkinXmlRequest(url);
        getSkinXmlRequest.execute(new MJBaseHttpCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                SkinSDInfo temp;
                try {
                    temp = parseSkinInfo(result);
                } catch (Exception e) {
                    MJLogger.e("SkinDownloadDetailActivity", e);
                    temp = null;
                }
                if (temp == null) {
                    return;
                }

                // On the pay path the fresh info replaces skinInfo, so the order dialog receives
                // current data. The preview and footer setup is skipped, so those steps do not run
                // a second time.
                if ("pay".equals(flag)) {
                    skinInfo = temp;
                    openOrderBuyDialog();
                    return;
                }

                float gDensity = DeviceTool.getDensity();
                imageViews.get(0).setUrl(temp.getSkinImage1());
                imageViews.get(1).setUrl(temp.getSkinImage2());
                imageViews.get(2).setUrl(temp.getSkinImage3());
                // Addresses are copied after all three setUrl calls, so the viewer list keeps the
                // same order as the views.
                for (final RemoteImageView imageView : imageViews) {
                    imageUrls.add(imageView.getUrl());
                }

                int previewImagesWidth1 = 0;
                // Each preview gets a fixed height of 331 density units and keeps the server's
                // aspect ratio. For a 480 by 821 image at density 2, the height is 662 and the
                // width is 480 * 662 / 821 = 387 after integer division. A missing or non-numeric
                // size, or a zero height, throws; the exception is swallowed and that width stays
                // 0.
                int previewImagesHeight1 = (int) (331 * DeviceTool.getDensity());
                try {
                    previewImagesWidth1 = (Integer.parseInt(temp.getSkinImage1_Width()) * previewImagesHeight1)
                            / Integer.parseInt(temp.getSkinImage1_Height());
                } catch (Exception ignored) {
                }

                int previewImagesWidth2 = 0;
                try {
                    previewImagesWidth2 = (Integer.parseInt(temp.getSkinImage2_Width()) * previewImagesHeight1)
                            / Integer.parseInt(temp.getSkinImage2_Height());
                } catch (Exception ignored) {
                }

                int previewImagesWidth3 = 0;
                try {
                    previewImagesWidth3 = (Integer.parseInt(temp.getSkinImage3_Width()) * previewImagesHeight1)
                            / Integer.parseInt(temp.getSkinImage3_Height());
                } catch (Exception ignored) {
                }

                for (int i = 0; i < imageViews.size(); i++) {
                    LinearLayout.LayoutParams params;
                    if (i == 0) {
                        params = new LinearLayout.LayoutParams(previewImagesWidth1, previewImagesHeight1);
                    } else if (i == 1) {
                        params = new LinearLayout.LayoutParams(previewImagesWidth2, previewImagesHeight1);
                    } else {
                        params = new LinearLayout.LayoutParams(previewImagesWidth3, previewImagesHeight1);
                    }
                    // A left margin of 10 density units separates the views. initImages adds
                    // matching right padding on the container, so the last view also has a gap.
                    params.setMargins((int) (10 * gDensity), 0, 0, 0);
                    imageViews.get(i).setLayoutParams(params);
                    // Caching is switched on only now that a real address is set. loadImage is
                    // what actually starts the fetch.
                    imageViews.get(i).setNeedCache(true);
                    imageViews.get(i).setIsTouchClickable(false);
                    imageViews.get(i).loadImage();
                }

                // Footers are added only after the info arrives, so skins without a store id never
                // show the comment loading footer.
                skinListView.addFooterView(loadingView);
                skinListView.addFooterView(footerView);
                bottomLayout.setVisibility(View.VISIBLE);
                loadComments();
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    /**
     * Request code 4 marks the result when the purchase dialog returns; fromWhere is passed as 2.
     */
    private void openOrderBuyDialog() {
        Intent intent = new Intent(SkinDownloadDetailActivity.this, SkinOrderBuyDialog.class);
        intent.putExtra("skininfo", skinInfo);
        intent.putExtra("fromWhere", 2);
        startActivityForResult(intent, 4);
    }

    /**
     * Builds three placeholder preview views inside the horizontal scroller. It then fills them
     * either from fixed addresses for built-in skins or by fetching the skin XML by id. Only the
     * fetch path turns comments on.
     */
    private void initImages() {
        HorizontalScrollView hsv = (HorizontalScrollView) headView.findViewById(R.id.image_hsv);
        imageViews = new ArrayList<>();
        imageViews.add(new RemoteImageView(this));
        imageViews.add(new RemoteImageView(this));
        imageViews.add(new RemoteImageView(this));
        float gDensity = DeviceTool.getDensity();
        LinearLayout layout = new LinearLayout(SkinDownloadDetailActivity.this);
        layout.setPadding(0, 0, (int) (10 * gDensity), 0);
        // Placeholders are 221 by 331 density units until the real image sizes are known.
        int imageViewHeight = (int) (331 * DeviceTool.getDensity());
        for (final RemoteImageView imageView : imageViews) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (221 * gDensity), imageViewHeight);
            params.setMargins((int) (10 * gDensity), 0, 0, 0);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.moji_cloud_edging);
            imageView.setIsTouchClickable(false);
            imageView.setIsloadAnnimation(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that come faster than the shared click interval are dropped.
                    if (!Util.isClickIntervalPassed()) {
                        return;
                    }

                    // The list is empty until addresses arrive, so an early tap shows an error
                    // toast instead of opening an empty viewer.
                    if (imageUrls.isEmpty() || imageUrls.size() == 0) {
                        Toast.makeText(SkinDownloadDetailActivity.this, DeviceTool.getString(R.string.preview_skin_error), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(SkinDownloadDetailActivity.this, SkinImageShowActivity.class);
                        intent.putStringArrayListExtra("urlList", imageUrls);
                        // The tapped view's own address tells the viewer which entry of urlList to
                        // show first.
                        intent.putExtra("url", imageView.getUrl());
                        startActivity(intent);
                    }
                }
            });
            layout.addView(imageView);
        }
        hsv.addView(layout);
        if (skinInfo != null) {
            String id = skinInfo.getId();
            String dirPathName = skinInfo.getDirPathName();
            // Built-in skins have no store entry, so each known folder name maps to three fixed
            // image addresses. Any other built-in name leaves the views without an address.
            if (SkinUtil.isBuiltInSkin(dirPathName)) {
                if ("ORG".equals(dirPathName)) {
                    imageViews.get(0).setUrl("http://download.weatherapp.example/skin/images/dt201504071.jpg");
                    imageViews.get(1).setUrl("http://download.weatherapp.example/skin/images/dt201504072.jpg");
                    imageViews.get(2).setUrl("http://download.weatherapp.example/skin/images/dt201504073.jpg");
                } else if ("ORG_WHITE".equals(dirPathName)) {
                    imageViews.get(0).setUrl("http://download.weatherapp.example/skin/images/dt201701181.png");
                    imageViews.get(1).setUrl("http://download.weatherapp.example/skin/images/dt201701182.png");
                    imageViews.get(2).setUrl("http://download.weatherapp.example/skin/images/dt201701183.png");
                } else if ("ORG_BLACK".equals(dirPathName)) {
                    imageViews.get(0).setUrl("http://download.weatherapp.example/skin/images/dt201701184.png");
                    imageViews.get(1).setUrl("http://download.weatherapp.example/skin/images/dt201701185.png");
                    imageViews.get(2).setUrl("http://download.weatherapp.example/skin/images/dt201701186.png");
                }
                // Built-in previews use a fixed 480:821 ratio at the 331-unit height. At density 2
                // that gives 662 * 480 / 821 = 387 pixels.
                int wihte = (int) (331 * DeviceTool.getDensity()) * 480 / 821;
                for (final RemoteImageView imageView : imageViews) {
                    imageUrls.add(imageView.getUrl());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wihte, imageViewHeight);
                    params.setMargins((int) (10 * gDensity), 0, 0, 0);
                    imageView.setLayoutParams(params);
                    imageView.setIsTouchClickable(false);
                    imageView.setNeedCache(true);
                    imageView.loadImage();
                }
            } else if (!Util.isNullOrEmpty(id)) {
                // Comments are allowed only for skins with a store id; the login button handler
                // checks this flag.
                commentEnabled = true;
                // The id itself is passed as the request argument, and the empty flag selects the
                // full preview path.
                loadSkinInfo("", id);
            }
        }
    }

    /**
     * Attaches the comments adapter held by the base class to the list view.
     */
    private void bindListAdapter(LinearLayout loading) {
        skinListView.setAdapter(commentsAdapter);
    }

    /**
     * Reads the rating file named after the folder and shows the value on the rating bar if one
     * was found. Text that is not a number leaves the bar unchanged. skinDir and ratingBar must
     * already be set, by initSkinDir and bindSkinInfo.
     */
    private void loadRatingFromFile() {
        readRatingFile(skinDir.toString(), dirPathName + ".txt");
        if (!Util.isNullOrEmpty(rating)) {
            try {
                float rating = Float.valueOf(this.rating);
                ratingBar.setRating(rating);
            } catch (NumberFormatException e) {
            }
        }
    }

    private void initSkinDir() {
        skinDir = SkinFolder.getSkinDir(this, dirPathName);
    }

    /**
     * Looks up the header views and fills the name, size and supported widget sizes from skinInfo.
     * skinSizeView and ratingBar, found here, are reused later by setupBaseInfo and
     * loadRatingFromFile. If skinInfo is null, the views stay as inflated.
     */
    private void bindSkinInfo() {
        TextView skinName = (TextView) headView.findViewById(R.id.skinName);
        skinSizeView = (TextView) headView.findViewById(R.id.skinSize);
        ratingBar = (RatingBar) headView.findViewById(R.id.skinRating);
        commentsNumView.setVisibility(View.GONE);
        LinearLayout widgetTypeLayout = (LinearLayout) headView.findViewById(R.id.widget_type_layout);
        ImageView widgetType1 = (ImageView) headView.findViewById(R.id.widget_type1);
        ImageView widgetType2 = (ImageView) headView.findViewById(R.id.widget_type2);
        ImageView widgetType3 = (ImageView) headView.findViewById(R.id.widget_type3);
        ImageView widgetType4 = (ImageView) headView.findViewById(R.id.widget_type4);
        if (skinInfo != null) {
            if (!TextUtils.isEmpty(skinInfo.getName())) {
                // The engine version is appended in parentheses after the skin_old label. For
                // example, a name "Blue" with version 2.0 shows Blue, then in parentheses the
                // label text followed by 2.0.
                skinName.setText(skinInfo.getName() + "(" + getString(R.string.skin_old) + skinInfo.getSkinEnginVersion() + ")");
            }
            if (!TextUtils.isEmpty(skinInfo.getSkinSize())) {
                skinSizeView.setText(SkinUtil.formatSize(skinInfo.getSkinSize()));
            }
            String showType = skinInfo.getShowType();
            if (TextUtils.isEmpty(showType)) {
                widgetTypeLayout.setVisibility(View.GONE);
            } else {
                // showType is a comma list whose tokens must match exactly. "4X1,5X2" sets the
                // first and fourth icons, while "4x1" or " 4X2" with a leading space match
                // nothing. Icons for sizes that are not listed keep their layout image.
                List<String> arr = Arrays.asList(showType.split(","));
                if (arr.contains("4X1")) {
                    widgetType1.setImageResource(R.drawable.type_4x1);
                }
                if (arr.contains("4X2")) {
                    widgetType2.setImageResource(R.drawable.type_4x2);
                }
                if (arr.contains("5X1")) {
                    widgetType3.setImageResource(R.drawable.type_5x1);
                }
                if (arr.contains("5X2")) {
                    widgetType4.setImageResource(R.drawable.type_5x2);
                }
            }

            // Passes the same info to the overload that takes a SkinSDInfo, which fills the
            // remaining fields.
            bindSkinInfo(skinInfo);
        }
    }

    /**
     * Fills size and date only for skins without a store id. Folder "ORG", in any letter case,
     * gets dateText; other names starting with uppercase "ORG" get dateNewText. All remaining
     * local skins hide the second info row and its divider. Skins with an id keep what
     * bindSkinInfo set.
     */
    private void setupBaseInfo() {
        if (!(skinInfo != null && !TextUtils.isEmpty(skinInfo.getId())) &&
                (dirPathName != null)) {
            if (dirPathName.equalsIgnoreCase("ORG")) {
                skinSizeView.setText("1M");
                publishTimeView.setText(dateText);
            } else if (dirPathName.startsWith("ORG")) {
                //ORG系列皮肤使用统一描述
                skinSizeView.setText("1M");
                publishTimeView.setText(dateNewText);
            } else {
                LinearLayout part2Parent = (LinearLayout) headView.findViewById(R.id.skinBaseInfoPart2Parent);
                ImageView dividerline = (ImageView) headView.findViewById(R.id.skinDetailDivider2);
                part2Parent.setVisibility(View.GONE);
                dividerline.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true only when the stored list contains a comma and one of its comma-separated
     * entries equals name exactly. A stored value holding a single entry with no comma yields
     * false.
     */
    private boolean isSkinInPrefs(String name) {
        String skins = skinPref.getApks();
        if (!TextUtils.isEmpty(skins) && skins.contains(",")) {
            String[] skinArrays = skins.split(",");
            for (String skin : skinArrays) {
                if (name.equals(skin)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts saving the share image in the background and builds the share content. That content
     * is a title and text from resources, the local image path, and a link carrying the skin id,
     * an encrypted and URL-encoded user string, and the skin version. Skins without an id link to
     * the site's home page.
     */
    private ShareContentConfig buildShareConfig() {
        String shrto = "picture_to_share_skin.jpg";
        // The image path is fixed, so each share overwrites the previous file.
        String path = FileTool.getFilesDirOrDefault(getApplicationContext(), "share").getAbsolutePath() + "/" + shrto;
        // The task runs on the IO thread while the config is returned at once. The share manager
        // learns the file is written later, through prepareSuccess.
        new ShareTask(path).execute(ThreadType.IO_THREAD, new Void[]{});
        String shareContent = getResources().getString(R.string.skin_share);
        String title = getResources().getString(R.string.skin_share_title);

        // The user string is "userid=" plus the process skin id. IMEI and an empty mac parameter
        // are appended only when the process preference allows IMEI in requests.
        String userName = ("userid=" + SkinShopPref.getInstance().getProcessSkinId()).trim();
        ProcessPrefer processPref = new ProcessPrefer();
        if (processPref.isHttpImeiEnabled()) {
            userName = userName + ("&imei=" + DeviceTool.getImei() + "&mac=").trim();
        }
        // If encryption or encoding throws, url stays empty and the share carries no link.
        String url = "";
        if (Util.isNullOrEmpty(skinInfo.getId())) {
            url = "http://www.weatherapp.example/";
        } else {
            try {
                url = "http://share.weatherapp.example/skinwap/index.php?skinid=" + skinInfo.getId()
                        + "&uv=" + URLEncoder.encode(CertificateCoder.encryptWithCertificate(userName, this), "UTF-8")
                        + "&version="
                        + skinPref.getSkinVersion();
            } catch (Exception e) {
                MJLogger.e("SkinDownloadDetailActivity", e);
            }
        }
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, shareContent);
        builder.localImagePath(path);
        builder.shareUrl(url);
        // Only the two listed channels are set to web-page content; other channels get whatever
        // the builder gives them.
        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        return builder.build();
    }

    /**
     * Asks the user to confirm deletion. On confirm, it refuses the skin in use and any built-in
     * or "ORGF"-prefixed skin with a prompt; otherwise it starts SkinDeleteTask. A loading dialog
     * left from an earlier delete is dismissed first.
     */
    private void showDeleteConfirm() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        MJDialogDefaultControl.Builder dialog = new MJDialogDefaultControl.Builder(this);
        dialog.setTitleRes(R.string.point_info);
        dialog.setCancelable(false);
        dialog.setMessageRes(R.string.skin_prompt_delete);
        dialog.setPositiveTextRes(R.string.ok);
        dialog.setNegativeTextRes(R.string.cancel);
        dialog.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction eAction) {
                // Re-reads the applied skin, because it may have changed since the screen opened.
                // The stored value lacks the "skin" prefix that dirPathName carries, so the prefix
                // is added before comparing.
                currentSkin = skinPref.getWidgetSkinDirectory();
                if (("skin" + currentSkin).equals(dirPathName)) {
                    showPrompt(SkinDownloadDetailActivity.this.getResources().getString(R.string.skin_prompt_delete_using));
                } else {
                    if (SkinUtil.isBuiltInSkin(dirPathName) || dirPathName.startsWith("ORGF")) {
                        showPrompt(SkinDownloadDetailActivity.this.getResources().getString(R.string.skin_prompt_delete_default));
                    } else {
                        // The task is kept in deleteTask so onDestroy can cancel it.
                        deleteTask = new SkinDeleteTask(dirPathName);
                        deleteTask.execute(ThreadType.IO_THREAD, new Void[]{});
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Adds two title actions, delete or uninstall and share, and sets the title text.
     */
    @Override
    protected void setupTitleBar() {
        findTitleBar();
        MJTitleBar.ActionList actlist = new MJTitleBar.ActionList();
        actlist.add(new MJTitleBar.ActionIcon(R.drawable.skin_title_delete) {//卸载
            @Override
            public void onClick(View v) {
                // A skin that is not built in, and whose package is listed in the preferences, is
                // removed through the system uninstall screen. The package is the fixed prefix
                // plus dirPathName after its first four characters, so "skinabc" gives the suffix
                // "abc". Every other skin goes through the in-app delete confirmation.
                if (!SkinUtil.isBuiltInSkin(dirPathName) &&
                        isSkinInPrefs("com.mojichina.weather.skin" + dirPathName.substring(4))) {
                    if (("skin" + currentSkin).equals(dirPathName)) {
                        showPrompt(getResources().getString(R.string.skin_prompt_delete_using));
                    } else {
                        Uri uri = Uri.parse("package:" + "com.mojichina.weather.skin"
                                + dirPathName.substring(4));
                        // ACTION_DELETE with a "package:" URI asks the system to uninstall that
                        // package; no result comes back here.
                        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                        startActivity(intent);
                    }
                } else {
                    showDeleteConfirm();
                }
            }
        });

        actlist.add(new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View v) {
                // Local skins without a store id cannot be shared, because the share link needs
                // the id.
                if (TextUtils.isEmpty(skinInfo.getId())) {
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_is_local,
                            Toast.LENGTH_LONG).show();
                } else {
                    share();
                }
            }
        });

        titleBar.setTitleText(R.string.download_skin_detail);
        titleBar.addActions(actlist);
    }

    /**
     * Reads the folder name and skin info from the intent. If either is missing, the user gets a
     * toast and the activity is finished. initSkinDir is called in both cases.
     */
    @Override
    protected void onBeforeInit() {
        fromSource = "localDetail";
        dirPathName = getIntent().getStringExtra("dirPathName");
        skinInfo = getIntent().getParcelableExtra("skinInfo");
        if (dirPathName == null || skinInfo == null) {
            Toast.makeText(this, "皮肤数据错误,请您尝试重新安装~ ", Toast.LENGTH_LONG)
                    .show();
            finish();
        }

        initSkinDir();
    }

    /**
     * Shows "apply" as an enabled blue button, or "in use" as a disabled gray button when SkinUtil
     * reports this folder as the current skin. Every "skin" substring is removed from the folder
     * name, so "skin12" gives "12"; an empty name or one without "skin" is checked as "ORG".
     * Called on every resume and after a successful apply.
     */
    protected void updateApplyButton() {
        String dirName = "ORG";
        if (!TextUtils.isEmpty(dirPathName) && dirPathName.contains("skin")) {
            dirName = dirPathName.replace("skin", "");
        }
        int status;//1：apply 2:using
        boolean curUsing = SkinUtil.isUsingSkin(dirName);
        if (curUsing) {
            status = 2;
        } else {
            status = 1;
        }
        switch (status) {
            case 1:
                downloadButton2.setText(R.string.apply_btn);
                downloadButton2.setClickable(true);
                downloadButton2.setEnabled(true);
                downloadButton2.setBackgroundResource(R.drawable.common_btn_blue_selector);
                break;
            case 2:
                downloadButton2.setText(R.string.skin_is_using);
                downloadButton2.setClickable(true);
                downloadButton2.setEnabled(false);
                downloadButton2.setBackgroundResource(R.drawable.common_btn_gray_selector);
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The base class wires its own views first; only the apply button is added here.
        downloadButton2.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        skinListView = (ListView) findViewById(R.id.skin_listview);
        loadingView2 = (LinearLayout) layoutInflater.inflate(R.layout.loading_view, null);
        publishTimeView.setVisibility(View.VISIBLE);
        // Read from the singleton directly, because skinPref is assigned only at the end of
        // onCreate.
        currentSkin = SkinShopPref.getInstance().getWidgetSkinDirectory();
        downloadButton2 = (Button) findViewById(R.id.skin_detail_download);
        LinearLayout introduction = (LinearLayout) headView.findViewById(R.id.skin_detail_item_introduction);
        TextView tv_describe = (TextView) introduction.findViewById(R.id.tv_describe);
        String text = "";
        if (skinInfo != null) {
            text = skinInfo.getSkinDetailInfo();
        }
        if (!TextUtils.isEmpty(text)) {
            tv_describe.setText(text);
        }
        bindListAdapter(loadingView2);
        bindSkinInfo();
    }

    /**
     * For the apply button, a skin already applied gets a toast. With no widgets placed, a
     * tutorial dialog is shown; otherwise ApplyTask runs with the folder name. For the login
     * button, a signed-out user is sent to login, and a signed-in user gets the comment input when
     * comments are enabled.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        currentSkin = skinPref.getWidgetSkinDirectory();
        int id = v.getId();
        if (id == R.id.skin_detail_download) {
            if (currentSkin.equals(dirPathName)) {
                Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_prompt_using,
                        Toast.LENGTH_SHORT).show();
            } else {
                EventManager.getInstance().onEvent(EVENT_TAG.SKIN_APPLY, skinInfo.getId());
                // With no widget ids there is nothing to apply the skin to, so a tutorial dialog
                // is shown instead. A missing tutorial string resource is ignored.
                if (MJAppWidgetProvider.getWidgetIds().length <= 0) {
                    try {
                        // The tutorial text is converted to half-width characters before display.
                        String addWidgetTutorial = Util.toHalfWidth(getResources().getString(R.string.dialog_add_widget_tutorial));
                        MJDialogDefaultControl.Builder dialog = new MJDialogDefaultControl.Builder(this);
                        dialog.setTitleRes(R.string.point_info);
                        dialog.setMessage(addWidgetTutorial);
                        dialog.setPositiveTextRes(R.string.ok);
                        dialog.show();
                    } catch (Resources.NotFoundException e) {
                    }
                } else {
                    Toast.makeText(this, DeviceTool.getString(R.string.skin_switch), Toast.LENGTH_SHORT).show();
                    // The task holds the activity only through a weak reference, for its dialog,
                    // and takes the folder name as its single parameter.
                    new ApplyTask(new WeakReference<Activity>(this)).execute(ThreadType.NORMAL_THREAD, dirPathName);
                }
            }

        } else if (id == R.id.skin_detail_loginbtn) {
            if (!skinPref.isLogin()) {
                AccountProvider.getInstance().startLoginActivity(this);
            } else {
                if (commentEnabled) {
                    // The base class stores the comment type as the enum's ordinal.
                    commentType = CmtType.Comment.ordinal();
                    showCommentInput();
                } else {
                    Toast.makeText(SkinDownloadDetailActivity.this, DeviceTool.getString(R.string.skin_prompt_not_comment_hint), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * After the base onCreate, reads the rating, fills the previews and fills the base info rows.
     * skinPref is assigned last; none of these three calls use it, while the later click handlers
     * do.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRatingFromFile();
        initImages();
        setupBaseInfo();
        skinPref = SkinShopPref.getInstance();
    }

    /**
     * Releases the preview bitmap, flags and cancels any delete in progress, and dismisses its
     * dialog. It then calls the exit hook before the base cleanup.
     */
    @Override
    protected void onDestroy() {
        Util.recycleBitmap(previewBitmap);
        previewBitmap = null;
        if (deleteTask != null) {
            // The flag is set before cancel. A worker that has not yet reached its check then
            // reports -99, which SkinDeleteTask.onPostExecute does not act on, instead of a toast
            // and finish.
            deleteTask.markCancelled();
            deleteTask.cancel(true);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        confirmExit();
        super.onDestroy();
    }

    /**
     * The base class gets the first chance. Otherwise Back finishes the screen, and every key,
     * Back or not, is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every resume hides the comment input and refreshes the apply button, so a skin applied
        // elsewhere shows as in use on return.
        super.onResume();
        hideCommentInput();
        updateApplyButton();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds one SkinSDInfo from the store XML. Tags before the first Skin element are skipped
     * because skinInfo is still null, and each later Skin tag starts a new object, so the last one
     * wins. Text fields are read with nextText, while the icon and image elements carry url, width
     * and height as attributes. Returns null for empty input or when no Skin tag appears.
     */
    public SkinSDInfo parseSkinInfo(String xml) throws Exception {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        SkinSDInfo skinInfo = null;
        parser.setInput(new StringReader(xml));
        // After nextText the parser sits on the element's end tag, so the loop's next() moves on
        // to the following node without reading the text again.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                .next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("Skin".equals(parser.getName())) {
                        skinInfo = new SkinSDInfo();
                    }
                    if (skinInfo == null) {
                        break;
                    } else if ("SkinId".equals(parser.getName())) {
                        skinInfo.setId(parser.nextText());
                    } else if ("Name".equals(parser.getName())) {
                        skinInfo.setName(parser.nextText());
                    } else if ("Author".equals(parser.getName())) {
                        skinInfo.setAuthor(parser.nextText());
                    } else if ("DownNumber".equals(parser.getName())) {
                        skinInfo.setDownNumber(parser.nextText());
                    } else if ("Rating".equals(parser.getName())) {
                        skinInfo.setRating(parser.nextText());
                    } else if ("PublishTime".equals(parser.getName())) {
                        skinInfo.setPublishTime(parser.nextText());
                    } else if ("SkinSize".equals(parser.getName())) {
                        skinInfo.setSkinSize(parser.nextText());
                    } else if ("SkinIconAddress".equals(parser.getName())) {
                        skinInfo.setSkinIconAddress(parser
                                .getAttributeValue("", "url"));
                        skinInfo.setSkinIconWidth(parser
                                .getAttributeValue("", "width"));
                        skinInfo.setSkinIconHeight(parser
                                .getAttributeValue("", "height"));
                    } else if ("SkinZipAddress".equals(parser.getName())) {
                        skinInfo.setSkinZipAddress(parser.nextText());
                    } else if ("SkinImage1".equals(parser.getName())) {
                        skinInfo.setSkinImage1(parser
                                .getAttributeValue("", "url"));
                        skinInfo.setSkinImage1_Width(parser
                                .getAttributeValue("", "width"));
                        skinInfo.setSkinImage1_Height(parser
                                .getAttributeValue("", "height"));
                    } else if ("SkinImage2".equals(parser.getName())) {
                        skinInfo.setSkinImage2(parser
                                .getAttributeValue("", "url"));
                        skinInfo.setSkinImage2_Width(parser
                                .getAttributeValue("", "width"));
                        skinInfo.setSkinImage2_Height(parser
                                .getAttributeValue("", "height"));
                    } else if ("SkinImage3".equals(parser.getName())) {
                        skinInfo.setSkinImage3(parser
                                .getAttributeValue("", "url"));
                        skinInfo.setSkinImage3_Width(parser
                                .getAttributeValue("", "width"));
                        skinInfo.setSkinImage3_Height(parser
                                .getAttributeValue("", "height"));
                    } else if ("SkinDetailInfo".equals(parser.getName())) {
                        skinInfo.setSkinDetailInfo(parser.nextText());
                    } else if ("PayType".equals(parser.getName())) {
                        skinInfo.setPayType(parser.nextText());
                    } else if ("Price".equals(parser.getName())) {
                        String priceTxt = parser.nextText();
                        if (!TextUtils.isEmpty(priceTxt)) {
                            // The price is divided by 100 with integer division, so "1250" becomes
                            // 12 and "99" becomes 0. Non-numeric text throws out of the method,
                            // and loadSkinInfo then treats the result as null.
                            int price = Integer.parseInt(priceTxt) / 100;
                            skinInfo.setPrice(price);
                        }
                    } else if ("SkinEnginVersion".equals(parser.getName())) {
                        String value = parser.nextText();
                        if (value != null) {
                            // A bad engine version, author id or author type is ignored and leaves
                            // that field at the object's default.
                            try {
                                float version = Float.parseFloat(value);
                                skinInfo.setSkinEnginVersion(version);
                            } catch (Exception ignored) {
                            }
                        }
                    } else if ("DownloadURL".equals(parser.getName())) {
                        skinInfo.setSkinApkAddress(parser.nextText());
                    } else if ("SkinShowType".equals(parser.getName())) {
                        String text = parser.nextText();
                        if (text != null) {
                            skinInfo.setShowType(text);
                        }
                    } else if ("SkinResolution".equals(parser.getName())) {
                        String value = parser.nextText();
                        if (value != null) {
                            skinInfo.setSkinResolution(value);
                        }
                    } else if ("AuthorId".equals(parser.getName())) {
                        try {
                            skinInfo.setAuthorId(Long.parseLong(parser.nextText()));
                        } catch (Exception e) {
                        }
                    } else if ("AuthorType".equals(parser.getName())) {
                        try {
                            skinInfo.setAuthorType(Long.parseLong(parser.nextText()));
                        } catch (Exception ignored) {
                        }
                    }

                    break;
            }
        }

        return skinInfo;
    }

    /**
     * Writes the share image on a worker thread, then tells the share manager on the UI thread
     * that preparation succeeded.
     */
    private class ShareTask extends MJAsyncTask<Void, Void, Void> {
        private String imagePath;

        public ShareTask(String path) {
            super(ThreadPriority.NORMAL);
            imagePath = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // saveDetailImage is inherited. The path is the fixed file chosen in buildShareConfig.
            saveDetailImage(imagePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (shareManager != null) {
                shareManager.prepareSuccess(true);
            }
        }
    }

    /**
     * Deletes a downloaded skin's folder and database record on the IO thread behind a
     * non-cancelable dialog. Result 102 shows a success toast, posts the delete event on the bus
     * and closes the screen. 107, kept when an exception escapes, shows an error toast. -99, for
     * built-in names or a cancelled task, shows nothing.
     */
    private class SkinDeleteTask extends MJAsyncTask<Void, Void, Integer> {
        private final String dirName;
        /**
         * Set from the UI thread in onDestroy and read on the worker. It is checked only after the
         * deletion, so it changes the reported result, not whether files are removed.
         */
        private boolean cancelled;

        public SkinDeleteTask(String name) {
            super(ThreadPriority.NORMAL);
            dirName = name;
            cancelled = false;
        }

        public void markCancelled() {
            this.cancelled = true;
        }

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so showDeleteConfirm and onDestroy can dismiss it.
            loadingDialog = new Dialog(SkinDownloadDetailActivity.this, R.style.myDialogTheme);
            loadingDialog.setContentView(View.inflate(SkinDownloadDetailActivity.this,
                    R.layout.skin_appaly_loading_view, null));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = 107;
            try {
                if (!SkinUtil.isBuiltInSkin(dirName)) {
                    // Only names containing "skin" are deleted. Removing the prefix gives the
                    // folder and database key, so "skin12" gives "12". A name without "skin" still
                    // reports 102 with nothing removed.
                    if (dirName.contains("skin")) {
                        String realDirName = dirName.replace("skin", "");
                        Util.deleteDirectory(SkinFolder.getSkinDir(SkinDownloadDetailActivity.this, realDirName).getAbsolutePath());
                        Util.deleteDirectory(SkinFolder.getSkinDir(SkinDownloadDetailActivity.this, realDirName).getAbsolutePath());
                        SkinInfoSqliteManager.getInstance().deleteSkin(realDirName);
                    }
                    if (!cancelled) {
                        result = 102;
                    } else {
                        result = -99;
                    }
                } else {
                    result = -99;
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (result) {
                case 102:
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.delete_skin_ok,
                            Toast.LENGTH_SHORT).show();
                    String deleteSuccess = BusEvent.SKIN_DELETE_SUCCESS.name();
                    // The event name is posted both as the key and as the payload.
                    Bus.getInstance().postNamed(deleteSuccess, deleteSuccess);
                    SkinDownloadDetailActivity.this.finish();
                    break;
                case 107:
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_delete_error,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Applies a skin off the UI thread. Built-in skins go straight to parseSkinSetting. For other
     * skins, checkSkinPermission runs first: code 0 continues to parseSkinSetting with the store
     * id, and any other code is returned as is. onPostExecute maps the codes to toasts, a login
     * prompt, or, for code 4, a fetch of the skin XML in pay mode.
     */
    private class ApplyTask extends MJAsyncTask<String, Void, Integer> {
        private WeakReference<Activity> activityRef;
        /**
         * This task's own dialog, separate from the activity field used by deletes.
         */
        private Dialog loadingDialog;
        private String skinDirName;

        public ApplyTask(WeakReference<Activity> activityRef) {
            super(ThreadPriority.NORMAL);
            this.activityRef = activityRef;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown only while the activity is alive and not finishing, since a
            // dialog needs a live window.
            if (activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    loadingDialog = new Dialog(activity, R.style.myDialogTheme);
                    loadingDialog.setContentView(View.inflate(activity,
                            R.layout.skin_appaly_loading_view, null));
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The folder name is remembered so onPostExecute can read the settings file for code
            // 4.
            skinDirName = params[0];
            if (SkinUtil.isBuiltInSkin(skinDirName)) {
                return SkinUtil.parseSkinSetting(AppDelegate.getAppContext(), skinDirName);
            } else {
                int result = SkinUtil.checkSkinPermission(skinDirName, skinInfo);
                if (result == 0) {
                    // For downloaded skins the settings are looked up by store id, not by folder
                    // name.
                    return SkinUtil.parseSkinSetting(AppDelegate.getAppContext(), skinInfo.getId());
                }
                return result;
            }
        }

        @Override
        protected void onPostExecute(Integer param) {
            super.onPostExecute(param);
            // Dismisses only while the activity is still usable.
            if (loadingDialog != null && activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

            // Codes without a case produce no message.
            switch (param) {
                case 900:
                    // The success toast appears only when widgets exist. The apply button is
                    // refreshed either way, so it switches to "in use".
                    if (MJAppWidgetProvider.getWidgetIds().length > 0) {
                        Toast.makeText(SkinDownloadDetailActivity.this, getResources().getString(R.string.install_skin_ok),
                                Toast.LENGTH_SHORT).show();
                    }
                    updateApplyButton();
                    break;
                case 901:
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_exception,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 902:
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.load_skin_info_low_memory,
                            Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_validate_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    promptLogin();
                    break;
                case 3:
                    //need buy skin
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_validate_un_buy,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_validate_max_device,
                            Toast.LENGTH_SHORT).show();
                    // At the device limit, the path field from the settings file is used as the
                    // address for a pay-mode loadSkinInfo. That call replaces skinInfo and opens
                    // the purchase dialog.
                    SkinSettingInfo settings = SkinUtil.readSettingInfo(skinDirName, skinInfo.getId());
                    if (settings != null && Util.isNotNullOrEmpty(settings.path)) {
                        loadSkinInfo("pay", settings.path);
                    }
                    break;
                case -99:
                    Toast.makeText(SkinDownloadDetailActivity.this, R.string.network_exception,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Shows the not-logged-in toast and opens the login screen.
     */
    private void promptLogin() {
        Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_validate_un_login,
                Toast.LENGTH_SHORT).show();
        AccountProvider.getInstance().startLoginActivity(this);
    }

    /**
     * A single-button, non-cancelable info dialog, used for refusals in the delete flows.
     */
    private void showPrompt(String prompt) {
        MJDialogDefaultControl.Builder dialog = new MJDialogDefaultControl.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitleRes(R.string.point_info);
        dialog.setMessage(prompt);
        dialog.setPositiveTextRes(R.string.ok);
        dialog.show();
    }

    /**
     * Keeps only the last line of the file and stores the text before its first "|" in rating, so
     * a last line "4.5|120" gives "4.5". Returns false and leaves rating unchanged when the file
     * is missing or empty. The same happens when the line has no "|", since substring(0, -1)
     * throws and is caught.
     */
    private boolean readRatingFile(String fileDir, String fileName) {
        try {
            File ratingFile = new File(fileDir + "/" + fileName);
            if (ratingFile.exists()) {
                FileInputStream inputStream
                        = new FileInputStream(ratingFile);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, Charset.forName("UTF-8")));
                // do reading, usually loop until end of file reading
                String mLine = null;
                String preLine = null;
                while ((mLine = reader.readLine()) != null) {
                    preLine = mLine;
                }
                inputStream.close();
                reader.close();

                if (preLine != null) {
                    rating = preLine.substring(0, preLine.indexOf("|"));
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Shows the details of one online skin passed in the launch intent and lets the user download,
 * buy, apply, share and comment on it, and, for free skins, browse a carousel of the same author's
 * other skins. onBeforeInit reads the SkinSDInfo and derives the zip path and flags; initView then
 * fills the header, the preview strip and the comment list, and starts the author request. The
 * current skin goes through DownloadSkinTask and then UnZipFileTask, and a recommended skin goes
 * through RecommendSkinDownLoadTask and then RecommendSkinUnZipFileTask. Each stage flips the
 * shared flags isDownLoading, isRecommendDownload and isPrevent and then redraws buttons through
 * updateDownloadButtonState and refreshRecommendBtn. Progress of a download driven elsewhere
 * arrives as BaseDownloadEvent on the bus, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.dradenix.skinshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dradenix.account.data.AccountProvider;
import com.dradenix.appwidget.core.MJAppWidgetProvider;
import com.dradenix.appwidget.skin.DozeUtil;
import com.dradenix.appwidget.skin.SkinFolder;
import com.dradenix.bus.Bus;
import com.dradenix.dialog.MJDialog;
import com.dradenix.dialog.control.MJDialogDefaultControl;
import com.dradenix.dialog.type.ETypeAction;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.emotion.CityIndexControlView;
import com.dradenix.http.skinstore.SKinAuthorCraftsRequest;
import com.dradenix.imageview.RemoteImageView;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.MJBaseHttpCallback;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.skinshop.entiy.BaseDownloadEvent;
import com.dradenix.skinshop.entiy.BusEvent;
import com.dradenix.skinshop.entiy.SkinSDInfo;
import com.dradenix.skinshop.entiy.SkinShopHeaderData;
import com.dradenix.skinshop.preference.SkinShopPref;
import com.dradenix.skinshop.util.CertificateCoder;
import com.dradenix.skinshop.util.SkinUtil;
import com.dradenix.skinshop.util.Util;
import com.dradenix.skinshop.view.SKinShopCycleSlipPagerAdapter;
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
import com.dradenix.viewpager.CycleSlipViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on SkinDetailBaseActivity, whose inherited views (downloadButton, progressLayout,
 * headView, comment widgets) it drives; it is also the click listener for the download, cancel and
 * comment-login buttons.
 */
public class SkinDetailActivity extends SkinDetailBaseActivity implements View.OnClickListener {
    /**
     * Result codes of both unzip tasks' doInBackground; onPostExecute treats OK as success and any
     * other value, including FAIL, as a failed install.
     */
    public static final int MSG_UNZIP_THREAD_UNZIP_OK = 310;
    public static final int MSG_UNZIP_THREAD_UNZIP_FAIL = 311;
    /**
     * Spinner created by onCreateDialog(308) when an unzip task calls showDialog; it stays null
     * until then, so every dismiss call checks for null first. ApplyTask keeps its own separate
     * dialog field with the same name.
     */
    private ProgressDialog loadingDialog;
    private DownloadSkinTask downloadTask;
    private UnZipFileTask unzipTask;
    /**
     * Built in onBeforeInit by appending id + ".zip" directly to the cache-root path with no
     * separator: root "/c/cache" and id "77" give "/c/cache77.zip". DownloadSkinTask's case 5 and
     * the recommended-download task build the same string, so they all agree on the file.
     */
    private String zipFilePath;
    private HorizontalScrollView imageScrollView;
    /**
     * Value of the "commentNum" intent extra; the string "0" suppresses the comment footer in
     * initCommentList.
     */
    private String commentCount;
    /**
     * Set true by baseDownloadStateEvent while a download of this skin reports progress through
     * the bus, and false on success, error or cancel; the cancel button uses it to decide whether
     * to broadcast a cancel.
     */
    private boolean isInstalled;
    private CycleSlipViewPager authorViewPager;
    private SKinShopCycleSlipPagerAdapter authorPagerAdapter;
    private CityIndexControlView authorIndexControl;
    private List<SkinSDInfo> otherCrafts;
    /**
     * True when the price is 0; only then does initView set up the author carousel.
     */
    private boolean isFreeSkin;
    private RelativeLayout authorOthersLayout;
    private LinearLayout authorOthersTitleLayout;
    private ImageView authorOthersDivider;
    /**
     * Every recommended-skin button mapped to its skin, so refreshRecommendBtn can redraw all of
     * them after an install or apply.
     */
    private HashMap<Button, SkinSDInfo> recommendButtons;
    /**
     * True while DownloadSkinTask.doInBackground runs; while it is set, a tap on a preview image
     * shows an error toast instead of opening the viewer.
     */
    private boolean isPrevent;
    /**
     * True from the start of a recommended download until its unzip finishes; while set, back
     * press asks for confirmation before leaving.
     */
    private boolean isRecommendDownload;
    /**
     * Tasks are only ever added to these lists, never removed, so onDestroy can call cancel(true)
     * on every one it started.
     */
    private ArrayList<RecommendSkinDownLoadTask> recommendDownloadTasks;
    private ArrayList<RecommendSkinUnZipFileTask> recommendUnzipTasks;
    private MJThirdShareManager mShareManager;
    /**
     * Cached result of SkinUtil.getInstalledSkinIds(), refreshed by updateRecommendButton, the
     * unzip tasks, onRestart and the button click handler; getSkinState reads it to pick the
     * button state.
     */
    private List<String> installedSkinIds = null;
    /**
     * True while the current skin's own download runs; updateDownloadButtonState then shows a red
     * cancel button whatever the skin state is.
     */
    private boolean isDownLoading = false;
    private View skin_detail_shareBtn;
    /**
     * Gates the comment input: true once the skin is installed, either at launch or after a
     * download succeeds.
     */
    private boolean commentJumpAble;
    /**
     * The same list instance is handed to SKinShopCycleSlipPagerAdapter, so loadAuthorCrafts
     * clears and refills it in place and then calls notifyDataSetChanged instead of swapping
     * lists.
     */
    private final List<SkinShopHeaderData> authorCraftItems = new ArrayList<>();

    /**
     * Binds the comment list. The comment footer is added only when commentCount is not the string
     * "0", and the loading view is always added after it so it stays last.
     */
    private void initCommentList() {
        commentListWrap.setTotalCommentCount(commentCount);
        commentsNumView.setText(" (" + commentCount + "评论)");
        commentListView.setAdapter(commentsAdapter);

        if (!"0".equals(commentCount)) {
            commentListView.addFooterView(footerView);
        }
        commentListView.addFooterView(loadingView);
    }

    /**
     * Inflates one card for an author skin, fills its name, size, rating, price and widget-type
     * icons, and wires its taps; the card is appended to authorCraftItems and shown only after the
     * caller notifies the pager adapter.
     */
    private void addOtherCraftItem(final SkinSDInfo info, int tag) {
        //找到皮肤item布局
        RelativeLayout otherCraft = (RelativeLayout) layoutInflater.inflate(R.layout.skin_author_others_crafts, null);
        //皮肤名称
        TextView skinName = (TextView) otherCraft.findViewById(R.id.skin_author_others_crafts_name);
        //皮肤大小
        TextView skinSize = (TextView) otherCraft.findViewById(R.id.skin_author_others_crafts_size);
        //皮肤价格
        TextView skinPrice = (TextView) otherCraft.findViewById(R.id.skin_author_others_crafts_price);
        //皮肤下载或应用或获取或使用中
        final Button skinDownloadOrApply = (Button) otherCraft.findViewById(R.id.skin_author_others_crafts_btn);
        //点击获取跳转到皮肤详情
        RelativeLayout recommend_skin_rl = (RelativeLayout) otherCraft.findViewById(R.id.recommend_skin_rl);

        // Sets the initial button label and colour from the skin's current state; the button is
        // also stored in recommendButtons below so later refreshes reach it.
        updateRecommendButton(skinDownloadOrApply, info);
        //皮肤icon图片
        RemoteImageView skinIcon = (RemoteImageView) otherCraft.findViewById(R.id.skin_author_others_crafts_iv);
        //ratingbar
        RatingBar otherCraftStar = (RatingBar) otherCraft.findViewById(R.id.skin_author_others_crafts_rating);
        //显示类型layout
        LinearLayout other_crafts_widget_type = (LinearLayout) otherCraft
                .findViewById(R.id.skin_author_others_crafts_widget_type_layout);
        //显示类型1
        ImageView other_crafts_widget_type1 = (ImageView) otherCraft.findViewById(R.id.skin_author_others_crafts_widget_type1);
        //显示类型2
        ImageView other_crafts_widget_type2 = (ImageView) otherCraft.findViewById(R.id.skin_author_others_crafts_widget_type2);
        //显示类型3
        ImageView other_crafts_widget_type3 = (ImageView) otherCraft.findViewById(R.id.skin_author_others_crafts_widget_type3);
        //显示类型4
        ImageView other_crafts_widget_type4 = (ImageView) otherCraft.findViewById(R.id.skin_author_others_crafts_widget_type4);
        skinName.setText(info.getName());
        // The name row, the icon and the price all open a new detail screen for this skin. The
        // statistics event is tagged with the id of the skin on screen, not the recommended one.
        recommend_skin_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when Util.isClickIntervalPassed() is false, so the tap does
                // nothing.
                if (!Util.isClickIntervalPassed()) return;
                EventManager.getInstance().onEvent(EVENT_TAG.SKIN_RECOMMEND_DETAIL, skinInfo.getId());
                if (DeviceTool.isNetworkAvailable()) {
                    Intent intent = new Intent(SkinDetailActivity.this, SkinDetailActivity.class);
                    intent.putExtra("detailInfo", info);
                    intent.putExtra("commentNum", info.getCommentsNum());
                    startActivity(intent);
                } else {
                    Toast.makeText(SkinDetailActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                }
            }
        });
        try {
            // Only digit-only ratings are used: "4" becomes 4.0 stars, while "4.5" fails
            // isDigitsOnly because of the dot and leaves the bar at its default.
            if (!TextUtils.isEmpty(info.getRating()) && TextUtils.isDigitsOnly(info.getRating().trim())) {
                otherCraftStar.setRating(Float.valueOf(info.getRating().trim()));
            }
        } catch (Exception e) {
            MJLogger.e("SkinDetailActivity", e);
        }

        //皮肤大小
        if (!info.getSkinSize().equals("")) {
            // A "K" suffix is appended before formatting here, whereas bindSkinBaseInfo passes the
            // current skin's size to formatSize without a suffix.
            skinSize.setText(SkinUtil.formatSize(info.getSkinSize()
                    + "K"));
        }

        String crafts_type = info.getShowType();
        if (crafts_type != null && !crafts_type.equals("")) {
            // Show types are a comma-separated list matched by exact string, so "4X1,5X2" lights
            // icons 1 and 4, and a token with a space, such as " 4X2", matches nothing.
            List<String> type_list = Arrays.asList(crafts_type.split(","));
            if (type_list.contains("4X1")) {
                other_crafts_widget_type1.setImageResource(R.drawable.type_4x1_nowhite);
            }
            if (type_list.contains("4X2")) {
                other_crafts_widget_type2.setImageResource(R.drawable.type_4x2_nowhite);
            }
            if (type_list.contains("5X1")) {
                other_crafts_widget_type3.setImageResource(R.drawable.type_5x1_nowhite);
            }
            if (type_list.contains("5X2")) {
                other_crafts_widget_type4.setImageResource(R.drawable.type_5x2);
            }
        } else {
            // With no show type, the whole icon row is hidden rather than left as four empty
            // slots.
            other_crafts_widget_type.setVisibility(View.GONE);
        }
        //下载icon
        skinIcon.setUrl(info.getSkinIconAddress());
        skinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.isClickIntervalPassed()) return;
                EventManager.getInstance().onEvent(EVENT_TAG.SKIN_RECOMMEND_DETAIL, skinInfo.getId());
                if (DeviceTool.isNetworkAvailable()) {
                    Intent intent = new Intent(SkinDetailActivity.this, SkinDetailActivity.class);
                    intent.putExtra("detailInfo", info);
                    intent.putExtra("commentNum", info.getCommentsNum());
                    startActivity(intent);
                } else {
                    Toast.makeText(SkinDetailActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                }
            }
        });

        skinIcon.loadImage();
        // The icon's own tap handling is turned off so the click listener set above is what
        // handles taps.
        skinIcon.setIsTouchClickable(false);
        skinIcon.setIsloadAnnimation(true);
        skinIcon.setNeedCache(true);

        recommendButtons.put(skinDownloadOrApply, info);
        //价格或下载或使用中
        skinPrice.setText(String.valueOf(info.getPrice() + getResources().getString(R.string.pay_mo_bi)));
        skinPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isClickIntervalPassed()) return;
                EventManager.getInstance().onEvent(EVENT_TAG.SKIN_RECOMMEND_DETAIL, skinInfo.getId());
                if (DeviceTool.isNetworkAvailable()) {
                    Intent intent = new Intent(SkinDetailActivity.this, SkinDetailActivity.class);
                    intent.putExtra("detailInfo", info);
                    intent.putExtra("commentNum", info.getCommentsNum());
                    startActivity(intent);
                } else {
                    Toast.makeText(SkinDetailActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Re-reads the installed list on every tap so the action matches the skin's current state,
        // not the state when the card was built.
        skinDownloadOrApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isClickIntervalPassed()) return;
                installedSkinIds = SkinUtil.getInstalledSkinIds();
                SkinBaseFragment.SkinState state = getSkinState(info, installedSkinIds);
                switch (state) {
                    case apply:
                        // With no home-screen widget placed there is nothing to apply to, so a
                        // tutorial dialog is shown instead; a missing string resource simply skips
                        // the dialog.
                        if (MJAppWidgetProvider.getWidgetIds().length <= 0) {
                            String message;
                            try {
                                message = Util.toHalfWidth(getResources().getString(
                                        R.string.dialog_add_widget_tutorial));
                                MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(SkinDetailActivity.this);
                                builder.setTitleRes(R.string.point_info);
                                builder.setMessage(message);
                                builder.setPositiveTextRes(R.string.ok);
                                builder.show();
                            } catch (Resources.NotFoundException e) {

                            }
                        } else {
                            Toast.makeText(SkinDetailActivity.this, getResources().getString(R.string.skin_switch), Toast.LENGTH_SHORT).show();
                            // When a battery-optimisation exemption is needed, applying waits
                            // until that dialog closes. The 1 passed to ApplyTask marks it as a
                            // recommended skin, so isDownLoading is left untouched on success.
                            if (DozeUtil.needsBatteryOptimizationExemption(SkinDetailActivity.this, info.getDirPathName())) {
                                DozeUtil.showDozeSettingDialog(SkinDetailActivity.this, new DozeUtil.UserSettingListener() {
                                    @Override
                                    public void onDialogDismissed() {
                                        new ApplyTask(1).execute(ThreadType.NORMAL_THREAD, info);
                                    }
                                });
                            } else {
                                new ApplyTask(1).execute(ThreadType.NORMAL_THREAD, info);
                            }
                        }
                        break;
                    case download:
                    case free:
                        EventManager.getInstance().onEvent(EVENT_TAG.SKIN_RECOMMEND_DOWNLOAD, skinInfo.getId());
                        if (!DeviceTool.isNetworkAvailable()) {
                            Toast.makeText(SkinDetailActivity.this, R.string.network_exception, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The task is recorded before it starts so onDestroy can cancel it even if
                        // the user leaves straight away.
                        RecommendSkinDownLoadTask rc = new RecommendSkinDownLoadTask(info);
                        recommendDownloadTasks.add(rc);
                        rc.execute(null);
                        break;
                    case price:
                        if (!DeviceTool.isNetworkAvailable()) {
                            Toast.makeText(SkinDetailActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Buying needs a logged-in user; otherwise the login screen opens and the
                        // tap ends. A logged-in user goes to the order dialog with request code 4.
                        if (!SkinShopPref.getInstance().isLogin()) {
                            Toast.makeText(SkinDetailActivity.this, R.string.skin_login_download, Toast.LENGTH_SHORT).show();
                            AccountProvider.getInstance().startLoginActivity(SkinDetailActivity.this);
                            return;
                        } else {
                            startSkinOrder(info);
                        }
                        break;
                    // A skin in use or still downloading has no action; the button is already
                    // drawn disabled for these states.
                    case useing:
                        break;
                    case downloading:
                        break;
                }
            }
        });

        //view加入作者其它作品
        authorCraftItems.add(new SkinShopHeaderData(otherCraft));
    }

    /**
     * The manager is assigned before buildShareConfig starts ShareTask, so that task's
     * onPostExecute finds mShareManager set and can report that the image is ready.
     */
    private void shareSkin() {
        mShareManager = new MJThirdShareManager(this, null);
        ShareContentConfig config = buildShareConfig();
        mShareManager.doShare(ShareFromType.SkinDetailAct, config, true);
    }

    //获取当前皮肤支付页
    private void startCurrentSkinOrder() {
        // Opens the purchase dialog for the skin on screen with fromWhere 2 and request code 4,
        // the same values startSkinOrder and the task result paths use.
        Intent intent = new Intent(this, SkinOrderBuyDialog.class);
        intent.putExtra("skininfo", skinInfo);
        intent.putExtra("fromWhere", 2);
        startActivityForResult(intent, 4);
    }

    private void startSkinOrder(SkinSDInfo info) {
        Intent intent = new Intent(this, SkinOrderBuyDialog.class);
        intent.putExtra("skininfo", info);
        intent.putExtra("fromWhere", 2);
        startActivityForResult(intent, 4);
    }

    /**
     * Requests the author's other skins by author id and type. On success the body is parsed into
     * otherCrafts, one card is built per skin, and the carousel is shown and set to auto-scroll.
     */
    private void loadAuthorCrafts() {
        try {
            // A fresh list per call; parseSkinList appends to this field, so it must exist before
            // the callback runs.
            otherCrafts = new ArrayList<>();
            SKinAuthorCraftsRequest sKinAuthorCraftsRequest = new SKinAuthorCraftsRequest(skinInfo.getAuthorId(), skinInfo.getAuthorType());
            sKinAuthorCraftsRequest.enqueue(new MJBaseHttpCallback<String>() {
                @Override
                protected void onSuccess(String body) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // Cleared before rebuilding so a second successful response replaces the
                        // cards instead of duplicating them.
                        authorCraftItems.clear();
                        parseSkinList(json);
                        for (int i = 0; i < otherCrafts.size(); i++) {
                            addOtherCraftItem(otherCrafts.get(i), i);
                        }

                        // The indicator shows one dot per card with the first selected; with 0
                        // cards the section stays hidden.
                        authorIndexControl.setIndex(authorCraftItems.size(), 0);
                        authorPagerAdapter.notifyDataSetChanged();
                        if (authorCraftItems.size() >= 1) {
                            authorIndexControl.setVisibility(View.VISIBLE);
                            authorOthersTitleLayout.setVisibility(View.VISIBLE);
                            authorOthersDivider.setVisibility(View.VISIBLE);
                            authorOthersLayout.setVisibility(View.VISIBLE);
                            // Starts on a page index that is an exact multiple of the card count
                            // and far from zero, for example 3 cards give page 3000.
                            authorViewPager.setCurrentItem(authorCraftItems.size() * 1000, false);
                        }
                        // Auto-scroll starts every 5000 ms even when the list is empty.
                        authorPagerAdapter.startAutoScroll(5000);
                    } catch (JSONException e) {
                        MJLogger.e("SkinDetailActivity", e);
                    }
                }

                @Override
                protected void onFailed(MJException e) {
                    // A failure only hides the section and shows a toast when no card has been
                    // built yet; cards from an earlier success stay visible.
                    if (authorCraftItems.size() == 0) {
                        othersCommentDivider.setVisibility(View.GONE);
                        othersCommentLayout.setVisibility(View.GONE);
                        Toast.makeText(SkinDetailActivity.this, DeviceTool.getStringById(R.string.skin_get_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Builds the horizontal strip of three preview images from the skin's image fields, sized so
     * each is 331 dp tall with its aspect ratio kept; tapping one opens the image viewer at that
     * picture.
     */
    private void loadPreviewImages() {
        if (skinInfo != null) {
            String skinImageUrl1 = skinInfo.getSkinImage1();
            String skinImageWidth1 = skinInfo.getSkinImage1_Width();
            String skinImageHeight1 = skinInfo.getSkinImage1_Height();
            String skinImageUrl2 = skinInfo.getSkinImage2();
            String skinImageWidth2 = skinInfo.getSkinImage2_Width();
            String skinImageHeight2 = skinInfo.getSkinImage2_Height();
            String skinImageUrl3 = skinInfo.getSkinImage3();
            String skinImageWidth3 = skinInfo.getSkinImage3_Width();
            String skinImageHeight3 = skinInfo.getSkinImage3_Height();

            final ArrayList<RemoteImageView> imageList = new ArrayList<>();
            RemoteImageView image1 = new RemoteImageView(this);
            RemoteImageView image2 = new RemoteImageView(this);
            RemoteImageView image3 = new RemoteImageView(this);
            imageList.add(image1);
            imageList.add(image2);
            imageList.add(image3);
            float scale = DeviceTool.getDensity();
            //加载大图
            imageList.get(0).setUrl(skinImageUrl1);
            imageList.get(1).setUrl(skinImageUrl2);
            imageList.get(2).setUrl(skinImageUrl3);

            final ArrayList<String> imageUrlList = new ArrayList<>();
            imageUrlList.add(skinImageUrl1);
            imageUrlList.add(skinImageUrl2);
            imageUrlList.add(skinImageUrl3);
            // Widths default to 0 and stay 0 if the width or height string is missing or not
            // numeric, so that image gets no width in the strip.
            Float width1 = (float) 0;
            Float width2 = (float) 0;
            Float width3 = (float) 0;
            try{
                // Width = 331 × imageWidth × density / imageHeight: a 720×1280 image at density 2
                // gives 331×720×2/1280 = 372.375, which Math.ceil below makes 373 px.
                width1 = (331 * Float.parseFloat(skinImageWidth1) * DeviceTool.getDensity() / Integer.parseInt(skinImageHeight1));
            }catch (Exception e){ }
            try{
                width2 = (331 * Float.parseFloat(skinImageWidth2) * DeviceTool.getDensity() / Integer.parseInt(skinImageHeight2));
            }catch (Exception e){ }
            try{
                width3 = (331 * Float.parseFloat(skinImageWidth3) * DeviceTool.getDensity() / Integer.parseInt(skinImageHeight3));
            }catch (Exception e){ }
            // Every image shares one height, 331 dp in pixels (662 at density 2), so the row lines
            // up.
            Float height = (331 * DeviceTool.getDensity());
            LinearLayout linear = new LinearLayout(this);
            // Each image gets a 10 dp left margin, and the row has 10 dp of right padding to match
            // after the last image.
            linear.setPadding(0, 0, (int) (scale * 10), 0);
            int leftSpace = (int) (scale * 10);
            for (int i = 0; i < imageList.size(); ++i) {
                LinearLayout.LayoutParams params;
                if (i == 0) {
                    params = new LinearLayout.LayoutParams((int) Math.ceil(width1), (int) Math
                            .ceil(height));
                } else if (i == 1) {
                    params = new LinearLayout.LayoutParams((int) Math.ceil(width2), (int) Math
                            .ceil(height));
                } else {
                    params = new LinearLayout.LayoutParams((int) Math.ceil(width3), (int) Math
                            .ceil(height));
                }
                params.setMargins(leftSpace, 0, 0, 0);
                imageList.get(i).setLayoutParams(params);
                imageList.get(i).setBackgroundResource(R.drawable.moji_cloud_edging);
                imageList.get(i).setIsloadAnnimation(true);
                imageList.get(i).setIsTouchClickable(false);
                imageList.get(i).setNeedCache(true);
                imageList.get(i).loadImage();
                linear.addView(imageList.get(i));
                final RemoteImageView imageView = imageList.get(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Util.isClickIntervalPassed()) return;
                        // The viewer is refused while offline or while isPrevent is set by a
                        // running download; the list always holds three entries, so the emptiness
                        // checks never trigger.
                        if (imageUrlList.isEmpty() || imageUrlList.size() == 0 || !DeviceTool.isNetworkAvailable() || isPrevent) {
                            Toast.makeText(SkinDetailActivity.this,
                                    getResources().getString(R.string.preview_skin_error),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(SkinDetailActivity.this,
                                    SkinImageShowActivity.class);
                            // The viewer gets all three URLs plus the tapped image's URL so it can
                            // open at that picture.
                            intent.putStringArrayListExtra("urlList", imageUrlList);
                            intent.putExtra("url", imageView.getUrl());
                            startActivity(intent);
                        }
                    }
                });
            }
            //设置预览图layout
            imageScrollView.addView(linear);
        }
    }

    //显示作者其它作品
    private void setupAuthorCarousel() {
        // The adapter is created and attached before loadAuthorCrafts because the response
        // callback calls notifyDataSetChanged on it.
        authorViewPager = (CycleSlipViewPager) authorOthersLayout.findViewById(R.id.skin_author_others_viewpager);
        authorIndexControl.setIcons(R.drawable.emotion_indicator, R.drawable.emotion_indicator_focused);
        authorPagerAdapter = new SKinShopCycleSlipPagerAdapter(authorCraftItems, authorViewPager,
                authorIndexControl);
        authorViewPager.setAdapter(authorPagerAdapter);
        loadAuthorCrafts();
    }

    /**
     * Fills the header with name, engine version, rating, size and widget-type icons, then hands
     * the skin to the inherited bindSkinInfo.
     */
    private void bindSkinBaseInfo() {
        LinearLayout detailItemBaseInfo = (LinearLayout) headView.findViewById(R.id.skin_detail_item_baseinfo);
        TextView tv_title = (TextView) detailItemBaseInfo.findViewById(R.id.skinName);
        TextView tv_size = (TextView) headView.findViewById(R.id.skinSize);
        RatingBar ratingbar = (RatingBar) detailItemBaseInfo.findViewById(R.id.skinRating);
        LinearLayout type_layout = (LinearLayout) headView.findViewById(R.id.widget_type_layout);
        ImageView widget_4X1 = (ImageView) headView.findViewById(R.id.widget_type1);
        ImageView widget_4X2 = (ImageView) headView.findViewById(R.id.widget_type2);
        ImageView widget_5X1 = (ImageView) headView.findViewById(R.id.widget_type3);
        ImageView widget_5X2 = (ImageView) headView.findViewById(R.id.widget_type4);
        //皮肤名字
        if (!skinInfo.getName().equals("")) {
            // Title format is name(skin_old + engine version); the name is skipped when empty.
            tv_title.setText(skinInfo.getName() + "(" + getString(R.string.skin_old) + skinInfo.getSkinEnginVersion() + ")");
        }
        //评分
        try {
            // Same digit-only rule as the recommended cards: a rating of "3" is shown, "3.5" is
            // ignored.
            if (!TextUtils.isEmpty(skinInfo.getRating()) && TextUtils.isDigitsOnly(skinInfo.getRating().trim())) {
                ratingbar.setRating(Float.valueOf(skinInfo.getRating().trim()));
            }
        } catch (Exception e) {
            MJLogger.e("SkinDetailActivity", e);
        }
        //大小
        if (!skinInfo.getSkinSize().equals("")) {
            tv_size.setText(SkinUtil.formatSize(skinInfo.getSkinSize()));
        }
        //显示类型
        String crafts_type = skinInfo.getShowType();
        if (crafts_type != null && !crafts_type.equals("")) {
            List<String> type_list = Arrays.asList(crafts_type.split(","));
            if (type_list.contains("4X1")) {
                widget_4X1.setImageResource(R.drawable.type_4x1);
            }
            if (type_list.contains("4X2")) {
                widget_4X2.setImageResource(R.drawable.type_4x2);
            }
            if (type_list.contains("5X1")) {
                widget_5X1.setImageResource(R.drawable.type_5x1);
            }
            if (type_list.contains("5X2")) {
                widget_5X2.setImageResource(R.drawable.type_5x2);
            }
        } else {
            type_layout.setVisibility(View.GONE);
        }
        // The download button's click goes to this activity's onClick, which picks the action from
        // the skin state.
        downloadButton.setOnClickListener(this);
        bindSkinInfo(skinInfo);
    }

    private void bindSkinIntroduction() {
        LinearLayout detailItemIntroduction = (LinearLayout) headView.findViewById(R.id.skin_detail_item_introduction);
        TextView tv_describe = (TextView) detailItemIntroduction.findViewById(R.id.tv_describe);
        // Must be assigned before loadPreviewImages, which adds the image row to this scroll view.
        imageScrollView = (HorizontalScrollView) headView.findViewById(R.id.image_hsv);
        tv_describe.setText(skinInfo.getSkinDetailInfo());
        loadPreviewImages();
    }

    /**
     * Back press asks for confirmation while a download is showing or a recommended download runs;
     * otherwise a half-typed comment leads to confirmExit and an empty one to a plain finish.
     */
    private void handleBackPress() {
        if ((progressLayout.getVisibility() == View.VISIBLE && !isInstalled) || isRecommendDownload) {
            showExitConfirmDialog();
        } else {
            if (!Util
                    .isNullOrEmpty(commentEditText.getText().toString())) {
                confirmExit();
            } else {
                finish();
            }
        }
    }

    /**
     * Compares canonical paths, so "..", symbolic links and duplicate separators are resolved
     * first. The separator is added to the prefix so a base of "/a/skin" accepts "/a/skin/x" but
     * rejects "/a/skin2/x".
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Broadcasts action "SkinDownLoadCancel" carrying this skin's id, so whatever reports
     * BaseDownloadEvent progress for it can stop.
     */
    private void broadcastDownloadCancel() {
        Intent intent = new Intent();
        intent.setAction("SkinDownLoadCancel");
        intent.putExtra("skinId", skinInfo.getId());
        sendBroadcast(intent);
    }

    /**
     * Draws a recommended skin's button from its state and, as a side effect, refreshes the shared
     * installedSkinIds. A free state matches no case, so the button keeps whatever it showed
     * before.
     */
    private void updateRecommendButton(Button button, SkinSDInfo info) {
        SkinBaseFragment.SkinState state = SkinDetailBaseActivity.getSkinState(info, (installedSkinIds = SkinUtil.getInstalledSkinIds()));
        switch (state) {
            // In use: the button stays clickable but disabled and grey, so taps do nothing.
            case useing:
                button.setText(R.string.skin_is_using);
                button.setClickable(true);
                button.setEnabled(false);
                button.setBackgroundResource(R.drawable.common_btn_gray_selector);
                break;
            case apply:
                button.setText(R.string.apply_btn);
                button.setClickable(true);
                button.setEnabled(true);
                button.setBackgroundResource(R.drawable.common_btn_blue_selector);
                break;
            case download:
                button.setText(R.string.download);
                button.setEnabled(true);
                button.setClickable(true);
                button.setBackgroundResource(R.drawable.common_btn_green_selector);
                break;
            case price:
                button.setText(R.string.skin_order_buy);
                button.setEnabled(true);
                button.setClickable(true);
                button.setBackgroundResource(R.drawable.common_btn_green_selector);
                break;
            // Downloading is the only state that turns clicks off completely.
            case downloading:
                button.setText(R.string.app_downloading);
                button.setEnabled(false);
                button.setClickable(false);
                button.setBackgroundResource(R.drawable.common_btn_gray_selector);
                break;
        }
    }

    /**
     * Starts saving the share image on an IO thread and, without waiting for it, builds the share
     * config. The URL carries the skin id, an encrypted and UTF-8 URL-encoded query of user id,
     * and optionally imei and mac, and the device property. Any failure in encryption or encoding
     * leaves the URL empty.
     */
    private ShareContentConfig buildShareConfig() {
        File RootDir = FileTool.getFilesDirOrDefault(getApplicationContext(), "share");
        String shareImagePath = RootDir.getAbsolutePath()
                + "/picture_to_share_skin.jpg";
        new ShareTask(shareImagePath).execute(ThreadType.IO_THREAD);
        //构建分享的配置信息
        String shareContent = getResources().getString(R.string.skin_share);
        String shareTitle = getResources().getString(R.string.skin_share_title);
        String shareUrl = "";
        StringBuilder sb = new StringBuilder();
        sb.append("userid=").append(SkinShopPref.getInstance().getProcessSkinId());
        // Rebuilt from the trimmed string so no trailing whitespace reaches the encrypted payload.
        sb = new StringBuilder(sb.toString().trim());
        ProcessPrefer processPrefer = new ProcessPrefer();
        // Device identifiers are added only when ProcessPrefer allows them in HTTP requests.
        if (processPrefer.isHttpImeiEnabled()) {
            sb.append("&imei=").append(DeviceTool.getImei()).append("&mac=");
            sb = new StringBuilder(sb.toString().trim());
        }

        try {
            sb = new StringBuilder(CertificateCoder.encryptWithCertificate(sb.toString(),
                    this));
            shareUrl = "http://share.example/skinwap/index.php?skinid=" + skinInfo.getId() + "&uv="
                    + URLEncoder.encode(sb.toString(), "UTF-8")
                    + "&version=" + SkinShopPref.getInstance().getDeviceProperty();
        } catch (Exception e) {
            MJLogger.e("SkinDetailActivity", e);
            shareUrl = "";
        }

        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(shareTitle, shareContent);
        builder.shareUrl(shareUrl);
        // WeChat timeline and QQ are both set to share a web page pointing at shareUrl, with the
        // saved local image attached.
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.localImagePath(shareImagePath);
        return builder.build();
    }

    /**
     * Warns that leaving cancels the running download; only the positive button runs confirmExit
     * and then finishes, and the negative one just closes the dialog.
     */
    private void showExitConfirmDialog() {
        MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(this);
        builder.setTitle("贴心提示");
        builder.setMessage("您有正在下载的皮肤，退出页面会取消下载，是否要退出？");
        builder.setPositiveTextRes(R.string.yes);
        builder.setNegativeTextRes(R.string.no);
        builder.setPositiveCallback(new MJDialogDefaultControl.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MJDialog dialog, @NonNull ETypeAction which) {
                confirmExit();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Turns the author response into SkinSDInfo objects in otherCrafts. Every field is read with
     * getString or getJSONObject, so a missing key or a bad number ends parsing silently; skins
     * appended before that point are kept.
     */
    private void parseSkinList(JSONObject json) {
        SkinSDInfo info = null;
        try {
            JSONArray skinListJSONA = json.getJSONArray("skinList");
            String authorId = json.getString("authorId");
            String authorType = json.getString("authorType");
            for (int i = 0; i < skinListJSONA.length(); ++i) {
                JSONObject skinItemJSONO = skinListJSONA.getJSONObject(i);
                String downNumber = skinItemJSONO.getString("downNumber");
                String publishTime = skinItemJSONO.getString("publishTime");
                String score = skinItemJSONO.getString("score");
                String skinShowType = skinItemJSONO.getString("skinShowType");
                String commentNum = skinItemJSONO.getString("commentNum");
                info = new SkinSDInfo();
                // Author id and type come once from the top level and are copied into every skin;
                // a non-numeric value throws before any skin is added.
                info.setAuthorId(Long.parseLong(authorId));
                info.setAuthorType(Long.parseLong(authorType));
                info.setDownNumber(downNumber);
                info.setPublishTime(publishTime);
                info.setRating(score);
                info.setShowType(skinShowType);
                info.setCommentsNum(commentNum);
                //获取《皮肤》(skin)
                JSONObject skinObj = skinItemJSONO.getJSONObject("skin");
                String description = skinObj.getString("description");
                String downUrl = skinObj.getString("downUrl");
                String id = skinObj.getString("id");
                String name = skinObj.getString("name");
                String payType = skinObj.getString("payType");
                String price = skinObj.getString("price");
                String size = skinObj.getString("size");
                String skinVerston = skinObj.getString("skinVersion");
                info.setSkinDetailInfo(description);
                info.setSkinZipAddress(downUrl);
                info.setId(id);
                info.setName(name);
                info.setPayType(payType);
                // Raw price is divided by 100 with integer division: "1200" gives 12 and "150"
                // gives 1.
                info.setPrice(Integer.parseInt(price) / 100);
                info.setSkinSize(size);
                try {
                    // A bad version string leaves the version unset instead of dropping the skin.
                    info.setSkinVerson(Float.parseFloat(skinVerston));
                } catch (Exception e) { }
                //获取《皮肤图片》(skinImage)
                JSONArray skinImage = skinItemJSONO.getJSONArray("skinImage");
                for (int j = 0; j < skinImage.length(); j++) {
                    JSONObject skinimageJSON = skinImage.getJSONObject(j);
                    String height = skinimageJSON.getString("height");
                    String path = skinimageJSON.getString("path");
                    String type = skinimageJSON.getString("type");
                    String width = skinimageJSON.getString("width");
                    // Image type 1 fills the icon fields and types 21, 22 and 23 fill preview
                    // images 1 to 3; any other type is ignored.
                    if (Integer.parseInt(type) == 1) {
                        info.setSkinIconAddress(path);
                        info.setSkinIconHeight(height);
                        info.setSkinIconWidth(width);
                    } else if (Integer.parseInt(type) == 21) {
                        info.setSkinImage1(path);
                        info.setSkinImage1_Height(height);
                        info.setSkinImage1_Width(width);
                    } else if (Integer.parseInt(type) == 22) {
                        info.setSkinImage2(path);
                        info.setSkinImage2_Height(height);
                        info.setSkinImage2_Width(width);
                    } else if (Integer.parseInt(type) == 23) {
                        info.setSkinImage3(path);
                        info.setSkinImage3_Height(height);
                        info.setSkinImage3_Width(width);
                    }
                }
                // The skin is added only after all its fields and images are read, so a malformed
                // item is never half added.
                otherCrafts.add(info);
            }
        } catch (Exception e) { }
    }

    //弹出登录
    private void showLoginRequired() {
        Toast.makeText(this, R.string.skin_validate_un_login, Toast.LENGTH_SHORT).show();
        AccountProvider.getInstance().startLoginActivity(this);
    }

    @Override
    protected void setupTitleBar() {
        findTitleBar();
        titleBar.setTitleText(R.string.base_skin_detail_title);
        MJTitleBar.ActionIcon shareA = new MJTitleBar.ActionIcon(R.drawable.share_black) {
            @Override
            public void onClick(View v) {
                shareSkin();
            }
        };
        skin_detail_shareBtn = titleBar.addAction(shareA);
    }

    @Override
    protected void onBeforeInit() {
        fromSource = "onlineDetail";
        installedSkinIds = SkinUtil.getInstalledSkinIds();
        Intent intent = getIntent();
        if (intent != null) {
            skinInfo = intent.getParcelableExtra("detailInfo");
        }
        if (skinInfo == null) {
            Toast.makeText(this, "网络连接错误,请您稍后重试~", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here stops the lines below, which would all dereference the null skinInfo.
            return;
        }
        commentCount = getIntent().getStringExtra("commentNum");
        // "skin" + id is the form kept in the installed list; baseDownloadStateEvent adds this
        // string on success.
        skinPath = "skin" + skinInfo.getId();
        commentJumpAble = SkinUtil.isSkinInstalled(skinInfo.getId());
        zipFilePath = SkinFolder.getCacheRoot(this).getAbsolutePath() + skinInfo.getId() + ".zip";
        isFreeSkin = skinInfo.getPrice() == 0 ? true : false;
        recommendButtons = new HashMap<>();
        recommendDownloadTasks = new ArrayList<>();
        recommendUnzipTasks = new ArrayList<>();
    }

    /**
     * Total size from the first progress update of DownloadSkinTask; it stays 0 until a non-zero
     * content length arrives, and while it is 0 no percentage is computed.
     */
    private float downloadTotalSize = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void baseDownloadStateEvent(final BaseDownloadEvent event) {
        boolean isCurrentSkin = event != null && skinInfo.getId().equals(event.skinId);
        if (!isCurrentSkin) return;
        // First progress event swaps the download button and share action for the progress bar;
        // later events only update the numbers.
        if (0 == event.status) {//下载中
            skinInfo.setIsDownLoading(1);
            isInstalled = true;
            if (progressLayout.getVisibility() != View.VISIBLE) {
                progressLayout.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                skin_detail_shareBtn.setVisibility(View.GONE);
            }

            float progress = 0;
            if ((float) 0 != event.progress) {
                progress = event.progress;
            }
            // Progress here is on a 0–1000 scale: 437 sets the bar to 437 of 1000 and the label to
            // 437/10 = 43%.
            downloadProgressBar.setMax(1000);
            downloadProgressBar.setProgress((int) progress);
            downloadPercentView.setText(((int) progress / 10) + "%");
        }
        if (1 == event.status) {//下载成功
            isInstalled = false;
            // The installed list is updated before redrawing so getSkinState reports the skin as
            // installed and the button changes to apply.
            installedSkinIds.add(skinPath);
            commentJumpAble = SkinUtil.isSkinInstalled(skinInfo.getId());
            skinInfo.setIsDownLoading(0);
            updateDownloadButtonState();
            updateCommentHint();
            adjustFooterHeight();
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                skin_detail_shareBtn.setVisibility(View.VISIBLE);
            }
        } else if (-1 == event.status) { //下载错误
            // The UI is restored only if the progress bar is visible, so an error before any
            // progress event changes nothing but the flag and the spinner.
            isInstalled = false;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (progressLayout.getVisibility() == View.VISIBLE) {
                progressLayout.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                skin_detail_shareBtn.setVisibility(View.VISIBLE);
                isDownLoading = false;
                skinInfo.setIsDownLoading(0);
                updateDownloadButtonState();
            }
        }
    }

    /**
     * Downloads the current skin's zip on an IO thread with a progress bar, first checking
     * purchase rights for paid skins; on success it starts UnZipFileTask to install it. Results: 5
     * success, -2 download failure, or the nonzero validation code.
     */
    private class DownloadSkinTask extends MJAsyncTask<Void, Integer, Integer> {
        private boolean cancelled;
        private int progress;
        DownloadRequest mRequest = null;

        public DownloadSkinTask() {
            super(ThreadPriority.NORMAL);
        }

        /**
         * Marks the task cancelled before cancel(true), so the progress callback cancels the
         * request and onPostExecute skips all UI work.
         */
        public void cancelDownload() {
            isPrevent = false;
            cancelled = true;
            cancel(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            isPrevent = true;
            String url = "skin/SkinDownload?SkinID=" + skinInfo.getId();
            int validate = 0;
            // Only payType "1" is validated; a nonzero answer is returned unchanged as the result
            // and nothing is downloaded.
            if ("1".equals(skinInfo.getPayType())) {
                validate = SkinUtil.fetchApplyValid(skinInfo.getId());
            } else {
                validate = 0;
            }

            if (validate != 0) {
                return validate;
            }

            try {
                // Each progress callback publishes two updates: {0, total} sets the bar's maximum,
                // then {read, 0} sets its position; onProgressUpdate tells them apart by the
                // second value.
                mRequest = new DownloadRequest(new File(zipFilePath), "https://skinstore.example/" + url, new ProgressListener() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        if (!cancelled) {
                            publishProgress(new Integer[]{
                                    0, (int) contentLength
                            });
                            publishProgress(new Integer[]{
                                    (int) bytesRead, 0
                            });
                        } else {
                            // Once cancelled, the next progress callback cancels the request
                            // itself, so the blocking downloadSync below stops.
                            mRequest.cancel();
                        }
                    }
                });
                try {
                    mRequest.downloadSync();
                    // 5 is returned only after downloadSync returns; any exception deletes the
                    // partial zip and returns -2.
                    return 5;
                } catch (Exception e) {
                    MJLogger.e("SkinDetailActivity", e);
                    Util.deleteFileByPath(zipFilePath);
                    return -2;
                }
            } catch (Exception e) {
                Util.deleteFileByPath(zipFilePath);
                return -2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            isPrevent = false;
            // A user cancel or cancel(true) leaves the UI alone, because the cancel path has
            // already reset it.
            if (cancelled || isCancelled()) {
                return;
            }
            switch (result) {
                case -99:
                    Toast.makeText(SkinDetailActivity.this, getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        skin_detail_shareBtn.setVisibility(View.VISIBLE);
                        isDownLoading = false;
                        updateDownloadButtonState();
                    }
                    Toast.makeText(SkinDetailActivity.this, getString(R.string.network_exception_prompt), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
                    break;
                // Result 4 resets the progress UI like a failure, then opens the purchase dialog
                // with request code 4.
                case 4:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        skin_detail_shareBtn.setVisibility(View.VISIBLE);
                        isDownLoading = false;
                        updateDownloadButtonState();
                    }
                    Toast.makeText(SkinDetailActivity.this, R.string.skin_validate_max_device, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SkinDetailActivity.this, SkinOrderBuyDialog.class);
                    intent.putExtra("skininfo", skinInfo);
                    intent.putExtra("fromWhere", 2);
                    startActivityForResult(intent, 4);
                    break;
                // Success: result code 3 is set for the caller, the bus is told, the progress UI
                // is reset, and the zip is unpacked into this skin's folder from
                // SkinFolder.getSkinDir.
                case 5:
                    setResult(3);
                    String name = BusEvent.SKIN_DOWNLOAD_SUCCESS.name();
                    Bus.getInstance().postNamed(name, name);

                    File file = SkinFolder.getSkinDir(SkinDetailActivity.this, skinInfo.getId());
                    String installDir = file.getAbsolutePath();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (progressLayout.getVisibility() == View.VISIBLE) {
                        progressLayout.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        skin_detail_shareBtn.setVisibility(View.VISIBLE);
                        isDownLoading = false;
                        updateDownloadButtonState();
                    }

                    // Comments are unlocked as soon as the download succeeds, before the unzip
                    // finishes.
                    commentJumpAble = true;
                    unzipTask = new UnZipFileTask(SkinFolder.getCacheRoot(SkinDetailActivity.this).getAbsolutePath()
                            + skinInfo.getId() + ".zip", installDir);
                    unzipTask.execute(ThreadType.IO_THREAD, new Void[]{});
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The maximum is taken from the {0, total} update. With total 1024000 and read 512000,
            // progress is round(512000 / 1024000 × 100) = 50, shown as 50%.
            if (values[1] != 0) {
                downloadProgressBar.setMax(values[1]);
                downloadPercentView.setText("0%");
                downloadTotalSize = values[1];
            }
            if (downloadTotalSize != (float) 0) {
                progress = Math.round(values[0] / downloadTotalSize * 100);
                downloadPercentView.setText(progress + "%");
            }
            downloadProgressBar.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress layout and switches the button to cancel mode if the caller has
            // not already done so.
            isPrevent = false;
            if (progressLayout.getVisibility() == View.GONE) {
                progressLayout.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                skin_detail_shareBtn.setVisibility(View.GONE);
                isDownLoading = true;
                updateDownloadButtonState();
            }
            super.onPreExecute();
        }
    }

    /**
     * Applies an installed or permitted skin on a worker thread behind a non-cancelable dialog,
     * then reports the outcome by code: 900 is handled as success, and the other codes show a
     * toast or open login or purchase.
     */
    protected class ApplyTask extends MJAsyncTask<SkinSDInfo, Void, Integer> {
        private SkinSDInfo info;
        private Dialog loadingDialog;
        /**
         * 0 means the skin on screen, 1 a recommended one; only 0 clears isDownLoading on success.
         */
        private final int fromWay;//0当前皮肤 1推荐皮肤

        public ApplyTask(int fromWay) {
            super(ThreadPriority.NORMAL);
            this.fromWay = fromWay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = new Dialog(SkinDetailActivity.this, R.style.myDialogTheme);
            View view = View.inflate(SkinDetailActivity.this, R.layout.skin_appaly_loading_view, null);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Integer doInBackground(SkinSDInfo... params) {
            // An installed skin is parsed by its "skin"+id name; otherwise the permission check
            // runs and a 0 result parses the skin by its bare id. A nonzero check result is
            // returned as the code.
            info = params[0];
            String skinid = "skin" + info.getId();
            if (SkinUtil.isSkinInstalled(skinid)) {
                return SkinUtil.parseSkinSetting(AppDelegate.getAppContext(), skinid);
            } else {
                int result = SkinUtil.checkSkinPermission(skinid, info);
                if (result == 0) {
                    return SkinUtil.parseSkinSetting(AppDelegate.getAppContext(), info.getId());
                }
                return result;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The dialog is closed before the result is handled so a following toast or dialog is
            // not hidden behind it.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (result) {
                case -1:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                    break;
                case -99:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.network_exception, Toast.LENGTH_SHORT).show();
                    break;
                case 2://未登录
                    showLoginRequired();
                    break;
                case 3:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SkinDetailActivity.this,
                            SkinOrderBuyDialog.class);
                    intent.putExtra("skininfo", info);
                    intent.putExtra("fromWhere", 2);
                    startActivityForResult(intent, 4);
                    break;
                case 4:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.skin_validate_max_device, Toast.LENGTH_SHORT).show();
                    startSkinOrder(info);
                    break;
                // Code 900 shows install_skin_ok only when a widget exists, then redraws both the
                // main and recommended buttons and posts SKIN_APPLY_SUCCESS on the bus.
                case 900:
                    if (MJAppWidgetProvider.getWidgetIds().length > 0) {
                        Toast.makeText(SkinDetailActivity.this,
                                DeviceTool.getStringById(R.string.install_skin_ok), Toast.LENGTH_SHORT).show();
                    }
                    if (fromWay == 0) {
                        isDownLoading = false;
                    }
                    updateDownloadButtonState();
                    refreshRecommendBtn();
                    String eventName = BusEvent.SKIN_APPLY_SUCCESS.name();
                    Bus.getInstance().postNamed(eventName, eventName);
                    break;
                case 902:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.load_skin_info_low_memory, Toast.LENGTH_SHORT).show();
                    break;
                case 901:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.skin_exception, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Downloads a recommended skin through MJDownLoadManager, with no progress bar, then starts
     * RecommendSkinUnZipFileTask; it uses the same validation and result codes as
     * DownloadSkinTask.
     */
    private class RecommendSkinDownLoadTask extends MJAsyncTask<Void, Integer, Integer> {
        private final SkinSDInfo info;
        private RecommendSkinUnZipFileTask unzipTask;

        public RecommendSkinDownLoadTask(SkinSDInfo info) {
            super(ThreadPriority.NORMAL);
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here so back press warns while the download runs; onPostExecute clears it and
            // case 5 sets it again until the unzip task ends.
            isRecommendDownload = true;
            Toast.makeText(SkinDetailActivity.this, "正在下载,请稍等...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String url = "skin/SkinDownload?SkinID=" + info.getId();
            int validate = 0;
            if ("1".equals(info.getPayType())) {
                validate = SkinUtil.fetchApplyValid(info.getId());
            } else {
                validate = 0;
            }

            if (validate != 0) {
                return validate;
            }

            // Same cache-root + id + ".zip" form as zipFilePath, so case 5 below rebuilds the
            // identical path for the unzip.
            String filePath = SkinFolder.getCacheRoot(SkinDetailActivity.this).getAbsolutePath() + info.getId() + ".zip";
            MJDownloadRequest request = new MJDownloadRequest(
                    "https://skinstore.example/" + url, filePath);
            try {
                // Only an IOException counts as failure (-2); a normal return is reported as 5.
                MJDownLoadManager.getInstance().download(request);
            } catch (IOException e) {
                MJLogger.e("SkinDetailActivity", e);
                return -2;
            }
            return 5;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            isRecommendDownload = false;
            switch (result) {
                case -99:
                    Toast.makeText(SkinDetailActivity.this,
                            getString(R.string.network_exception), Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    Toast.makeText(SkinDetailActivity.this,
                            getString(R.string.network_exception_prompt), Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.skin_validate_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.skin_validate_un_buy, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    Toast.makeText(SkinDetailActivity.this,
                            R.string.skin_validate_max_device, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SkinDetailActivity.this, SkinOrderBuyDialog.class);
                    intent.putExtra("skininfo", info);
                    intent.putExtra("fromWhere", 2);
                    startActivityForResult(intent, 4);
                    break;
                case 5:
                    isRecommendDownload = true;
                    setResult(3);
                    String eventName = BusEvent.SKIN_DOWNLOAD_SUCCESS.name();
                    Bus.getInstance().postNamed(eventName, eventName);
                    File file = SkinFolder.getSkinDir(SkinDetailActivity.this, info.getId());
                    String installDir = file.getAbsolutePath();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    unzipTask = new RecommendSkinUnZipFileTask(SkinFolder.getCacheRoot(SkinDetailActivity.this).getAbsolutePath()
                            + info.getId() + ".zip", installDir, info);
                    // Recorded so onDestroy can cancel the unzip along with the downloads.
                    recommendUnzipTasks.add(unzipTask);
                    unzipTask.execute(ThreadType.IO_THREAD, new Void[]{});
                    break;
            }
        }
    }

    /**
     * Unpacks a recommended skin's zip into its skin folder, writes its info and licence files,
     * and refreshes the installed list; the UI side shows the install spinner and reports the
     * outcome.
     */
    private class RecommendSkinUnZipFileTask extends MJAsyncTask<Void, Void, Integer> {
        private final String unzipDir;
        private final String zipPath;
        private final SkinSDInfo info;
        /**
         * Final and always false, so the post-unzip writes always run after a successful unzip.
         */
        private final boolean isReCanceled;
        private File parentFileDir;

        public RecommendSkinUnZipFileTask(String zipPath, String unzipDir, SkinSDInfo info) {
            super(ThreadPriority.NORMAL);
            this.zipPath = zipPath;
            this.unzipDir = unzipDir;
            isReCanceled = false;
            this.info = info;
        }

        /**
         * Extracts every entry under destinationDir. An entry whose resolved path falls outside
         * that folder makes it return false at once, leaving entries written before it in place;
         * any exception also returns false.
         */
        public boolean unzipFile(String zipFileName, String destinationDir) {
            java.util.zip.ZipFile zf = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                File zipFile = new File(zipFileName);
                File destDir = new File(destinationDir);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                zf = new java.util.zip.ZipFile(zipFile);
                for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                    java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry) entries.nextElement();
                    // Each entry gets a new input stream, so the previous one is closed first; the
                    // last one is closed in finally.
                    if (in != null) {
                        in.close();
                    }
                    in = zf.getInputStream(entry);
                    String destPath = destinationDir + File.separator + entry.getName();
                    // Re-reads the path bytes as GB2312 so entry names stored in that encoding
                    // come out as readable characters.
                    destPath = new String(destPath.getBytes("8859_1"), "GB2312");
                    File destfile = new File(destPath);
                    // Checked after renaming and before anything is created, so no directory or
                    // file is made outside the destination.
                    if (!isInsideDir(destDir, destfile)) {
                        return false;
                    }
                    if (entry.isDirectory()) {
                        destfile.mkdirs();
                        continue;
                    }

                    // Parents are created first because entries can arrive before their folder
                    // entry, or without one.
                    if (!destfile.exists()) {
                        parentFileDir = destfile.getParentFile();
                        if (!parentFileDir.exists()) {
                            parentFileDir.mkdirs();
                        }
                        destfile.createNewFile();
                    }

                    if (out != null) {
                        out.close();
                    }
                    out = new FileOutputStream(destfile);
                    byte[] buffer = new byte[8192];
                    int realLength;
                    // Copies in 8192-byte blocks until read returns 0 or -1; FileOutputStream
                    // truncates an existing file first.
                    while ((realLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, realLength);
                    }
                }
                return true;

            } catch (Exception e) {
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException ioe) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                    }
                }
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // showDialog(308) goes through onCreateDialog, which creates the spinner and stores it
            // in loadingDialog; nothing is shown while the activity is finishing.
            if (!isFinishing()) {
                //安装进度对话框
                showDialog(308);
            }
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The info and licence files are written only after every entry is extracted, and the
            // installed list is re-read so the buttons drawn in onPostExecute see the new skin.
            boolean isunzip = unzipFile(zipPath, unzipDir);
            if (isunzip) {
                if (!isReCanceled) {
                    SkinUtil.writeSkinInfoFile(info, unzipDir
                            + "/skininfo.txt");
                    SkinUtil.writeLicence(unzipDir,
                            info);
                    installedSkinIds = SkinUtil.getInstalledSkinIds();
                    return MSG_UNZIP_THREAD_UNZIP_OK;
                }
            } else {
                if (!isReCanceled) {

                }
            }
            return MSG_UNZIP_THREAD_UNZIP_FAIL;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Success toasts, redraws all buttons and posts SKIN_DOWNLOAD_SUCCESS; failure shows a
            // dialog and deletes the partly filled skin folder. Either way the recommended
            // download counts as finished.
            if (result == MSG_UNZIP_THREAD_UNZIP_OK) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(SkinDetailActivity.this,
                        getString(R.string.install_skin_package_ok), Toast.LENGTH_SHORT).show();
                updateDownloadButtonState();
                refreshRecommendBtn();
                String eventName = BusEvent.SKIN_DOWNLOAD_SUCCESS.name();
                Bus.getInstance().postNamed(eventName, eventName);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(SkinDetailActivity.this);
                builder.setTitleRes(R.string.point_info);
                builder.setMessageRes(R.string.install_skin_fail);
                builder.setPositiveTextRes(R.string.ok);
                builder.show();
                try {
                    Util.deleteDirectory(unzipDir);
                } catch (Exception e) {
                }
            }
            isRecommendDownload = false;
            super.onPostExecute(result);
        }
    }

    /**
     * Unpacks the current skin's zip into its skin folder after DownloadSkinTask succeeds, writes
     * its info and licence files, and records it with SkinUtil.saveSkinInfo.
     */
    private class UnZipFileTask extends MJAsyncTask<Void, Void, Integer> {
        private final String unzipDir;
        private final String zipPath;
        private boolean cancelled;

        public UnZipFileTask(String zipPath, String unzipDir) {
            super(ThreadPriority.NORMAL);
            this.unzipDir = unzipDir;
            this.zipPath = zipPath;
            cancelled = false;
        }

        /**
         * Only sets a flag, which doInBackground reads after extraction ends; extraction itself is
         * not interrupted by it.
         */
        public void cancelUnzip() {
            cancelled = true;
        }

        /**
         * Same extraction rules as RecommendSkinUnZipFileTask.unzipFile: renamed entry paths, a
         * containment check per entry, and false on the first escaping entry or on any exception.
         */
        public boolean unzipFile(String zipFileName, String destinationDir) {
            java.util.zip.ZipFile zf = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                File zipFile = new File(zipFileName);
                File destDir = new File(destinationDir);
                if (!destDir.exists())
                    destDir.mkdirs();
                zf = new java.util.zip.ZipFile(zipFile);
                for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements(); ) {
                    java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry) entries.nextElement();
                    if (in != null) {
                        in.close();
                    }
                    in = zf.getInputStream(entry);

                    String destPath = destinationDir + File.separator + entry.getName();
                    destPath = new String(destPath.getBytes("8859_1"), "GB2312");
                    File destfile = new File(destPath);
                    if (!isInsideDir(destDir, destfile)) {
                        return false;
                    }
                    if (entry.isDirectory()) {
                        destfile.mkdirs();
                        continue;
                    }

                    if (!destfile.exists()) {
                        File parentFileDir = destfile.getParentFile();
                        if (!parentFileDir.exists()) {
                            parentFileDir.mkdirs();
                        }
                        destfile.createNewFile();
                    }
                    if (out != null) {
                        out.close();
                    }
                    out = new FileOutputStream(destfile);
                    byte[] buffer = new byte[8192];
                    int realLength;
                    while ((realLength = in.read(buffer)) > 0) {
                        out.write(buffer, 0, realLength);

                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException ioe) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                    }
                }
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (!isFinishing()) {
                //安装进度对话框
                showDialog(308);
            }
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            boolean isunzip = unzipFile(zipPath, unzipDir);
            if (isunzip) {
                // After extraction, a cancel skips the bookkeeping writes and reports failure, so
                // onPostExecute deletes the folder.
                if (!cancelled) {
                    SkinUtil.writeSkinInfoFile(skinInfo, unzipDir + "/skininfo.txt");
                    SkinUtil.writeLicence(unzipDir, skinInfo);
                    SkinUtil.saveSkinInfo(SkinDetailActivity.this, skinInfo.getId());
                    installedSkinIds = SkinUtil.getInstalledSkinIds();
                    return MSG_UNZIP_THREAD_UNZIP_OK;
                }
            } else {
                if (!cancelled) {

                }
            }
            return MSG_UNZIP_THREAD_UNZIP_FAIL;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == MSG_UNZIP_THREAD_UNZIP_OK) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(SkinDetailActivity.this,
                        getString(R.string.install_skin_package_ok), Toast.LENGTH_SHORT).show();
                // Clearing isDownLoading before redrawing lets the button switch from cancel mode
                // to the installed state.
                isDownLoading = false;
                updateDownloadButtonState();
                commentsAdapter.notifyDataSetChanged();
                String eventName = BusEvent.SKIN_DOWNLOAD_SUCCESS.name();
                Bus.getInstance().postNamed(eventName, eventName);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(SkinDetailActivity.this);
                builder.setTitleRes(R.string.point_info);
                builder.setMessageRes(R.string.install_skin_fail);
                builder.setPositiveTextRes(R.string.ok);
                builder.show();
                try {
                    Util.deleteDirectory(unzipDir);
                } catch (Exception e) {
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with unregister in onDestroy; baseDownloadStateEvent only receives events between
        // the two.
        Bus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Flags are set before cancel(true) so task callbacks that still run skip their UI work;
        // the unzip flag is only read once extraction ends.
        if (downloadTask != null) {
            downloadTask.cancelled = true;
            downloadTask.cancel(true);
        }
        if (unzipTask != null) {
            unzipTask.cancelUnzip();
            unzipTask.cancel(true);
        }

        if (recommendDownloadTasks != null && !recommendDownloadTasks.isEmpty()) {
            for (RecommendSkinDownLoadTask task : recommendDownloadTasks) {
                task.cancel(true);
            }
        }

        if (recommendUnzipTasks != null && !recommendUnzipTasks.isEmpty()) {
            for (RecommendSkinUnZipFileTask task : recommendUnzipTasks) {
                task.cancel(true);
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The download UI is put back to its idle state, and isDownLoading is cleared, when the
        // page closes in the middle of a download.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            skin_detail_shareBtn.setVisibility(View.VISIBLE);
            isDownLoading = false;
            updateDownloadButtonState();
        }
        // Runs the back-press logic, which shows the exit dialog, calls confirmExit or finishes
        // depending on the flags and the comment text.
        handleBackPress();
        Bus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 308:
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setMessage(getResources().getString(R.string.install_skin));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                if (!isFinishing())
                    loadingDialog.show();
                return loadingDialog;
            case 315:
                String[] items = getResources().getStringArray(
                        R.array.array_download_method);
                Dialog dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.notification_icon)
                        .setTitle(R.string.download_method_selection)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                boolean isJump = false;
                                // Option 0 opens the skin's APK address in the Play Store app and
                                // closes this screen; if that throws, or another option is picked,
                                // the in-app download starts instead.
                                if (i == 0) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setPackage("com.android.vending");
                                        intent.setData(Uri.parse(skinInfo.getSkinApkAddress()));
                                        startActivity(intent);
                                        finish();
                                        isJump = true;
                                    } catch (Exception e) {
                                        isJump = false;
                                    }
                                }
                                if (!isJump) {
                                    if (progressLayout.getVisibility() == View.GONE) {
                                        progressLayout.setVisibility(View.VISIBLE);
                                        downloadButton.setVisibility(View.GONE);
                                        skin_detail_shareBtn.setVisibility(View.GONE);
                                        isDownLoading = true;
                                        updateDownloadButtonState();
                                    }

                                    downloadTask = new DownloadSkinTask();
                                    downloadTask.execute(ThreadType.IO_THREAD, new Void[]{});
                                }
                            }
                        }).show();
                return dialog;
        }
        return null;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        downloadButton.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        authorOthersTitleLayout = (LinearLayout) headView.findViewById(R.id.skin_author_others_tv);
        authorOthersDivider = (ImageView) headView.findViewById(R.id.tv_author_others_divider);
        authorOthersLayout = (RelativeLayout) headView.findViewById(R.id.skin_author_others_layout);
        authorIndexControl = (CityIndexControlView) headView.findViewById(R.id.skin_author_others_index_control);
        TextView tv_author = (TextView) headView.findViewById(R.id.tv_author_others);
        tv_author.setText(skinInfo.getAuthor() + getResources().getString(R.string.recommend_skin_name));
        publishTimeView.setVisibility(View.VISIBLE);
        initCommentList();
        //资料介绍
        bindSkinBaseInfo();
        //皮肤介绍
        bindSkinIntroduction();
        if (isFreeSkin) {
            //作者其他皮肤
            setupAuthorCarousel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the page clears isDownLoading and redraws the main and recommended buttons
        // from the current state.
        hideCommentInput();
        isDownLoading = false;
        updateDownloadButtonState();
        refreshRecommendBtn();
    }

    @Override
    protected void onRestart() {
        // Drops and re-reads the installed list, since skins may have been installed or removed
        // while the page was stopped.
        if (installedSkinIds != null) {
            installedSkinIds.clear();
            installedSkinIds = null;
        }

        installedSkinIds = SkinUtil.getInstalledSkinIds();
        if (commentsAdapter != null) {
            commentsAdapter.notifyDataSetChanged();
        }
        super.onRestart();
    }

    @Override
    protected void onPayedSkinUpdated() {
        super.onPayedSkinUpdated();
        // After a purchase, the button reads as a plain download.
        downloadButton.setText(getResources().getString(R.string.download));
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Draws the main button: a running download shows red cancel whatever the state, otherwise the
     * label and colour follow getSkinState.
     */
    protected void updateDownloadButtonState() {
        SkinBaseFragment.SkinState state = getSkinState(skinInfo, installedSkinIds);
        if (isDownLoading) {
            downloadButton.setText(R.string.cancel);
            downloadButton.setClickable(true);
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(R.drawable.common_btn_red_selector);

        } else {
            switch (state) {
                case useing:
                    downloadButton.setText(R.string.skin_is_using);
                    downloadButton.setClickable(true);
                    downloadButton.setEnabled(false);
                    downloadButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
                    break;
                case apply:
                    downloadButton.setText(R.string.apply_btn);
                    downloadButton.setClickable(true);
                    downloadButton.setEnabled(true);
                    downloadButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
                    break;
                case download:
                    downloadButton.setText(R.string.download);
                    downloadButton.setEnabled(true);
                    downloadButton.setClickable(true);
                    downloadButton.setBackgroundResource(R.drawable.common_btn_green_selector);
                    break;
                case price:
                    // Shows the integer price plus the currency string, e.g. price 12 followed by
                    // the pay_mo_bi text.
                    downloadButton.setText(skinInfo.getPrice() + getResources().getString(R.string.pay_mo_bi));
                    downloadButton.setEnabled(true);
                    downloadButton.setClickable(true);
                    downloadButton.setBackgroundResource(R.drawable.common_btn_green_selector);
                    break;
                case downloading:
                    downloadButton.setText(R.string.app_downloading);
                    downloadButton.setEnabled(false);
                    downloadButton.setClickable(false);
                    downloadButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
                    break;
                // A free skin is offered only while the network is up; offline, the button is grey
                // and unclickable.
                case free:
                    downloadButton.setText(R.string.pay_free);
                    if (DeviceTool.isNetworkAvailable()) {
                        downloadButton.setEnabled(true);
                        downloadButton.setClickable(true);
                        downloadButton.setBackgroundResource(R.drawable.common_btn_green_selector);
                    } else {
                        downloadButton.setEnabled(false);
                        downloadButton.setClickable(false);
                        downloadButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
                    }
                    break;
            }
        }
    }

    /**
     * Redraws every recommended card's button from the skin states; recommendButtons is null until
     * onBeforeInit creates it.
     */
    public void refreshRecommendBtn() {
        if (recommendButtons != null) {
            for (Map.Entry<Button, SkinSDInfo> entry : recommendButtons.entrySet()) {
                updateRecommendButton(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.skin_detail_download) {
            //获取皮肤状态(免费,已购买,使用中,下载中)
            SkinBaseFragment.SkinState state = getSkinState(skinInfo, installedSkinIds);
            // In cancel mode the task is stopped, the partial zip deleted and the progress UI
            // reset; the delete is wrapped so a failure cannot stop the UI reset.
            if (isDownLoading) {
                //取消下载
                if (downloadTask != null) {
                    downloadTask.cancelDownload();
                }
                downloadProgressBar.setProgress(0);
                downloadPercentView.setText("0%");
                try {
                    Util.deleteFileByPath(zipFilePath);
                } catch (Exception e) {
                    MJLogger.e("SkinDetailActivity", e);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    skin_detail_shareBtn.setVisibility(View.VISIBLE);
                    isDownLoading = false;
                    updateDownloadButtonState();
                }
            } else {
                switch (state) {
                    // Same widget and Doze checks as on recommended cards, but ApplyTask(0) marks
                    // the skin on screen.
                    case apply:
                        EventManager.getInstance().onEvent(EVENT_TAG.SKIN_APPLY, skinInfo.getId());
                        if (MJAppWidgetProvider.getWidgetIds().length <= 0) {
                            String message;
                            try {
                                message = Util.toHalfWidth(getResources().getString(
                                        R.string.dialog_add_widget_tutorial));
                                MJDialogDefaultControl.Builder builder = new MJDialogDefaultControl.Builder(SkinDetailActivity.this);
                                builder.setTitleRes(R.string.point_info);
                                builder.setMessage(message);
                                builder.setPositiveTextRes(R.string.ok);
                                builder.show();
                            } catch (Resources.NotFoundException e) {
                                MJLogger.e("SkinDetailActivity", e);
                            }
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.skin_switch), Toast.LENGTH_SHORT).show();
                            if (DozeUtil.needsBatteryOptimizationExemption(this, skinInfo.getDirPathName())) {
                                DozeUtil.showDozeSettingDialog(this, new DozeUtil.UserSettingListener() {
                                    @Override
                                    public void onDialogDismissed() {
                                        new ApplyTask(0).execute(ThreadType.NORMAL_THREAD, skinInfo);
                                    }
                                });
                            } else {
                                new ApplyTask(0).execute(ThreadType.NORMAL_THREAD, skinInfo);
                            }
                        }
                        break;
                    case download:
                    case free:
                        EventManager.getInstance().onEvent(EVENT_TAG.SKIN_DETAIL_DOWNLOAD, skinInfo.getId());
                        if (!DeviceTool.isNetworkAvailable()) {
                            Toast.makeText(this, R.string.network_exception, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The task starts first and the progress UI is shown afterwards;
                        // onPreExecute does the same visibility check, so whichever runs first
                        // shows it and the other does nothing.
                        downloadTask = new DownloadSkinTask();//网络任务的开始
                        downloadTask.execute(ThreadType.IO_THREAD, new Void[]{});
                        if (progressLayout.getVisibility() == View.GONE) {
                            progressLayout.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.GONE);
                            skin_detail_shareBtn.setVisibility(View.GONE);
                            isDownLoading = true;
                            updateDownloadButtonState();
                        }
                        break;
                    case price:
                        if (!DeviceTool.isNetworkAvailable()) {
                            Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //没有登录时去登录
                        if (!SkinShopPref.getInstance().isLogin()) {
                            Toast.makeText(this, R.string.skin_login_download, Toast.LENGTH_SHORT).show();
                            AccountProvider.getInstance().startLoginActivity(this);
                            return;
                        } else {
                            // A logged-in user goes to the purchase dialog for the skin on screen.
                            startCurrentSkinOrder();
                        }
                        break;
                    case useing:
                        break;
                    case downloading:
                        break;
                }
            }
        } else if (id == R.id.skin_detail_download_cancel) {
            //取消下载
            if (isInstalled) {
                isDownLoading = true;
                skinInfo.setIsDownLoading(0);//取消下载
                broadcastDownloadCancel();
                isInstalled = false;
            }
            if (isDownLoading) {
                if (downloadTask != null) {
                    downloadTask.cancelDownload();
                }
                downloadProgressBar.setProgress(0);
                downloadPercentView.setText("0%");
                try {
                    Util.deleteFileByPath(zipFilePath);
                } catch (Exception e) {
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    skin_detail_shareBtn.setVisibility(View.VISIBLE);
                    isDownLoading = false;
                    updateDownloadButtonState();
                }
            }
        } else if (id == R.id.skin_detail_loginbtn) {
            // Commenting needs a login and an installed skin; otherwise the login screen or a hint
            // toast is shown.
            if (!SkinShopPref.getInstance().isLogin()) {
                AccountProvider.getInstance().startLoginActivity(this);
            } else {
                if (commentJumpAble) {
                    commentType = SkinDetailBaseActivity.CmtType.Comment.ordinal();
                    showCommentInput();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.skin_prompt_not_comment_hint),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //分享皮肤
    private class ShareTask extends MJAsyncTask<Void, Void, Void> {
        private String shareImagePath;

        public ShareTask(String shareImagePath) {
            super(ThreadPriority.NORMAL);
            this.shareImagePath = shareImagePath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveDetailImage(shareImagePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // mShareManager is set by shareSkin before this task starts, so the null check only
            // matters if it never was.
            if (mShareManager != null) {
                mShareManager.prepareSuccess(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (super.onKeyDown(keyCode, event)) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
        }
        return true;
    }
}

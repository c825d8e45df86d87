/*
 * Shows a share page for one postcard order: the postcard front image over one of four selectable
 * backgrounds, the sender's name and a panel that shares a picture. readIntentData fills the
 * backgrounds and their per-order image paths, initView sizes the image, and initData loads it and
 * wires sharing, so onCreate must keep that order. On a share tap the background layout is
 * captured into a bitmap on the main thread. The bitmap is written to the selected background's
 * path on an IO thread unless that file exists, and the outcome sets whether the panel is
 * cancelable.
 */
package com.dradenix.postcard.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.postcard.entity.OrderShareBgBean;
import com.dradenix.postcard.R;
import com.dradenix.postcard.share.OnShareClick;
import com.dradenix.postcard.share.PaneShareView;
import com.dradenix.postcard.view.EditOrderShareBgIndicator;
import com.dradenix.share.ShareImageManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.share.image.ShareImageControl;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.FileTool;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderShareActivity extends MJActivity {
    private MJTitleBar titleBar;
    RelativeLayout shareBgLayout;
    TextView markedWordsView;
    private TextView userNameView;
    private ImageView postcardImage;
    private EditOrderShareBgIndicator bgIndicator;
    PaneShareView shareView;
    /**
     * Intent extra keys read by readIntentData.
     */
    public static final String POSTCARD_FRONT_URL = "postcard_front_url";
    public static final String ORDER_NO = "order_no";
    public static final String SEND_NAME = "send_name";
    private String sendName;
    private String postcardFrontUrl;
    private List<OrderShareBgBean> bgItems;
    /**
     * Four PNG paths, one per background, indexed like bgItems so that selectedBgIndex picks the
     * matching file.
     */
    String[] shareImagePaths;
    /**
     * Index of the chosen background, set by the indicator; it stays 0 until the user picks one.
     */
    int selectedBgIndex = 0;
    private int imageWidth;
    private int imageHeight;
    /**
     * True only after Picasso reports a successful load; sharing captures nothing while it is
     * false.
     */
    boolean imageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mjpostcard_activity_order_share);

        readIntentData();
        initView();
        setupBgIndicator();
        initData();
    }

    private void initData() {
        // The indicator gets the four background items; the layout's own background changes only
        // on an item click.
        bgIndicator.setData(bgItems);
        if (!TextUtils.isEmpty(sendName)) {
            userNameView.setText("【"+sendName+"】送出了明信片和祝福");
        }
        // Without a URL the default drawable is shown and imageLoaded stays false, so a share tap
        // will not capture.
        if (TextUtils.isEmpty(postcardFrontUrl)) {
            postcardImage.setImageResource(R.drawable.waterfall_item_default_1);
            imageLoaded = false;
        } else {
            // The load is resized to the size set in initView and center-cropped, with the default
            // drawable as both placeholder and error image.
            RequestCreator creator = Picasso.with(this).load(postcardFrontUrl);
            creator.resize(imageWidth, imageHeight);
            creator.centerCrop();
            creator.placeholder(R.drawable.waterfall_item_default_1);
            creator.error(R.drawable.waterfall_item_default_1);
            creator.into(postcardImage, new Callback() {
                @Override
                public void onSuccess() {
                    imageLoaded = true;
                }

                @Override
                public void onError() {
                    imageLoaded = false;
                }
            });
        }

        // The config is built once here, for the background selected at this moment.
        final ShareContentConfig config = buildShareConfig();
        shareView.setupChannels(this, config, new OnShareClick() {
            @Override
            public void onShare() {
                // If the image is not loaded, the panel is made non-cancelable and nothing is
                // captured or saved.
                if (!imageLoaded){
                    shareView.setCancelable(false);
                } else {
                    // The marked-words view is hidden so it stays out of the capture; onNext shows
                    // it again.
                    markedWordsView.setVisibility(View.GONE);
                    // Capture the selected background on the main thread and save it as the share image off the main thread unless it already exists
                    final Bitmap shareBitmap = FileTool.fileExists(shareImagePaths[selectedBgIndex]) ? null
                            : ShareImageManager.loadBitmapFromView(shareBgLayout, shareBgLayout.getWidth(), shareBgLayout.getHeight(), true);
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            // Points the shared config at the file for the background selected
                            // now, since the config was built for the selection at startup.
                            config.setLocalImagePath(shareImagePaths[selectedBgIndex]);
                            if (!FileTool.fileExists(shareImagePaths[selectedBgIndex])) {
                                // The capture ran on the main thread and read view sizes there; the
                                // layout must already be measured or the bitmap has zero size.
                                Bitmap bitmap = shareBitmap;
                                final boolean flag = ShareImageManager.saveShareImage(AppDelegate.getAppContext(), new ShareImageControl(bitmap,
                                        android.R.color.white, null, true, shareImagePaths[selectedBgIndex]));
                                // Emits "1" when the file already exists or was saved and "2" when
                                // saving failed.
                                emitter.onNext(flag ? "1" : "2");
                            } else {
                                emitter.onNext("1");
                            }
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(String result) {
                                    // Runs on the main thread after the IO work; the panel becomes
                                    // cancelable only for "1".
                                    markedWordsView.setVisibility(View.VISIBLE);
                                    if (result.equals("1")) {
                                        shareView.setCancelable(true);
                                    } else {
                                        shareView.setCancelable(false);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            }

            @Nullable
            @Override
            public JSONObject getShareData(@NotNull String s) {
                // No extra share data is supplied.
                return null;
            }
        }, EVENT_TAG.NEWLIVEVIEW_POSTCARD_ORDER_DETAIL_SHARE, ShareFromType.PostCard);
    }

    private void initView() {
        titleBar = (MJTitleBar) findViewById(R.id.title_layout);
        titleBar.setTitleText("分享也是一种陪伴");
        shareBgLayout = (RelativeLayout) findViewById(R.id.rl_share_bg);
        markedWordsView = (TextView) findViewById(R.id.tv_share_marked_words);
        userNameView = (TextView) findViewById(R.id.tv_share_user);
        postcardImage = (ImageView) findViewById(R.id.iv_share_postcard);
        ViewGroup.LayoutParams layoutParams = postcardImage.getLayoutParams();
        // Width is the screen width less 108 dp, and height keeps a 1.79 ratio; a 1080 px screen
        // at 3x density gives 1080 - 324 = 756 px wide and 756 / 1.79 ≈ 422 px high after
        // truncation.
        imageWidth = DeviceTool.getScreenWidth() - DeviceTool.dpToPx(108f);
        imageHeight = (int) (imageWidth / 1.79f);
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        postcardImage.setLayoutParams(layoutParams);
        bgIndicator = (EditOrderShareBgIndicator) findViewById(R.id.indicator);
        shareView = (PaneShareView) findViewById(R.id.view_shareview);
    }

    private void readIntentData() {
        String ordersNo =getIntent().getStringExtra(ORDER_NO);
        sendName = getIntent().getStringExtra(SEND_NAME);
        postcardFrontUrl = getIntent().getStringExtra(POSTCARD_FRONT_URL);
        postcardFrontUrl = getIntent().getStringExtra(POSTCARD_FRONT_URL);
        int[] bigBgRes = new int[]{R.drawable.mjpostcard_order_share_bg_standard,
                R.drawable.mjpostcard_order_share_bg_lover,
                R.drawable.mjpostcard_order_share_bg_parents,
                R.drawable.mjpostcard_order_share_bg_friend};

        int[] smallImgRes = new int[]{R.drawable.mjpostcard_order_share_bg_standard_small,
                R.drawable.mjpostcard_order_share_bg_lover_small,
                R.drawable.mjpostcard_order_share_bg_parents_small,
                R.drawable.mjpostcard_order_share_bg_friend_small};
        String[] smallImgName = new String[]{"标准模式", "给爱人", "给父母", "给朋友"};

        // Each path is the "share" files directory, a separator, the order number and a background
        // suffix, so order A1 gives .../A1shareOD_lover.png, and a missing order number puts the
        // text null in the name. The same order and background reuse one file, which onShare does
        // not rewrite.
        shareImagePaths = new String[]{FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(),"share").getAbsolutePath()
                + File.separator + ordersNo + "shareOD_standard.png",
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(),"share").getAbsolutePath()
                        + File.separator + ordersNo + "shareOD_lover.png",
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(),"share").getAbsolutePath()
                        + File.separator + ordersNo + "shareOD_parents.png",
                FileTool.getFilesDirOrDefault(AppDelegate.getAppContext(),"share").getAbsolutePath()
                        + File.separator + ordersNo + "shareOD_friend.png"};
        bgItems = new ArrayList<>();
        // Builds four background entries whose name, small thumbnail and large drawable come from
        // the same index of the arrays above.
        for (int i = 0; i <4; i++) {
            OrderShareBgBean orderShareBgBean = new OrderShareBgBean();
            orderShareBgBean.name = smallImgName[i];
            orderShareBgBean.imgRes = smallImgRes[i];
            orderShareBgBean.imgResBig = bigBgRes[i];
            bgItems.add(orderShareBgBean);
        }
    }

    private void setupBgIndicator() {
        bgIndicator.setItemClickListener(new EditOrderShareBgIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A click records the index used for the share path and swaps the layout
                // background that the capture reads.
                selectedBgIndex = position;
                shareBgLayout.setBackgroundResource(bgItems.get(position).imgResBig);
            }
        });
    }

    private ShareContentConfig buildShareConfig() {
        // Every text field given here is empty; only the local image path and the picture content
        // type for the WX_FRIEND and WB channels carry values.
        ShareContentConfig.Builder builder = new ShareContentConfig.Builder("","");
        builder.localImagePath(shareImagePaths[selectedBgIndex]);
        builder.shareUrl("");
        builder.description("");
        builder.description("");
        builder.localImagePath(shareImagePaths[selectedBgIndex]);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.PIC);
        builder.putShareType(ShareChannelType.WB, ShareContentType.PIC);
        return builder.build();
    }
}

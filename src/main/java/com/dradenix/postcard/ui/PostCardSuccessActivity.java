/*
 * Shows the postcard purchase success screen: the bought card image slides down into an envelope,
 * the open envelope is swapped for a closed front with wings and clouds, and share and return
 * actions are offered. onCreate binds views, wires the title bar and buttons, then initData reads
 * the intent, sizes the envelope layers from the screen size, starts the card drop and sends the
 * share-info request. When the drop animation ends, its callback hides the open envelope layers
 * and, 100 ms later, starts the endlessly repeating wing animation, which onPause cancels and
 * onResume restarts. share() reads the shareInfo field that the request's success callback fills.
 */
package com.dradenix.postcard.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.base.MJActivity;
import com.dradenix.http.postcard.ShareInfoRequest;
import com.dradenix.http.postcard.entity.ShareInfoResult;
import com.dradenix.postcard.R;
import com.dradenix.postcard.domian.PostCardItem;
import com.dradenix.requestcore.MJException;
import com.dradenix.requestcore.MJHttpCallback;
import com.dradenix.share.MJThirdShareManager;
import com.dradenix.share.entity.ShareChannelType;
import com.dradenix.share.entity.ShareContentConfig;
import com.dradenix.share.entity.ShareContentType;
import com.dradenix.share.entity.ShareFromType;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.ToastTool;
import com.dradenix.tool.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Acts as its own click listener for the two bottom buttons and as the listener of the card-drop
 * animator, so onAnimationEnd here runs once the card has reached the envelope.
 */
public class PostCardSuccessActivity extends MJActivity implements View.OnClickListener,
        Animator.AnimatorListener {
    /**
     * Intent extra keys: the order number sent with the share-info request, an optional Class
     * opened on return, and the Parcelable PostCardItem whose image is shown.
     */
    public static final String EXTRA_DATA_ORDER_NO = "extra_data_order_no";
    public static final String EXTRA_DATA_INDEXACTIVITY_CLASS = "extra_data_indexactivity_class";
    public static final String EXTRA_DATA_POSTCARD_ITEM = "extra_data_postcard_item";
    private MJTitleBar titleBar;
    private View rootLayout;
    private ImageView cardImage;
    private ImageView envelopeBack;
    private ImageView envelopeBack2;
    private ImageView envelope;
    private ImageView envelopeFront;
    private ImageView wingLeft;
    private ImageView wingRight;
    private ImageView cloud1;
    private ImageView cloud2;
    private ImageView cloud3;
    private TextView shareButton;
    private TextView returnButton;
    private PostCardItem postCardItem;
    private String orderNo;
    /**
     * Stays null until requestShareInfo gets an OK response; share() checks it and shows a toast
     * instead of sharing while it is null.
     */
    private ShareInfoResult shareInfo;
    /**
     * 纸鹤拍打的动画
     */
    private ValueAnimator animator;
    /**
     * Set in onResume and read in onPause to report how long the page was visible; zero means
     * onResume has not run yet.
     */
    private long startTime;

    /**
     * Loads a drawable through Picasso, scaled to fit the view's bounds while keeping its aspect
     * ratio; fit() defers the load until the view has been measured.
     */
    private void loadImage(ImageView view, int resourceId) {
        RequestCreator creator = Picasso.with(this).load(resourceId);
        creator.centerInside();
        creator.fit();
        creator.into(view);
    }

    /**
     * ImageView设置布局参数
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        // The cast requires the view's parent to be a RelativeLayout. A zero argument keeps the
        // existing margin on that side.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams != null) {
            if (left != 0) {
                layoutParams.leftMargin = left;
            }
            if (top != 0) {
                layoutParams.topMargin = top;
            }
            if (right != 0) {
                layoutParams.rightMargin = right;
            }
            if (bottom != 0) {
                layoutParams.bottomMargin = bottom;
            }
        }
        // Reassigning the params makes the view request a new layout so the new margins take
        // effect.
        view.setLayoutParams(layoutParams);
    }

    /**
     * View设置宽高
     */
    private void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // A value of -1 is ViewGroup.LayoutParams.MATCH_PARENT, which initData uses to stretch
            // the envelope layers to the container width.
            layoutParams.width = width;
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * 纸鹤拍打的动画
     */
    private void startWingAnimation() {
        if (animator == null) {
            // The value runs 0 to 1 and back to 0 in each 450 ms cycle and repeats without end;
            // because the path is symmetric, each repeat joins the last with no jump.
            animator = ValueAnimator.ofFloat(0f, 1f, 0f);
            animator.setDuration(450);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                // Both come from dp2px. flapOffset is reused as the envelope's extra rise, the
                // cloud drift and one end of each wing's swing.
                private int flapOffset = DeviceTool.dp2px(4);
                private int flapAngle = DeviceTool.dp2px(8);
                private boolean firstFrame = true;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Runs once, on the first frame after the start delay: it reveals wings and
                    // clouds and sets each wing's rotation pivot near its inner lower corner,
                    // using the views' sizes at that moment.
                    if (firstFrame) {
                        firstFrame = false;
                        envelopeFront.setTranslationY(-DeviceTool.dp2px(15));
                        wingLeft.setVisibility(View.VISIBLE);
                        wingRight.setVisibility(View.VISIBLE);
                        wingLeft.setPivotX(wingLeft.getWidth() * 0.8f);
                        wingLeft.setPivotY(wingLeft.getHeight() * 0.7f);
                        wingRight.setPivotX(wingRight.getWidth() * 0.2f);
                        wingRight.setPivotY(wingRight.getHeight() * 0.7f);
                        cloud1.setVisibility(View.VISIBLE);
                        cloud2.setVisibility(View.VISIBLE);
                        cloud3.setVisibility(View.VISIBLE);
                    }

                    Float value = (Float) animation.getAnimatedValue();
                    // Example, if dp2px(4) is 8 and dp2px(8) is 16: at value 0 the envelope sits
                    // 15dp up, the left wing at -16 degrees, the right at 16, clouds unshifted; at
                    // value 1 the envelope rises 8 px more, the left wing reaches 8, the right -8,
                    // and the clouds shift 8 px right.
                    float translationY = -flapOffset * value - DeviceTool.dp2px(15);
                    int startAngle = -flapAngle;
                    int endAngle = flapOffset;
                    float angle = startAngle + (endAngle - startAngle) * value;

                    float wingRightStart = flapAngle;
                    float wingRightEnd = -flapOffset;
                    float wingRightAngle = wingRightStart + (wingRightEnd - wingRightStart) * value;
                    float cloudTranslation = flapOffset * value;

                    envelopeFront.setTranslationY(translationY);
                    wingLeft.setRotation(angle);
                    wingRight.setRotation(wingRightAngle);
                    cloud1.setTranslationX(cloudTranslation);
                    cloud2.setTranslationX(cloudTranslation);
                    cloud3.setTranslationX(cloudTranslation);
                }
            });
            // This delay matches the 700 ms rise of envelopeFront started in onAnimationEnd, so
            // flapping begins once the envelope has lifted.
            animator.setStartDelay(700);
            animator.start();
        } else {
            // A later call, from onResume after onPause cancelled it, restarts the same animator;
            // its listener's firstFrame is already false, so the reveal setup is not repeated.
            animator.start();
        }
    }

    /**
     * 初始化数据和加载UI
     */
    private void initData() {
        Intent data = getIntent();
        // Without an intent nothing is loaded, no animation starts and no share request is sent.
        if (data == null) {
            return;
        }
        postCardItem = data.getParcelableExtra(EXTRA_DATA_POSTCARD_ITEM);
        orderNo = data.getStringExtra(EXTRA_DATA_ORDER_NO);

        // A cropped image URI, when present, is shown instead of the card's front image URL.
        if (postCardItem.cropUri == null) {
            RequestCreator creator = Picasso.with(this).load(postCardItem.postcard_front_url);
            creator.centerInside();
            creator.fit();
            creator.into(cardImage);
        } else {
            RequestCreator creator = Picasso.with(this).load(postCardItem.cropUri);
            creator.centerInside();
            creator.fit();
            creator.into(cardImage);
        }

        loadImage(envelopeBack, R.drawable.mjpostcard_success_envelope_back);
        loadImage(envelopeBack2, R.drawable.mjpostcard_success_envelope_back2);
        loadImage(envelope, R.drawable.mjpostcard_success_envelope);
        loadImage(envelopeFront, R.drawable.mjpostcard_success_envelope_front);

        // Initial state: the card and the open envelope layers are visible; envelopeBack2 and
        // envelopeFront stay hidden until onAnimationEnd swaps them in.
        cardImage.setVisibility(View.VISIBLE);
        envelopeBack.setVisibility(View.VISIBLE);
        envelopeBack2.setVisibility(View.INVISIBLE);
        envelope.setVisibility(View.VISIBLE);
        envelopeFront.setVisibility(View.INVISIBLE);

        // Sizes are fractions of the screen. For a 1080x1920 screen: width 415, height 545,
        // heightA 415/310*199 = 266, envelopeBack 423 tall, envelopeBack2 303 tall, card 415 minus
        // 4dp wide; each divisor pair keeps a drawable's aspect ratio.
        int width = (int) (DeviceTool.getScreenWidth() / 2.6f);
        int height = (int) (DeviceTool.getScreenHeight() / 3.52f);
        int heightA = (int) (width / 310f * 199);
        int envelope_padding = DeviceTool.dp2px(4);
        setSize(rootLayout, width, height);
        setSize(envelopeBack, -1, (int) (width / 298f * 304));
        setSize(envelopeBack2, -1, (int) (width / 304f * 222));
        setSize(envelope, -1, heightA);
        setSize(envelopeFront, -1, heightA);
        setSize(cardImage, width - envelope_padding, heightA);

        // Wing tops sit at height/2.12, for example 257 px when height is 545.
        setMargins(wingLeft, 0, (int) (height / 2.12f), 0, 0);
        setMargins(wingRight, 0, (int) (height / 2.12f), 0, 0);
        int c1l = DeviceTool.dp2px(30);
        int c1t = DeviceTool.dp2px(50);
        int c2r = DeviceTool.dp2px(30);
        int c2t = DeviceTool.dp2px(50);
        int c3t = DeviceTool.dp2px(70);
        setMargins(cloud1, c1l, c1t, 0, 0);
        setMargins(cloud2, 0, c2t, c2r, 0);
        setMargins(cloud3, 0, (int) (height / 1.1f), c3t, 0);

        // The card starts one card height above its laid-out position and, after 1.5 s, moves down
        // by the container height, ending at height - heightA, e.g. 545 - 266 = 279 px;
        // setListener(this) makes its end call onAnimationEnd.
        cardImage.setTranslationY(-heightA);
        cardImage.animate()
                .translationYBy(height)
                .setDuration(1600)
                .setStartDelay(1500)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(this)
                .start();
        // Sent while the animation runs, so the share button can be pressed before the result
        // arrives.
        requestShareInfo();
    }

    /**
     * Must run before initTitleBar and initData, which use these fields.
     */
    private void initView() {
        titleBar = (MJTitleBar) findViewById(com.dradenix.postcard.R.id.title_layout);
        rootLayout = findViewById(com.dradenix.postcard.R.id.rl_layout);
        cardImage = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_image);
        envelopeBack = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_envelope_back);
        envelopeBack2 = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_envelope_back2);
        envelope = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_envelope);
        envelopeFront = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_envelope_front);
        wingLeft = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_wing_left);
        wingRight = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_wing_right);
        cloud1 = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_cloud_1);
        cloud2 = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_cloud_2);
        cloud3 = (ImageView) findViewById(com.dradenix.postcard.R.id.iv_cloud_3);
        shareButton = (TextView) findViewById(com.dradenix.postcard.R.id.tv_share_btn);
        returnButton = (TextView) findViewById(com.dradenix.postcard.R.id.tv_return_btn);
    }

    private void share() {
        if (shareInfo == null) {
            ToastTool.showToast("\u5206\u4eab\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
            return;
        }
        // Each channel registered with putShareType gets web page content built from the
        // server-provided URL, title, description and image.
        MJThirdShareManager mapManager = new MJThirdShareManager(this, null);
        String url = shareInfo.share_url;
        String title = shareInfo.share_title;
        String description = shareInfo.share_description;

        ShareContentConfig.Builder builder = new ShareContentConfig.Builder(title, description);
        builder.shareUrl(url);
        builder.imageUrl(shareInfo.share_image);
        builder.shareChannel(ShareChannelType.MESSAGE);
        builder.putShareType(ShareChannelType.WX_TIMELINE, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.QQ, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WB, ShareContentType.WEBPAGE);
        builder.putShareType(ShareChannelType.WX_FRIEND, ShareContentType.WEBPAGE);
        ShareContentConfig config = builder.build();
        mapManager.doShare(ShareFromType.PostCard, config, false);

    }

    private void initTitleBar() {
        titleBar.setTitleText("\u8d2d\u4e70\u6210\u529f");
        // The title-bar share icon and the bottom share button both call share() and log the same
        // click event with property 1.
        titleBar.addAction(new MJTitleBar.ActionIcon(com.dradenix.postcard.R.drawable.title_share_selector) {
            @Override
            public void onClick(View view) {
                share();
                EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_SUCCESS_CLICK, "1");
            }
        });
        shareButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
    }

    /**
     * 获取分享参数
     */
    private void requestShareInfo() {

        ShareInfoRequest request = new ShareInfoRequest(orderNo);
        // The result arrives asynchronously; a non-OK or failed response leaves shareInfo null,
        // and onFailed does nothing, so failure only shows up as the toast in share().
        request.execute(new MJHttpCallback<ShareInfoResult>() {
            @Override
            protected void onSuccess(ShareInfoResult result) {
                if (result != null && result.OK()) {
                    shareInfo = result;
                }
            }

            @Override
            protected void onFailed(MJException e) {
            }
        });
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Fires when the card finishes dropping: the card and open envelope layers go away and
        // envelopeBack2 shows for 100 ms before the closed envelopeFront replaces it, rises 15dp
        // over 700 ms and the wings start.
        cardImage.setVisibility(View.GONE);
        envelopeBack.setVisibility(View.GONE);
        envelopeBack2.setVisibility(View.VISIBLE);
        envelope.setVisibility(View.GONE);
        envelopeBack2.postDelayed(new Runnable() {

            @Override
            public void run() {
                envelopeBack2.setVisibility(View.GONE);
                envelopeFront.setVisibility(View.VISIBLE);
                envelopeFront.animate()
                        .translationY(-DeviceTool.dp2px(15))
                        .setDuration(700)
                        .start();
                startWingAnimation();
            }
        }, 100);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onClick(View view) {
        // Clicks rejected by Utils.canClick are dropped before any action runs or any event is
        // logged.
        if (!Utils.canClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_share_btn) {
            share();
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_SUCCESS_CLICK, "1");
        } else if (id == R.id.tv_return_btn) {
            // Opens the activity class passed in the intent, defaulting to PostCardIndexActivity,
            // then finishes this screen and logs property 2.
            if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS) != null) {
                Class indexActivity = (Class) (getIntent().getSerializableExtra(EXTRA_DATA_INDEXACTIVITY_CLASS));
                startActivity(new Intent(this, indexActivity));
            } else {
                startActivity(new Intent(this, PostCardIndexActivity.class));
            }
            finish();
            EventManager.getInstance().onEventWithProperty(EVENT_TAG.NEWLIVEVIEW_POSTCARD_SUCCESS_CLICK, "2");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the page-shown event first; the init calls must follow setContentView since they
        // look up views in that layout.
        EventManager.getInstance().onEvent(EVENT_TAG.NEWLIVEVIEW_POSTCARD_SUCCESS_SHOW);
        this.setContentView(R.layout.mjpostcard_activity_pay_success);
        initView();
        initTitleBar();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the endless flapping while the page is hidden; the animator is kept so onResume
        // can restart it.
        if (animator != null) {
            animator.cancel();
            animator.end();
        }
        //计算页面停留时长
        long time = System.currentTimeMillis() - startTime;
        // Reports the visible time only if onResume has set startTime.
        if (startTime != 0 && time != 0) {
            EventManager.getInstance().onEventWithDuration(EVENT_TAG.NEWLIVEVIEW_POSTCARD_DURATION, "5", time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        // The animator exists only after the card drop has ended, so before that onResume leaves
        // the sequence to onAnimationEnd.
        if (animator != null) {
            startWingAnimation();
        }
    }
}

/*
 * Subscription screen for red-leaf spots with two modes: a guide with a downloaded image and a
 * subscribe button, and a list filled by the presenter. onCreate picks the mode from the not_guide
 * extra and the stored login and VIP state, and once subscription data is loaded, fillData chooses
 * the mode from the result. The subscribe button either relaunches this activity in list mode or
 * opens the VIP purchase flow. A VIP result in onActivityResult switches to list mode in place.
 * The guide image is loaded by Picasso into a retained Target whose callbacks share one retry
 * counter.
 */
package com.dradenix.redleaves;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.http.redleaves.entity.RLGetSubscribeResult;
import com.dradenix.member.MojiVipManage;
import com.dradenix.multiplestatuslayout.MJMultipleStatusLayout;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.redleaves.callback.RedLeavesSubscribeCallback;
import com.dradenix.redleaves.data.RedLeavesPreference;
import com.dradenix.redleaves.event.SubscribeEvent;
import com.dradenix.redleaves.presenter.RedLeavesSubscribePresenter;
import com.dradenix.router.annotation.Router;
import com.dradenix.statistics.EVENT_TAG;
import com.dradenix.statistics.EventManager;
import com.dradenix.titlebar.MJTitleBar;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.drawable.MJStateDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Router()
public class RedLeavesSubscribeGuideActivity extends LeafBaseActivity implements RedLeavesSubscribeCallback {

    private RedLeavesSubscribePresenter presenter;
    private MJTitleBar titleBar;
    private RecyclerView recyclerView;
    /**
     * When true, the list is shown even if the subscription result has no attractions. It is set
     * from the not_guide extra or after returning as a VIP.
     */
    private boolean isNotGuide;
    private MJMultipleStatusLayout statusLayout;
    private ImageView guideImage;
    private RelativeLayout noImageLayout;
    private String subscribeImgUrl = null;
    /**
     * Shared by both Picasso callbacks that reload the image, so it caps their reloads together.
     */
    private int retryCount = 0;
    private int cityId;
    private boolean isLocation;
    private ProcessPrefer processPrefer;
    private ScrollView scrollView;
    private TextView goToSubscribeButton;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local one could
     * be collected before the image arrives.
     */
    private Target picassoTarget;

    @Override
    public void createView() {
        setContentView(R.layout.layout_red_leaves_subscribe);
        guideImage = (ImageView) findViewById(R.id.red_leaves_subscribe_guide_img);
        noImageLayout = (RelativeLayout) findViewById(R.id.guide_no_img_layout);
        picassoTarget = new Target() {
            // Counter values 0 and 1 allow a reload and 2 stops it. Because onPrepareLoad
            // increments the same counter, a reload started there uses up one of the two.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // retry the image load at most twice
                if (retryCount++ < 2 && !TextUtils.isEmpty(subscribeImgUrl)) {
                    Picasso.with(RedLeavesSubscribeGuideActivity.this).load(subscribeImgUrl).into(picassoTarget);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Scales the image to full screen width, keeping its aspect ratio: on a
                // 1080-pixel-wide screen a 540x800 bitmap gives zoom 0.5 and a height of 1600.
                // Zero-sized bitmaps are skipped, which also keeps a zero zoom out of the
                // division.
                if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                    noImageLayout.setVisibility(View.GONE);
                    guideImage.setImageBitmap(bitmap);
                    int backgroundWidth = DeviceTool.getScreenWidth();
                    double zoom = bitmap.getWidth() / (backgroundWidth * 1.0d);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
                    lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lp.height = (int) (bitmap.getHeight() / zoom);
                    guideImage.setLayoutParams(lp);
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                if (retryCount++ < 2 && !TextUtils.isEmpty(subscribeImgUrl)) {
                    Picasso.with(RedLeavesSubscribeGuideActivity.this).load(subscribeImgUrl).into(picassoTarget);
                }
            }
        };
        // Uses the URL stored in RedLeavesPreference only when no URL is set yet. With neither,
        // nothing is loaded and the no-image layout stays as it is.
        if (TextUtils.isEmpty(subscribeImgUrl)) {
            subscribeImgUrl = new RedLeavesPreference().getSubscribeImgUrl();
        }
        if (!TextUtils.isEmpty(subscribeImgUrl)) {
            Picasso.with(this).load(subscribeImgUrl).into(picassoTarget);
        }
        titleBar = (MJTitleBar) findViewById(R.id.red_leaves_subscribe_title);
        titleBar.setTitleText(R.string.subscribe);
        statusLayout = (MJMultipleStatusLayout) findViewById(R.id.status_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        scrollView = (ScrollView) findViewById(R.id.guide_layout);
        goToSubscribeButton = (TextView) findViewById(R.id.goto_subscribe);
        goToSubscribeButton.setBackgroundDrawable(new MJStateDrawable(new ColorDrawable(DeviceTool.getColor(R.color.moji_theme_blue)), 1));
        goToSubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessPrefer processPrefer = new ProcessPrefer();
                // A logged-in VIP gets a fresh instance of this activity with not_guide set,
                // carrying over the city and location flag. This instance finishes so that back
                // does not return to the guide. Anyone else is sent to the VIP purchase flow, and
                // the click is logged either way.
                if (processPrefer.isLogin() && processPrefer.isVip()) {
                    Intent it = new Intent(getContext(), RedLeavesSubscribeGuideActivity.class);
                    it.putExtra("not_guide", true);
                    it.putExtra("city_id", cityId);
                    it.putExtra("is_location", isLocation);
                    startActivity(it);
                    finish();
                    overridePendingTransition(R.anim.activity_open_right_in, R.anim.anim_empty_instead);
                } else {
                    MojiVipManage.openVip(RedLeavesSubscribeGuideActivity.this, MojiVipManage.OpenVipFrom.READ_LEAF);
                }
                EventManager.getInstance().onEvent(EVENT_TAG.LEAF_VIP_SUBSCRIPTION_BUTTON_CLICK);
            }
        });
        statusLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadSubscribeData();
            }
        });
    }

    @Override
    public void fillData(RLGetSubscribeResult result) {
        // The list is shown in not-guide mode or when the result has at least one attraction.
        // Otherwise, including for a null result or an empty list, the guide and subscribe button
        // are shown.
        if (isNotGuide || (result != null && result.attractions != null && result.attractions.size() > 0)) {
            recyclerView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            goToSubscribeButton.setVisibility(View.GONE);
            EventManager.getInstance().onEvent(EVENT_TAG.LEAF_VIP_LIST_SHOW);

        } else {
            scrollView.setVisibility(View.VISIBLE);
            goToSubscribeButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void hideLoading() {
        statusLayout.hideLoadingView();
        statusLayout.showContentView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3125 is handled, and only if the user is now a VIP: the screen
        // switches to list mode and reloads. processPrefer is assigned in onCreate, so it is set
        // by the time a result arrives.
        if (requestCode == 3125 && processPrefer.isVip()) {
            isNotGuide = true;
            presenter.loadSubscribeData();
            noImageLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this animation replaces the default exit transition.
        overridePendingTransition(R.anim.activity_open_left_in, R.anim.activity_close_left_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave isNotGuide false, the image URL null, the city 0 and the location
        // flag true.
        if (getIntent() != null) {
            isNotGuide = getIntent().getBooleanExtra("not_guide", false);
            subscribeImgUrl = getIntent().getStringExtra("subscribe_img_url");
            cityId = getIntent().getIntExtra("city_id", 0);
            isLocation = getIntent().getBooleanExtra("is_location", true);
        }
        presenter = new RedLeavesSubscribePresenter(this);
        // The list is wired up before any load, using the recyclerView assigned in createView.
        presenter.setupList(recyclerView, cityId, isLocation);
        processPrefer = new ProcessPrefer();
        // Subscribed users load data and let fillData pick the mode. Others get the guide directly
        // without a call to loadSubscribeData, with the no-image placeholder shown until the
        // bitmap arrives.
        if (isNotGuide || (processPrefer.isLogin() && processPrefer.isVip())) { //已经订阅
            presenter.loadSubscribeData();
        } else { //未订阅
            statusLayout.showContentView();
            scrollView.setVisibility(View.VISIBLE);
            goToSubscribeButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noImageLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError() {
        statusLayout.showError();
    }

    @Override
    public void showLoading() {
        statusLayout.showLoadingView();
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribe(SubscribeEvent event) {
        presenter.onSubscribeEvent(event);
    }


}

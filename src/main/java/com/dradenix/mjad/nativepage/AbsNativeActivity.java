/*
 * Base screen for a native ad page. onCreate asks the subclass for its adapter, reads the ad id,
 * position, card list and transition flag from the intent, then wires the views and starts the
 * page. With the transition flag, a thumbnail animates in and the ViewStub is inflated when the
 * animation ends; without it, the stub is inflated at once. The subclass builds its list in
 * setupRecyclerView on the inflated stub. Video players are released on pause and destroy, and
 * onPageResumed runs on every resume after the first.
 */
package com.dradenix.mjad.nativepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradenix.base.MJActivity;
import com.dradenix.mjad.R;
import com.dradenix.mjad.base.data.AdCardNativeInfo;
import com.dradenix.prelollipop.ActivityTransition;
import com.dradenix.prelollipop.TransitionData;
import com.dradenix.tool.DeviceTool;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生独立页面抽取的基类，
 * 主要提供 预留的 viewstub 和viewstub 的inflate方法
 */
public abstract class AbsNativeActivity extends MJActivity {

  /**
   * Intent extra keys: AD_ID is read as a long, AD_MOJIADPOSITION as an int and AD_NATIVE_PARAMS
   * as a parcelable list.
   */
  public static final String AD_ID = "ad_id";
  public static final String AD_NATIVE_PARAMS = "ad_native_params";
  public static final String AD_MOJIADPOSITION = "ad_mojiadposition";

  protected long adId;

  /**
   * Replaced in onCreate by the list from the extras, which is null when that key is absent, so
   * readers check for null.
   */
  protected List<AdCardNativeInfo> adCards = new ArrayList<>();
  /**
   * With extras present this becomes the extras value, which defaults to false when the key is
   * missing.
   */
  private boolean useTransitionAnimation = true;


  /**
   * Stays -1 only when there are no extras; with extras, a missing key gives 0.
   */
  protected int adPosition = -1;
  private Bundle savedInstanceState;

  //预留加载viewstub
  protected ViewStub viewStub;


  /**
   * Keeps the first onResume after creation from being treated as a return to the page.
   */
  protected boolean firstResume = true;

  @Override protected void onCreate(Bundle savedInstanceState) {
    DeviceTool.enableDisplayCutoutMode(getWindow());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ad_native);

    // The adapter is created before initView, whose transition end, or without a transition
    // initView itself, calls setupRecyclerView to attach it.
    createAdapter();

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      useTransitionAnimation = extras.getBoolean("extra_data_prelollipop_animation", false);
      adId = extras.getLong(AD_ID, 0L);
      adPosition = extras.getInt(AD_MOJIADPOSITION);
      adCards = extras.getParcelableArrayList(AD_NATIVE_PARAMS);
    } else {
      // finish does not end onCreate; the code below still runs with the field defaults.
      super.finish();
    }
    // initView also starts the enter transition, which reads useTransitionAnimation from the
    // extras above and savedInstanceState while it is still null, so a recreated page runs the
    // transition again, whose end inflates the content.
    initView();
    this.savedInstanceState = savedInstanceState;

    if (!useTransitionAnimation) {
      // Without the shared-element transition, a slide window animation is used instead.
      overridePendingTransition(R.anim.activity_open_right_in, R.anim.activity_open_right_out);
    }
  }


  //预留加载viewstub
  private void inflateViewStub() {
    // ViewStub.inflate works only once and replaces the stub in the hierarchy, so this must run at
    // most once per activity instance.
    viewStub = (ViewStub) findViewById(R.id.viewstub_ad_native_activity);
    View viewGroup = viewStub.inflate();
    setupRecyclerView(viewGroup);
  }

  private void setupEnterTransition() {
    if (useTransitionAnimation) {
      // The thumbnail stays visible until the transition ends, and only then is the content
      // inflated.
      runEnterTransition(savedInstanceState, getIntent(), thumbView);
    } else {
      inflateViewStub();
      thumbView.setVisibility(View.GONE);
    }
  }

  private void runEnterTransition(Bundle savedInstanceState, Intent intent, final ImageView thumb) {
    TransitionData transitionData = new TransitionData(intent.getExtras());
    // The thumbnail fills the screen width and keeps the aspect ratio, e.g. width 1080 with ratio
    // 1.5 gives height 720, truncated by the int cast.
    float scale = transitionData.getAspectRatio();

    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumb.getLayoutParams();

    //按比例由屏幕宽度算出缩略图的高
    float height = DeviceTool.getDisplayWidth() / scale;
    lp.width = DeviceTool.getDisplayWidth();
    lp.height = (int) height;


    ActivityTransition activityTransition = ActivityTransition.from(intent);
    // Duration is in milliseconds.
    activityTransition.setDuration(300);
    activityTransition.setListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationEnd(Animator animation) {
        inflateViewStub();
        thumb.setVisibility(View.GONE);
      }
    });
    activityTransition.setTargetView(thumb);
    activityTransition.start(savedInstanceState);
  }

  @Override protected void onPause() {
    super.onPause();
    // Stops video playback while the page is not in the foreground.
    JCVideoPlayer.releaseAllVideos();
  }

  @Override protected void onResume() {
    super.onResume();
    if(firstResume){
      firstResume = false;
    }else{
      // Reported as a recovery only from the second resume on.
      onPageResumed(true);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    JCVideoPlayer.releaseAllVideos();
  }

  @Override public void onBackPressed() {
    try {
      // A true result means the video player consumed the back press, so the page stays open. Any
      // exception from the player is swallowed so that back still closes the page.
      if(JCVideoPlayer.backPress()){
        return;
      }
    } catch (Exception e) {
    }
    closePage();
  }

  /**
   * 页面再次回到前台时调用
   * @param recovery
   */
  abstract void onPageResumed(boolean recovery);
  /**
   * 创建对应页面的adapter
   */
  abstract void createAdapter();
  /**
   * 给viewstub创建一个 recyclerView
   */
  abstract void setupRecyclerView(View viewGroup);

  /**
   * 按照index排序
   */
  protected List<AdCardNativeInfo> sortByIndex(List<AdCardNativeInfo> adCardInfos) {
    // Sorts the same list in place by ascending index and returns it; null or empty input is
    // returned as is, and elements must be non-null. Example: indexes 3,1,2: i=0 swaps 3 and 1 to
    // give 1,3,2; i=1 swaps 3 and 2 to give 1,2,3. Equal indexes may change order.
    if (adCardInfos == null || adCardInfos.size() == 0) {
      return adCardInfos;
    }
    int len = adCardInfos.size();
    for (int i = 0; i < len - 1; i++) {
      for (int j = i + 1; j < len; j++) {
        if ( adCardInfos.get(i).index > adCardInfos.get(j).index) {

          AdCardNativeInfo temp = adCardInfos.get(i);
          adCardInfos.set(i, adCardInfos.get(j));
          adCardInfos.set(j, temp);
        }
      }
    }
    return adCardInfos;
  }


  /**
   * Single exit for the close button and the back key, so subclasses can override it in one place.
   */
  protected void closePage() {
    finish();
  }

  /**
   * Assigned in initView; the transition code reads thumbView, so initView must run first.
   */
  private ImageView thumbView;
  private View rootLayout;
  private ImageView closeButton;
  private View statusView;

  private void initView() {
    thumbView = (ImageView) findViewById(R.id.iv_thumb);
    rootLayout = findViewById(R.id.mRootLayout);
    closeButton = (ImageView) findViewById(R.id.iv_native_close);
    statusView  = findViewById(R.id.iv_statusview);
    RelativeLayout titleView = (RelativeLayout) findViewById(R.id.rl_titleview);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        closePage();
      }
    });
    // Sizes the status bar spacer to screen width by status bar height.
    LinearLayout.LayoutParams  lp =new  LinearLayout.LayoutParams(DeviceTool.getDisplayWidth(), DeviceTool.getStatusBarHeightLegacy());
    statusView.setLayoutParams(lp);
    // Must follow the lookups above, since both transition paths use thumbView.
    setupEnterTransition();
  }
}

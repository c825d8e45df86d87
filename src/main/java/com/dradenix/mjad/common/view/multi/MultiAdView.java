/*
 * Loads a list of ads and shows them through a content view built by a presenter, animating that
 * view in and out. Loading starts either from the attributes or from loadAdsWithTag. With
 * attributes, applyParams calls requestAds, and its success callback calls showAds. With
 * loadAdsWithTag, the ads are already on the builder. showAds keeps one presenter and replaces the
 * children with the view it creates; when no view is produced, it takes the gone path instead.
 * Display-state and visibility calls reach the presenter only while one exists, and onAdGone drops
 * it.
 */
package com.dradenix.mjad.common.view.multi;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.mjad.MojiAdRequest;
import com.dradenix.mjad.common.CommonMultiAdCallback;
import com.dradenix.mjad.common.config.AdCommonParamsBuilder;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.multi.anim.MultiAdViewAnimGenerator;
import com.dradenix.mjad.common.view.multi.builder.MultiAdViewPresenter;
import com.dradenix.mjad.common.view.multi.interfaces.IMojiAd;
import com.dradenix.mjad.common.view.multi.interfaces.IMojiAdPresenter;
import com.dradenix.mjad.common.view.multi.interfaces.IMultiAdViewShownListener;
import com.dradenix.mjad.enumdata.ERROR_CODE;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.view.IAbstractMask;
import com.dradenix.tool.log.MJLogger;

import java.util.List;

/**
 * 对底层广告预加载和放数据
 */
public class MultiAdView extends BaseMultiAdViewGroup implements IMultiAdViewShownListener,IMojiAd {

  /**
   * showAds creates this lazily and onAdGone clears it, so setVisible and updateDisplayState do
   * nothing while it is null.
   */
  private IMojiAdPresenter presenter = null;
  /**
   * Holds the last view returned by the presenter; both the show and gone animations run on it.
   */
  private View contentView;

  public MultiAdView(Context context) {
    super(context);
  }

  @Override
  public void setVisible(boolean visible) {
    if (presenter != null) {
      presenter.setVisible(visible);
    }
  }

  public void setParentView(ViewGroup bannerLayout) {
  }

  @Override
  public void onAdGone(MojiAdGoneType goneType, int height, String adTitle) {
    MJLogger.d("zdxicon","  MultiAdView   onGone  height-- "+height);
    // Dropping the presenter makes the next showAds build a new one from its ads.
    presenter = null;
    // Hides the view and returns, since the animation below needs both the builder and the
    // content view.
    if(paramsBuilder ==null || contentView == null){
      setVisibility(View.GONE);
      return;
    }
    // The animation uses the configured position, the reported height and the gone type, and it
    // ends with the content view GONE.
    MultiAdViewAnimGenerator.Builder builder = new MultiAdViewAnimGenerator.Builder();
    builder.setPosition(paramsBuilder.getPosition());
    builder.setAnimHeight(height);
    builder.setGoneType(goneType);
    builder.setVisibility(View.GONE);
    builder.setView(contentView);
    MultiAdViewAnimGenerator generator = builder.build();
    generator.animate();

  }

  @Override
  public void onAdShown(AbsAdStyleViewCreater creater, int height,String adTitle) {
    MJLogger.d("zdxicon555","  MultiAdView   onVisible  height-- "+height);
    // Without a builder there is no position for the animation, so the container simply hides.
    if(paramsBuilder ==null){
      setVisibility(View.GONE);
      return;
    }
    // The show animation runs only when this container is not already VISIBLE, so a repeated show
    // on a visible container does nothing.
    if (getVisibility() != View.VISIBLE) {
      MultiAdViewAnimGenerator.Builder builder = new MultiAdViewAnimGenerator.Builder();
      builder.setPosition(paramsBuilder.getPosition());
      builder.setAnimHeight(height);
      builder.setVisibility(View.VISIBLE);
      builder.setView(contentView);
      MultiAdViewAnimGenerator generator = builder.build();
      generator.animate();

    }
  }

  public MultiAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MultiAdView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The lists holding this view report their display state under this name.
   */
  public void onShownChanged(boolean visible, boolean attached, boolean hasWindowFocus, boolean visibleToUser) {
    updateDisplayState(visible, attached, hasWindowFocus, visibleToUser);
  }

  @Override
  public void updateDisplayState(boolean visible, boolean attached, boolean hasWindowFocus, boolean visibleToUser) {
    if (this.presenter != null) {
      this.presenter.updateDisplayState(visible, attached, hasWindowFocus, visibleToUser);
    }
  }

  @Override
  public void applyParams(final AdCommonParamsBuilder params) {
    // Because the base constructor calls this, a request starts as soon as an attribute-based
    // constructor runs.
    requestAds(params);
  }

  public void showAds(List<AdCommon> ads, IAbstractMask backMask, String streamNo) {
    if (ads != null && ads.size() != 0) {
      // An existing presenter is reused, and on later calls the ads passed in go only to
      // createAdView.
      if (presenter == null) {
        presenter = new MultiAdViewPresenter(context, ads);
      }
      // When there is no builder, the presenter config is set to null.
      if (presenter instanceof MultiAdViewPresenter) {
        ((MultiAdViewPresenter) presenter).setPresenterConfig(paramsBuilder != null ? paramsBuilder.getPresenterConfig() : null);
      }
      // Visibility goes to the builder's parent view when one is set, otherwise to this view.
      contentView = presenter.createAdView(ads, paramsBuilder != null && paramsBuilder.getParentView() !=null ?paramsBuilder.getParentView(): this, streamNo);
      if (contentView != null) {
        // The old children are removed first, so only the new content view remains.
        removeAllViews();
        addView(contentView);
      } else {
        // Having no view to add counts as a normal gone, reported with the current height.
        onAdGone(MojiAdGoneType.GONE_WITH_NORMAL, getHeight(), streamNo);
      }
    }else {
      // A null or empty list takes the same gone path.
      onAdGone(MojiAdGoneType.GONE_WITH_NORMAL, getHeight(), streamNo);
    }
  }

  public void requestAds(final AdCommonParamsBuilder builder) {
    // Nothing is requested unless the builder, its position and the context are all present, and
    // only then is the builder stored.
    if (builder != null && builder.getPosition() != null && context != null) {
      this.paramsBuilder = builder;
      MojiAdRequest mojiAdRequest = new MojiAdRequest(context);
      mojiAdRequest.requestMultiAd(builder, new CommonMultiAdCallback() {
        @Override
        public void onFailed(ERROR_CODE errorCode, String streamNo) {
          // A failure is only logged, and the container keeps its current state.
          MJLogger.d("zdxicon","  MultiAdView --- onFailed ");
        }

        @Override
        public void onSuccess(List<AdCommon> ads, String streamNo) {
          MJLogger.d("zdxicon"," load ad ---- onsuccess ");
          showAds(ads, null, streamNo);
        }
      });
    }
  }

  public void loadAdsWithTag(final AdCommonParamsBuilder builder, final String streamNo) {
    // A null builder or an empty stream number returns without storing the builder.
    if (builder == null || TextUtils.isEmpty(streamNo)) {
      return;
    }
    this.paramsBuilder = builder;
    // This shows the list already held by the builder, without making a network request.
    showAds(builder.getAdList(), null, streamNo);
  }
}

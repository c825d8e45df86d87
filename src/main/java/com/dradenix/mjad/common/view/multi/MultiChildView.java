/*
 * Child ad container that loads one ad through a CommonAdStyleViewControl, installs the resulting
 * view, and reports show and gone events to registered observers. The control calls back
 * onAdViewVisible or onAdViewGone. On the visible path, the container resets the touch and record
 * flags and attaches the ad view, through the mask when one is set. It then adds a badge for some
 * positions, notifies observers, and records a show for the game-gate position. updateDisplayState
 * records a show once per visible period, and on click the touch coordinates from onTouch are
 * copied into the ad info when the ad asks for them.
 */
package com.dradenix.mjad.common.view.multi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradenix.badge.BadgeEvent;
import com.dradenix.badge.BadgeView;
import com.dradenix.mjad.base.view.BaseAdViewGroup;
import com.dradenix.mjad.common.control.CommonAdStyleViewControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.listener.AdViewShownListener;
import com.dradenix.mjad.common.view.creater.AbsAdStyleViewCreater;
import com.dradenix.mjad.common.view.creater.style.AdStyleEightCreater;
import com.dradenix.mjad.common.view.multi.interfaces.IMojiAdChild;
import com.dradenix.mjad.common.view.multi.interfaces.IMultiObservable;
import com.dradenix.mjad.common.view.multi.interfaces.IMultiVisibilityObserver;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.enumdata.MojiAdPosition;
import com.dradenix.mjad.enumdata.MojiAdPositionStat;
import com.dradenix.mjad.reddot.data.AdRedDot;
import com.dradenix.mjad.reddot.db.RedDotDbManager;
import com.dradenix.mjad.statistics.AdStatistics;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.mjad.view.IAbstractMask;
import com.dradenix.redpoint.RedPointManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告中展示广告的容器控件
 */

public class MultiChildView extends BaseAdViewGroup implements AdViewShownListener, View.OnClickListener, View.OnTouchListener, IMultiObservable<AdCommon>, IMojiAdChild {

  private AdViewCloseListener closeListener;
  protected CommonAdStyleViewControl adStyleControl;
  private View adView;
  /**
   * Created on the first addObserver call, so the notify methods do nothing before then; an
   * observer added twice is notified twice.
   */
  protected List<IMultiVisibilityObserver> observers;
  /**
   * The value -999 marks a coordinate that has not been captured; onAdViewVisible resets all four
   * to it.
   */
  private int downX = -999, downY = -999, upX = -999, upY = -999;
  /**
   * Set by loadAds and used to wrap the ad view while attaching; onAdViewGone clears it.
   */
  private IAbstractMask mask;
  /**
   * True once a show has been recorded for the current visible period. It is cleared when the view
   * is hidden or when a new ad becomes visible.
   */
  private boolean hasRecorded;
  /**
   * Height reported to observers; while it is 0, getHeight() is used instead.
   */
  public int adHeight;

  public MultiChildView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MultiChildView(Context context) {
    super(context);
  }

  /**
   * Only the game-gate and voice-broadcast-under positions map to a badge type; missing ad info or
   * any other position gives null.
   */
  private BadgeEvent.TYPE getRedDotType() {
    if (adStyleControl != null && adStyleControl.getAdInfo() != null) {
      switch (adStyleControl.getAdInfo().position) {
        case POS_GAME_GATE:
          return BadgeEvent.TYPE.MESSAGE_HOMEPAGE_FEED_ENTRY;
        case POS_VOICE_BROADCAST_UNDER:
          return BadgeEvent.TYPE.MESSAGE_NUM_TAOBAO;
      }
    }
    return null;
  }

  /**
   * The game-gate position records its show right when it becomes visible instead of waiting for
   * updateDisplayState.
   */
  private void recordPositionShow() {
    if (adStyleControl != null && adStyleControl.getAdInfo() != null) {
      if (adStyleControl.getAdInfo().position == MojiAdPosition.POS_GAME_GATE) {
        adStyleControl.recordShow(adView);
        if (adStyleControl.getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
          AdStatistics.getInstance().onThirdSdkPositionShow(adStyleControl.getAdInfo().sessionId, adStyleControl.getAdInfo().position.value);
        } else {
          AdStatistics.getInstance().onPositionShow(adStyleControl.getAdInfo().sessionId, adStyleControl.getAdInfo().position.value);
        }
        AdStatistics.getInstance().flushPositionAsync(MojiAdPosition.POS_GAME_GATE.value);
      }
    }
  }

  private boolean hasReportedShow;

  /**
   * Flushes position stats once per visible stretch, and a hide re-arms the flush. For example,
   * visible, visible, hidden, visible flushes twice.
   */
  private void reportShowStat(final boolean visible) {
    if (visible) {
      if (!hasReportedShow && position != null) {
        hasReportedShow = true;
        AdStatistics.getInstance().flushPositionAsync(position.getNumber());
      }
    } else {
      hasReportedShow = false;
    }
  }
  @Override
  public void setVisible(boolean isWindowVisible) {
    // Does nothing until the control has ad info; after that, the flag goes to
    // setEightStyleVisible.
    if(adStyleControl != null && adStyleControl.getAdInfo() != null){

      setEightStyleVisible(isWindowVisible);
    }
  }


  @Override
  protected void refreshAd(int streamIndex, AbsCommonViewVisibleListenerImpl vg) {
    // Without a position or context nothing loads, and observers are told the ad is gone with an
    // empty stream number.
    if (position != null && context != null) {
      // Listeners are set only when the control is first created, so a vg passed on a later call
      // is not registered.
      if (adStyleControl == null) {
        adStyleControl = new CommonAdStyleViewControl(context);
        adStyleControl.setOnAdViewVisibleListener(this);
        if (vg != null) {
          adStyleControl.setOnAdViewVisibleListener(vg);
        }
      }
      adStyleControl.loadAd(-1, streamIndex, position);
    } else {
      notifyGone(MojiAdGoneType.GONE_WITH_NORMAL, "", null);
    }
  }

  @Override
  public void updateDisplayState(boolean visible, boolean attached, boolean hasWindowFocus, boolean visibleToUser) {
    // A show is recorded only when the view is visible and attached, the control has ad info, and
    // this view is VISIBLE. Any other visible or attached state clears hasRecorded and calls
    // setVisible(false).
    if (visible && attached) {
      if (!hasRecorded) {
        if (adStyleControl != null && adStyleControl.getAdInfo() != null && this.getVisibility() == View.VISIBLE) {
          hasRecorded = true;
          // setEightStyleVisible(true) is called only when the window lacks focus.
          if (!hasWindowFocus){
            setEightStyleVisible(true);
          }
          if (adStyleControl.getAdInfo().position != null) {
            // Third-SDK-priority ads are counted through the third-SDK counter and all others
            // through the normal one. A null position skips both counters, but recordShow still
            // runs.
            if (adStyleControl.getAdInfo().adPositionStat == MojiAdPositionStat.AD_THIRD_SDK_PRIORITY) {
              AdStatistics.getInstance().onThirdSdkPositionShow(this.adStyleControl.getAdInfo().sessionId, this.adStyleControl.getAdInfo().position.value);
            } else {
              AdStatistics.getInstance().onPositionShow(this.adStyleControl.getAdInfo().sessionId, this.adStyleControl.getAdInfo().position.value);
            }
          }
          String logString = "  record   ->  " + adStyleControl.getAdInfo().position + "      " + adStyleControl.getAdInfo().positionName;
          adStyleControl.recordShow(adView);
        }
      }
    } else {
      hasRecorded = false;
      setVisible(false);
    }
    // Stats are flushed only on calls with visibleToUser true; when it is false, hasReportedShow
    // is left unchanged.
    if (visibleToUser) {
      reportShowStat(visible);
    }
  }

  public AdViewCloseListener getAdViewCloseListener() {
    return closeListener;
  }

  /**
   * Only an AdStyleEightCreater reacts, and it receives the flag unchanged through setMuted.
   */
  public void setEightStyleVisible(boolean hasFocus) {
    if(adStyleControl != null && adStyleControl.getCreater() instanceof  AdStyleEightCreater){
      ((AdStyleEightCreater)adStyleControl.getCreater()).setMuted(hasFocus);
    }
  }

  public void loadAds(List<AdCommon> ads, IAbstractMask mask, String streamNo) {
    if (context != null) {
      // The mask is stored before loading so that onAdViewVisible can wrap the view with it.
      this.mask = mask;
      if (adStyleControl == null) {
        adStyleControl = new CommonAdStyleViewControl(context);
        // A control created here has only this view as its listener, unlike refreshAd, which can
        // add another.
        adStyleControl.setOnAdViewVisibleListener(this);
      }
      adStyleControl.loadAd(ads, streamNo);
    } else {
      notifyGone(MojiAdGoneType.GONE_WITH_NORMAL, streamNo, null);
    }
  }

  public void notifyGone(MojiAdGoneType goneType, String streamNo, AdCommon ad) {
    if (observers != null && observers.size() > 0) {
      for (IMultiVisibilityObserver observer : observers) {
        // Each observer gets adHeight, or the measured height while adHeight is 0.
        observer.onAdGone(goneType, adHeight == 0 ? getHeight() : adHeight, streamNo);
      }
    }
  }

  public void notifyVisible(AbsAdStyleViewCreater creater, String streamNo, AdCommon ad) {
    if (observers != null && observers.size() > 0) {
      for (IMultiVisibilityObserver observer : observers) {
        observer.onAdShown(creater, adHeight == 0 ? getHeight() : adHeight, streamNo);
      }
    }
  }

  @Override
  public void onAdViewGone(MojiAdGoneType goneType, String streamNo) {
    // The mask is cleared so that a later ad is not wrapped in it unless loadAds supplies one
    // again.
    mask = null;
    notifyGone(goneType, streamNo, null);
  }

  @Override
  public void onAdViewVisible(AbsAdStyleViewCreater adUI) {
    // A new ad starts with fresh touch coordinates, cleared record flags, and the control set to
    // record its show again.
    downX = -999;
    downY = -999;
    upX = -999;
    upY = -999;
    hasRecorded = false;
    hasReportedShow = false;
    if(this.adStyleControl != null){
      adStyleControl.isNeedRecordShow = true;
    }
    if (adUI != null) {
      adUI.setTouchListener(this);
    }
    // A creater whose attached flag is already set is not added again, and the existing children
    // stay.
    if (adUI !=null && !adUI.attached ) {
      this.removeAllViews();
      if (mask != null) {
        adView = adUI.attachMask(mask);
      } else {
        adView = adUI.getAdView();
      }
      adUI.setCloseListener(closeListener);
      // adHeight comes from the creater's videoHeight; when that is 0, notifications fall back to
      // getHeight().
      adHeight = adUI.videoHeight;
      adView.setOnClickListener(this);
      this.addView(adView);
      // Positions that getRedDotType maps to a badge type get a BadgeView targeted at the ad view.
      BadgeEvent.TYPE badgeType = getRedDotType();
      if (badgeType != null) {
        BadgeView badgeView = new BadgeView(context);
        badgeView.setBadgeStyle(2);
        badgeView.setBadgeMargin(0, 0, 0, 0);
        badgeView.setTargetView(adView);
        badgeView.setBadgeType(badgeType);
      }
    }

    if(adUI !=null && adUI.isWeatherPageAd()){  //是否需要走填充流程
      adUI.fillViews();
    }

    // For the weather front-page-top position, adHeight is refreshed from videoHeight while this
    // view is not yet VISIBLE.
    if(adStyleControl != null && adStyleControl.getAdInfo() !=null && adStyleControl.getAdInfo().position == MojiAdPosition.POS_WEATHER_FRONT_PAGE_TOP && getVisibility() != View.VISIBLE){
      adHeight = adUI.videoHeight;
    }
    // Observers are notified before this view is made VISIBLE and before the game-gate show is
    // recorded.
    notifyVisible(adUI, null, null);
    setVisibility(View.VISIBLE);
    recordPositionShow();
  }

  @Override
  public void onClick(View v) {
    if (adStyleControl != null){
      AdCommon temp = adStyleControl.getAdInfo();
      // Coordinates are attached only when ad info is set and asks for them.
      if (temp != null && temp.addCoordinate == 1) {
        int adViewWidth = v.getWidth();
        int adViewHeight = v.getHeight();
        // A tap with no captured up event reuses the down point. For example, down at (40,12) with
        // no up gives an up of (40,12); if down is also -999, both stay -999.
        if (upX == -999 && downX != upX) {
          upX = downX;
        }
        if (upY == -999 && downY != upY) {
          upY = downY;
        }
        temp.up_x = upX;
        temp.up_y = upY;
        temp.down_x = downX;
        temp.down_y = downY;
        temp.adViewHeight = adViewHeight;
        temp.viewWidth = adViewWidth;
        // The updated info is stored back on the control before setClick runs.
        adStyleControl.setAdInfo(temp);
      }
      adStyleControl.setClick(v);
      if (temp != null) {
        // After the click, a position with a badge type has its red dot marked clicked in the
        // database if it is not already. updateAdBadge is then called with false for that type.
        BadgeEvent.TYPE badgeType = AdUtil.toBadgeType(temp.position);
        if (temp.position != null && badgeType != null) {
          AdRedDot adRedDot = new RedDotDbManager().queryByPosition(temp.position.value);
          if (adRedDot != null && !adRedDot.clicked) {
            new RedDotDbManager().markClickedByPosition(temp.position.value);
          }
          RedPointManager.getInstance().updateAdBadge(false, badgeType);
        }
      }
    }
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only the down and up positions are stored, relative to the touched view. Returning false
    // leaves the event unconsumed, so the view's click listener still fires.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = (int) event.getX();
        downY = (int) event.getY();
        break;
      case MotionEvent.ACTION_UP:
        upX = (int) event.getX();
        upY = (int) event.getY();
        break;
    }
    return false;
  }

  public void addObserver(IMultiVisibilityObserver observer) {
    if (observers == null) {
      observers = new ArrayList<>();
    }
    observers.add(observer);
  }


  /**
   * The listener is passed to each creater only as it attaches in onAdViewVisible, so a later
   * change does not reach an already attached creater.
   */
  public void setAdViewCloseListener(AdViewCloseListener closeListener) {
    this.closeListener = closeListener;
  }

}

package com.dradenix.mjad.common.view.creater.style;

import android.text.TextUtils;

import com.dradenix.mjad.R;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.tool.DeviceTool;
import com.dradenix.tool.log.MJLogger;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Media callbacks for one video ad; creater, adData and source must be set before any callback
 * arrives.
 */
class AbsAdGDTVideoCreater$1 implements NativeADMediaListener {
   AdCommon adData;
   AbsAdGDTVideoCreater creater;
   String source;

   AbsAdGDTVideoCreater$1() {
   }

   public void onVideoInit() {
   }

   public void onVideoLoading() {
   }

   public void onVideoReady() {
      MJLogger.log("zdxgdtvideo", " onVideoReady   duration---      " + Thread.currentThread().getName());
   }

   /**
    * On WIFI the first-frame cover is removed and the video starts only if isAutoPlay is 1;
    * otherwise the ad image is shown as a cover.
    */
   public void onVideoLoaded(int videoDuration) {
      if(DeviceTool.isWifiNetwork()) {
         if(this.creater.firstFrameView != null) {
            this.creater.firstFrameView.setVisibility(8);
         }

         if(this.adData.isAutoPlay == 1) {
            this.adData.gdtDataAd.startVideo();
         }
      } else if(this.adData.gdtDataAd != null && !TextUtils.isEmpty(this.adData.gdtDataAd.getImgUrl())) {
         // Loads the image only while the view's context is alive, avoiding work on a finished
         // screen.
         if(AdUtil.isViewContextAlive(this.creater.firstFrameView)) {
            this.creater.firstFrameView.setVisibility(0);
            RequestCreator creator = Picasso.with(this.creater.context).load(this.adData.gdtDataAd.getImgUrl());
            // Uses the ad logo as the fallback image for the cover.
            creator.error(R.drawable.ad_logo);
            creator.into(this.creater.firstFrameView);
         }
      } else if(this.creater.firstFrameView != null) {
         this.creater.firstFrameView.setVisibility(8);
      }

   }

   public void onVideoStart() {
      MJLogger.log("zdxgdtvideo", " onVideoStart");
   }

   public void onVideoPause() {
      MJLogger.log("zdxgdtvideo", " onVideoPause");
   }

   public void onVideoResume() {
   }

   public void onVideoStop() {
   }

   public void onVideoCompleted() {
      MJLogger.log("zdxgdtvideo", " onVideoComplete");
   }

   /**
    * On error the ad is destroyed, the media view is re-read from the layout, and the slot is
    * reported gone.
    */
   public void onVideoError(AdError error) {
      if(this.creater.adData != null && this.creater.adData.gdtDataAd != null) {
         this.creater.adData.gdtDataAd.destroy();
      }

      this.creater.mediaView = null;
      if(this.creater.adView != null) {
         this.creater.mediaView = (MediaView)this.creater.adView.findViewById(R.id.gdt_media_view);
      }

      if(this.creater.shownListener != null) {
         this.creater.shownListener.onAdViewGone(MojiAdGoneType.GONE_WITH_NORMAL, this.source);
      }

      if(error != null && MJLogger.isDebugMode()) {
         MJLogger.log("zdxgdtvideo", " onVideoError  " + error.getErrorCode() + "    " + error.getErrorMsg() + "   --- " + Thread.currentThread().getName() + "    " + this.creater.adData.position);
      }

   }

   public void onVideoClicked() {
   }
}

package com.dradenix.mjad.common.view.creater.style;

import android.view.View;

/**
 * Tap handler that starts the video on demand and removes the first-frame cover; assumes adData
 * and gdtDataAd are non-null.
 */
class AbsAdGDTVideoCreater$2 implements View.OnClickListener {
   AbsAdGDTVideoCreater creater;

   AbsAdGDTVideoCreater$2() {
   }

   public void onClick(View view) {
      this.creater.adData.gdtDataAd.startVideo();
      if(this.creater.firstFrameView != null) {
         this.creater.firstFrameView.setVisibility(8);
      }

   }
}

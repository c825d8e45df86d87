/*
 * Pairs a video id with its praise count as a mutable event payload.
 */
package com.dradenix.tab.video.event;

public class VideoPraiseEvent {

  public long videoId;
  public int praiseCount;

  public VideoPraiseEvent(long videoId, int praiseCount) {
    this.videoId = videoId;
    this.praiseCount = praiseCount;
  }
}

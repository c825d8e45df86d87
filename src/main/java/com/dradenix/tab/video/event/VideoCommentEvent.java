/*
 * Pairs a video id with its comment count as a mutable event payload.
 */
package com.dradenix.tab.video.event;

public class VideoCommentEvent {
  public long videoId;
  public int commentCount;

  public VideoCommentEvent(long videoId, int commentCount) {
    this.videoId = videoId;
    this.commentCount = commentCount;
  }

}

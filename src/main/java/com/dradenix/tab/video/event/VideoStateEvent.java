/*
 * Wraps a single int video state as a mutable event payload.
 */
package com.dradenix.tab.video.event;

public class VideoStateEvent {
  public int state;

  public VideoStateEvent(int state) {
    this.state = state;
  }
}

/*
 * Declares no methods; AdVideoView implements it as a marker type.
 */
package com.dradenix.mjad.base.view.videoview;

public interface IVideoControl {
}

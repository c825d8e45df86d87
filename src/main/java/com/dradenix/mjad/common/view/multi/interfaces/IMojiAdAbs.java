/*
 * Shared ad contract for reporting display state flags and setting visibility.
 */
package com.dradenix.mjad.common.view.multi.interfaces;

public interface IMojiAdAbs <T>{

    void updateDisplayState(boolean adViewShown,boolean viewShowed,boolean realShown,boolean paused);

    void setVisible(boolean isVisible);

}

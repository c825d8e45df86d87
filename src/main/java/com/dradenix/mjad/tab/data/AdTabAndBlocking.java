/*
 * Groups one load result: the tab ad, two blocking ads and a red-dot ad.
 */
package com.dradenix.mjad.tab.data;

import com.dradenix.mjad.reddot.data.AdRedDot;

public class AdTabAndBlocking {
    public AdTab tab;
    public AdBlocking blocking;
    public AdBlocking blockingSecond;
    public AdRedDot redDot;
}

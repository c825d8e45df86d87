/*
 * Callback for binding loaded tab and blocking data, signalled at start and on delivery.
 */
package com.dradenix.mjad.tab;

import com.dradenix.mjad.tab.data.AdTabAndBlocking;

/**
 * have netdata to bind
 */
public interface OnBindDataListener {
    void onBindData(AdTabAndBlocking adTabAndBottom);

    void onBindStart();
}

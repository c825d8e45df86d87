/*
 * Reuses SkinFreeRankFragment's ranking list, setting rankType to 1 before the parent's onCreate
 * runs.
 */
package com.dradenix.skinshop;

import android.os.Bundle;

public class SkinPayRankFragment extends SkinFreeRankFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        rankType = 1;
        super.onCreate(savedInstanceState);
    }
}

/*
 * Holds the main fragment's home response together with its guide and banner operation events, any
 * of which may be null.
 */
package com.dradenix.sakura.main.data;

import androidx.annotation.Nullable;

import com.dradenix.http.sakura.entity.SakuraHomeInfo;
import com.dradenix.opevent.model.OperationEvent;

public class SakuraMainFragmentData {
    @Nullable
    public SakuraHomeInfo homeInfo;

    @Nullable
    public OperationEvent guideEvent;

    @Nullable
    public OperationEvent bannerEvent;
}

/*
 * Presenter contract that adds building one ad view from AdCommon items, a visibility observer and
 * a tag name.
 */
package com.dradenix.mjad.common.view.multi.interfaces;

import android.view.View;

import com.dradenix.mjad.common.data.AdCommon;

import java.util.List;

public interface IMojiAdPresenter extends IMojiAdAbs<AdCommon>{

    View createAdView(List<AdCommon> data, IMultiVisibilityObserver listener, String tagName);
}

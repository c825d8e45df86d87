/*
 * Carries the settings for a common-ad request: fluent setters each store one value and return the
 * same builder, and the getters are read by the code that makes the request. getPosition and
 * setPosition are aliases for getAdPosition and setAdPosition and share one field, so either pair
 * sees the last value written through the other.
 */
package com.dradenix.mjad.common.config;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AdViewCloseListener;
import com.dradenix.mjad.common.view.multi.AbsMultiViewVisibleListenerImpl;
import com.dradenix.mjad.common.view.multi.interfaces.IMultiVisibilityObserver;

import java.util.List;

public class AdCommonParamsBuilder {
    private List<AdCommon> adList;
    private AdCommonInterface.AdPosition adPosition;
    /**
     * Defaults read by getIndex, getMaxCount and getEnabled are -1, -1 and true; this class has no
     * setters for them.
     */
    private int index = -1;
    private int maxCount = -1;
    private boolean enabled = true;
    private AdViewCloseListener closeListener;
    private AbsMultiViewVisibleListenerImpl multiViewVisibleListener;
    /**
     * Nothing assigns these either: a multi-ad request then asks for the single adPosition (no
     * positions list), in no area (-1), without clearing a pre-position loading flag, and the ad
     * view reports its visibility to the view that shows it, with the presenter's default settings.
     */
    private List<AdCommonInterface.AdPosition> positions;
    private int areaId = -1;
    private boolean supportPrePosition = false;
    private IMultiVisibilityObserver parentView;
    private Object presenterConfig;

    public List<AdCommonInterface.AdPosition> getPositions() {
        return positions;
    }

    public int getAreaId() {
        return areaId;
    }

    public boolean isSupportPrePosition() {
        return supportPrePosition;
    }

    public IMultiVisibilityObserver getParentView() {
        return parentView;
    }

    public Object getPresenterConfig() {
        return presenterConfig;
    }

    /**
     * Reads the same adPosition field as getAdPosition.
     */
    public AdCommonInterface.AdPosition getPosition() {
        return getAdPosition();
    }

    /**
     * Example chain: new
     * AdCommonParamsBuilder().setAdList(list).setPosition(pos).setCloseListener(l) leaves
     * getAdPosition() returning pos.
     */
    public AdCommonParamsBuilder setPosition(AdCommonInterface.AdPosition adPosition) {
        return setAdPosition(adPosition);
    }

    public AbsMultiViewVisibleListenerImpl getMultiViewVisibleListener() {
        return multiViewVisibleListener;
    }

    public List<AdCommon> getAdList() {
        return adList;
    }

    public AdCommonInterface.AdPosition getAdPosition() {
        return adPosition;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getIndex() {
        return index;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public AdViewCloseListener getCloseListener() {
        return closeListener;
    }

    /**
     * Stored as given, null included; getMultiViewVisibleListener returns the same object.
     */
    public AdCommonParamsBuilder setMultiViewVisibleListener(AbsMultiViewVisibleListenerImpl listener) {
        this.multiViewVisibleListener = listener;
        return this;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getAdList.
     */
    public AdCommonParamsBuilder setAdList(List<AdCommon> adList) {
        this.adList = adList;
        return this;
    }

    public AdCommonParamsBuilder setAdPosition(AdCommonInterface.AdPosition adPosition) {
        this.adPosition = adPosition;
        return this;
    }

    public AdCommonParamsBuilder setCloseListener(AdViewCloseListener lt) {
        this.closeListener = lt;
        return this;
    }
}

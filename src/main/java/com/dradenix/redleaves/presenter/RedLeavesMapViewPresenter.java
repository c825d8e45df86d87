package com.dradenix.redleaves.presenter;

import com.dradenix.base.MJPresenter;
import com.dradenix.redleaves.callback.RedLeavesMapViewCallback;
import com.dradenix.redleaves.data.MapData;

/**
 * Holds the data of the map card; its fragments load their own maps.
 */
public class RedLeavesMapViewPresenter extends MJPresenter<RedLeavesMapViewCallback> {

    private final MapData mapData = new MapData();

    public RedLeavesMapViewPresenter(RedLeavesMapViewCallback callback) {
        super(callback);
    }

    public MapData getMapData() {
        return mapData;
    }
}

package com.dradenix.http.show;

/**
 * A typhoon's track, forecast and wind circles for the map.
 */
public class TyphoonMapInfoRequest extends ShowBaseRequest<TyphoonMapInfo> {

    public TyphoonMapInfoRequest(String typhoonNum) {
        super("map");
        addKeyValue("typhoon_num", typhoonNum);
    }
}

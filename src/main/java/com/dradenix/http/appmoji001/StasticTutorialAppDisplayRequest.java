/*
 * Store statistics request with a bare reply that passes null as its path.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespBare;

public class StasticTutorialAppDisplayRequest extends AppMoji001BaseRequest<MJBaseRespBare> {
    protected StasticTutorialAppDisplayRequest() {
        super(null);
    }
}

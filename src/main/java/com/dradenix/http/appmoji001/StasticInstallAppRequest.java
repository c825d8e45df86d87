/*
 * Store statistics request with a result reply that passes null as its path.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.requestcore.entity.MJBaseRespResult;

public class StasticInstallAppRequest extends AppMoji001BaseRequest<MJBaseRespResult> {
    protected StasticInstallAppRequest() {
        super(null);
    }

}

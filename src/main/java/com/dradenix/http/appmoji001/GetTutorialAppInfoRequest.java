/*
 * Store request for tutorial apps that passes null as its path.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.http.appmoji001.data.TutorialAppResult;

public class GetTutorialAppInfoRequest extends AppMoji001BaseRequest<TutorialAppResult> {
    protected GetTutorialAppInfoRequest() {
        super(null);
    }
}

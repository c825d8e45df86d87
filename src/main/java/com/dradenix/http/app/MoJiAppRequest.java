/*
 * Portal request for a MojiApp reply that passes null as its path.
 */
package com.dradenix.http.app;

import com.dradenix.http.app.entity.MojiApp;

public class MoJiAppRequest extends AppBaseRequest<MojiApp> {
    protected MoJiAppRequest() {
        super(null);
    }
}

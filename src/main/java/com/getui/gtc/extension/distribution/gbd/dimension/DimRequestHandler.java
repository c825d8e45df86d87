/*
 * Provides an empty configure hook for a DimRequest.Builder and an empty static reset.
 */
package com.getui.gtc.extension.distribution.gbd.dimension;

import com.getui.gtc.dim.DimRequest;

public class DimRequestHandler {

    public void configure(DimRequest.Builder requestBuilder) {
    }

    private static void reset() {
    }
}

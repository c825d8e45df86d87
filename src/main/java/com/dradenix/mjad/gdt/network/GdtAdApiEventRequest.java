/*
 * Request for the given path, always sent as GET. Its result type is GdtAdAppDownloadData, through
 * the MJToEntityRequest type parameter.
 */
package com.dradenix.mjad.gdt.network;

import com.dradenix.mjad.gdt.data.GdtAdAppDownloadData;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

public class GdtAdApiEventRequest extends MJToEntityRequest<GdtAdAppDownloadData> {

    public GdtAdApiEventRequest(String path) {
        super(path);
    }

    @Override
    protected MJMethod getMethod() {
        return new GET();
    }
}

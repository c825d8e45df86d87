/*
 * Base for app store requests. The constructor picks the test or the live catalog host from
 * useTestHost and appends the path. Subclasses put their own parameters first and then call
 * addCommonParams. Every request is sent as GET.
 */
package com.dradenix.http.appmoji001;

import com.dradenix.common.MJProperty;
import com.dradenix.preferences.ProcessPrefer;
import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.AbsBaseEntity;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.tool.DeviceTool;

public abstract class AppMoji001BaseRequest<M extends AbsBaseEntity> extends MJToEntityRequest<M> {

    protected AppMoji001BaseRequest(String path) {
        super((useTestHost ? "https://catalog-test.example/" : "https://catalog.example/") + path);
    }

    /**
     * Adds the user, version, channel and device parameters that the store requests share;
     * subclass constructors call it after their own parameters.
     */
    protected void addCommonParams() {
        putParam("UserId", MJProperty.getUserId());
        putParam("Mversion", MJProperty.getVersion());
        putParam("PartnerID", MJProperty.getChannel());
        ProcessPrefer preference = new ProcessPrefer();
        // IMEI is sent only when the preference allows it; otherwise the parameter is left out
        // entirely.
        if (preference.isHttpImeiEnabled()) {
            putParam("IMEI", DeviceTool.getImei());
        }
        putParam("Model", MJProperty.getDeviceModel());
        putParam("OsVersion", MJProperty.getSdkVersion());
        putParam("Device", "pad");
        putParam("Platform", "1000");
    }

    @Override
    protected MJMethod getMethod() {
        return new GET();
    }
}

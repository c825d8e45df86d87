/*
 * Posts the type as a JSON body built with DefaultEncryptParamImpl and maps the reply to
 * FSmsDetail.
 */
package com.dradenix.http.fsms;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * Fetches the family SMS service of the user, for the screen named by type.
 */
public class FsmsRequest extends MJToEntityRequest<FSmsDetail> {
    /**
     * The only named type value; pass it for the member screen.
     */
    public static final int TYPE_MEMBER = 1;

    public FsmsRequest(int type) {
        super("https://fsms.api.example/json/family/detail");
        addKeyValue("type", type);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}

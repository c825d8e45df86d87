/*
 * Returns one QuaDetail for a user's verification application: its id, type and status, the image
 * addresses of the submitted documents, the certificate name and a fail_reason. QuaDetail is
 * Serializable so it can be handed on whole.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.io.Serializable;

/**
 * The state of a user's application for a verified badge.
 */
public class UserCertificateDetailResp extends MJBaseRespRc {
    public QuaDetail offical_qua_detail;

    public static class QuaDetail implements Serializable {
        public long offical_qua_id;
        public int type;
        public int status;
        public String personal_certicate_description_url;
        public String idcard_front_url;
        public String idcard_back_url;
        public String self_portrait_url;
        public String personal_certicate_url;
        public String license_front_url;
        public String organ_certicate_url;
        public String certificate_name;
        public String fail_reason;
    }
}

/*
 * Submits a certification application as form keys: an integer type, image URLs for both ID card
 * sides, a portrait, certificates and a licence, plus a certificate name and a phone.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class UserCertificateV2Request extends BaseNewLiveRequest<MJBaseRespRc> {
	public UserCertificateV2Request(int type, String idcard_front_url,
	                                String idcard_back_url, String self_portrait_url,
	                                String personal_certificate_url, String license_front_url,
	                                String organ_certificate_url, String certificate_name, String phone) {
		super("user/officalQua/json/user_certificate_v2");
		addKeyValue("type", type);
		addKeyValue("idcard_front_url", idcard_front_url);
		addKeyValue("idcard_back_url", idcard_back_url);
		addKeyValue("self_portrait_url", self_portrait_url);
		// The wire key is personal_certicate_url, spelled differently from the parameter; the
		// server receives this exact key, so editing it changes the request.
		addKeyValue("personal_certicate_url", personal_certificate_url);
		addKeyValue("license_front_url", license_front_url);
		// The same applies here: the key sent is organ_certicate_url.
		addKeyValue("organ_certicate_url", organ_certificate_url);
		addKeyValue("certificate_name", certificate_name);
		addKeyValue("phone", phone);

	}
}

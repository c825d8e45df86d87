/*
 * Sends one symptom feedback report built from an AllergyFeedBean as an encrypted JSON POST. City,
 * symptom level and coordinates are always added, while each body-part field is sent only when it
 * has text.
 */
package com.dradenix.http.allergy;

import android.text.TextUtils;

import com.dradenix.http.allergy.bean.AllergyFeedBean;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

/**
 * @Description 使用过程中症状反馈
 */

public class AllergyFeedbackRequest extends AllergyBaseRequest<MJBaseRespRc> {
    public AllergyFeedbackRequest(AllergyFeedBean data) {
        super("allergy_feedback");
        addKeyValue("city_id", data.cityId);
        // The symptom parameter is taken from the bean's level field.
        addKeyValue("symptom", data.level);
        // Null or empty body-part values are omitted from the body rather than sent as empty.
        if (!TextUtils.isEmpty(data.head)) {
            addKeyValue("headache", data.head);
        }
        if (!TextUtils.isEmpty(data.eye)) {
            addKeyValue("eye_discomfort", data.eye);
        }
        if (!TextUtils.isEmpty(data.nose)) {
            addKeyValue("nose_discomfort", data.nose);
        }
        if (!TextUtils.isEmpty(data.throat)) {
            addKeyValue("throat_discomfort", data.throat);
        }
        if (!TextUtils.isEmpty(data.skin)) {
            addKeyValue("skin_discomfort", data.skin);
        }
        addKeyValue("lon", data.longitude);
        addKeyValue("lat", data.latitude);
    }

    @Override
    protected MJMethod getMethod() {
        // Parameters go through DefaultEncryptParamImpl before the JSON POST.
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}

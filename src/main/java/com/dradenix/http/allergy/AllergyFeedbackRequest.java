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
    /**
     * data must be non-null. city_id, symptom, lon and lat are always sent. Each discomfort field
     * is sent only when non-empty, so an empty value is left out rather than sent as "".
     */
    public AllergyFeedbackRequest(AllergyFeedBean data) {
        super("allergy_feedback");
        addKeyValue("city_id", data.cityId);
        addKeyValue("symptom", data.symptom);
        if (!TextUtils.isEmpty(data.headache)) {
            addKeyValue("headache", data.headache);
        }
        if (!TextUtils.isEmpty(data.eyeDiscomfort)) {
            addKeyValue("eye_discomfort", data.eyeDiscomfort);
        }
        if (!TextUtils.isEmpty(data.noseDiscomfort)) {
            addKeyValue("nose_discomfort", data.noseDiscomfort);
        }
        if (!TextUtils.isEmpty(data.throatDiscomfort)) {
            addKeyValue("throat_discomfort", data.throatDiscomfort);
        }
        if (!TextUtils.isEmpty(data.skinDiscomfort)) {
            addKeyValue("skin_discomfort", data.skinDiscomfort);
        }
        addKeyValue("lon", data.lon);
        addKeyValue("lat", data.lat);
    }

    @Override
    protected MJMethod getMethod() {
        // Posts the parameters as JSON through DefaultEncryptParamImpl.
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}

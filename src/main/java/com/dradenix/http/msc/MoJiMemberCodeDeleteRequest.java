/*
 * Gathers the selected redeem codes from two lists and posts them as encrypted JSON to a delete
 * endpoint, reading only the base status reply.
 */
package com.dradenix.http.msc;

import com.dradenix.http.msc.entity.MemberExCode;
import com.dradenix.requestcore.encrypt.DefaultEncryptParamImpl;
import com.dradenix.requestcore.entity.MJBaseRespRc;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.requestcore.method.POST_JSON;

import java.util.List;

import org.json.JSONArray;

public class MoJiMemberCodeDeleteRequest extends MemberBaseRequest<MJBaseRespRc> {
    public MoJiMemberCodeDeleteRequest(List<MemberExCode.MemberExCodeDetail> selectList,
            List<MemberExCode.MemberExCodeDetail> unSelectList) {
        super("json/member/delete_coupon");

        // Only entries with is_select true are added, and both lists are scanned the same way
        // despite their names. Codes from selectList come first, then those from unSelectList, and
        // duplicates are kept. If nothing is selected, an empty array is sent.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < selectList.size(); i++) {
            if (selectList.get(i).is_select) {
                jsonArray.put(selectList.get(i).convertCodeInfo);
            }
        }
        for (int i = 0; i < unSelectList.size(); i++) {
            if (unSelectList.get(i).is_select) {
                jsonArray.put(unSelectList.get(i).convertCodeInfo);
            }
        }
        addKeyValue("convert_code_list", jsonArray);
    }

    @Override
    protected MJMethod method() {
        return new POST_JSON(new DefaultEncryptParamImpl());
    }
}

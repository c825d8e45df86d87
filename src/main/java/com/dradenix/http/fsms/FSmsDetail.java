/*
 * Response of FsmsRequest: the family members, each with a location and a phone number.
 */
package com.dradenix.http.fsms;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

/**
 * The family weather SMS service of the user: the family members who get the messages.
 */
public class FSmsDetail extends MJBaseRespRc {
    public List<FamilyElement> family_list;

    public static class FamilyElement {
        public String location;
        public String phone;
    }
}

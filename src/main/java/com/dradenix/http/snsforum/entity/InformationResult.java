/*
 * Response wrapper holding one Information profile under personal_profile.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class InformationResult extends MJBaseRespRc {

    public Information     personal_profile;

}

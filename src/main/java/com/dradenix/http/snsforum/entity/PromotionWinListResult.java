/*
 * Holds only the list of award winners, of the same type as PromotionDetailResult's
 * award_picture_list.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

import java.util.List;

public class PromotionWinListResult extends MJBaseRespRc {
    public List<WinAwardAuthor> award_picture_list;
}

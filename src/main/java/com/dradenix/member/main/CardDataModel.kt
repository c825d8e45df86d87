/*
 * Pairs a card type with nullable entrance data and an SMS detail; only fSmsDetail is var, so it
 * can be assigned after construction.
 */
package com.dradenix.member.main

import com.dradenix.http.fsms.FSmsDetail
import com.dradenix.http.me.MeServiceEntity

data class CardDataModel(
    val type: MemberMainCardTYpe,
    val event: MeServiceEntity.EntranceRegionResListBean.EntranceResListBean?,
    val beans: MeServiceEntity.EntranceRegionResListBean?,
    var fSmsDetail: FSmsDetail?
)

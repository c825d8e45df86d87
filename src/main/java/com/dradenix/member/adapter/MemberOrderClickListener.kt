/*
 * Callback for a chosen price detail; the adapter always passes true for open-button taps.
 */
package com.dradenix.member.adapter

import com.dradenix.http.msc.entity.MemberPrice

interface MemberOrderClickListener {
    fun onclick(item_data: MemberPrice.MemberPriceDetail, isClicked: Boolean)
}

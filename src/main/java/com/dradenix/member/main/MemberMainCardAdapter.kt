/*
 * Feeds a RecyclerView from a fixed list of CardDataModel entries, choosing a layout and holder
 * for each entry from the ordinal of its MemberMainCardTYpe. getItemViewType returns that ordinal,
 * onCreateViewHolder maps it back to one of the create functions, and onBindViewHolder hands the
 * entry to the holder's bindData. Image cards load pictures with Picasso. On click they pass the
 * entry's link fields to EventJumpTool and log VIP_INTRODUCTION_CLICK with the entrance id, while
 * bottom, divider and privilege rows are static. updateCardData changes the shared list in place,
 * copying SMS details into entries of the same type and then rebinding every row.
 */
package com.dradenix.member.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dradenix.member.R
import com.dradenix.preferences.ProcessPrefer
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.AppDelegate
import com.dradenix.webview.EventJumpTool
import com.squareup.picasso.Picasso

class MemberMainCardAdapter constructor(private val dataModels: List<CardDataModel>) : RecyclerView.Adapter<MemberMainCardAdapter.BaseCardViewHoder>() {
    /**
     * Common base so the adapter can bind every card through one bindData call; the nullable view
     * is asserted non-null with !!, so passing null throws when the holder is built.
     */
    abstract class BaseCardViewHoder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        abstract fun bindData(dataModel: CardDataModel)
    }

    class SingleImageViewHolder(itemView: View) : BaseCardViewHoder(itemView) {
        /**
         * The root of the inflated layout must itself be an ImageView, since the item view is cast
         * directly; both the single-image layout and the bottom ad layout are used with this
         * holder.
         */
        private val imageView: ImageView = itemView as ImageView

        override fun bindData(dataModel: CardDataModel) {
            // With no event the method returns without touching the view, so the image and click
            // listener are left as they were.
            val event = dataModel.event ?: return
            Picasso.with(AppDelegate.getAppContext()).load(event.picture_path).into(imageView)
            // The listener captures the event from this binding, so a click acts on the entry
            // bound most recently.
            imageView.setOnClickListener {
                EventJumpTool.dispatchEvent(event.link_type, event.link_sub_type, event.link_param)
                EventManager.getInstance().onEvent(EVENT_TAG.VIP_INTRODUCTION_CLICK, "${event.entrance_id}")
            }
        }
    }

    private fun createSingleImageHolder(parent: ViewGroup): BaseCardViewHoder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.member_card_single_image, parent, false)
        return SingleImageViewHolder(contentView)
    }

    /**
     * Ad cards reuse the single-image holder and differ only in the layout inflated.
     */
    private fun createAdHolder(parent: ViewGroup): BaseCardViewHoder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.member_card_single_image_bootom, parent, false)
        return SingleImageViewHolder(contentView)
    }

    private fun createDefaultHolder(parent: ViewGroup): BaseCardViewHoder {
        return createSingleImageHolder(parent)
    }

    private fun createBottomHolder(parent: ViewGroup): BaseCardViewHoder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.member_bottom, parent, false)
        // EmptyHolder binds nothing, so the bottom row shows the layout exactly as inflated.
        return PushViewHolder.EmptyHolder(contentView)
    }

    private fun createDividerHolder(parent: ViewGroup): BaseCardViewHoder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.member_divider, parent, false)
        return PushViewHolder.EmptyHolder(contentView)
    }

    private fun createPrivilegeHolder(parent: ViewGroup): BaseCardViewHoder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.member_privilege, parent, false)
        val textView = contentView.findViewById<TextView>(R.id.member_privileges_text) as TextView
        // Fake bold is applied once here when the holder is created; the EmptyHolder's bindData
        // never touches the text again.
        textView.paint.isFakeBoldText = true
        return PushViewHolder.EmptyHolder(contentView)
    }

    private fun createPushHolder(parent: ViewGroup): BaseCardViewHoder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.member_card_push, parent, false)
        return PushViewHolder(contentView)
    }

    private fun createSmsHolder(parent: ViewGroup): BaseCardViewHoder {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.member_sms_card, parent, false)
        return PushViewHolder.SmsHolder(contentView)
    }


    companion object {
        // Hides digits 4-7 of phone numbers with at least 11 characters
        fun maskPhone(phone: String): String {
            // Example: "12345678901" gives "123****8901"; a 12-character "123456789012" also gives
            // "123****8901" because characters after index 10 are dropped, and a 10-character
            // string is returned unchanged.
            if (phone.length >= 11) {
                return phone.substring(0, 3) + "****" + phone.substring(7, 11)
            }
            return phone
        }
    }

    /**
     * Shows up to four entrance slots, each a fixed child view whose image and text are looked up
     * once when the holder is built.
     */
    class PushViewHolder(itemView: View) : BaseCardViewHoder(itemView) {
        private val titleImage = itemView.findViewById<ImageView>(R.id.card_push_title) as ImageView
        private val pushItem1 = itemView.findViewById<View>(R.id.member_push_image01)!!
        private val pushItem2 = itemView.findViewById<View>(R.id.member_push_image02)!!
        private val pushItem3 = itemView.findViewById<View>(R.id.member_push_image03)!!
        private val pushItem4 = itemView.findViewById<View>(R.id.member_push_image04)!!

        private val itemViews = listOf<View>(pushItem1, pushItem2, pushItem3, pushItem4)
        private val itemImages = listOf<ImageView>(
                pushItem1.findViewById<ImageView>(R.id.member_push_item_image)!!,
                pushItem2.findViewById<ImageView>(R.id.member_push_item_image)!!,
                pushItem3.findViewById<ImageView>(R.id.member_push_item_image)!!,
                pushItem4.findViewById<ImageView>(R.id.member_push_item_image)!!)
        private val itemTexts = listOf<TextView>(
                pushItem1.findViewById<TextView>(R.id.member_push_item_text)!!,
                pushItem2.findViewById<TextView>(R.id.member_push_item_text)!!,
                pushItem3.findViewById<TextView>(R.id.member_push_item_text)!!,
                pushItem4.findViewById<TextView>(R.id.member_push_item_text)!!
        )

        /**
         * The title image is chosen from ProcessPrefer.isVip() only when the holder is created, so
         * rebinding an existing holder does not pick up a later change in VIP state.
         */
        init {
            val processPrefer = ProcessPrefer()
            val isVip = processPrefer.isVip()
            if (isVip) {
                titleImage.setImageResource(R.drawable.member_push_title_vip)
            } else {
                titleImage.setImageResource(R.drawable.member_push_title_not_vip)
            }
        }

        override fun bindData(dataModel: CardDataModel) {
            // Entry i of entrance_res_list fills slot i; with a null beans or list the size is 0
            // and nothing is changed. Slots are only ever made visible here, never hidden.
            val size = dataModel.beans?.entrance_res_list?.size ?: 0
            for (i in 0 until size) {
                val data = dataModel.beans?.entrance_res_list?.get(i)
                data?.let {
                    Picasso.with(AppDelegate.getAppContext()).load(data.picture_path).into(itemImages[i])
                    itemTexts[i].text = data.entrance_name
                    itemViews[i].visibility = View.VISIBLE
                    // The click target is the push_card_framelayout inside the slot, and the
                    // listener captures the link fields and entrance id of this entry.
                    itemViews[i].findViewById<View>(R.id.push_card_framelayout)!!.setOnClickListener {
                        EventJumpTool.dispatchEvent(data.link_type, data.link_sub_type, data.link_param)
                        EventManager.getInstance().onEvent(EVENT_TAG.VIP_INTRODUCTION_CLICK, "${data.entrance_id}")
                    }
                }

            }
        }

        class EmptyHolder(itemView: View?) : BaseCardViewHoder(itemView) {

            override fun bindData(dataModel: CardDataModel) {

            }

        }

        class SmsHolder(itemView: View?) : BaseCardViewHoder(itemView) {
            override fun bindData(dataModel: CardDataModel) {
                // A null fSmsDetail collapses the whole row through setItemVisible(false).
                // Otherwise the first two family_list entries fill the two address and phone
                // pairs, with phones passed through maskPhone.
                if (dataModel.fSmsDetail != null) {
                    if (dataModel.fSmsDetail?.family_list != null && !dataModel.fSmsDetail?.family_list!!.isEmpty()) {
                        val familyElement = dataModel.fSmsDetail?.family_list!![0]
                        val address = itemView.findViewById<TextView>(R.id.member_sms_address1) as TextView
                        address.text = AppDelegate.getAppContext().getString(R.string.member_sms_address, familyElement.location)
                        val phone = itemView.findViewById<TextView>(R.id.member_sms_phone1) as TextView
                        phone.text = AppDelegate.getAppContext().getString(R.string.member_sms_phone, maskPhone(familyElement.phone))
                        itemView.findViewById<TextView>(R.id.member_sms_address1)!!.visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.member_sms_phone1)!!.visibility = View.VISIBLE
                        // With exactly one entry the second pair and the separator line are
                        // hidden; entries past the second are never shown.
                        if (dataModel.fSmsDetail?.family_list!!.size > 1) {
                            val familyElement2 = dataModel.fSmsDetail?.family_list!![1]
                            val address2 = itemView.findViewById<TextView>(R.id.member_sms_address2) as TextView
                            address2.text = AppDelegate.getAppContext().getString(R.string.member_sms_address, familyElement2.location)
                            val phone2 = itemView.findViewById<TextView>(R.id.member_sms_phone2) as TextView
                            phone2.text = AppDelegate.getAppContext().getString(R.string.member_sms_phone, maskPhone(familyElement2.phone))
                            itemView.findViewById<TextView>(R.id.member_sms_address2)!!.visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.member_sms_phone2)!!.visibility = View.VISIBLE
                        } else {
                            itemView.findViewById<TextView>(R.id.member_sms_phone2)!!.visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.member_sms_address2)!!.visibility = View.GONE
                            itemView.findViewById<View>(R.id.member_sms_line)!!.visibility = View.GONE
                        }
                    } else {
                        // An empty or null family_list hides both pairs and the line, but the card
                        // itself stays visible with its setting button.
                        itemView.findViewById<TextView>(R.id.member_sms_phone1)!!.visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.member_sms_address1)!!.visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.member_sms_phone2)!!.visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.member_sms_address2)!!.visibility = View.GONE
                        itemView.findViewById<View>(R.id.member_sms_line)!!.visibility = View.GONE
                    }
                    val settingBtn = itemView.findViewById<Button>(R.id.member_sms_setting) as Button
                    // The list is read from the bound model at click time, and only its first
                    // entry is dispatched; an empty or null list makes the click do nothing.
                    settingBtn.setOnClickListener {
                        val entranceResList = dataModel.beans?.entrance_res_list
                        if (entranceResList != null && !entranceResList.isEmpty()) {
                            val element = entranceResList[0]
                            EventJumpTool.dispatchEvent(element.link_type, element.link_sub_type, element.link_param)
                            EventManager.getInstance().onEvent(EVENT_TAG.VIP_INTRODUCTION_CLICK, "${element.entrance_id}")
                        }
                    }
                    setItemVisible(true)
                } else {
                    setItemVisible(false)
                }
            }

            /**
             * Collapses the row by setting GONE and a zero-by-zero size, and restores WRAP_CONTENT
             * height and MATCH_PARENT width when shown; reassigning layoutParams makes the new
             * size take effect.
             */
            fun setItemVisible(visible: Boolean) {
                val params = itemView.layoutParams as RecyclerView.LayoutParams
                if (visible) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                    itemView.visibility = View.VISIBLE
                } else {
                    itemView.visibility = View.GONE
                    params.height = 0
                    params.width = 0
                }
                itemView.layoutParams = params
            }
        }
    }

    override fun getItemCount(): Int {
        return dataModels.size
    }

    /**
     * The enum ordinal is the view type, so it must match the cases in onCreateViewHolder; both
     * sides use ordinal, so reordering the enum keeps them consistent.
     */
    override fun getItemViewType(position: Int): Int {
        return dataModels[position].type.ordinal
    }

    override fun onBindViewHolder(holder: BaseCardViewHoder, position: Int) {
        val dataModel = dataModels[position]
        holder.bindData(dataModel)
    }

    /**
     * CARD_EVENT has no case and, like any unknown type, falls to createDefaultHolder, which
     * builds a single-image holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCardViewHoder {
        return when (viewType) {
            MemberMainCardTYpe.CARD_SINGLE_PICTURE.ordinal -> createSingleImageHolder(parent)
            MemberMainCardTYpe.CARD_BANNER.ordinal -> createSingleImageHolder(parent)
            MemberMainCardTYpe.CARD_PUSH.ordinal -> createPushHolder(parent)
            MemberMainCardTYpe.CARD_AD.ordinal -> createAdHolder(parent)
            MemberMainCardTYpe.CARD_BOTTOM.ordinal -> createBottomHolder(parent)
            MemberMainCardTYpe.CARD_PRIVILEGE.ordinal -> createPrivilegeHolder(parent)
            MemberMainCardTYpe.CARD_SMS.ordinal -> createSmsHolder(parent)
            MemberMainCardTYpe.CARD_DIVIDER.ordinal -> createDividerHolder(parent)
            else -> createDefaultHolder(parent)
        }
    }

    /**
     * Each entry whose type equals the incoming type gets the incoming fSmsDetail, but only if
     * that detail is non-null. notifyDataSetChanged runs once per match either way, rebinding all
     * rows. Example: two CARD_SMS entries give two copies and two notifications, and no match
     * changes nothing.
     */
    public fun updateCardData(dataModel: CardDataModel) {
        for (cardDataModel in dataModels) {
            if (cardDataModel.type == dataModel.type) {
                dataModel.fSmsDetail?.let {
                    cardDataModel.fSmsDetail = dataModel.fSmsDetail
                }
                notifyDataSetChanged()
            }
        }
    }

}

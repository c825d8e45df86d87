/*
 * Shows membership price options in a RecyclerView with one row selected at a time. The adapter
 * passes itself as each holder's listener, so a tap on a row's open button reaches
 * MemberOrderAdapter.onclick and is forwarded to the listener given through setClickListener. A
 * tap whose view has the member_price_background id instead moves selectedIndex and rebinds all
 * rows. Prices arrive in hundredths and are divided by 100 before display.
 */
package com.dradenix.member.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.account.data.AccountProvider
import com.dradenix.http.msc.entity.MemberPrice
import com.dradenix.member.R
import com.dradenix.tool.AppDelegate
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

class MemberOrderAdapter(list: List<MemberPrice.MemberPriceDetail>)

    : RecyclerView.Adapter<MemberOrderAdapter.MemberOrderViewHolder>(), MemberOrderClickListener {

    /**
     * A private copy of the constructor list, so later changes to the caller's list do not reach
     * the adapter.
     */
    private val priceList = ArrayList<MemberPrice.MemberPriceDetail>()
    /**
     * Starts at the first row; only changed by a background tap in the view holder.
     */
    private var selectedIndex = 0
    private var clickListener: MemberOrderClickListener? = null

    init {
        priceList.clear()
        priceList.addAll(list)
    }

    override fun getItemCount(): Int {
        return priceList.size
    }

    /**
     * Reads straight from priceList, so with an empty list this throws instead of returning null.
     */
    val selectedDetail: MemberPrice.MemberPriceDetail
        get() = priceList[selectedIndex]

    override fun onBindViewHolder(holder: MemberOrderViewHolder, position: Int) {
        if (position < priceList.size) {
            holder.bindData(priceList, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberOrderViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_member_order_a, parent, false)
        return MemberOrderViewHolder(v, this)
    }

    fun setClickListener(listener: MemberOrderClickListener) {
        clickListener = listener
    }

    override fun onclick(item_data: MemberPrice.MemberPriceDetail, isClicked: Boolean) {
        clickListener?.onclick(item_data, isClicked)
    }

    /**
     * Appends Double.toString of the price to the member_money text, e.g. 1990 hundredths gives
     * "19.9" and 1800 gives "18.0"; only the first character is sized to 12dp.
     */
    private fun buildPriceText(price: Double): SpannableString {
        val priceStr = AppDelegate.getAppContext().getString(R.string.member_money)
        val ret = SpannableString(priceStr + price.toString())
        ret.setSpan(AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ret
    }

    inner class MemberOrderViewHolder(itemView: View, private val clickListener: MemberOrderClickListener?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            itemView.setOnClickListener(this)
            // Both the row and its open button report to this holder's onClick, which uses each
            // view's tag to tell them apart.
            itemView.findViewById<TextView>(R.id.btn_open)!!.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        fun bindData(mList: List<MemberPrice.MemberPriceDetail>, position: Int) {
            val priceDetail = mList[position]
            val background_layout = itemView.findViewById<RelativeLayout>(R.id.member_price_background)!!
            background_layout.isSelected = position == selectedIndex
            // The position stored here is read back in onClick to update selectedIndex.
            itemView.tag = position
            val userItem = AccountProvider.getInstance().userInfo
            itemView.findViewById<TextView>(R.id.tv_name)!!.text = priceDetail.title
            itemView.findViewById<TextView>(R.id.tv_price)!!.text = buildPriceText(priceDetail.sell_price / 100.0)
            itemView.findViewById<TextView>(R.id.tv_price)!!.paint.isFakeBoldText = true
            // The struck-through standard price appears only when it differs from the selling
            // price.
            if (priceDetail.sell_price != priceDetail.standard_price) {
                itemView.findViewById<TextView>(R.id.tv_standard_price)!!.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_standard_price)!!.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                itemView.findViewById<TextView>(R.id.tv_standard_price)!!.text = buildPriceText(priceDetail.standard_price / 100.0)
            } else {
                itemView.findViewById<TextView>(R.id.tv_standard_price)!!.visibility = View.GONE
            }
            if (!TextUtils.isEmpty(priceDetail.pic_url)) {
                itemView.findViewById<ImageView>(R.id.iv_limit_price)!!.visibility = View.VISIBLE
                val creator: RequestCreator = Picasso.with(itemView.findViewById<ImageView>(R.id.iv_limit_price)!!.context).load(priceDetail.pic_url)
                creator.fit()
                creator.into(itemView.findViewById<ImageView>(R.id.iv_limit_price)!!)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_limit_price)!!.visibility = View.GONE
            }
            // Tagging the button with its detail is what routes its taps to the listener rather
            // than to selection.
            itemView.findViewById<TextView>(R.id.btn_open)!!.tag = priceDetail
            if (userItem != null && userItem.isVip) {
                itemView.findViewById<TextView>(R.id.btn_open)!!.setText(R.string.member_renewal_only)
            } else {
                itemView.findViewById<TextView>(R.id.btn_open)!!.setText(R.string.member_open)
            }
        }


        /**
         * A detail tag means the open button was tapped, reported with true; any other view
         * changes selection only if its id is member_price_background.
         */
        override fun onClick(view: View) {
            if (view.tag is MemberPrice.MemberPriceDetail) {
                clickListener?.onclick(view.tag as MemberPrice.MemberPriceDetail, true)
            } else {
                if (view.id == R.id.member_price_background) {
                    selectedIndex = view.tag as Int
                    // Rebinding every row clears the highlight on the previously selected row.
                    notifyDataSetChanged()
                }
            }
        }
    }

}

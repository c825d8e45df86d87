/*
 * Pages over a fixed list of share fragments, one page per fragment, in list order.
 */
package com.dradenix.mjweather.share

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SharePagerAdapter(fm: FragmentManager, private val mData: ArrayList<ShareBaseFragment>) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Fragment {
        return mData[position]
    }
}

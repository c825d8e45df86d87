/*
 * Holds both pages in one container and swaps them by hide and show, so each keeps its state while
 * hidden. The Chinese page calls back in: updateCity sets the title and the city used by the
 * subscribe action, and the set and remove methods manage the title-bar actions. Foreground and
 * background changes go to whichever listener was set last.
 */
package com.dradenix.redleaves

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup
import com.dradenix.base.ISwitchFrontAndBack
import com.dradenix.common.area.AreaInfo
import com.dradenix.redleaves.fragment.CnLeafFragment
import com.dradenix.redleaves.fragment.JpLeafFragment
import com.dradenix.router.annotation.Router
import com.dradenix.titlebar.MJTitleBar

/**
 * 红叶首页: the Chinese page (state of the city, map, nearby and country spots) and the Japanese
 * one, switched by the two tabs under the title. The Chinese page adds the subscribe and share
 * actions once its data has loaded.
 */
@Router
class RedLeavesActivity : LeafBaseActivity(), RadioGroup.OnCheckedChangeListener, ISwitchFrontAndBack {
    /**
     * After a recreation these instances are not the added ones, since the fragment manager
     * restores those; that is why the tab handler looks them up by tag.
     */
    private val cnFragment = CnLeafFragment()
    private val jpFragment = JpLeafFragment()
    private var frontBackListener: ISwitchFrontAndBack? = null
    private var cityId = 0
    private var isLocation = true

    private val titleBar: MJTitleBar
        get() = findViewById<MJTitleBar>(R.id.mLeafTitleBar)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_leaves)
        findViewById<RadioGroup>(R.id.mLeafTabs)!!.setOnCheckedChangeListener(this)
        // Only on a first start: after recreation the fragment manager brings back both fragments
        // with their tags and hidden state.
        if (savedInstanceState == null) {
            // The Chinese page gets the launching intent's extras as its arguments; the Japanese
            // page gets none.
            cnFragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                    .add(R.id.mLeafContainer, cnFragment, TAG_CN)
                    .add(R.id.mLeafContainer, jpFragment, TAG_JP)
                    .hide(jpFragment)
                    .commitAllowingStateLoss()
        }
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // If either fragment is missing, for example before the first transaction has run, the
        // tabs have no effect.
        val cn = supportFragmentManager.findFragmentByTag(TAG_CN) ?: return
        val jp = supportFragmentManager.findFragmentByTag(TAG_JP) ?: return
        val transaction = supportFragmentManager.beginTransaction()
        // Any checked id other than the Japanese tab shows the Chinese page.
        if (checkedId == R.id.mTabJp) {
            transaction.hide(cn).show(jp)
        } else {
            transaction.hide(jp).show(cn)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * The subscribe action opens the subscription guide with the picture the page names.
     */
    fun setSubAction(subscribeImgUrl: String?) {
        // Each call adds one more action; removeAllActions clears them.
        titleBar.addAction(object : MJTitleBar.ActionText(R.string.red_leaves_subscribe) {
            override fun onClick(view: View?) {
                val intent = Intent(this@RedLeavesActivity, RedLeavesSubscribeGuideActivity::class.java)
                intent.putExtra("subscribe_img_url", subscribeImgUrl)
                // cityId and isLocation are read at tap time, so a later updateCity changes what
                // the guide receives.
                intent.putExtra("city_id", cityId)
                intent.putExtra("is_location", isLocation)
                startActivity(intent)
            }
        })
    }

    /**
     * The share action sends the page's link; without a link there is nothing to share.
     */
    fun setShareAction(link: String?) {
        if (TextUtils.isEmpty(link)) {
            return
        }
        titleBar.addAction(object : MJTitleBar.ActionIcon(R.drawable.share_black) {
            override fun onClick(view: View?) {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                startActivity(Intent.createChooser(send, getString(R.string.red_leaves_title)))
            }
        })
    }

    fun removeAllActions() {
        titleBar.clearActions()
    }

    fun updateCity(areaInfo: AreaInfo) {
        cityId = areaInfo.cityId
        isLocation = areaInfo.isLocation
        if (!TextUtils.isEmpty(areaInfo.cityName)) {
            // A blank city name keeps the current title; for a name X, the title becomes the
            // red_leaves_title string, a space, then X.
            titleBar.setTitleText(getString(R.string.red_leaves_title) + " " + areaInfo.cityName)
        }
    }

    fun setFronBackListener(listener: ISwitchFrontAndBack?) {
        frontBackListener = listener
    }

    override fun onBackToForeground() {
        // Without a listener these callbacks do nothing.
        frontBackListener?.onBackToForeground()
    }

    override fun onForeToBackground() {
        frontBackListener?.onForeToBackground()
    }

    companion object {
        private const val TAG_CN = "cn_leaf"
        private const val TAG_JP = "jp_leaf"
    }
}

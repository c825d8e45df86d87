/*
 * Hosts the guide screen: it sets the layout and, only when no fragment tagged "guide" is already
 * attached, adds a SakuraGuideFragment over the content area, passing the launching intent's
 * extras as its arguments.
 */
package com.dradenix.sakura

import android.os.Bundle
import com.dradenix.base.MJActivity
import com.dradenix.router.annotation.Router

@Router
class SakuraGuideActivity : MJActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_sakura_guide)
        val fm = supportFragmentManager
        // The tag lookup keeps a recreated activity, whose fragment manager restores the earlier
        // fragment, from adding a second copy.
        if (fm.findFragmentByTag(TAG) == null) {
            val guideFragment = SakuraGuideFragment()
            guideFragment.arguments = intent.extras
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, guideFragment, TAG)
                .commitNow()
        }
    }

    companion object {
        private val TAG = "guide"
    }

}

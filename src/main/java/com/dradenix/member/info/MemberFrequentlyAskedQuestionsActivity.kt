/*
 * Shows a screen whose only work is inflating one fixed layout when created.
 */
package com.dradenix.member.info

import android.os.Bundle
import com.dradenix.base.MJActivity
import com.dradenix.member.R
import com.dradenix.router.annotation.Router

/**
 * @Description: 常见问题
 *
 */
@Router
class MemberFrequentlyAskedQuestionsActivity: MJActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All visible content comes from this layout resource, and the activity adds no views,
        // data or listeners to it.
        setContentView(R.layout.activity_vip_frequently_asked_auestions)

    }
}

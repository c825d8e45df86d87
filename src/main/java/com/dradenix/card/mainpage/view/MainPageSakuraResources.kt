/*
 * Supplies the sakura card's main-page resources, where every drawable and the level color are the
 * same at every level and only the text varies. getLevelText turns levels 1 to 5 into stage
 * labels, and getSourceText prefixes that label with a fixed caption. getCardTitle builds its text
 * from the location and levelStatus fields of the card data. No state is kept, so each result
 * depends only on the arguments.
 */
package com.dradenix.card.mainpage.view

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dradenix.card.R
import com.dradenix.http.card.NewCardData

class MainPageSakuraResources : AbsMainPageResources {

    @DrawableRes
    override fun getTipIcon(level: Int, type: Int): Int {
        return R.drawable.weather_card_sakura_tip
    }

    override fun getLastScreenCardBackground(level: Int, type: Int): Int {
        return R.drawable.lastscreen_normal_card_sakura_bg
    }

    override fun getRecommendButtonBackground(level: Int, type: Int): Int {
        return R.drawable.recommend_card_button_sakura_bg
    }

    override fun getSourceText(showingData: NewCardData): String {
        // E.g. level 3 gives the fixed caption followed by the level-3 stage label from
        // getLevelText.
        return "樱花状态：" + getLevelText(showingData.level, showingData.type)
    }

    override fun getCardTitle(showingData: NewCardData): String {
        // The concatenation runs first and is replaced by an empty string unless both location and
        // levelStatus are non-null and non-empty, so a missing part never appears in the title.
        var cardTitle = showingData.location + showingData.levelStatus
        if (!showingData.location.isNullOrEmpty() && !showingData.levelStatus.isNullOrEmpty()) {
        } else {
            cardTitle = ""
        }
        return cardTitle
    }

    @DrawableRes
    override fun getCardBackground(level: Int, type: Int): Int {
        return R.drawable.main_page_sakura_bg
    }

    @DrawableRes
    override fun getAllergyTipIcon(level: Int, type: Int): Int {
        return R.drawable.main_page_sakura_tip

    }

    @DrawableRes
    override fun getIconBackground(level: Int, type: Int): Int {
        return R.drawable.main_page_sakura_icon_bg
    }

    @DrawableRes
    override fun getIcon(level: Int, type: Int): Int {
        return R.drawable.main_page_sakura_icon
    }

    @DrawableRes
    override fun getRecommendIcon(level: Int, type: Int): Int {
        return R.drawable.recommend_card_icon_sakura_bg
    }

    /**
     * 等级颜色
     */
    @ColorRes
    override fun getLevelColor(level: Int, type: Int): Int {
        return R.color.sakura_bg
    }

    /**
     * 等级文字
     */
    override fun getLevelText(level: Int, type: Int): String {
        // Level 1 and any unmatched level, such as 0 or 6, return the first stage label; levels 2
        // to 5 each have their own.
        var text = "花蕾期"
        when (level) {
            1 -> text = "花蕾期"
            2 -> text = "初开期"
            3 -> text = "盛开期"
            4 -> text = "樱花雪"
            5 -> text = "结束期"

            else -> {
            }
        }
        return text
    }

    override fun getCardTypeName(level: Int, type: Int): String {
        // Constant name; neither argument is read.
        return "樱花"
    }
}

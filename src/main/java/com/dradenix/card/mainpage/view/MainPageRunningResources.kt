/*
 * Maps a running card's numeric level to the drawables, colors and texts the main page shows, as
 * one implementation of the AbsMainPageResources interface. Each method is a stateless lookup on
 * its arguments or on fields of NewCardData, so calls can come in any order. Levels 2 to 4 pick
 * stronger resources in most lookups, and any other level, including 0, 5 or negatives, falls back
 * to the level-1 resources. The type argument is ignored in every method, and the card title
 * reuses getLevelText so both show the same label.
 */
package com.dradenix.card.mainpage.view

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dradenix.card.R
import com.dradenix.http.card.NewCardData

class MainPageRunningResources : AbsMainPageResources {

    /**
     * Levels 1 and 2 share one tip drawable; only 3 and 4 differ, so any value outside 3..4, such
     * as 0 or 5, returns the shared one.
     */
    @DrawableRes
    override fun getTipIcon(level: Int, type: Int): Int {
        return when (level) {
            3 -> R.drawable.weather_card_running_tip_3
            4 -> R.drawable.weather_card_running_tip_4
            else -> R.drawable.weather_card_running_tip_1_2
        }
    }

    /**
     * Backgrounds step green l1, green l2, orange, red for levels 1 to 4; an unknown level, e.g.
     * 5, returns green_bg_l1.
     */
    override fun getLastScreenCardBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.lastscreen_normal_card_green_bg_l2
            3 -> R.drawable.lastscreen_normal_card_orange_bg
            4 -> R.drawable.lastscreen_normal_card_red_bg
            else -> R.drawable.lastscreen_normal_card_green_bg_l1
        }
    }

    /**
     * Uses the same level steps as getLastScreenCardBackground: green l1 and l2, then orange, then
     * red.
     */
    override fun getRecommendButtonBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.recommend_card_button_green_bg_l2
            3 -> R.drawable.recommend_card_button_orange_bg
            4 -> R.drawable.recommend_card_button_red_bg
            else -> R.drawable.recommend_card_button_green_bg_l1
        }
    }

    /**
     * Returns the draft text, turning a null or empty draft into an empty string so the caller
     * always gets a non-null String.
     */
    override fun getSourceText(showingData: NewCardData): String {
        var sourceText = showingData.draft
        if (!sourceText.isNullOrEmpty()) {
        } else {
            sourceText = ""
        }
        return sourceText
    }

    /**
     * The title is the level label, e.g. level 3 gives exactly what getLevelText(3, type) returns.
     */
    override fun getCardTitle(showingData: NewCardData): String {
        return getLevelText(showingData.level, showingData.type)
    }

    /** 卡片背景 */
    @DrawableRes
    override fun getCardBackground(level: Int, type: Int): Int {
        // Level 3 uses main_page_card_bg_4 and level 4 uses main_page_card_bg_5; any level other
        // than 2 to 4 gets main_page_card_bg_1.
        return when (level) {
            2 -> R.drawable.main_page_card_bg_2
            3 -> R.drawable.main_page_card_bg_4
            4 -> R.drawable.main_page_card_bg_5
            else -> R.drawable.main_page_card_bg_1
        }
    }

    /** 等级提示小标  */
    @DrawableRes
    override fun getAllergyTipIcon(level: Int, type: Int): Int {
        // Same grouping as getTipIcon: levels 1 and 2 share a drawable, and only 3 and 4 get their
        // own.
        return when (level) {
            3 -> R.drawable.main_page_running_tip_3
            4 -> R.drawable.main_page_running_tip_4
            else -> R.drawable.main_page_running_tip_1_2
        }
    }

    /** 图标背景  */
    @DrawableRes
    override fun getIconBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.main_page_running_icon_bg_2
            3 -> R.drawable.main_page_running_icon_bg_3
            4 -> R.drawable.main_page_running_icon_bg_4
            else -> R.drawable.main_page_running_icon_bg_1
        }
    }

    /** 卡片图标 */
    @DrawableRes
    override fun getIcon(level: Int, type: Int): Int {
        // Every level and type shows the same shoe drawable.
        return R.drawable.runnig_shoe
    }


    /**
     * 主页外出推荐区域图标
     */
    @DrawableRes
    override fun getRecommendIcon(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.recommend_card_icon_green_bg_l2
            3 -> R.drawable.recommend_card_icon_orange_bg
            4 -> R.drawable.recommend_card_icon_red_bg
            else -> R.drawable.recommend_card_icon_green_bg_l1
        }
    }

    /**
     * 等级颜色
     */
    @ColorRes
    override fun getLevelColor(level: Int, type: Int): Int {
        // Starts at green1 so levels outside 0..4 keep that color, e.g. level -1 or 7 returns
        // card_color_green1.
        var color = R.color.card_color_green1
        when (level) {
            0, 1 -> color = R.color.card_color_green1
            2 -> color = R.color.card_color_green2
            3 -> color = R.color.card_color_orange
            4 -> color = R.color.card_color_red
            else -> {
            }
        }
        return color
    }

    /**
     * 等级文字
     */
    override fun getLevelText(level: Int, type: Int): String {
        // Only 2, 3 and 4 change the label; 0, 1 and any unmatched level keep the level-1 text.
        var text = "1级"
        when (level) {
            0, 1 -> text = "1级"
            2 -> text = "2级"
            3 -> text = "3级"
            4 -> text = "4级"
            else -> {
            }
        }
        return text
    }

    /**
     * Constant name; neither argument is read.
     */
    override fun getCardTypeName(level: Int, type: Int): String {
        return "跑步"
    }
}

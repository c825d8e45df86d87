/*
 * Maps allergy card levels to colours, drawables and Chinese labels. Levels 2, 3 and 4 pick the
 * yellow, orange and red style assets, and any other level falls back to the level 1 assets. The
 * type argument is ignored by every getter; only getSourceText reads a type, the data's own, to
 * name the allergen group.
 */
package com.dradenix.card.mainpage.view

import com.dradenix.card.R
import com.dradenix.http.card.NewCardData

class MainPageAllergyResources : AbsMainPageResources {
    /**
     * The same tip drawable is returned for every level and type.
     */
    override fun getTipIcon(level: Int, type: Int): Int {
        return R.drawable.weather_card_allergy_tip
    }

    /**
     * Example: level 3 gives card_color_orange, while levels 1, 0, 5 or any negative level all
     * give card_color_green1.
     */
    override fun getLevelColor(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.color.card_color_yellow
            3 -> R.color.card_color_orange
            4 -> R.color.card_color_red
            else -> R.color.card_color_green1
        }
    }

    /**
     * Level 1 and any unknown level both read 不易发, so an out-of-range level is shown as the lowest
     * severity.
     */
    override fun getLevelText(level: Int, type: Int): String {
        return when (level) {
            1 -> "不易发"
            2 -> "较易发"
            3 -> "易发"
            4 -> "极易发"
            else -> "不易发"
        }
    }

    /**
     * Prefixes the allergen group for newCardData.type, e.g. type 1 gives 主要过敏源：植物花粉类 and any type
     * other than 1 or 2 gives 主要过敏源：无.
     */
    override fun getSourceText(newCardData: NewCardData): String {
        return "主要过敏源：" + getAllergenTypeName(newCardData.type)
    }

    /**
     * Builds the title from the level text, e.g. level 4 gives 极易发过敏.
     */
    override fun getCardTitle(newCardData: NewCardData): String {
        return getLevelText(newCardData.level, newCardData.type) + "过敏"
    }

    /**
     * Level 1 and unknown levels share main_page_card_bg_1.
     */
    override fun getCardBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.main_page_card_bg_3
            3 -> R.drawable.main_page_card_bg_4
            4 -> R.drawable.main_page_card_bg_5
            else -> R.drawable.main_page_card_bg_1
        }
    }

    override fun getAllergyTipIcon(level: Int, type: Int): Int {
        return R.drawable.main_page_allergy_tip
    }

    override fun getIconBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.main_page_allergy_icon_bg_2
            3 -> R.drawable.main_page_allergy_icon_bg_3
            4 -> R.drawable.main_page_allergy_icon_bg_4
            else -> R.drawable.main_page_allergy_icon_bg_1
        }
    }

    override fun getIcon(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.main_page_allergy_icon_2
            3 -> R.drawable.main_page_allergy_icon_3
            4 -> R.drawable.main_page_allergy_icon_4
            else -> R.drawable.main_page_allergy_icon_1
        }
    }

    override fun getRecommendIcon(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.recommend_card_icon_yellow_bg
            3 -> R.drawable.recommend_card_icon_orange_bg
            4 -> R.drawable.recommend_card_icon_red_bg
            else -> R.drawable.recommend_card_icon_green_bg_l1
        }
    }

    override fun getRecommendButtonBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.recommend_card_button_yellow_bg
            3 -> R.drawable.recommend_card_button_orange_bg
            4 -> R.drawable.recommend_card_button_red_bg
            else -> R.drawable.recommend_card_button_green_bg_l1
        }
    }

    /**
     * Constant label regardless of arguments; MainPageCardView calls it with (0, 0) to fill the
     * allergy card's level view.
     */
    override fun getCardTypeName(level: Int, type: Int): String {
        return "过敏"
    }

    override fun getLastScreenCardBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.lastscreen_normal_card_yellow_bg
            3 -> R.drawable.lastscreen_normal_card_orange_bg
            4 -> R.drawable.lastscreen_normal_card_red_bg
            else -> R.drawable.lastscreen_normal_card_green_bg_l1
        }
    }

    /**
     * Only types 1 and 2 are named; every other type, including 0, yields 无.
     */
    private fun getAllergenTypeName(type: Int) = when (type) {
        1 -> "植物花粉类"
        2 -> "空气污染类"
        else -> "无"
    }
}

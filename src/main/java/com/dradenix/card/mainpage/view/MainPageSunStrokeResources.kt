/*
 * Provides resources for a card whose severity runs on a five-step level scale, with level 1 and
 * any unknown level sharing the lightest green look. Drawables and colors that follow severity
 * step green l1, green l2, yellow, orange, red for levels 1 to 5, while the main icon is chosen by
 * type and the tip icons stay fixed. getSourceText reads the city name of MJAreaManager's current
 * area instead of the card data. The title and level text are constant strings.
 */
package com.dradenix.card.mainpage.view

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dradenix.areamanagement.MJAreaManager
import com.dradenix.card.R
import com.dradenix.http.card.NewCardData

class MainPageSunStrokeResources : AbsMainPageResources {

    @DrawableRes
    override fun getTipIcon(level: Int, type: Int): Int {
        return R.drawable.weather_card_sunstroke_tip
    }

    override fun getLastScreenCardBackground(level: Int, type: Int): Int {
        // Defaults to the level-1 green background; the when has no else branch, so levels outside
        // 2..5, e.g. 0 or 6, keep it.
        var background: Int = R.drawable.lastscreen_normal_card_green_bg_l1
        when (level) {
            2 -> background = R.drawable.lastscreen_normal_card_green_bg_l2
            3 -> background = R.drawable.lastscreen_normal_card_yellow_bg
            4 -> background = R.drawable.lastscreen_normal_card_orange_bg
            5 -> background = R.drawable.lastscreen_normal_card_red_bg

        }
        return background
    }

    /**
     * Same five steps as getLastScreenCardBackground, with red reached only at level 5.
     */
    override fun getRecommendButtonBackground(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.recommend_card_button_green_bg_l2
            3 -> R.drawable.recommend_card_button_yellow_bg
            4 -> R.drawable.recommend_card_button_orange_bg
            5 -> R.drawable.recommend_card_button_red_bg
            else -> R.drawable.recommend_card_button_green_bg_l1
        }
    }

    override fun getSourceText(showingData: NewCardData): String {
        // Starts empty so a null current area yields an empty string; the showingData argument is
        // not read.
        var sourceText: String = ""
        var info = MJAreaManager.getCurrentArea()
        if (info != null) {
            sourceText = info.cityName
        }
        return sourceText

    }

    override fun getCardTitle(showingData: NewCardData): String {
        return "中暑等级"
    }


    @DrawableRes
    override fun getCardBackground(level: Int, type: Int): Int {
        // Levels 2 to 5 map one to one onto main_page_card_bg_2 through bg_5, and any other level
        // keeps bg_1.
        var background: Int = R.drawable.main_page_card_bg_1
        when (level) {
            2 -> background = R.drawable.main_page_card_bg_2
            3 -> background = R.drawable.main_page_card_bg_3
            4 -> background = R.drawable.main_page_card_bg_4
            5 -> background = R.drawable.main_page_card_bg_5

        }
        return background
    }

    @DrawableRes
    override fun getAllergyTipIcon(level: Int, type: Int): Int {
        return R.drawable.main_page_sunstroke_tip
    }

    @DrawableRes
    override fun getIconBackground(level: Int, type: Int): Int {
        // Level 1 and unknown levels fall to icon_bg_1; 2 to 5 each have a matching drawable.
        return when (level) {
            2 -> R.drawable.main_page_sunstroke_icon_bg_2
            3 -> R.drawable.main_page_sunstroke_icon_bg_3
            4 -> R.drawable.main_page_sunstroke_icon_bg_4
            5 -> R.drawable.main_page_sunstroke_icon_bg_5
            else -> R.drawable.main_page_sunstroke_icon_bg_1
        }
    }


    @DrawableRes
    override fun getIcon(level: Int, type: Int): Int {
        // Picks the figure by type, not level: types 1, 2 and 3 have their own drawables, and 0 or
        // any other type shows the adult one.
        return when (type) {
            1 -> R.drawable.main_page_sunstroke_elder
            2 -> R.drawable.main_page_sunstroke_outer
            3 -> R.drawable.main_page_sunstroke_pet
            else -> R.drawable.main_page_sunstroke_adult
        }
    }

    @DrawableRes
    override fun getRecommendIcon(level: Int, type: Int): Int {
        return when (level) {
            2 -> R.drawable.recommend_card_icon_green_bg_l2
            3 -> R.drawable.recommend_card_icon_yellow_bg
            4 -> R.drawable.recommend_card_icon_orange_bg
            5 -> R.drawable.recommend_card_icon_red_bg
            else -> R.drawable.recommend_card_icon_green_bg_l1
        }
    }

    /**
     * 等级颜色
     */
    @ColorRes
    override fun getLevelColor(level: Int, type: Int): Int {
        // Level 4 is orange and only level 5 is red, e.g. level 4 returns card_color_orange;
        // anything outside 2..5 gets card_color_green1.
        return when (level) {
            2 -> R.color.card_color_green2
            3 -> R.color.card_color_yellow
            4 -> R.color.card_color_orange
            5 -> R.color.card_color_red
            else -> R.color.card_color_green1
        }
    }

    /**
     * 等级文字
     */
    override fun getLevelText(level: Int, type: Int): String {
        // Returns the same label for every level and type.
        return "等级"
    }

    override fun getCardTypeName(level: Int, type: Int): String {
        return "中暑"
    }
}

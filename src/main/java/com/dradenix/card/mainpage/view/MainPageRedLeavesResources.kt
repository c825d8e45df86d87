/*
 * Supplies the drawables, colour and texts used when the showing card is a red leaves card,
 * through the AbsMainPageResources methods. Each drawable and colour getter ignores level and type
 * and returns one fixed resource. getLevelText maps the level to one of four stage texts, and
 * getSourceText prefixes that text. The result is that the source line is the only part of the
 * card that follows the data.
 */
package com.dradenix.card.mainpage.view

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dradenix.card.R
import com.dradenix.http.card.NewCardData

/**
 * Red leaves card uses a single look for every level; only the season text varies, over four stages.
 */
class MainPageRedLeavesResources : AbsMainPageResources {

    @DrawableRes
    override fun getTipIcon(level: Int, type: Int): Int {
        return R.drawable.weather_card_redleaves_tip
    }

    override fun getLastScreenCardBackground(level: Int, type: Int): Int {
        return R.drawable.lastscreen_normal_card_redleaves_bg
    }

    override fun getRecommendButtonBackground(level: Int, type: Int): Int {
        return R.drawable.recommend_card_button_redleaves_bg
    }

    override fun getSourceText(showingData: NewCardData): String {
        // The text is built from showingData's level. For example, level 3 gives "红叶状态：最佳观赏". The
        // type is handed over but not read by getLevelText.
        return "红叶状态：" + getLevelText(showingData.level, showingData.type)
    }

    override fun getCardTitle(showingData: NewCardData): String {
        // Both parts must be non-empty, otherwise the title is "". This avoids showing one part
        // alone or the literal "null" that string concatenation produces.
        var cardTitle = showingData.location + showingData.levelStatus
        // Both location and levelStatus must be non-empty for the joined text to survive. For
        // example, location "" with levelStatus "B" yields "", not "B".
        if (!showingData.location.isNullOrEmpty() && !showingData.levelStatus.isNullOrEmpty()) {
        } else {
            cardTitle = ""
        }
        return cardTitle
    }

    @DrawableRes
    override fun getCardBackground(level: Int, type: Int): Int {
        return R.drawable.main_page_redleaves_bg
    }

    @DrawableRes
    override fun getAllergyTipIcon(level: Int, type: Int): Int {
        return R.drawable.main_page_redleaves_tip

    }

    @DrawableRes
    override fun getIconBackground(level: Int, type: Int): Int {
        return R.drawable.main_page_redleaves_icon_bg
    }

    @DrawableRes
    override fun getIcon(level: Int, type: Int): Int {
        return R.drawable.main_page_redleaves_icon
    }

    @DrawableRes
    override fun getRecommendIcon(level: Int, type: Int): Int {
        return R.drawable.recommend_card_icon_redleaves_bg
    }

    /**
     * 等级颜色
     */
    @ColorRes
    override fun getLevelColor(level: Int, type: Int): Int {
        // The red colour is fixed for all four stages, so the stage text is the only level cue in
        // this card's look.
        return R.color.card_color_red
    }

    /**
     * 等级文字
     */
    override fun getLevelText(level: Int, type: Int): String {
        // The default is the level 1 text, so 0, negative levels and anything above 4 show the
        // same stage as level 1. For example, level 5 shows "未着色".
        var text = "未着色"
        when (level) {
            1 -> text = "未着色"
            2 -> text = "染色期"
            3 -> text = "最佳观赏"
            // 4 is the last mapped stage. Higher values do not wrap around; they fall to the
            // default instead.
            4 -> text = "落叶期"

            else -> {
            }
        }
        return text
    }

    override fun getCardTypeName(level: Int, type: Int): String {
        return "红叶"
    }
}

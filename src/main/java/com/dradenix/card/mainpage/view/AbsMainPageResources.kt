/*
 * Supplies the drawables, colours and texts that MainPageCardView uses to render a card, keyed by
 * a level and a type taken from NewCardData. Each card classify has its own implementation, which
 * bindViews picks by classify string.
 */
package com.dradenix.card.mainpage.view

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.dradenix.http.card.NewCardData

interface AbsMainPageResources {
    @DrawableRes
    fun getAllergyTipIcon(level: Int, type: Int): Int

    @DrawableRes
    fun getIconBackground(level: Int, type: Int): Int

    @DrawableRes
    fun getTipIcon(level: Int, type: Int): Int

    @DrawableRes
    fun getIcon(level: Int, type: Int): Int

    @DrawableRes
    fun getRecommendIcon(level: Int, type: Int): Int

    @DrawableRes
    fun getRecommendButtonBackground(level: Int, type: Int): Int

    /**
     * Returns display text rather than a resource id, unlike the annotated getters around it.
     */
    fun getCardTypeName(level: Int, type: Int): String

    @ColorRes
    fun getLevelColor(level: Int, type: Int): Int

    fun getLevelText(level: Int, type: Int): String

    /**
     * The source and title texts take the whole NewCardData rather than only level and type.
     */
    fun getSourceText(newCardData: NewCardData): String

    fun getCardTitle(newCardData: NewCardData): String

    @DrawableRes
    fun getCardBackground(level: Int, type: Int): Int

    @DrawableRes
    fun getLastScreenCardBackground(level: Int, type: Int): Int
}

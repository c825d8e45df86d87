/*
 * Decides when each city's main-page card strip is shown or hidden, and keeps it clear of other
 * main-page overlays. A LiveData observer for each bound city filters, sorts and binds server
 * cards into that city's MainPageCardViewGroup, then posts a delayed show. Overlay callbacks
 * record per-city or global "showing" flags; each callback either fades the strip out or schedules
 * it back in. Every show path re-checks the same flags plus the card switch, Chinese language,
 * location city and attachment, and both fades go through animateVisibility, which also drives the
 * navigation-icon and card-state listeners. A group must be bound with bindCardModule before the
 * other calls can find it, because all state is keyed by the area's cacheKey.
 */
package com.dradenix.card.mainpage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.UiThread
import androidx.collection.SparseArrayCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dradenix.areamanagement.MJAreaManager
import com.dradenix.card.data.WeatherCardPreference
import com.dradenix.card.mainpage.data.MainPageCardViewModule
import com.dradenix.card.mainpage.listener.AdEggStateListener
import com.dradenix.card.mainpage.listener.AvatarWindowStateListener
import com.dradenix.card.mainpage.listener.BGADStateListener
import com.dradenix.card.mainpage.listener.MainPageCardStateListener
import com.dradenix.card.mainpage.listener.MainPageShortCurveStateListener
import com.dradenix.card.mainpage.listener.NavigateIconStateListener
import com.dradenix.card.mainpage.view.MainPageCardView
import com.dradenix.card.mainpage.view.MainPageCardViewGroup
import com.dradenix.card.util.TimeUtil
import com.dradenix.common.area.AreaInfo
import com.dradenix.http.card.NewCardData
import com.dradenix.http.card.NewCardResp
import com.dradenix.http.card.NewCardRespCards
import com.dradenix.mjad.avatar.AvatarADStateListener
import com.dradenix.mjad.avatar.AvatarDynamicADStateListener
import com.dradenix.mjad.avatar.AvatarSuitADStateListener
import com.dradenix.preferences.units.ELanguage
import com.dradenix.preferences.units.SettingCenter
import com.dradenix.tool.log.MJLogger
import com.dradenix.dorsaren.sceneegg.SceneEggStateChangeListener
import java.util.Calendar
import java.util.Collections

/**
 * 控制卡片啥时候显示啥时候不显示
 */
object MainPageCardManager : MainPageCardViewGroup.ViewRemoveListener,
    AvatarWindowStateListener,
    BGADStateListener,
    AvatarADStateListener,
    AvatarSuitADStateListener,
    MainPageShortCurveStateListener,
    SceneEggStateChangeListener,
    AvatarDynamicADStateListener,
    AdEggStateListener {

    private const val TAG = "MainPageCardManager"
    private const val CARD_SHOW_DURATION = 500L
    private const val CARD_HIDE_DURATION = 300L
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). A card the user closed stays
     * filtered out by isCardDue until this much time has passed.
     */
    private const val CARD_CLOSE_INTERVAL = 24L * 60 * 60 * 1000      // 卡片关闭时间间隔
    /**
     * ShowingRunnable re-checks every gate when it runs after this delay, so an overlay that
     * appears within these 350 ms still blocks the show.
     */
    private const val CARD_SHOW_DELAY = 350L  // 延迟显示

    /**
     * Card groups by area cacheKey. A city absent from this map is ignored by every show, hide and
     * schedule path.
     */
    private val cardViewGroupMap = SparseArrayCompat<MainPageCardViewGroup>()

    /**
     * Last "show" value reported by the avatar AD for each city. True blocks the card; a missing
     * entry or a null area counts as not blocking (see the allows* helpers).
     */
    private val avatarADStateMap = SparseArrayCompat<Boolean>()

    /**
     * This and the maps below follow the same per-city blocking rule for the suit AD, dynamic AD,
     * avatar window, short curve and ad egg.
     */
    private val avatarSuitADStateMap = SparseArrayCompat<Boolean>()

    private val avatarDynamicADStateMap = SparseArrayCompat<Boolean>()

    private val windowStateMap = SparseArrayCompat<Boolean>()

    private val shortCurveStateMap = SparseArrayCompat<Boolean>()
    private val adEggStateMap = SparseArrayCompat<Boolean>()

    /**
     * One navigation-icon listener per city; registering again for the same cacheKey replaces it.
     */
    private val naviIconListenerMap = SparseArrayCompat<NavigateIconStateListener>()

    /**
     * One card-state listener per city, told after each fade ends.
     */
    private val cardStateListenerMap = SparseArrayCompat<MainPageCardStateListener>()

    /**
     * The observer currently attached for each city, kept so bindCardModule can detach it before
     * attaching a new one.
     */
    private val liveDataObserverMap = SparseArrayCompat<InternalLiveDataObserver>()

    /**
     * At most one pending ShowingRunnable per city, because scheduleShow cancels the old one
     * before storing a new one.
     */
    private val showingRunnableMap = SparseArrayCompat<ShowingRunnable>()

    /**
     * Unlike the maps, these two flags hold one value for all cities, so a background AD reported
     * for any area blocks every city's card.
     */
    private var adbgVisible = false
    private var sceneEggVisible = false

    /**
     * Receives card responses for one city and rebuilds that city's card views. The area is fixed
     * at construction, so the observer finds its group by cacheKey on each change.
     */
    private class InternalLiveDataObserver(val areaInfo: AreaInfo?) : Observer<NewCardResp?> {

        private fun refresh(newCardResp: NewCardResp?) {
            val area = areaInfo ?: return
            MJLogger.info(TAG, "InternalLiveDataObserver onChanged for city:${area.cacheKey}")
            val viewGroup = cardViewGroupMap.get(area.cacheKey)
            // Hides a visible, non-empty group and stops in any of these cases: the card switch is
            // off or the language is not Chinese, the city is not the location city, the group is
            // not bound, or the response has no cards.
            if (!isChineseLanguage() || !area.isLocation || viewGroup == null || newCardResp?.cards == null || newCardResp.cards.isEmpty()) {
                if (viewGroup != null) {
                    if (isGroupVisible(viewGroup) && viewGroup.childCount > 0) {
                        animateVisibility(viewGroup, false, area)
                    }
                }
                return
            }

            // Keeps only the cards that isCardDue accepts, then orders them ascending by their
            // sort field.
            var data: ArrayList<NewCardRespCards> = ArrayList()

            for (cardsInfo in newCardResp.cards) {
                if (isCardDue(newCardResp.cityID, cardsInfo)) {
                    data.add(cardsInfo)
                } else {
                    MJLogger.info(TAG, "data ${cardsInfo?.classify} is not ready to show continue")
                }
            }

            Collections.sort(data, CardSortComparator())

            // Fits the existing children to the new list. With 0 children or an equal count,
            // nothing is removed; extra children are removed from the end. Example: 4 children and
            // 2 due cards removes the last 2. When there are fewer children than cards, the loop
            // below adds views.
            if (viewGroup.childCount == 0 || viewGroup.childCount == data.size) {
            } else if (viewGroup.childCount > data.size) {
                val removeLastViewCount = viewGroup.childCount - data.size

                for (j in 0 until removeLastViewCount) {
                    viewGroup.removeViewAt(viewGroup.childCount - 1)
                }
            }
            for (i in data.indices) {
                val info = data[i]

                var childView: MainPageCardView? = null
                // Reuses the child at the same index only when it is a MainPageCardView that is
                // already bound; otherwise a new view is appended to the end of the group.
                if (i >= 0 && i < viewGroup.childCount) {
                    val view = viewGroup.getChildAt(i)
                    if (view is MainPageCardView) {
                        if (view.isCardBound()) {
                            childView = view
                        }
                    }
                }
                if (childView == null) {
                    childView = MainPageCardView(viewGroup.context)
                    viewGroup.addView(childView)
                }
                // Binding passes onViewRemoved as the removal callback, so closing a card records
                // its close time.
                childView.setCardData(info, MainPageCardManager::onViewRemoved)
                // Caps the group at three children. Example: with 5 due cards and an empty group,
                // views are added for the first three cards and the loop stops.
                if (viewGroup.childCount >= 3) {
                    break
                }
            }

            refreshGroup(viewGroup)

            if (viewGroup.childCount > 0) {
                // A new card set is scheduled for display only when no overlay flag blocks this
                // city and the group is not already visible. The delayed runnable checks all of
                // this again before fading in.
                if (allowsAvatarAD(area) && allowsWindowState(area) && allowsAvatarSuitAD(area) && allowsAdEgg(area)
                    && allowsShortCurve(area) && allowsAvatarDynamicAD(area) && !adbgVisible && !sceneEggVisible && !isGroupVisible(
                        viewGroup
                    )
                ) {

                    scheduleShow(area)

                    notifyNaviIcon(area)
                }
            }
        }

        override fun onChanged(newCardResp: NewCardResp?) {
            refresh(newCardResp)
        }
    }

    /**
     * Deferred show for one city, posted by scheduleShow. When it runs it re-reads the group and
     * every gate, since state may have changed during the delay, and it fades in only an attached,
     * hidden, non-empty group of the location city.
     */
    private class ShowingRunnable(private val areaInfo: AreaInfo?) : Runnable {
        override fun run() {
            val area = areaInfo ?: return

            val viewGroup = cardViewGroupMap.get(area.cacheKey)
            if (viewGroup != null && ViewCompat.isAttachedToWindow(viewGroup)) {
                if (allowsWindowState(area) && allowsAvatarAD(area) && allowsAvatarSuitAD(area)
                    && allowsShortCurve(area) && allowsAvatarDynamicAD(area)
                    && !adbgVisible && !sceneEggVisible && allowsAdEgg(area) && !isGroupVisible(viewGroup)
                    && hasChildCards(viewGroup) && isChineseLanguage()
                ) {
                    if (area.isLocation) {
                        animateVisibility(viewGroup, true, area)
                    }
                }
            }
        }
    }

    /**
     * Each allows* helper returns true when the area is null or its map has no entry for the city.
     * Otherwise it returns the negation of the last reported flag, so a reported true (overlay
     * showing) gives false.
     */
    private fun allowsAvatarDynamicAD(areaInfo: AreaInfo?): Boolean {
        return if (areaInfo == null || avatarDynamicADStateMap.get(areaInfo.cacheKey) == null) {
            return true
        } else
            !avatarDynamicADStateMap.get(areaInfo.cacheKey)!!
    }

    /**
     * Same rule over adEggStateMap.
     */
    private fun allowsAdEgg(areaInfo: AreaInfo?): Boolean {
        return if (areaInfo == null || adEggStateMap.get(areaInfo.cacheKey) == null) {
            return true
        } else
            !adEggStateMap.get(areaInfo.cacheKey)!!
    }

    /**
     * Same rule over avatarADStateMap.
     */
    private fun allowsAvatarAD(areaInfo: AreaInfo?): Boolean {
        return if (areaInfo == null || avatarADStateMap.get(areaInfo.cacheKey) == null) {
            return true
        } else
            !avatarADStateMap.get(areaInfo.cacheKey)!!
    }

    private fun allowsAvatarSuitAD(areaInfo: AreaInfo?): Boolean {
        return if (areaInfo == null || avatarSuitADStateMap.get(areaInfo.cacheKey) == null) {
            return true
        } else
            !avatarSuitADStateMap.get(areaInfo.cacheKey)!!
    }

    /**
     * Same rule over windowStateMap.
     */
    private fun allowsWindowState(areaInfo: AreaInfo?): Boolean {
        return if (areaInfo == null || windowStateMap.get(areaInfo.cacheKey) == null) {
            return true
        } else
            !windowStateMap.get(areaInfo.cacheKey)!!
    }

    private fun allowsShortCurve(areaInfo: AreaInfo?): Boolean {
        return if (areaInfo == null || shortCurveStateMap.get(areaInfo.cacheKey) == null) {
            return true
        } else
            !shortCurveStateMap.get(areaInfo.cacheKey)!!
    }

    /**
     * Skips missing or empty groups, so refreshChildren only runs when cards are present.
     */
    private fun refreshGroup(viewGroup: MainPageCardViewGroup?) {
        if (viewGroup == null || viewGroup.childCount <= 0) {
            return
        }
        viewGroup.refreshChildren()
    }

    /**
     * A null group counts as zero children, so the result is false.
     */
    private fun hasChildCards(viewGroup: MainPageCardViewGroup?): Boolean {
        return viewGroup?.childCount ?: 0 > 0
    }

    /**
     * Decides whether a card may be shown now. It needs a classify value, isSeason and isHome both
     * equal to 1, and non-empty cardData.
     */
    private fun isCardDue(cityId: Int, cardsInfo: NewCardRespCards?): Boolean {
        if (cardsInfo == null || TextUtils.isEmpty(cardsInfo.classify)) {
            return false
        }
        if (cardsInfo.isSeason != 1 || cardsInfo.isHome != 1) {
            return false
        }

        if (cardsInfo.cardData.isNullOrEmpty()) {
            return false
        }

        // "SIRIASIS" cards also need at least one entry with type 0 and a non-empty levelDesc;
        // other classify values skip this check.
        when (cardsInfo.classify) {
            "SIRIASIS" -> {
                // 需要至少一条有等级描述的数据
                var hasLevelData = false
                for (cardInfo: NewCardData in cardsInfo.cardData) {
                    if (!TextUtils.isEmpty(cardInfo.levelDesc) && cardInfo.type == 0) {
                        hasLevelData = true
                        break
                    }
                }
                if (!hasLevelData) {
                    return false
                }
            }
        }
        // TimeUtil.checkTimeRange must accept the card's cardTime for the current moment.
        if (!TimeUtil.checkTimeRange(cardsInfo.cardTime, Calendar.getInstance())) {
            return false
        }

        // The close time is stored per city ID and classify after a card view is removed. The card
        // is due again once more than a day has passed since closing, or when the stored time lies
        // ahead of the device clock. Example: a card closed at T is still hidden at T + 3 h and
        // returns after T + 86,400,000 ms.
        val prefs = WeatherCardPreference()
        val closeTime = prefs.getNewCardCloseTime(cityId, cardsInfo.classify)
        val now = System.currentTimeMillis()
        val isOverTime = now - closeTime > CARD_CLOSE_INTERVAL
        return now < closeTime || isOverTime
    }

    /**
     * Returns quietly when no listener is registered for the city.
     */
    private fun notifyCardStateChanged(areaInfo: AreaInfo?, shown: Boolean) {
        if (areaInfo == null) {
            return
        }

        val cardStateListener = cardStateListenerMap.get(areaInfo.cacheKey) ?: return

        cardStateListener.onMainPageCardStateChanged(areaInfo, shown)
    }

    /**
     * A show is posted only for an attached group. The runnable is posted on the group itself, so
     * removeCallbacks on the same view can cancel it.
     */
    private fun scheduleShow(areaInfo: AreaInfo?) {

        if (areaInfo == null) {
            return
        }
        val viewGroup = cardViewGroupMap.get(areaInfo.cacheKey) ?: return
        if (!ViewCompat.isAttachedToWindow(viewGroup)) {
            return
        }

        // Cancelling first means a burst of state changes leaves only one pending show, with the
        // delay restarted from the last call.
        cancelScheduledShow(areaInfo)

        val showRunnable = ShowingRunnable(areaInfo)
        showingRunnableMap.put(areaInfo.cacheKey, showRunnable)
        viewGroup.postDelayed(showRunnable, CARD_SHOW_DELAY)
    }

    /**
     * The group must still be in cardViewGroupMap for the callback to be removed; when there is no
     * group, the runnable entry stays in the map.
     */
    private fun cancelScheduledShow(areaInfo: AreaInfo?) {
        if (areaInfo == null) {
            return
        }
        val viewGroup = cardViewGroupMap.get(areaInfo.cacheKey) ?: return

        val showRunnable = showingRunnableMap.get(areaInfo.cacheKey)

        if (showRunnable != null) {
            viewGroup.removeCallbacks(showRunnable)
            showingRunnableMap.remove(areaInfo.cacheKey)
        }
    }

    /**
     * Only announces "shown". The listener hears onNavigateIconShown when a background AD, scene
     * egg, avatar AD, suit AD or dynamic AD is showing, or when the card group is visible. This
     * method never reports hidden; releaseModule calls onNavigateIconHidden.
     */
    private fun notifyNaviIcon(areaInfo: AreaInfo?) {
        if (areaInfo == null) {
            return
        }

        val listener = naviIconListenerMap.get(areaInfo.cacheKey) ?: return
        val viewGroup = cardViewGroupMap.get(areaInfo.cacheKey)

        if (adbgVisible || sceneEggVisible || !allowsAvatarAD(areaInfo)
            || !allowsAvatarSuitAD(areaInfo) || !allowsAvatarDynamicAD(areaInfo) || isGroupVisible(viewGroup)
        ) {
            listener.onNavigateIconShown(areaInfo)
        }
    }

    /**
     * Fades a group's alpha to 1 or 0. When the fade ends, it notifies the card-state and
     * navigation-icon listeners for the area.
     */
    private fun animateVisibility(view: MainPageCardViewGroup?, visible: Boolean, areaInfo: AreaInfo?) {
        if (view == null) {
            return
        }
        MJLogger.info(TAG, "setVisibilityWithAnimation visible:$visible  area:$areaInfo")

        // The running animator is cancelled before visibility is set to VISIBLE below. Android
        // also runs onAnimationEnd on cancel, so a cancelled hide sets GONE first and the new show
        // then overrides it.
        if (view.animator != null && view.animator!!.isRunning)
        {
            view.animator!!.cancel()
        }

        // The fade starts from the current alpha, so reversing mid-fade continues smoothly.
        // Example: hiding at alpha 0.6 animates from 0.6 to 0 over 300 ms.
        val animator = ObjectAnimator.ofFloat(
            view,
            View.ALPHA.name,
            *floatArrayOf(view.alpha, (if (visible) 1 else 0).toFloat())
        )

        if (visible) {
            animator.duration = CARD_SHOW_DURATION
        } else {
            animator.duration = CARD_HIDE_DURATION
        }

        animator.interpolator = AccelerateDecelerateInterpolator()

        // VISIBLE is set before the fade starts, so the fade can be seen. isGroupVisible also
        // returns true at once, so callers that test !isGroupVisible do not schedule another show
        // meanwhile.
        if (visible) {
            view.visibility = View.VISIBLE
            refreshGroup(view)
            notifyNaviIcon(areaInfo)
        }

        animator.addListener(object : AnimatorListenerAdapter() {

            // A hide ends with GONE, so the group takes no space; a show ends by reporting the
            // last card. Both cases then inform the card-state and navigation-icon listeners.
            override fun onAnimationEnd(animator: Animator) {
                if (!visible) {
                    view.visibility = View.GONE
                } else {
                    refreshLastCard(areaInfo, visible)
                }

                notifyCardStateChanged(areaInfo, visible)

                notifyNaviIcon(areaInfo)
            }
        })
        // Stored on the group, so the next call can cancel it.
        view.animator = animator
        animator.start()
    }

    /**
     * Only View.VISIBLE counts. A group at alpha 0 whose visibility is VISIBLE still counts as
     * visible.
     */
    private fun isGroupVisible(viewGroup: MainPageCardViewGroup?): Boolean {
        return viewGroup != null && viewGroup.visibility == View.VISIBLE
    }

    /**
     * Orders ascending by sort, with nulls first. Example: sort 5 against 2 gives 3, so the card
     * with sort 2 comes first.
     */
    private class CardSortComparator : Comparator<NewCardRespCards> {
        override fun compare(o1: NewCardRespCards?, o2: NewCardRespCards?): Int {
            if (o1 == null && o2 == null) {
                return 0
            }
            if (o1 == null) {
                return -1
            }
            if (o2 == null) {
                return 1
            }

            return o1.sort - o2.sort
        }
    }

    /**
     * 导航图标监听器
     */
    fun registerNaviIconListener(areaInfo: AreaInfo?, listener: NavigateIconStateListener?) {
        // Null arguments are ignored; a later call for the same city replaces the listener.
        if (listener != null && areaInfo != null) {
            naviIconListenerMap.put(areaInfo.cacheKey, listener)
        }
    }

    /**
     * 检测card是否能展示
     */
    fun canShowLocationCard(areaInfo: AreaInfo?): Boolean {
        // True only when the card is actually showing for the location city, with children, and no
        // overlay flag blocks it.
        if (!isChineseLanguage() || areaInfo == null || !areaInfo.isLocation) {
            return false
        }
        val cardView = cardViewGroupMap.get(areaInfo.cacheKey)
        if (cardView == null || !ViewCompat.isAttachedToWindow(cardView)) {
            return false
        }
        return allowsWindowState(areaInfo) && allowsAvatarAD(areaInfo) && allowsAvatarSuitAD(areaInfo)
                && allowsShortCurve(areaInfo) && !adbgVisible && !sceneEggVisible && allowsAvatarDynamicAD(areaInfo)
                && allowsAdEgg(areaInfo) && isGroupVisible(cardView) && hasChildCards(cardView)
    }

    /**
     * 刷新最后一个cardView
     */
    fun refreshLastCard(areaInfo: AreaInfo?, visible: Boolean) {
        // Reports the show of the last card only, and only when the group is visible and has
        // children.
        if (!isChineseLanguage() || areaInfo == null || !areaInfo.isLocation) {
            return
        }
        val viewGroup = cardViewGroupMap.get(areaInfo.cacheKey) ?: return

        if (viewGroup.childCount <= 0 || !isGroupVisible(viewGroup)) {
            return
        }

        val lastChild = viewGroup.getChildAt(viewGroup.childCount - 1)
        if (lastChild == null || lastChild !is MainPageCardView) {
            return
        }
        //子卡片有数据才上报展现
        if (lastChild.tag != null) {
            lastChild.reportCardShow(visible)
        }
    }

    /**
     * 绑定MainPageCardViewGroup
     */
    fun bindCardModule(fragment: Fragment?, areaInfo: AreaInfo?, viewGroup: MainPageCardViewGroup)
            : MainPageCardViewModule? {
        // When a precondition fails, a visible group is faded out and null is returned; the group
        // is not stored in this case.
        if (!isChineseLanguage() || areaInfo == null || fragment == null || !fragment.isAdded || fragment.isDetached) {
            if (isGroupVisible(viewGroup)) {
                animateVisibility(viewGroup, false, areaInfo)
            }
            return null
        }

        // Stored before the location check, so non-location groups are still tracked and can be
        // released or reindexed.
        cardViewGroupMap.put(areaInfo.cacheKey, viewGroup)

        if (!areaInfo.isLocation) {
            //非定位城市隐藏卡片
            if (isGroupVisible(viewGroup)) {
                animateVisibility(viewGroup, false, areaInfo)
            }
            return null
        }

        // The ViewModel is scoped to the fragment, so rebinding within the same fragment returns
        // the same module.
        val cardModule = ViewModelProviders.of(fragment).get(MainPageCardViewModule::class.java)

        val liveData = cardModule.loadCards(areaInfo)

        //防止重复添加
        val observer = liveDataObserverMap.get(areaInfo.cacheKey)
        // Detaches the previous observer and all observers tied to this fragment before adding a
        // new one, so a response is not handled twice. The map entry is dropped even when the
        // LiveData had no observers.
        if (liveData != null && liveData.hasObservers()) {
            observer?.let {
                liveData.removeObserver(it)
            }
            liveData.removeObservers(fragment)
        }
        liveDataObserverMap.remove(areaInfo.cacheKey)

        // Removing views from the group calls onViewRemoved, which records close times.
        viewGroup.setViewRemoveListener(this)

        if (liveData != null) {
            val newObserver = InternalLiveDataObserver(areaInfo)
            liveData.observe(fragment, newObserver)
            liveDataObserverMap.put(areaInfo.cacheKey, newObserver)
        }

        return cardModule
    }

    /**
     * 卡片开关打开且语言为中文
     */
    fun isChineseLanguage(): Boolean {

        // Requires both the card setting switch and the Chinese language. bindCardModule and every
        // show path depend on this check.
        if (!WeatherCardPreference().isCardSettingOn()) {
            return false
        }
        return SettingCenter.getInstance().language == ELanguage.CN
    }

    /**
     * 移除城市对应的卡片布局并隐藏
     */
    fun releaseCardLayout(areaInfo: AreaInfo?) {
        if (areaInfo == null) {
            return
        }
        // The cancel must run before the removal below, because cancelScheduledShow finds the
        // group through cardViewGroupMap. The group is then hidden at once, without a fade; the
        // city's listeners and state flags stay registered.
        cancelScheduledShow(areaInfo)
        val cardLayout = cardViewGroupMap.get(areaInfo.cacheKey)
        cardLayout?.let {
            cardViewGroupMap.remove(areaInfo.cacheKey)
            cardLayout.visibility = View.GONE
        }
    }

    /**
     * Releases the card layouts of cities that are no longer in the city list.
     */
    fun reindexCities() {
        // Returns without changes if the area list is null.
        val areas = MJAreaManager.getAllAreas() ?: return
        val keys = areas.map { it.cacheKey }
        // Walks backward because removeAt shifts later entries down, so going forward would skip
        // the entry after each removal. For each dropped city, the pending show is cancelled and
        // the group hidden before its entry is removed.
        for (i in cardViewGroupMap.size() - 1 downTo 0) {
            val key = cardViewGroupMap.keyAt(i)
            if (key !in keys) {
                showingRunnableMap.get(key)?.let { cardViewGroupMap.valueAt(i).removeCallbacks(it) }
                showingRunnableMap.remove(key)
                cardViewGroupMap.valueAt(i).visibility = View.GONE
                cardViewGroupMap.removeAt(i)
            }
        }
    }

    /**
     * Each overlay callback follows this pattern: record the flag, fade out a visible group when
     * the overlay appears, or schedule a show when it disappears and every other gate is clear,
     * then update the navigation icon. The other checks leave out the callback's own map, since
     * show is false in that branch.
     */
    @UiThread
    override fun onShortCurveStateChanged(areaInfo: AreaInfo?, show: Boolean) {
        if (areaInfo == null) {
            return
        }
        MJLogger.info(TAG, "onShortCurveStateChanged visible:$show  area:$areaInfo")

        shortCurveStateMap.put(areaInfo.cacheKey, show)

        val cardView = cardViewGroupMap.get(areaInfo.cacheKey)
        if (show && isGroupVisible(cardView)) {
            animateVisibility(cardView, false, areaInfo)
        } else if (!show && allowsWindowState(areaInfo) && allowsAvatarAD(areaInfo)
            && allowsAvatarSuitAD(areaInfo) && !adbgVisible && !sceneEggVisible && allowsAdEgg(areaInfo)
            && allowsAvatarDynamicAD(areaInfo) && !isGroupVisible(cardView) && hasChildCards(cardView)
            && isChineseLanguage() && areaInfo.isLocation
        ) {
            scheduleShow(areaInfo)
        }

        notifyNaviIcon(areaInfo)
    }

    //当card被移除时，记录其关闭时间
    override fun onViewRemoved(view: View) {
        // The close time is keyed by the current area's cacheKey and the view's data type. Views
        // without a tag are skipped; isCardDue reads the stored time back.
        val areaInfo = MJAreaManager.getCurrentArea()
        if (areaInfo == null || view !is MainPageCardView || view.tag == null) {
            return
        }

        val cardClassify = (view as MainPageCardView).getDataType()

        MJLogger.info(TAG, "onViewRemoved type:$cardClassify ,city:$areaInfo.cacheKey")

        val currentTime = System.currentTimeMillis()
        val prefs = WeatherCardPreference()
        prefs.setNewCardCloseTime(areaInfo.cacheKey, cardClassify, currentTime)
    }

    /**
     * Same pattern for the dynamic AD.
     */
    @UiThread
    override fun onDynamicADStateChanged(areaInfo: AreaInfo?, show: Boolean) {
        if (areaInfo == null) {
            return
        }
        MJLogger.info(TAG, "onAvatarDynamicADStateChanged visible:$show  area:$areaInfo")
        avatarDynamicADStateMap.put(areaInfo.cacheKey, show)

        val cardView = cardViewGroupMap.get(areaInfo.cacheKey)
        if (show && isGroupVisible(cardView)) {
            animateVisibility(cardView, false, areaInfo)
        } else if (!show && allowsWindowState(areaInfo) && allowsAvatarAD(areaInfo)
            && allowsShortCurve(areaInfo) && !adbgVisible && !sceneEggVisible && allowsAvatarSuitAD(areaInfo)
            && allowsAdEgg(areaInfo) && !isGroupVisible(cardView) && hasChildCards(cardView)
            && isChineseLanguage() && areaInfo.isLocation
        ) {
            scheduleShow(areaInfo)
        }
        notifyNaviIcon(areaInfo)
    }

    /**
     * 没有其他浮层占用且卡片未显示时返回true
     */
    fun canShowCard(areaInfo: AreaInfo?): Boolean {
        // True when no overlay blocks the city and its group is either unbound or not visible. The
        // short-curve flag, card switch and language are not checked here.
        if (areaInfo == null) {
            return false
        }
        val viewGroup = cardViewGroupMap.get(areaInfo.cacheKey)
        return !adbgVisible && !sceneEggVisible && allowsAvatarAD(areaInfo) && allowsAvatarSuitAD(areaInfo)
                && allowsWindowState(areaInfo) && allowsAvatarDynamicAD(areaInfo) && allowsAdEgg(areaInfo)
                && (viewGroup == null || !isGroupVisible(viewGroup))
    }

    /**
     * Same pattern for the ad egg.
     */
    @UiThread
    override fun onAdEggStateChanged(areaInfo: AreaInfo?, show: Boolean) {
        if (areaInfo == null) {
            return
        }
        MJLogger.info(TAG, "onAdEggStateChanged visible:$show  area:$areaInfo")

        adEggStateMap.put(areaInfo.cacheKey, show)

        val viewGroup = cardViewGroupMap.get(areaInfo.cacheKey)

        if (show && isGroupVisible(viewGroup)) {
            animateVisibility(viewGroup, false, areaInfo)
        } else if (!show && allowsWindowState(areaInfo) && allowsAvatarAD(areaInfo)
            && allowsAvatarSuitAD(areaInfo) && allowsShortCurve(areaInfo)
            && !adbgVisible && !sceneEggVisible && allowsAvatarDynamicAD(areaInfo)
            && !isGroupVisible(viewGroup) && hasChildCards(viewGroup)
            && isChineseLanguage() && areaInfo.isLocation
        ) {
            scheduleShow(areaInfo)
        }

        notifyNaviIcon(areaInfo)
    }

    /**
     * 释放location的CardModule
     */
    fun releaseModule(areaInfo: AreaInfo?, cardModule: MainPageCardViewModule?) {
        // Acts only for the location city while cards are enabled. After calling refresh with
        // false on the module, it tells the city's navigation-icon listener, if one is registered,
        // that the icon is hidden.
        if (!isChineseLanguage() || cardModule == null || areaInfo == null) {
            return
        }
        if (!areaInfo.isLocation) {
            return
        }
        cardModule.refresh(areaInfo, false)

        val listener = naviIconListenerMap.get(areaInfo.cacheKey) ?: return
        listener.onNavigateIconHidden(areaInfo)
    }

    @UiThread
    override fun onBgAdStateChanged(areaInfo: AreaInfo?, show: Boolean) {
        // The global flag is set before the null check, so even a call with a null area changes it
        // for all cities.
        adbgVisible = show

        if (areaInfo == null) {
            return
        }
        MJLogger.info(TAG, "onADBGStateChange visible:$show  area:$areaInfo")

        val viewGroup = cardViewGroupMap.get(areaInfo.cacheKey)

        if (show && isGroupVisible(viewGroup)) {
            animateVisibility(viewGroup, false, areaInfo)
        } else if (!show && allowsWindowState(areaInfo) && allowsAvatarAD(areaInfo)
            && allowsAvatarSuitAD(areaInfo) && allowsShortCurve(areaInfo) && !sceneEggVisible
            && allowsAvatarDynamicAD(areaInfo) && allowsAdEgg(areaInfo)
            && !isGroupVisible(viewGroup) && hasChildCards(viewGroup) && isChineseLanguage() && areaInfo.isLocation
        ) {
            scheduleShow(areaInfo)
        }
        notifyNaviIcon(areaInfo)
    }

    /**
     * Same pattern for the suit AD.
     */
    @UiThread
    override fun onSuitADStateChanged(areaInfo: AreaInfo?, show: Boolean) {
        if (areaInfo == null) {
            return
        }
        MJLogger.info(TAG, "onAvatarSuitADStateChanged visible:$show  area:$areaInfo")
        avatarSuitADStateMap.put(areaInfo.cacheKey, show)

        val cardView = cardViewGroupMap.get(areaInfo.cacheKey)
        if (show && isGroupVisible(cardView)) {
            animateVisibility(cardView, false, areaInfo)
        } else if (!show && allowsWindowState(areaInfo) && allowsAvatarAD(areaInfo)
            && allowsShortCurve(areaInfo) && !adbgVisible && !sceneEggVisible
            && allowsAvatarDynamicAD(areaInfo)
            && allowsAdEgg(areaInfo)
            && !isGroupVisible(cardView) && hasChildCards(cardView)
            && isChineseLanguage() && areaInfo.isLocation
        ) {
            scheduleShow(areaInfo)
        }
        notifyNaviIcon(areaInfo)
    }

    /**
     * Same pattern for the avatar AD.
     */
    @UiThread
    override fun onADStateChanged(areaInfo: AreaInfo?, show: Boolean) {
        if (areaInfo == null) {
            return
        }
        MJLogger.info(TAG, "onAvatarADStateChanged visible:$show  area:$areaInfo")
        avatarADStateMap.put(areaInfo.cacheKey, show)

        val cardView = cardViewGroupMap.get(areaInfo.cacheKey)

        if (show && isGroupVisible(cardView)) {
            animateVisibility(cardView, false, areaInfo)
        } else if (!show && allowsWindowState(areaInfo)
            && allowsAvatarSuitAD(areaInfo) && allowsShortCurve(areaInfo) && !adbgVisible && !sceneEggVisible
            && allowsAvatarDynamicAD(areaInfo)
            && allowsAdEgg(areaInfo)
            && !isGroupVisible(cardView) && hasChildCards(cardView)
            && isChineseLanguage() && areaInfo.isLocation
        ) {
            scheduleShow(areaInfo)
        }
        notifyNaviIcon(areaInfo)
    }

    /**
     * Same pattern for the avatar window.
     */
    @UiThread
    override fun onAvatarWindowStateChanged(areaInfo: AreaInfo?, show: Boolean) {
        if (areaInfo == null) {
            return
        }
        MJLogger.info(TAG, "onWindowStateChange visible:$show  area:$areaInfo")
        windowStateMap.put(areaInfo.cacheKey, show)
        val cardView = cardViewGroupMap.get(areaInfo.cacheKey)

        if (show && isGroupVisible(cardView)) {
            animateVisibility(cardView, false, areaInfo)
        } else if (!show && allowsAvatarAD(areaInfo)
            && allowsAvatarSuitAD(areaInfo) && allowsShortCurve(areaInfo) && !adbgVisible && !sceneEggVisible
            && allowsAvatarDynamicAD(areaInfo)
            && allowsAdEgg(areaInfo)
            && !isGroupVisible(cardView) && hasChildCards(cardView)
            && isChineseLanguage() && areaInfo.isLocation
        ) {
            scheduleShow(areaInfo)
        }

        notifyNaviIcon(areaInfo)
    }

    /**
     * 卡片监听器
     */
    fun registerCardStateListener(areaInfo: AreaInfo?, listener: MainPageCardStateListener?) {
        // Null arguments are ignored; a later call for the same city replaces the listener.
        if (listener != null && areaInfo != null) {
            cardStateListenerMap.put(areaInfo.cacheKey, listener)
        }
    }

    /**
     * Each as* method returns this singleton typed as one listener interface, for callers that
     * register it with the matching source.
     */
    fun asBgadListener(): BGADStateListener {
        return this
    }

    fun asAdEggListener(): AdEggStateListener {
        return this
    }

    fun asAvatarDynamicADListener(): AvatarDynamicADStateListener {
        return this
    }

    fun asAvatarADListener(): AvatarADStateListener {
        return this
    }

    fun asAvatarSuitADListener(): AvatarSuitADStateListener {
        return this
    }

    fun asAvatarWindowListener(): AvatarWindowStateListener {
        return this
    }

    fun asShortCurveListener(): MainPageShortCurveStateListener {
        return this
    }

    fun asSceneEggListener(): SceneEggStateChangeListener {
        return this
    }
}

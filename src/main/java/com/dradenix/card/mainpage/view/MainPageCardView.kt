/*
 * A home page weather card that inflates its layout, keeps a CardViewHolder in its tag and renders
 * NewCardRespCards through a classify-specific AbsMainPageResources. Callers bind data with
 * setCardData, which creates or updates the holder and then runs bindViews; reportCardShow,
 * getDataType and handleLinkClick read the same tag and do nothing, return null or return false
 * while no holder is bound. viewState drives rendering: in STATE_RETURN children are not drawn,
 * entering STATE_CURRENT raises alpha to 1 and reports a show event, and any other state dims back
 * to 0.8.
 */
package com.dradenix.card.mainpage.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dradenix.card.R
import com.dradenix.http.card.NewCardData
import com.dradenix.http.card.NewCardRespCards
import com.dradenix.statistics.EVENT_TAG
import com.dradenix.statistics.EventManager
import com.dradenix.tool.DeviceTool
import com.dradenix.tool.drawable.MJStateDrawable
import com.dradenix.tool.log.MJLogger
import com.dradenix.webview.EventJumpTool
import kotlin.math.roundToInt

class MainPageCardView : ConstraintLayout {
    /**
     * The setter compares against the old field before assigning, so the fade and show event fire
     * only on a transition into STATE_CURRENT, not when it is set to the same value again; any
     * non-current value drops alpha to 0.8 at once.
     */
    var viewState = STATE_RETURN
        set(value) {
            //如果当前为可见，则播放alpha动画
            if (value == STATE_CURRENT && field != STATE_CURRENT) {
                playShowAnimation()
                //数据绑定后进行曝光上报
                if (tag != null && tag is CardViewHolder) {
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_NEWCARD_SHOW,
                            (tag as CardViewHolder).cardData.classify)
                }
            } else if (value != STATE_CURRENT) {
                alpha = 0.8f
            }
            field = value
        }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        initView(context)
    }

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(context, attr, defStyleAttr) {
        initView(context)
    }

    /**
     * Returning false tells the framework that children do not overlap, so alpha changes can be
     * drawn without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean = false

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_main_page_card, this, true)
        // The initial STATE_RETURN value of viewState does not go through its setter, so the
        // starting dimmed alpha has to be set here.
        alpha = 0.8f
    }


    /**
     * Picks a resources implementation by classify (unknown classify falls back to the running
     * resources), chooses one NewCardData and fills title, texts, icons and background from it.
     * Returns early without touching views when no holder is bound or the card list is null or
     * empty, since pickCardData indexes data[0].
     */
    private fun bindViews(closeAction: (view: View) -> Any) {
        if (tag == null || tag !is CardViewHolder) {
            return
        }
        val cardViewHolder = tag as CardViewHolder
        val resources = when (cardViewHolder.cardData.classify) {
            //樱花
            "SAKURA" -> MainPageSakuraResources()
            //过敏
            "ALLERGY" -> MainPageAllergyResources()
            //运动
            "SPORT" -> MainPageRunningResources()
            //中暑
            "SIRIASIS" -> MainPageSunStrokeResources()
            //彩虹
            "RAINBOW" -> MainPageRainbowResources()
            //红叶
            "REDLEAF" -> MainPageRedLeavesResources()
            else -> MainPageRunningResources()
        }
        if (cardViewHolder.cardData.cardData.isNullOrEmpty()) {
            return
        }
        val dataList = cardViewHolder.cardData.cardData
        val data = pickCardData(dataList ?: emptyList(), cardViewHolder.cardData.classify)
        // A non-empty cardTitle from the data wins; otherwise the title comes from the resources,
        // e.g. 过敏 for ALLERGY.
        if (!TextUtils.isEmpty(cardViewHolder.cardData.cardTitle)) {
            cardViewHolder.titleView.text = cardViewHolder.cardData.cardTitle
        } else {
            cardViewHolder.titleView.text = resources.getCardTypeName(data.level, data.type)
        }
        // For ALLERGY the desc view shows the level text (e.g. 易发 for level 3) and the level view
        // shows the fixed type name; other classifies show levelDesc and the level text.
        if ("ALLERGY" == cardViewHolder.cardData.classify) {
            cardViewHolder.descView.text = resources.getLevelText(data.level, data.type)
            cardViewHolder.levelView.text = resources.getCardTypeName(0, 0);
        } else {
            cardViewHolder.descView.text = data.levelDesc
            cardViewHolder.levelView.text = resources.getLevelText(data.level, data.type)
        }

        cardViewHolder.iconView.setImageResource(resources.getIcon(data.level, data.type))
        cardViewHolder.iconView.setBackgroundResource(resources.getIconBackground(data.level, data.type))
        // getAllergyTipIcon supplies the decorative background image for every classify, not only
        // allergy.
        cardViewHolder.bgImageView.setImageResource(resources.getAllergyTipIcon(data.level, data.type))
        setBackgroundResource(resources.getCardBackground(data.level, data.type))
        // Replaces any existing layout params with fixed FrameLayout params sized from the y154
        // and y102 dimensions, rounded to whole pixels.
        this.layoutParams = FrameLayout.LayoutParams(
                DeviceTool.getDimension(R.dimen.y154).roundToInt(),
                DeviceTool.getDimension(R.dimen.y102).roundToInt()
        )
        // Each bind installs a new listener capturing this closeAction; a click removes the view
        // from its parent, then calls closeAction, then reports the close event, and does nothing
        // once the view is detached.
        cardViewHolder.closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (parent != null && parent is ViewGroup) {
                    (parent as ViewGroup).removeView(this@MainPageCardView)
                    closeAction.invoke(this@MainPageCardView)
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_NEWCARD_CLOSE,
                            cardViewHolder.cardData.classify)
                }
            }

        })
        cardViewHolder.closeView.setImageDrawable(MJStateDrawable(R.drawable.main_page_card_close))
    }

    /**
     * Reuses a bound holder and its looked-up views, replacing only its data; otherwise creates
     * one. Either way the views are rebound with the new closeAction.
     */
    fun setCardData(data: NewCardRespCards, closeAction: (view: View) -> Any) {
        if (isCardBound()) {
            val holder = tag as CardViewHolder
            holder.updateData(data)
        } else {
            tag = CardViewHolder(this, data)
        }
        bindViews(closeAction)
    }

    fun isCardBound() = tag != null && tag is CardViewHolder

    /**
     * For SIRIASIS, returns the first entry with a non-empty levelDesc and type 0, e.g. in [type
     * 1, type 0 with a desc] the second wins; if none matches, or for any other classify, the
     * first entry is returned. The list must be non-empty, since data[0] throws on an empty one.
     */
    private fun pickCardData(data: List<NewCardData>, classify: String): NewCardData {
        return when (classify) {
            "SIRIASIS" -> {
                for (d in data) {
                    if (!TextUtils.isEmpty(d.levelDesc) && d.type == 0) {
                        return d
                    }
                }
                data[0]
            }
            else -> data[0]
        }
    }

    /**
     * In STATE_RETURN the card's own background still draws, but its children are skipped.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (viewState != STATE_RETURN) {
            super.dispatchDraw(canvas)
        }
    }

    /**
     * While the parent MainPageCardViewGroup's animator runs, alpha jumps straight to 1 instead of
     * starting a second animation; otherwise a new 0.8 to 1 alpha animation starts.
     */
    private fun playShowAnimation() {
        val animator: ObjectAnimator? = if (parent != null && parent is MainPageCardViewGroup) {
            (parent as MainPageCardViewGroup).getAnimator()
        } else {
            null
        }
        if (animator != null && animator.isRunning) {
            alpha = 1f
            return
        }
        val alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 0.8f, 1f)
        alphaAnim.start()
    }

    /**
     * Pulls alpha back to 0.8 when a non-current card has become fully opaque, e.g. when a show
     * animation still running after the state changed has carried alpha up to 1.
     */
    override fun onDraw(canvas: Canvas) {
        if (viewState != STATE_CURRENT && alpha > 0.99f) {
            alpha = 0.8f
        }
        super.onDraw(canvas)
    }

    /**
     * Changes only direct children, leaving the card's own alpha and background as they are.
     */
    fun setChildAlpha(value: Float) {
        for (i in 0 until childCount) {
            getChildAt(i)?.alpha = value
        }
    }

    /**
     * Reports only when show is true, a holder is bound, its card list is non-null and classify is
     * non-empty; it does not wait for a state change, so repeated calls report repeatedly.
     */
    fun reportCardShow(show: Boolean) {
        if (tag != null && tag is CardViewHolder) {
            val viewHolder = tag as CardViewHolder
            if (viewHolder.cardData.cardData != null) {
                //数据绑定后进行曝光上报
                if (!TextUtils.isEmpty(viewHolder.cardData.classify) && show) {
                    EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_NEWCARD_SHOW,
                            viewHolder.cardData.classify)
                }
            }
        }
    }

    fun getDataType(): String? {
        if (!isCardBound()) {
            return null
        }
        val cardViewHolder = tag as CardViewHolder
        return cardViewHolder.cardData.classify

    }

    /**
     * Returns true whenever all three link fields are non-empty, even if nothing is dispatched;
     * false means there is no link. A non-numeric value leaves type or subType at 0, e.g. linkType
     * "5" with linkSubType "x" dispatches type 5 with subType 0, while a bad linkType keeps type
     * at 0 and skips both the dispatch and the click event.
     */
    fun handleLinkClick(): Boolean {
        if (tag == null || tag !is CardViewHolder) {
            return false
        }
        val cardViewHolder = tag as CardViewHolder
        if (!TextUtils.isEmpty(cardViewHolder.cardData.linkParam)
                && !TextUtils.isEmpty(cardViewHolder.cardData.linkType)
                && !TextUtils.isEmpty(cardViewHolder.cardData.linkSubType)) {
            var type = 0
            var subType = 0
            try {
                type = cardViewHolder.cardData.linkType.toInt()
                subType = cardViewHolder.cardData.linkSubType.toInt()
            } catch (exception: NumberFormatException) {
                MJLogger.e("MainPageCardView", exception)
            }
            if (type != 0) {
                EventJumpTool.dispatchEvent(type, subType, cardViewHolder.cardData.linkParam)
                EventManager.getInstance().onEvent(EVENT_TAG.WEATHER_NEWCARD_CLICK,
                        cardViewHolder.cardData.classify)
            }
            return true
        }
        return false
    }

    /**
     * Caches the child views, looked up once from the inflated layout; construction throws if any
     * of these ids is missing. Only cardData changes afterwards, through updateData.
     */
    private class CardViewHolder(view: MainPageCardView, cardData: NewCardRespCards) {
        var cardData: NewCardRespCards = cardData
                private set
        val titleView: TextView = view.findViewById(R.id.main_page_card_title)!!
        val levelView: TextView = view.findViewById(R.id.main_page_card_level)!!
        val descView: TextView = view.findViewById(R.id.main_page_card_desc)!!
        val iconView: ImageView = view.findViewById(R.id.main_page_card_icon)!!
        val bgImageView: ImageView = view.findViewById(R.id.main_page_card_bg_img)!!
        val closeView: ImageView = view.findViewById(R.id.main_page_card_title_close)!!

        fun updateData(newData: NewCardRespCards) {
            this.cardData = newData
        }
    }


    /**
     * Any other viewState value draws its children like STATE_CURRENT but stays dimmed like
     * STATE_RETURN.
     */
    companion object {
        private val STATE_CURRENT = 1
        private val STATE_RETURN = 3
    }

}

/*
 * Compound view that inflates its detail layout into itself and fills up to three text views with
 * the given lines, hiding each text view whose line is null or empty.
 */
package com.dradenix.sakura.detail

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenix.sakura.R

class DetailInfomationView@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        // attachToRoot is true, so the inflated views become children of this LinearLayout and
        // findViewById on this view reaches them.
        LayoutInflater.from(context).inflate(R.layout.sakura_detail_infomation, this,
                true)
    }

    /**
     * Called only when this view is inflated from XML, not when it is constructed in code.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        setupViews()
    }

    private fun setupViews() {
    }

    fun setDetailText(firstLine: String, secondLine: String, thridLine: String) {
        // lines are shown bottom-up: the third line goes into the first text view
        setTextOrHide(findViewById<TextView>(R.id.detail_text01)!!, thridLine)
        setTextOrHide(findViewById<TextView>(R.id.detail_text02)!!, secondLine)
        setTextOrHide(findViewById<TextView>(R.id.detail_text03)!!, firstLine)
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either hides the view; otherwise only the
     * text is set and the visibility is left as it is.
     */
    private fun setTextOrHide(text_view: TextView, text: String?) {
        if (TextUtils.isEmpty(text)) {
            text_view.visibility = View.GONE
        } else {
            text_view.text = text
        }
    }
}

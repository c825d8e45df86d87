/*
 * Shows one of two messages in the empty-list row of the forecast list.
 */
package com.dradenix.rainbow.forecast

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenix.rainbow.R
import com.dradenix.tool.DeviceTool

internal class ForecastEmptyHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
    fun setEmptyMessage(canHelp:Boolean) {
        // The adapter passes its noRainbow flag here: true shows the no-rainbow text and false
        // shows the server-error text.
        rootView.findViewById<TextView>(R.id.mMsgView)!!.text = DeviceTool.getString(
            if (canHelp) R.string.no_rainbow else R.string.server_exception);
    }
}

/*
 * Permission prompt dialog with a transparent window background. Callers set its title,
 * description and next-button action after construction.
 */
package com.dradenix.tool.permission

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.dradenix.tool.R

class PermissionDialog(context: Context) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_open_permission)
        window?.setBackgroundDrawableResource(R.drawable.d_transparent)
    }

    /**
     * A null description keeps the layout's default text; a missing view is ignored through the
     * safe call.
     */
    fun setPermissionDesc(desc: String?) {
        if (desc != null)
            findViewById<TextView>(R.id.tv_storage_permission_desc)?.text = desc
    }

    /**
     * The listener only receives the click; closing the dialog is up to the listener.
     */
    fun setNextClickListener(listener: View.OnClickListener) {
        findViewById<TextView>(R.id.bt_next)?.setOnClickListener(listener)
    }

    fun setPermissionTitle(title: String?) {
        if (title != null)
            findViewById<TextView>(R.id.tv_storage_permission_title)?.text = title
    }
}

/*
 * Shows a message in a themed dialog. The companion's makeText builds one, sets its text and shows
 * it right away, then returns the dialog so the caller can hide or dismiss it later.
 */
package com.zaldevia.ui

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.zaldevia.R

class ToastDialog(context: Context) {

    private val dialog = Dialog(context, R.style.ToastDialog)

    private val txtView: TextView by lazy {
        dialog.findViewById<TextView>(R.id.mboxMsg)
    }

    init {
        dialog.setContentView(R.layout.toast_dialog)
    }

    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()
    fun hide() = dialog.hide()

    companion object {

        fun makeText(context: Context, msg: CharSequence)
                = ToastDialog(context).also {
            with (it) { txtView.text = msg; show() }
        }

        // Resolves the string resource first, then hands it to the CharSequence overload.
        fun makeText(context: Context, msgResId: Int)
                = makeText(context, context.getString(msgResId))
    }
}

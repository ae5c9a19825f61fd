/*
 * Wraps a themed Dialog showing a ProgressBar, so callers can show, hide or dismiss it and read or
 * set its progress value.
 */
package com.zaldevia.ui

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import com.zaldevia.R

class CircularProgress(context: Context) {

    private val dialog = Dialog(context, R.style.CircularProgress)

    /**
     * Lazy because a plain initializer would run before the init block sets the layout, so
     * findViewById would find no view yet.
     */
    private val progressBar: ProgressBar by lazy {
        dialog.findViewById<ProgressBar>(R.id.progressBar)
    }

    init {
        dialog.setContentView(R.layout.circular_progress)
    }

    var progress: Int
        get() = progressBar.progress
        set(prog) { progressBar.progress = prog }

    fun show() = dialog.show()
    fun dismiss() = dialog.dismiss()
    fun hide() = dialog.hide()
}

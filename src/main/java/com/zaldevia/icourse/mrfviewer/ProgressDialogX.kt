/*
 * Wraps the platform progress dialog so callers can check isCancelled afterwards to tell
 * cancellation from a normal dismissal.
 */
package com.zaldevia.icourse.mrfviewer

import android.app.ProgressDialog
import android.content.Context

class ProgressDialogX(context: Context) : ProgressDialog(context) {
    var isCancelled = false
        private set

    override fun cancel() {
        isCancelled = true
        super.cancel()
    }
}

/*
 * Shows an embedded browser screen that follows the user's rotation setting and closes outright
 * when back is pressed.
 */
package com.zaldevia.icampus

import android.content.pm.ActivityInfo
import android.os.Bundle

class AlnefenEmailActivity : EmbeddedBrowser() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    override fun onBackPressed() {
        finish()
    }
}

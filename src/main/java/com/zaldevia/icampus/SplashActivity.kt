/*
 * Restores the saved user when none is signed in, shows the splash layout, and after half a second
 * opens the login screen or the signed-in screen. When there is no network, only a dialog whose
 * button closes the activity is shown, and no screen follows.
 */
package com.zaldevia.icampus

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.zaldevia.common.Util
import com.zaldevia.icampus.data.SingletonData

class SplashActivity : Activity() {
    companion object {
        private const val SPLASH_DURATION = 500L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved user is read only while the in-memory user is anonymous, so a signed-in user
        // is kept as is.
        if (SingletonData.user.isAnonymous) {
            val user = ICampusApp.prefs.loadUser()
            SingletonData.updateUser(user)
        }
        setContentView(R.layout.splash)
        if (checkNetwork()) {
            Handler().postDelayed({ stopSplash() }, SPLASH_DURATION)
        }
    }

    private fun stopSplash() {
        val anim = AnimationUtils.loadAnimation(this, R.anim.splash_gone)
        findViewById<ImageView>(R.id.splash).startAnimation(anim)
        val c = if (SingletonData.user.isAnonymous) LoginActivity::class.java else LoggedInUserActivity::class.java
        startActivity(Intent(this, c))
        // Finishing keeps Back from returning to the splash.
        finish()
    }

    /**
     * Returns the network check result; the dialog is only a side effect.
     */
    private fun checkNetwork() = Util.networkAvailable(this).also { ok ->
        if (!ok) {
            val b = AlertDialog.Builder(this)
            b.setMessage(getString(R.string.msg_network_unavailable))
                .setNegativeButton(R.string.msg_exit) { _, _ -> finish() }
                .create()
                .show()
        }
    }
}

/*
 * Opens the alumni email portal in the embedded browser, and fetches the portal URL from
 * AlnefenAPI for the logged-in user when needed. The URL and its ticket live in the companion
 * object, so they outlive the activity and later openings reuse them. The fetch's subscription is
 * disposed in onDestroy.
 */
package com.zaldevia.icampus

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.WebView
import com.zaldevia.common.Util
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.data.SingletonData
import io.reactivex.disposables.Disposable
import unnamed.scheduleIO

class AlumniEmailActivity : EmbeddedBrowser() {
    private var disposable : Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    override fun loadApp() {
        // For example, after a new login the ticket differs, so a fetch runs even though emailUrl
        // is non-empty.
        if(emailUrl.isNotEmpty() && emailTicket == SingletonData.user.ticket) {
            val browser = findViewById<WebView>(R.id.browser)
            super.loadUrl(browser, emailUrl)
        }
        else {
            progress.show()
            with(SingletonData.user) {
                disposable = AlnefenAPI.getEmailPortal(userId, ticket).scheduleIO()
                    .subscribe({ rsp ->
                        progress.dismiss()
                        if(rsp.result == "ok") {
                            // If data is null this throws, and RxJava passes that to the error
                            // handler below.
                            emailUrl = rsp.data!!.url
                            emailTicket = ticket
                            findViewById<WebView>(R.id.browser).loadUrl(emailUrl)
                        }
                        else Util.showToast(this@AlumniEmailActivity, "错误 ${rsp.reason!!}")
                    },  { err ->
                        progress.dismiss()
                        Util.showToast(this@AlumniEmailActivity, getString(R.string.network_error))
                        // The activity closes here, whereas a non-ok result leaves it open with a
                        // toast.
                        finish()
                    })
            }
        }
    }

    companion object {
        private var emailUrl = ""
        // The ticket emailUrl was fetched with: another user, or a new login, fetches its own.
        private var emailTicket = ""
    }
}

/*
 * Shows the app's version and a clickable privacy-policy link, and lets the user check for an
 * upgrade through the onCheckUpgrade view handler. The check's subscription is kept in disposable
 * so that onDestroy can cancel a check that is still running.
 */
package com.zaldevia.icampus

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.zaldevia.ui.ToastDialog
import io.reactivex.disposables.Disposable

class AboutActivity : ToolbarActivity() {
    private var disposable : Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_about)
        setToolbar()
        val headTitle : TextView = findViewById(R.id.headTitle)
        headTitle.text = this.getString(R.string.label_about_icampus)

        val info = this.packageManager.getPackageInfo(this.packageName, 0)
        val sVersion = info.versionName
        val textVersion = findViewById<TextView>(R.id.icampusVersion)
        textVersion.text = this.getString(R.string.label_icampus_version, sVersion)

        val labelPrivacyPolicy : TextView = findViewById(R.id.labelPrivacyPolicy)
        // LinkMovementMethod makes links in the label's text respond to taps; without it they are
        // shown but can't be clicked.
        labelPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance())
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    fun onCheckUpgrade(view: View) {
        val progress = ToastDialog.makeText(this, R.string.label_checking_upgrade)
        // doFinally dismisses the progress toast after both success and error. A null data field
        // in the reply means no upgrade is available.
        disposable = Utils.checkUpgrade(this).doFinally{ progress.dismiss() }
            .subscribe({ rsp ->
                val appUpgrade = rsp.data
                if(appUpgrade != null) {
                    Utils.showUpdateDialog(this, appUpgrade.version, appUpgrade.url)
                }
                else ToastDialog.makeText(this, R.string.label_no_upgrade)
            },  {
                // Every error from the check, not only network failures, shows the network-error
                // message.
                ToastDialog.makeText(this, R.string.network_error)
            })
    }
}

/*
 * Home screen that shows the public app table from SingletonData.pubList and a login/logout
 * button, and restores any saved user from Prefs on start. When launched with the boolean extra
 * "login", it works as a sign-in step for the calling activity: it skips the AppUpdater, makes
 * sure a user is signed in, and returns that user's id and ticket as the activity result.
 * Otherwise an AppUpdater is created in onCreate and started in each onResume. It calls
 * finishUpdateApp, which hides the progress dialog shown when no apps were listed yet.
 */
package com.zaldevia.icampus

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import com.zaldevia.common.Util
import com.zaldevia.icampus.data.SingletonData

class MainActivity: ServicesActivity() {

    private var currentToast: Toast? = null
    private var backPressedTime: Long = 0
    private var exLogin = false

    private val progress by lazy {
        Util.makeProgress(this, getString(R.string.loading_progress))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only an anonymous in-memory user is replaced, so a user who signed in earlier in this
        // process is kept over the stored one.
        if(SingletonData.user.isAnonymous) SingletonData.updateUser(ICampusApp.prefs.loadUser())

        setContentView(R.layout.activity_main)
        setToolbar()

        findViewById<TextView>(R.id.headTitle).text = getString(R.string.app_name)

        appList = SingletonData.pubList

        val tlApp = findViewById<TableLayout>(R.id.app_table)

        addApps(tlApp, appList)

        setButtons()
        adjustButtonPos()

        exLogin = intent.getBooleanExtra("login", false)
        // Returning here leaves updater null, so updater?.start() in onResume does nothing in
        // external-login mode.
        if(exLogin) {
            externalLogin()
            return
        }

        updater = AppUpdater(this, appList)

        // Progress is shown only while there is nothing to list; finishUpdateApp hides it when the
        // updater reports back.
        if(appList.isEmpty()) progress.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Because progress is lazy, this line creates the dialog if it was never used, then
        // dismisses it.
        progress.dismiss()
        currentToast?.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Only switches the buttons to the signed-in state; logout() is what restores the
        // signed-out state.
        if(!SingletonData.user.isAnonymous) {
            findViewById<Button>(R.id.btnLogin).setText(R.string.logout)
            findViewById<Button>(R.id.myAlnefen).visibility = View.VISIBLE
        }

        updater?.start()
    }

    override fun finishUpdateApp() {
        progress.hide()
    }

    override fun onBackPressed() {
        val now = System.currentTimeMillis()
        // A second press within 3000 ms exits: presses at 1000 and 2500 exit, while presses at
        // 1000 and 4500 only show the toast again and restart the window.
        if(now - backPressedTime < 3000) super.onBackPressed()
        else {
            backPressedTime = now
            currentToast = Toast.makeText(this, getString(R.string.msg_backpress_again_quit), Toast.LENGTH_SHORT).also { it.show() }
        }
    }

    private fun adjustButtonPos() {
        val scale = resources.displayMetrics.density.toDouble()
        val buttonBar = findViewById<RelativeLayout>(R.id.button_bar)
        val margin = buttonBar.layoutParams as ViewGroup.MarginLayoutParams
        // The existing top margin is multiplied by the density rounded to a whole number: density
        // 2.75 rounds to 3, so a margin of 10 becomes 30.
        margin.setMargins(0, (margin.topMargin * Math.round(scale)).toInt(), 0, 0)
    }

    private fun externalLogin() {
        // An anonymous or expired user must sign in first; a valid session is handed back to the
        // caller at once.
        if(SingletonData.user.isAnonymous || SingletonData.user.isExpired) login()
        else returnAuthorization(true)
    }

    /**
     * Always finishes the activity. OK carries userId under "username" and ticket under "token";
     * cancel carries no extras.
     */
    private fun returnAuthorization(ok: Boolean) {
        val intent = Intent()
        if(ok) {
            intent.putExtra("username", SingletonData.user.userId)
            intent.putExtra("token", SingletonData.user.ticket)
            setResult(Activity.RESULT_OK, intent)
        }
        else setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    private fun setButtons() {
        findViewById<Button>(R.id.myAlnefen).setOnClickListener {
            if(!SingletonData.user.isAnonymous)
                showPrivateServices()
        }
        findViewById<Button>(R.id.btnLogin).setOnClickListener { login() }
    }

    private fun login() {
        // Anonymous users get the LoginDialog. In external mode its result goes back to the
        // caller, otherwise success opens LoggedInUserActivity. A signed-in user is asked to
        // confirm logout instead.
        if(SingletonData.user.isAnonymous) {
            LoginDialog(this,
                okAction = {
                    if (exLogin) returnAuthorization(true)
                    else showPrivateServices()
                },
                cancelAction = { if (exLogin) returnAuthorization(false) }
            ).show()
        } else AlertDialog.Builder(this@MainActivity)
                .setMessage(getString(R.string.msg_confirmation_logout))
                .setPositiveButton(android.R.string.ok){ _, _ -> logout() }
                .setNegativeButton(android.R.string.cancel){ _, _ -> }
                .create().show()
    }

    private fun logout() {
        // Clears all WebView cookies, then the user in SingletonData, then resets both buttons to
        // the signed-out state.
        CookieManager.getInstance().removeAllCookie()
        SingletonData.logout()
        findViewById<Button>(R.id.btnLogin).setText(R.string.login)
        findViewById<Button>(R.id.myAlnefen).visibility = View.GONE
    }

    private fun showPrivateServices() {
        startActivity(Intent(this, LoggedInUserActivity::class.java))
    }

}

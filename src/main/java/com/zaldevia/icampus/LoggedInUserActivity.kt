/*
 * Shows the signed-in user's service grid and keeps the session, the header image and the app
 * version current while the screen is visible. onCreate fills the grid from SingletonData.usrList
 * and shows a spinner if that list is empty; finishUpdateApp later hides it. Each onResume either
 * sends an expired user to login or checks the ticket online, then starts the app updater. It also
 * starts a Timer that swaps the header image every minute, and onPause stops that Timer. It then
 * runs the daily upgrade check, whose result reaches the dialog through the EventBus subscription
 * held between onStart and onStop.
 */
package com.zaldevia.icampus

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TextView
import android.widget.Toast
import com.zaldevia.common.EventBus
import com.zaldevia.common.Util
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.event.UpgradeEvent
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask
import unnamed.scheduleIO

/**
 * setServiceHeader picks one of these seven drawables at random.
 */
internal val SERVICES_HEADER_IDs = arrayOf(R.drawable.services_head0, R.drawable.services_head1, R.drawable.services_head2, R.drawable.services_head3, R.drawable.services_head4, R.drawable.services_head5, R.drawable.services_head6)
/**
 * 60000 ms, so the header changes once a minute.
 */
internal const val HEADER_INTERVAL = 60000L

class LoggedInUserActivity : ServicesActivity() {
    private var disposable: Disposable? = null
    private var backPressedTime: Long = 0
    private var currentToast: Toast? = null
    private val progress: ProgressDialog by lazy { Util.makeProgress(this, getString(R.string.loading_progress)) }
    /**
     * -1 matches no array index, so the first pick is never rejected.
     */
    private var headerId: Int = -1
    /**
     * Both timer fields are assigned in onResume and cancelled in onPause, which relies on
     * onResume having run first.
     */
    private lateinit var timerTask: TimerTask
    private lateinit var timer: Timer
    private var upgradeCheck: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_services)
        setToolbar()
        findViewById<TextView>(R.id.headTitle).visibility = View.GONE
        findViewById<LinearLayout>(R.id.serviceList).setBackgroundResource(R.color.appListBgRed)
        appList = SingletonData.usrList
        updater = AppUpdater(this, appList)
        val layout = findViewById<TableLayout>(R.id.app_table)
        addApps(layout, appList)
        // The spinner stays up until finishUpdateApp hides it.
        if (appList.isEmpty()) progress.show()
    }

    override fun onDestroy() {
        disposable?.dispose()
        upgradeCheck?.dispose()
        progress.dismiss()
        currentToast?.cancel()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The subscription is keyed by this activity, so the unsubscribe in onStop removes it and
        // no upgrade dialog opens while the screen is stopped.
        EventBus.subscribe<UpgradeEvent>(this) { Utils.showUpdateDialog(this, it.version, it.url) }
    }

    override fun onStop() {
        EventBus.unsubscribe(this)
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.logout -> confirmLogout()
            R.id.aboutICampus -> showAbout()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun confirmLogout() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_confirmation_logout))
                .setPositiveButton(android.R.string.ok) { _, _ -> logout() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .create().show()
    }

    override fun finishUpdateApp() {
        progress.hide()
    }

    override fun onResume() {
        super.onResume()
        // An expired user goes straight to login with no network call.
        if (SingletonData.user.isExpired) relogin() else checkUser()
        setServiceHeader()
        val task = object : TimerTask() {
            override fun run() {
                runOnUiThread { setServiceHeader() }
            }
        }
        // The first timed swap comes one interval later, because the header was already set just
        // above. Each resume makes a new Timer, and onPause cancels it with its task.
        timer = Timer()
        timer.schedule(task, HEADER_INTERVAL, HEADER_INTERVAL)
        timerTask = task
        checkUpdate()
    }

    override fun onPause() {
        timerTask.cancel()
        timer.cancel()
        super.onPause()
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // With a 3000 ms window, presses at 0 and 2500 ms exit. Presses at 0 and 3500 ms only show
        // the toast again and restart the window.
        if ((currentTime - backPressedTime) < 3000)
            super.onBackPressed()
        else {
            backPressedTime = currentTime
            currentToast = Toast.makeText(this, getString(R.string.msg_backpress_again_quit), Toast.LENGTH_SHORT).apply { show() }
        }
    }

    private fun logout() {
        // Cookies are cleared before the stored user state, so the next login starts with no
        // leftover web session.
        CookieManager.getInstance().removeAllCookie()
        SingletonData.logout()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun relogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    private fun checkUser() {
        // retry(3) resubscribes after each error up to three times, so there are at most four
        // attempts.
        val single = AlnefenAPI.checkTicket(SingletonData.user.userId, SingletonData.user.ticket).retry(3)
        disposable = single.scheduleIO()
                .doFinally { updater!!.start() }
                .subscribe({ if (it.result != "true") relogin() }, { relogin() })
    }

    // Picks a header image different from the one currently shown
    private fun setServiceHeader() {
        var id: Int
        // The loop needs at least two ids to end. With seven, it finishes after one draw six times
        // in seven.
        do id = SERVICES_HEADER_IDs.indices.random()
        while (id == headerId)
        findViewById<ImageView>(R.id.serviceHeader).setImageResource(SERVICES_HEADER_IDs[id])
        headerId = id
    }

    private fun showMessages() {
        with(Intent(Intent.ACTION_VIEW)) {
            data = Uri.parse("pushscheme://edu.alnefen.icampus/push")
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(this)
        }
    }

    private fun showAbout() {
        startActivity(Intent(this, AboutActivity::class.java))
    }

    private fun checkUpdate() {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which still fits in an Int.
        if (System.currentTimeMillis() - ICampusApp.prefs.updateCheckingTime > 24 * 60 * 60 * 1000)
            // Errors are ignored, and an event is posted only when the response carries data.
            upgradeCheck = Utils.checkUpgrade(applicationContext).subscribe({ it.data?.apply { EventBus.post(UpgradeEvent(version, url)) } }, {})
    }
}

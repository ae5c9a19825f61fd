package com.zaldevia.icampus

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.data.SingletonData
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

/** Runs the main looper in real time (requests run on Rx's io threads) for up to ms, or until done() holds. */
fun idle(ms: Long, done: () -> Boolean = { false }): Boolean {
    val until = System.currentTimeMillis() + ms
    while (!done()) {
        if (System.currentTimeMillis() >= until) return false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
    return true
}

fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) = check(idle(timeoutMs, done)) { "timed out" }

/** The message of the latest dialog that is showing, or null. */
fun shownMessage(): String? = ShadowDialog.getLatestDialog()?.takeIf(Dialog::isShowing)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** What the stand-in server answers to a GET (its test-only listings). */
fun serverGet(url: String): String = URL(url).readText()

/** Waits until the user's service list, emptied at the login, is filled: the screen's own update has landed. */
fun userListLanded() = waitUntil { !SingletonData.usrList.isEmpty() }

/** Logs the user in on the stand-in server, as the login screens do, and returns the ticket's timeout. */
fun logIn(user: String, password: String): String {
    val res = AlnefenAPI.login(user, password).blockingGet()
    SingletonData.updateUser(res.uid!!, password, res.ticket!!, res.timeout!!, res.userType!!)
    return res.timeout!!
}

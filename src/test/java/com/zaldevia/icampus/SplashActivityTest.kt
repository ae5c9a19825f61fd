/*
 * Checks where SplashActivity leads. With no stored user it starts LoginActivity. With a user
 * saved in the prefs it restores that user and starts LoggedInUserActivity. With no active network
 * it shows a dialog whose negative button finishes it with nothing started. startedFromSplash runs
 * a second of main-looper time, checks that the splash finished, and returns the class of the
 * activity it started.
 */
package com.zaldevia.icampus

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import com.zaldevia.icampus.data.AlnefenUser
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun noUser() {
        // the app keeps its user and prefs in process-wide objects, which outlive one test's application
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
    }

    private fun startedFromSplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash hands over from posted work, so a second of looper time is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun newUserGoesToLogin() {
        assertEquals(LoginActivity::class.java.name, startedFromSplash())
    }

    @Test
    fun withoutNetworkTheDialogClosesTheApp() {
        val app = RuntimeEnvironment.getApplication()
        // A null active network is the offline state the splash must react to.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The message shows right at setup, before any looper time has run.
        assertEquals(app.getString(R.string.msg_network_unavailable), shownMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        // Closing from the dialog must start no further screen.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun storedUserGoesToServices() {
        // The timeout is set one hour (3 600 000 ms) ahead in this date format, so the stored user
        // is not yet expired.
        val timeout = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() + 3600_000))
        ICampusApp.prefs.saveUser(AlnefenUser.createCommonUser("s1001", "", "ticket-1", timeout, "student"))
        assertEquals(LoggedInUserActivity::class.java.name, startedFromSplash())
        // Besides the screen it goes to, the splash must have restored the stored user in memory.
        assertEquals("s1001", SingletonData.user.userId)
    }
}

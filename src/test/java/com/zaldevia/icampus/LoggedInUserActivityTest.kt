/*
 * Tests LoggedInUserActivity for a user who logs in against the test server before each test. Its
 * table lays out the user's services three to a row and saves them to an _app.xml file. A refused
 * ticket sends it back to LoginActivity, and its menu opens About and logs out after a
 * confirmation. An upgrade is offered only when the stored check time is old. The setup stamps
 * updateCheckingTime with the current time, so only the upgrade test sees an upgrade dialog.
 */
package com.zaldevia.icampus

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.TableLayout
import android.widget.TableRow
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoggedInUserActivityTest {
    /**
     * The ticket timeout returned by logIn, reused to build a user whose ticket the server
     * refuses.
     */
    private lateinit var timeout: String

    @Before
    fun loggedIn() {
        StandInServerProcess.start()
        timeout = logIn("s1001", "pass1001")
        ICampusApp.prefs.updateCheckingTime = System.currentTimeMillis()
    }

    private fun started() = Robolectric.buildActivity(LoggedInUserActivity::class.java).setup().get()

    @Test
    fun showsTheUsersServicesThreeToARow() {
        val table = started().findViewById<TableLayout>(R.id.app_table)
        userListLanded()
        // Ten services at three to a row give rows of 3, 3, 3 and 1.
        assertEquals(listOf(3, 3, 3, 1), (0 until table.childCount).map { (table.getChildAt(it) as TableRow).childCount })
        assertEquals("Alumni Contacts", SingletonData.usrList.first().name)
        fun saved() = SingletonData.filePath.listFiles { f -> f.name.endsWith("_app.xml") }!!.map { it.readText() }
        // The list is written to disk in the background, so the test idles for up to 20 s until a
        // saved file holds it.
        assertTrue(idle(20_000) { saved().any { "Alumni Contacts" in it } })
    }

    @Test
    fun refusedTicketGoesBackToLogin() {
        // Same user and timeout, but a ticket the server does not accept.
        SingletonData.updateUser("s1001", "", "not-a-ticket", timeout, "student")
        val activity = started()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        userListLanded()
    }

    @Test
    fun menuOpensAboutAndLogsOutOnceConfirmed() {
        val activity = started()
        userListLanded()
        shadowOf(activity).clickMenuItem(R.id.aboutICampus)
        assertEquals(AboutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        shadowOf(activity).clickMenuItem(R.id.logout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SingletonData.user.isAnonymous)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Logout also clears the user's services, so the iCourse entry can no longer be found.
        assertNull(SingletonData.findAppById("icourse"))
    }

    @Test
    fun upgradeIsOfferedAtMostOnceADay() {
        // A check time of zero is more than a day old, so starting the screen runs the upgrade
        // check.
        ICampusApp.prefs.updateCheckingTime = 0
        started()
        waitUntil { shownMessage()?.contains("3.1.0") == true }
        // The check stamps the current time, which is what holds off the next offer.
        assertTrue(System.currentTimeMillis() - ICampusApp.prefs.updateCheckingTime < 60_000)
        ShadowDialog.getLatestDialog().dismiss()
        userListLanded()
        // The second start, within the same day, must show no message once its list has landed.
        SingletonData.usrList.clearItems()
        started()
        idle(3000)
        userListLanded()
        assertNull(shownMessage())
    }
}

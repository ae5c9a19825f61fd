/*
 * Tests MainActivity, the public start screen. It lists the public services and offers a login
 * dialog that turns its button into a logout. When started with the login extra, the same screen
 * logs in for another app: it returns the user name and ticket with RESULT_OK, or RESULT_CANCELED
 * on cancel. onLoginDialog fills the latest dialog's fields and clicks one of its buttons. Each
 * test pauses its controllers at the end, so the screen's list update stops before the next test.
 */
package com.zaldevia.icampus

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TableLayout
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun noUser() {
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
        StandInServerProcess.start()
    }

    /**
     * The defaults log in as the first test user; id picks the dialog's login or cancel button.
     */
    private fun onLoginDialog(id: Int, user: String = "s1001", password: String = "pass1001") {
        val view = ShadowDialog.getLatestDialog().window!!.decorView
        view.findViewById<EditText>(R.id.login_username).setText(user)
        view.findViewById<EditText>(R.id.login_password).setText(password)
        view.findViewById<View>(id).performClick()
    }

    @Test
    fun publicServicesThenLoginAndLogout() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val table = main.findViewById<TableLayout>(R.id.app_table)
        // The public list arrives asynchronously; a first table row shows it has been laid out.
        waitUntil { table.childCount > 0 }
        assertEquals(listOf("Library", "Admissions", "Campus Map"), SingletonData.pubList.map { it.name })
        val button = main.findViewById<Button>(R.id.btnLogin)
        button.performClick()
        onLoginDialog(R.id.login_login)
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LoggedInUserActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Coming back to the screen after the services screen was started must show the logout
        // label.
        controller.pause().resume()
        assertEquals(main.getString(R.string.logout), button.text.toString())
        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirmed logout runs through the main looper, so the looper is drained before
        // checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SingletonData.user.isAnonymous)
        assertEquals(main.getString(R.string.login), button.text.toString())
        controller.pause() // leaving the screen ends its list update
    }

    @Test
    fun anotherAppGetsTheUserAndTicketOrACancel() {
        // The login extra makes the screen answer the calling app instead of opening the services.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("login", true)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = controller.get()
        onLoginDialog(R.id.login_login)
        waitUntil { main.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
        assertEquals("s1001", shadowOf(main).resultIntent.getStringExtra("username"))
        // The result carries the ticket under the key token.
        assertEquals(SingletonData.user.ticket, shadowOf(main).resultIntent.getStringExtra("token"))

        // With the user logged out again, the second start shows the login dialog once more.
        SingletonData.logout()
        controller.pause()
        val cancelled = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        onLoginDialog(R.id.login_cancel)
        // Cancel finishes the screen at once, with no wait.
        assertTrue(cancelled.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled.get()).resultCode)
        cancelled.pause()
    }
}

/*
 * Walks LoginActivity through an empty password, a wrong one and a right one. After the right one,
 * it starts LoggedInUserActivity and finishes the login screen. Once the services screen stops,
 * the default preferences hold the user id and ticket encrypted with TrippleDesCipher, and a
 * cryptp value that does not contain the plain password. The test also checks that the server's
 * action log for the user fills in.
 */
package com.zaldevia.icampus

import android.view.View
import android.widget.EditText
import android.preference.PreferenceManager
import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun noUser() {
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
        StandInServerProcess.start()
    }

    @Test
    fun passwordLoginStoresTheUserAndOpensTheServices() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        fun logIn(user: String, password: String) {
            login.findViewById<EditText>(R.id.loginUsername).setText(user)
            login.findViewById<EditText>(R.id.loginPassword).setText(password)
            login.findViewById<View>(R.id.loginLogin).performClick()
        }
        logIn("s1002", "")
        // An empty password is refused locally, so the message is there at once, without waiting.
        assertEquals(login.getString(R.string.username_password_empty), shownMessage())
        logIn("s1002", "wrong")
        // A wrong password needs the server's answer, hence the wait.
        waitUntil { shownMessage() == login.getString(R.string.username_password_dismatch) }
        logIn("s1002", "pass1002")
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(LoggedInUserActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)

        // the services screen stores the user when it stops; a restart loads it from there
        val services = Robolectric.buildActivity(LoggedInUserActivity::class.java).setup()
        userListLanded()
        // Stopping the services screen is what writes the user to the preferences.
        services.pause().stop()
        val stored = PreferenceManager.getDefaultSharedPreferences(ICampusApp.context)
        assertEquals("s1002", TrippleDesCipher.singleton.decrypt(stored.getString("uid", "")!!))
        assertEquals(SingletonData.user.ticket, TrippleDesCipher.singleton.decrypt(stored.getString("ticket", "")!!))
        // cryptp must be over 100 characters long and must not contain the plain password.
        assertTrue(stored.getString("cryptp", "")!!.let { it.length > 100 && "pass1002" !in it })
        SingletonData.logout()
        // After logout clears memory, loadUser reads the user back from the preferences alone.
        assertEquals("s1002", ICampusApp.prefs.loadUser().userId)
        // The server's action log for the user must show an entry with status 0 and one with
        // status 1.
        waitUntil { "\"status\":\"0\"" in serverGet("https://api.campus.example/log/actions?user=s1002") }
        assertTrue("\"status\":\"1\"" in serverGet("https://api.campus.example/log/actions?user=s1002"))
    }
}

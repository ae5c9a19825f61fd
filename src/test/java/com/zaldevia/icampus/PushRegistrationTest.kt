package com.zaldevia.icampus

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.EditText
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.push.PushManager
import com.zaldevia.icampus.push.PushMsgActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/** Push registration: PushManager.init at the app's start, the vendor's token stored on the server for the user. */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    companion object {
        // Up before the app starts, as the push server is for the app's own start.
        @BeforeClass @JvmStatic fun server() = StandInServerProcess.start()
    }

    private lateinit var before: String

    @Before
    fun anonymousOnAFreshDevice() {
        anonymous()
        before = PushManager.getPushToken()
        val app = RuntimeEnvironment.getApplication()
        // Android grants these normal permissions at install; Robolectric grants nothing by itself.
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE)
        // A device of its own for each test, so that its push service gives a token not seen before.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-${System.nanoTime()}")
    }

    private fun storedFor(user: String) = serverGet("https://api.campus.example/push/tokens?user=$user")

    /** The token that came in this test (from the Xiaomi stand-in, the server's vendor for this device). */
    private fun newToken(): String {
        waitUntil { PushManager.getPushToken() != before }
        return PushManager.getPushToken()
    }

    @Test
    fun tokenIsStoredForTheUserLoggedInAtStart() {
        logIn("s1001", "pass1001")
        ICampusApp.prefs.saveUser(SingletonData.user)
        SingletonData.logout()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val token = newToken()
        waitUntil { "\"$token\"" in storedFor("s1001") }
        assertEquals("s1001", SingletonData.user.userId)
        val message = Intent(Intent.ACTION_VIEW, Uri.parse("pushscheme://edu.alnefen.icampus/push"))
        assertEquals(PushMsgActivity::class.java.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(message, 0)!!.activityInfo.name)
    }

    @Test
    fun tokenThatCameWhileAnonymousIsStoredAtLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val token = newToken()
        idle(1000)
        assertFalse("\"$token\"" in storedFor("s1002"))
        login.findViewById<EditText>(R.id.loginUsername).setText("s1002")
        login.findViewById<EditText>(R.id.loginPassword).setText("pass1002")
        login.findViewById<View>(R.id.loginLogin).performClick()
        waitUntil { "\"$token\"" in storedFor("s1002") }
    }

    @Test
    fun huaweiTokenIsStoredAndGoogleFailureIsOnlyLogged() {
        logIn("s1003", "pass1003")
        before = newToken()
        ShadowBuild.setManufacturer("HUAWEI")
        PushManager.init()
        val token = newToken()
        waitUntil { "\"$token\",\"deviceType\":\"Huawei\"" in storedFor("s1003") }
        ShadowBuild.setManufacturer("Google")
        PushManager.init()
        waitUntil { ShadowLog.getLogsForTag("GoogleInit: err").any { "FirebaseApp" in it.msg } }
        assertEquals(token, PushManager.getPushToken())
    }
}

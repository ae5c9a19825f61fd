/*
 * Opens the alumni email service for alumnus a3001 three times in one process. With a stale
 * ticket, the server's refusal shows as a toast. With the real session, the web view loads that
 * user's mailbox page. After s1001 logs in through AlnefenAPI, the next screen loads s1001's box
 * instead.
 */
package com.zaldevia.icampus

import android.webkit.*
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.data.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AlumniEmailActivityTest {
    @Before
    fun reset() = anonymous()

    @Test
    fun refusalShowsTheServersReasonThenThePortalIsLoaded() {
        val services = servicesOf("a3001", "pass3001")
        val intent = tap(services, "ALNEFEN Alumni Email")!!
        assertEquals(AlumniEmailActivity::class.java.name, intent.component!!.className)
        val user = SingletonData.user
        // Keeps the user id but swaps in a ticket the server refuses, with a timeout far in the
        // future.
        SingletonData.user = AlnefenUser.createCommonUser("a3001", "", "ST-stale", "2099-01-01 00:00:00", "alumni")
        Robolectric.buildActivity(AlumniEmailActivity::class.java, intent).setup()
        // Gives the first screen up to 20_000 ms for the refusal toast before the assertion below.
        idle(20_000) { ShadowToast.getTextOfLatestToast() == "错误 invalid ticket" }
        assertEquals("错误 invalid ticket", ShadowToast.getTextOfLatestToast())

        // Puts back the user saved before the swap, whose ticket the server accepts.
        SingletonData.user = user
        val web = Robolectric.buildActivity(AlumniEmailActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.browser)
        waitUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals("https://web.campus.example/alumni-mail.html?box=liu.yang&lang=en", shadowOf(web).lastLoadedUrl)

        // another user logged in, in the same process, gets a portal of their own
        val other = AlnefenAPI.login("s1001", "pass1001").blockingGet()
        // The !! calls fail the test if the login answer lacks a ticket, timeout or user type.
        SingletonData.user = AlnefenUser.createCommonUser("s1001", "", other.ticket!!, other.timeout!!, other.userType!!)
        val next = Robolectric.buildActivity(AlumniEmailActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.browser)
        waitUntil { shadowOf(next).lastLoadedUrl != null }
        // A different box from the first screen's shows that the portal address is built for the
        // current user, not reused.
        assertEquals("https://web.campus.example/alumni-mail.html?box=li.ming&lang=en", shadowOf(next).lastLoadedUrl)
    }
}

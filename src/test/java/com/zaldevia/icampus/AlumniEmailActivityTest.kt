package com.zaldevia.icampus

import android.webkit.WebView
import com.zaldevia.icampus.data.AlnefenUser
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AlumniEmailActivityTest {
    @Before
    fun anonymous() {
        StandInServerProcess.start()
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
    }

    @Test
    fun refusalShowsTheServersReasonThenThePortalIsLoaded() {
        val services = servicesOf("a3001", "pass3001")
        val intent = tap(services, "ALNEFEN Alumni Email")!!
        assertEquals(AlumniEmailActivity::class.java.name, intent.component!!.className)
        val user = SingletonData.user
        SingletonData.user = AlnefenUser.createCommonUser("a3001", "", "ST-stale", "2099-01-01 00:00:00", "alumni")
        Robolectric.buildActivity(AlumniEmailActivity::class.java, intent).setup()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("错误 invalid ticket", ShadowToast.getTextOfLatestToast())

        SingletonData.user = user
        val web = Robolectric.buildActivity(AlumniEmailActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.browser)
        waitUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals("https://web.campus.example/alumni-mail.html?box=liu.yang&lang=en", shadowOf(web).lastLoadedUrl)
    }
}

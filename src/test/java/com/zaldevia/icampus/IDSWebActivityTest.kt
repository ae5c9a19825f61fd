package com.zaldevia.icampus

import android.content.Intent
import android.view.View
import android.webkit.WebView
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
class IDSWebActivityTest {
    @Before
    fun anonymous() {
        StandInServerProcess.start()
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
    }

    @Test
    fun withNoCookieItLogsInOnTheSsoPageThenShowsTheAppAfterTheWelcomePage() {
        val services = servicesOf("s1001", "pass1001")
        val intent = Intent(services, IDSWebActivity::class.java).putExtra(Intent.EXTRA_TEXT, "library")
        val web = Robolectric.buildActivity(IDSWebActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.browser)
        val client = shadowOf(web).webViewClient
        assertEquals("https://sso.campus.example/login" to View.GONE, shadowOf(web).lastLoadedUrl to web.visibility)
        client.onPageFinished(web, "https://sso.campus.example/login")
        val script = shadowOf(web).lastLoadedUrl
        assertTrue(script, script.startsWith("javascript:") && "getElementById('username').value='s1001'" in script && "submit()" in script)
        client.onPageFinished(web, "https://sso.campus.example/welcome")
        assertEquals("https://web.campus.example/library.html", shadowOf(web).lastLoadedUrl)
        client.onPageFinished(web, "https://web.campus.example/library.html")
        assertEquals(View.VISIBLE, web.visibility)
    }
}

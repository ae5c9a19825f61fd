/*
 * Drives IDSWebActivity through a single sign-on under Robolectric. With no stored login, the
 * activity first loads the SSO page and keeps its WebView hidden. The test then feeds
 * page-finished events to the shadow's WebViewClient by hand. It checks that the activity answers
 * with a javascript: URL that fills in the username and submits, then loads the app page named by
 * the EXTRA_TEXT extra, and shows the view only once that page has finished.
 */
package com.zaldevia.icampus

import android.content.*
import android.view.*
import android.webkit.*
import com.zaldevia.icampus.data.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IDSWebActivityTest {
    @Before
    fun reset() = anonymous()

    @Test
    fun withNoCookieItLogsInOnTheSsoPageThenShowsTheApp() {
        val services = servicesOf("s1001", "pass1001")
        val intent = Intent(services, IDSWebActivity::class.java).putExtra(Intent.EXTRA_TEXT, "library")
        val web = Robolectric.buildActivity(IDSWebActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.browser)
        val client = shadowOf(web).webViewClient
        assertEquals("https://sso.campus.example/login" to View.GONE, shadowOf(web).lastLoadedUrl to web.visibility)
        // Finishing the login page is what makes the activity inject its fill-and-submit script.
        client.onPageFinished(web, "https://sso.campus.example/login")
        val script = shadowOf(web).lastLoadedUrl
        assertTrue(script.startsWith("javascript:") && "getElementById('username').value='s1001'" in script && "submit()" in script)
        // Any page after the login that is not the app page leads on to the app's own URL, built
        // from the extra "library".
        client.onPageFinished(web, "https://sso.campus.example/welcome")
        assertEquals("https://web.campus.example/library.html", shadowOf(web).lastLoadedUrl)
        client.onPageFinished(web, "https://web.campus.example/library.html")
        assertEquals(View.VISIBLE, web.visibility)
    }
}

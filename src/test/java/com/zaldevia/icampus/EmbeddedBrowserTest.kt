/*
 * Tests EmbeddedBrowser and its subclasses as opened from the services screen. opened taps a
 * service and builds whatever activity class its intent names. The first test checks the loaded
 * addresses, back and forward through history, handing mailto and unhandled schemes to other apps,
 * downloads, and that recreating keeps the app from a new intent. The second drives the file
 * chooser dialog through album, dismiss, camera with each permission answer, a cancelled capture,
 * and a result that reaches a recreated screen.
 */
package com.zaldevia.icampus

import android.Manifest.permission.*
import android.app.*
import android.content.*
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.*
import android.os.*
import android.provider.*
import android.view.*
import android.webkit.*
import android.widget.TextView
import com.zaldevia.icampus.data.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class EmbeddedBrowserTest {
    @Before
    fun reset() = anonymous()

    private fun opened(services: ServicesActivity, name: String): EmbeddedBrowser {
        val intent = tap(services, name)!!
        // asSubclass throws if the service opens an activity that is not an EmbeddedBrowser.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(EmbeddedBrowser::class.java), intent).setup().get()
    }

    @Test
    fun pageWithTicketHistoryOtherSchemesAndDownloads() {
        val services = servicesOf("s1001", "pass1001")
        val eval = opened(services, "CourseEvaluation").findViewById<WebView>(R.id.browser)
        // This service's address carries the user id as a query parameter.
        assertEquals("https://web.campus.example/course-eval.html?u=s1001", shadowOf(eval).lastLoadedUrl)
        val browser = opened(services, "Campus Portal")
        val web = browser.findViewById<WebView>(R.id.browser)
        // The portal goes through the SSO login, with the target URL-encoded as appurl and the
        // current ticket appended.
        assertEquals("https://sso.campus.example/login?appurl=https%3A%2F%2Fweb.campus.example%2Fportal.html&ticket=" +
                SingletonData.user.ticket, shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        // Two history entries let back be taken, and onPageFinished then refreshes the back and
        // forward buttons.
        listOf("portal", "index").forEach { shadowOf(web).pushEntryToHistory("https://web.campus.example/$it.html") }
        client.onPageFinished(web, "https://web.campus.example/index.html")
        browser.findViewById<View>(R.id.browserBack).performClick()
        assertTrue(browser.findViewById<View>(R.id.browserForward).isEnabled)
        browser.findViewById<View>(R.id.browserForward).performClick()
        // Each button must call the web view exactly once.
        assertEquals(1 to 1, shadowOf(web).goBackInvocations to shadowOf(web).goForwardInvocations)

        // Returning true means the web view does not load the address; it is started as an
        // activity instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:li.ming@campus.example"))
        assertEquals("mailto:li.ming@campus.example", shadowOf(browser).nextStartedActivity.dataString)
        // A download is handed to another app as a view of its URL.
        shadowOf(web).downloadListener.onDownloadStart("https://web.campus.example/f.pdf", "", "", "application/pdf", 1)
        val download = shadowOf(browser).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://web.campus.example/f.pdf", download.action to download.dataString)
        // From here, activities that no app resolves cannot be started.
        shadowOf(browser.application).checkActivities(true)
        // The scheme is still consumed even though nothing can open it.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/scan")) // no app handles it

        // another app handed in by a new intent stays the screen's app when it is recreated
        val screen = Robolectric.buildActivity(EmbeddedBrowser::class.java, tap(services, "Campus Portal")).setup()
        // The Library intent is delivered to the open portal screen, which is then recreated.
        screen.newIntent(tap(services, "Library")!!).recreate()
        assertEquals("Library", screen.get().findViewById<TextView>(R.id.headTitle).text)
    }

    @Test
    fun fileChooserAnswersWithTheChoiceOrNullAndAsksPermissions() {
        val browser = opened(servicesOf("s1001", "pass1001"), "Library")
        val web = browser.findViewById<WebView>(R.id.browser)
        var answer: Array<Uri>? = null
        // Only createIntent and the accept types matter to the dialog; the rest answer fixed
        // values.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        // Resets answer to an empty array before each round, so a later null shows the callback
        // really got null. With View.NO_ID, findViewById finds nothing and no button is clicked.
        fun choose(button: Int) {
            answer = arrayOf()
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback<Array<Uri>> { answer = it }, params)
            ShadowDialog.getLatestDialog().findViewById<View>(button)?.performClick()
        }
        choose(R.id.selection_album)
        val pick = shadowOf(browser).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A picked item is passed back as a one-element array.
        shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), answer?.toList())

        choose(View.NO_ID)
        // Dismissing without a choice must answer the page with null.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(answer)

        choose(R.id.selection_camera)
        // 101 is the camera permission request. Denial shows a toast and answers null.
        answerPermission(browser, 101, CAMERA, PERMISSION_DENIED)
        assertEquals(browser.getString(R.string.permission_denied) to null, ShadowToast.getTextOfLatestToast() to answer)

        choose(R.id.selection_camera)
        answerPermission(browser, 101, CAMERA, PERMISSION_GRANTED)
        // Once the camera is allowed, storage is asked with request code 102 before the camera
        // starts.
        assertEquals(102, shadowOf(browser).lastRequestedPermission.requestCode)
        answerPermission(browser, 102, WRITE_EXTERNAL_STORAGE, PERMISSION_GRANTED)
        val camera = shadowOf(browser).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shadowOf(browser).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The photo is handed back as a file URI of a .jpg under a Camera directory.
        assertTrue(answer!!.single().toString().matches(Regex("file:.*/Camera/.*\\.jpg")))

        // a capture cancelled in the camera answers null
        choose(R.id.selection_camera)
        // A cancelled capture must answer null.
        shadowOf(browser).receiveResult(shadowOf(browser).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(answer)
        // a capture that comes back to the screen recreated meanwhile (a new dialog) is dropped
        shadowOf(Robolectric.buildActivity(EmbeddedBrowser::class.java, browser.intent).setup().get())
                .callOnActivityResult(FileSelectionDialog.CAMERA_REQUEST_CODE, Activity.RESULT_OK, null)
    }
}

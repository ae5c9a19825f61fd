package com.zaldevia.icampus

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmbeddedBrowserTest {
    @Before
    fun anonymous() {
        StandInServerProcess.start()
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
    }

    private fun opened(services: ServicesActivity, name: String): EmbeddedBrowser {
        val intent = tap(services, name)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(EmbeddedBrowser::class.java), intent).setup().get()
    }

    @Test
    fun pageGetsTheTicketHistoryIsFollowedOtherSchemesAndDownloadsGoOut() {
        val services = servicesOf("s1001", "pass1001")
        val eval = opened(services, "CourseEvaluation").findViewById<WebView>(R.id.browser)
        assertEquals("https://web.campus.example/course-eval.html?u=s1001", shadowOf(eval).lastLoadedUrl)
        val browser = opened(services, "Campus Portal")
        val web = browser.findViewById<WebView>(R.id.browser)
        assertEquals("https://sso.campus.example/login?appurl=https%3A%2F%2Fweb.campus.example%2Fportal.html&ticket=" +
                SingletonData.user.ticket, shadowOf(web).lastLoadedUrl)

        val client = shadowOf(web).webViewClient
        shadowOf(web).pushEntryToHistory("https://web.campus.example/portal.html")
        shadowOf(web).pushEntryToHistory("https://web.campus.example/index.html")
        client.onPageFinished(web, "https://web.campus.example/index.html")
        browser.findViewById<Button>(R.id.browserBack).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(browser.findViewById<Button>(R.id.browserForward).isEnabled)
        browser.findViewById<Button>(R.id.browserForward).performClick()
        assertEquals(1, shadowOf(web).goForwardInvocations)

        assertFalse(client.shouldOverrideUrlLoading(web, "https://web.campus.example/index.html"))
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:li.ming@campus.example"))
        assertEquals(Uri.parse("mailto:li.ming@campus.example"), shadowOf(browser).nextStartedActivity.data)
        shadowOf(web).downloadListener.onDownloadStart("https://web.campus.example/f.pdf", "", "", "application/pdf", 1)
        val download = shadowOf(browser).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://web.campus.example/f.pdf", download.action to download.dataString)
    }

    @Test
    fun fileChooserAnswersWithTheChoiceOrNullAndAsksForCameraAndStorage() {
        val browser = opened(servicesOf("s1001", "pass1001"), "Library")
        val web = browser.findViewById<WebView>(R.id.browser)
        var answer: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        fun choose(button: Int) {
            answer = arrayOf()
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback<Array<Uri>> { answer = it }, params)
            ShadowDialog.getLatestDialog().findViewById<android.view.View>(button).performClick()
        }
        choose(R.id.selection_album)
        val pick = shadowOf(browser).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals(listOf(Uri.parse("content://media/1")), answer?.toList())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        choose(R.id.selection_file)
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(browser).nextStartedActivityForResult.intent.action)
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(answer)

        choose(R.id.selection_camera)
        assertEquals(Manifest.permission.CAMERA, shadowOf(browser).lastRequestedPermission.requestedPermissions[0])
        browser.onRequestPermissionsResult(101, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(browser.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        assertNull(answer)

        choose(R.id.selection_camera)
        shadowOf(browser.application).grantPermissions(Manifest.permission.CAMERA)
        browser.onRequestPermissionsResult(101, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val storage = shadowOf(browser).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE to 102, storage.requestedPermissions[0] to storage.requestCode)
        shadowOf(browser.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        browser.onRequestPermissionsResult(102, storage.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(browser).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shadowOf(browser).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertTrue(answer!!.single().toString().matches(Regex("file:.*/Camera/.*\\.jpg")))
    }
}

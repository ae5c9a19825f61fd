/*
 * Hosts one app's web page in a WebView inside a toolbar activity. An AppID, taken from saved
 * state or the intent, selects an AppItem from SingletonData. getRealURL turns that item into an
 * address, and loadApp shows the progress dialog and loads it. Each finished page then dismisses
 * the dialog, refreshes the back and forward buttons and calls pageDone. Non-network links and
 * downloads go to other apps, and page file inputs go through a FileSelectionDialog that is fed by
 * the activity and permission result callbacks. Subclasses can change getRealURL, loadApp and
 * pageDone, and onNewIntent and onPageFinished share the clearHistoryOnLoad flag.
 */
package com.zaldevia.icampus

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.zaldevia.common.Util
import com.zaldevia.icampus.data.SingletonData

import kotlinx.android.synthetic.main.embedded_browser.*

open class EmbeddedBrowser : ToolbarActivity() {
    // Written in onCreate and onNewIntent and saved under "AppID", so a recreated activity reloads
    // the same app.
    private lateinit var appId: String
    private lateinit var appItem: AppList.AppItem
    // Set only by onNewIntent, and cleared by the first finished page other than about:blank after
    // that page drops the history.
    private var clearHistoryOnLoad = false
    // Shown by loadUrl and dismissed by every finished page and by onDestroy.
    protected lateinit var progress: ProgressDialog

    // Built on first use, which is in onCreate for the camera listener, and then shared by the
    // file chooser and both result callbacks.
    private val selDlg by lazy { FileSelectionDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.embedded_browser)
        setToolbar()

        // Uses the copy saved in onSaveInstanceState first, which follows onNewIntent, then the
        // intent extra. Throws if neither holds an AppID, and if no app matches it.
        appId = savedInstanceState?.getString("AppID") ?: intent.getStringExtra("AppID")!!
        appItem = SingletonData.findAppById(appId)!!

        headTitle.text = appItem.name

        setWebView()
        // Must exist before loadApp, whose loadUrl calls progress.show().
        progress = Util.makeProgress(this, getString(R.string.loading_progress))
        loadApp()
        setButtons()

        // Picking the camera checks permissions first. If a request is raised,
        // onRequestPermissionsResult calls selectCamera again once it is granted.
        selDlg.selectionCamera.setOnClickListener {
            selectCamera()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("AppID", appId)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        progress.dismiss()
    }

    private fun setWebView() {
        browser.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                progress.dismiss()
                // Skipping about:blank keeps the blank page loaded by onNewIntent from using up
                // the flag, so the clear happens on the new app's first page.
                if (clearHistoryOnLoad && url != "about:blank") {
                    view.clearHistory()
                    clearHistoryOnLoad = false
                }
                // Links followed inside the page change the history, so both buttons are refreshed
                // after every page.
                browserBack.isEnabled = browser.canGoBack()
                browserForward.isEnabled = browser.canGoForward()
                super.onPageFinished(view, url)
                // The subclass hook runs after the dialog and button states are already updated.
                pageDone(url)
            }

            // Network URLs return false so the WebView loads them itself. Any other scheme returns
            // true and is handed to another app through ACTION_VIEW, if one handles it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (URLUtil.isNetworkUrl(url)) {
                    return false
                }
                if (url.endsWith(':') || url.endsWith("://") || url.endsWith("undefined")) {
                    // Android 不支持的URL，不处理
                } else {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // no installed app handles the scheme: dropped like an unsupported URL
                    }
                }
                return true
            }

            // Applies the same rules as the string variant above; newer WebView versions call this
            // one with a request object instead.
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (URLUtil.isNetworkUrl(url)) {
                    return false
                }
                if (url.endsWith(':') || url.endsWith("://") || url.endsWith("undefined")) {
                    // Android 不支持的URL，不处理
                } else {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // no installed app handles the scheme: dropped like an unsupported URL
                    }
                }
                return true
            }
        }

        browser.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                           fileChooserParams: FileChooserParams): Boolean {
                // Returning true leaves answering filePathCallback to the dialog, which must
                // answer it once with the chosen file or null.
                selDlg.show(filePathCallback)
                return true
            }
        }

        // Every download is opened by URL in an outside app; the other parameters are ignored.
        browser.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            downloadByBrowser(url);
        }

        browser.settings.run {
            // JS 支持是最常规的功能了
            javaScriptEnabled   = true
            // Scale 1, together with the wide viewport and overview mode, starts wide pages zoomed
            // out to the screen width.
            browser.setInitialScale(1)
            useWideViewPort     = true
            loadWithOverviewMode = true
            domStorageEnabled   = true
            // Only above LOLLIPOP, where the WebView may then load some insecure content inside
            // HTTPS pages.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // PICK_FILE_REQUEST_CODE equals PERM_CAMERA_REQUEST, but activity results and permission results arrive
            // through separate callbacks. A cancelled capture or pick closes the dialog, which
            // answers the page with null.
            FileSelectionDialog.CAMERA_REQUEST_CODE, FileSelectionDialog.PICK_FILE_REQUEST_CODE ->
                if (resultCode == Activity.RESULT_OK) selDlg.finishFile(requestCode, data?.data) else selDlg.dismiss()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Both codes lead back to selectCamera, which rechecks both permissions in order. For
            // example, when camera is granted but storage is missing, the storage request is
            // raised, and granting it finally starts the camera.
            PERM_CAMERA_REQUEST, PERM_STORAGE_REQUEST -> {
                // An empty result counts as a denial, so the dialog closes and the page's file
                // request ends.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    selDlg.dismiss()
                    Util.showToast(this, getString(R.string.permission_denied))
                }
                else
                    selectCamera()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the activity's intent and app, so that a recreated activity reloads this app.
        setIntent(intent)
        appId = intent.getStringExtra("AppID")!!
        appItem = SingletonData.findAppById(appId)!!

        headTitle.text = appItem.name
        // Blanks the page and drops history so the previous app's pages are not shown or navigated
        // back to; the history is dropped again once the new app's first page has finished, since
        // the loads that follow only commit after this call.
        browser.loadUrl("about:blank")
        browser.clearHistory()
        clearHistoryOnLoad = true
        loadApp()
    }

    // Back moves through the page history first, and the activity closes only from the first page.
    override fun onBackPressed() {
        if (browser.canGoBack()) {
            browser.goBack()
        }
        else
            super.onBackPressed()
    }

    // When the url is empty, the installUrl is used instead. An address with the sign-in prefix
    // gets "&ticket=" plus the user's ticket appended, so that prefix is expected to already carry
    // a query string.
    protected open fun getRealURL(appItem: AppList.AppItem): String {
        var url = appItem.url
        val user = SingletonData.user
        if (url.isEmpty())
            url = appItem.installUrl
        else if (url.startsWith("https://sso.campus.example/login")) {
            //如果是内部网页，加上票据
            url += "&ticket=" + user.ticket
        }
        return url
    }

    // An empty address loads nothing, and the progress dialog is not shown.
    protected open fun loadApp() {
        val url = getRealURL(appItem)
        if (url.isNotEmpty()) loadUrl(browser, url)
    }

    private fun setButtons() {
        // The states set right after goBack or goForward are refreshed again by onPageFinished
        // once the page arrives.
        browserBack.setOnClickListener {
            browser.goBack()
            browserBack.isEnabled = browser.canGoBack()
            browserForward.isEnabled = browser.canGoForward()
        }
        browserForward.setOnClickListener {
            browser.goForward()
            browserBack.isEnabled = browser.canGoBack()
            browserForward.isEnabled = browser.canGoForward()
        }
    }

    protected open fun pageDone(url: String) {
    }


    // The dialog shown here stays up until onPageFinished dismisses it.
    protected fun loadUrl(wv: WebView, url: String) {
        progress.show()
        wv.loadUrl(url)
    }

    private fun selectCamera() {
        if (checkCameraPerms()) selDlg.startCamera()
    }

    // Asks for one permission at a time, camera first, and returns true only when both are held.
    // Below M it always returns true.
    private fun checkCameraPerms(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERM_CAMERA_REQUEST)
                return false
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERM_STORAGE_REQUEST)
                return false
            }
        }
        return true
    }

    // Marked browsable, so the URL opens in whatever app handles it as a web link.
    private fun downloadByBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    companion object {
        /**
         * Matched in onRequestPermissionsResult; either code retries selectCamera once granted.
         */
        private const val PERM_CAMERA_REQUEST = 101
        private const val PERM_STORAGE_REQUEST = 102
    }
}

/*
 * Shows a campus web app inside an embedded WebView and sends the user through a single sign-on
 * login page first when no cookie exists for the app's url. onCreate picks the start url from that
 * cookie check, hides the browser and shows a shared progress dialog. The WebViewClient's
 * onPageFinished then routes each finished page by its url without the query string. The login
 * page gets an auto-filled form, the welcome page redirects to the app url, and reaching the app
 * url reveals the browser and hides the dialog through the handler. Any other page is remembered
 * in mCurrUrl and loaded again when the activity restarts.
 */
package com.zaldevia.icampus

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import com.zaldevia.common.Util
import com.zaldevia.icampus.data.SingletonData

class IDSWebActivity : Activity() {

    private var mAppUrl: String? = null
    private var mLoginUrl: String? = null
    private var mCurrUrl: String? = null

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.embedded_browser)
        val appId = intent.getStringExtra(Intent.EXTRA_TEXT)
        // The app id from the launching intent must match a known app; with no match the non-null
        // assertion throws here.
        val app = SingletonData.findAppById(appId)!!
        mAppUrl = app.url
        mLoginUrl = getString(R.string.sso_web_login_url)
        // No cookie for the app url means no session yet, so loading starts at the SSO login page;
        // any cookie string at all sends the browser straight to the app url.
        val cookies = CookieManager.getInstance().getCookie(mAppUrl)
        val loadUrl = if (cookies == null) {
            mLoginUrl
        } else {
            mAppUrl
        }
        findViewById<TextView>(R.id.headTitle).text = app.name
        setWebView()
        setButtons()
        val msg = getString(R.string.loading_progress)
        // The dialog lives in the companion object so MyHandler, a nested class with no outer
        // reference, can show and hide it.
        progress = Util.showProgress(this@IDSWebActivity, msg)
        // The browser stays hidden while the login redirects run; loadAppOk makes it visible once
        // the app page finishes.
        findViewById<WebView>(R.id.browser).visibility = View.GONE
        findViewById<WebView>(R.id.browser).loadUrl(loadUrl)
    }

    override fun onStart() {
        super.onStart()
        // mCurrUrl holds the last page outside the login flow, with its query string.
        if (null != mCurrUrl) {
            loadUrl(mCurrUrl!!)
        }
    }

    override fun onStop() {
        super.onStop()
        // progress was set in onCreate, which runs before any onStop.
        progress!!.dismiss()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        findViewById<WebView>(R.id.browser).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Urls are compared without their query string, so a finished url such as
                // app/index?x=1 counts as app/index; the pattern is anchored and matches at most
                // once, so replaceFirst and replace give the same result.
                val okUrl = mAppUrl!!.replaceFirst("\\?.*$".toRegex(), "")
                val currUrl = url.replace("\\?.*$".toRegex(), "")
                if (currUrl == mLoginUrl) {
                    doLogin(view)
                } else if (currUrl == getString(R.string.sso_welcome_url)) {
                    view.loadUrl(okUrl)
                } else if (currUrl == okUrl) {
                    loadAppOk(view)
                } else {
                    // Only pages outside the login flow and the app's entry page are remembered,
                    // and from here the back and forward buttons follow the WebView history.
                    mCurrUrl = url
                    findViewById<Button>(R.id.browserBack).isEnabled = view.canGoBack()
                    findViewById<Button>(R.id.browserForward).isEnabled = view.canGoForward()
                }
                super.onPageFinished(view, url)
            }
        }
        val settings = findViewById<WebView>(R.id.browser).settings
        settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.browser).setInitialScale(1)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.browser).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.browser).isVerticalScrollBarEnabled = false
    }

    private fun loadAppOk(view: WebView) {
        // Message 1 makes MyHandler hide the progress dialog.
        handler.sendEmptyMessage(1)
        view.visibility = View.VISIBLE
        // The history at this point holds the login redirects, so both buttons start disabled and
        // cannot step back into them.
        findViewById<Button>(R.id.browserBack).isEnabled = false
        findViewById<Button>(R.id.browserForward).isEnabled = false
    }

    // Fills in the SSO login form with the current user and submits it
    private fun doLogin(view: WebView) {
        // Backslashes are escaped before quotes so the quote escapes are not doubled; the id then
        // cannot close the single-quoted JavaScript string early.
        val userId = SingletonData.user.userId.replace("\\", "\\\\").replace("'", "\\'")
        // The script fills the username field and fills the password field with the second format
        // argument, submits the first form and hides the page body; the page that loads next comes
        // back through onPageFinished.
        val autoLogin = String.format("javascript: " +
                "document.getElementById('username').value='%s';" +
                "document.getElementById('password').value='%s';" +
                "document.forms[0].submit();" +
                "document.body.style.display='none';",
                userId, "")
        view.loadUrl(autoLogin)
    }

    private fun setButtons() {
        findViewById<Button>(R.id.browserBack).isEnabled = false
        findViewById<Button>(R.id.browserBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // After each step both buttons are re-evaluated from the WebView history, so a
                // button disables itself at either end.
                findViewById<WebView>(R.id.browser).goBack()
                findViewById<Button>(R.id.browserBack).isEnabled =
                        findViewById<WebView>(R.id.browser).canGoBack()
                findViewById<Button>(R.id.browserForward).isEnabled =
                        findViewById<WebView>(R.id.browser).canGoForward()
            }
        })
        findViewById<Button>(R.id.browserForward).isEnabled = false
        findViewById<Button>(R.id.browserForward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<WebView>(R.id.browser).goForward()
                findViewById<Button>(R.id.browserBack).isEnabled =
                        findViewById<WebView>(R.id.browser).canGoBack()
                findViewById<Button>(R.id.browserForward).isEnabled =
                        findViewById<WebView>(R.id.browser).canGoForward()
            }
        })
    }

    /**
     * Called by onStart to reload mCurrUrl.
     */
    private fun loadUrl(url: String) {
        findViewById<WebView>(R.id.browser).loadUrl(url)
    }

    private val handler = MyHandler()

    /**
     * what 0 shows and what 1 hides the shared dialog; other codes do nothing.
     */
    class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (!Thread.currentThread().isInterrupted) {
                when (msg.what) {
                    0 -> progress!!.show()
                    1 -> progress!!.hide()
                }
            }
            super.handleMessage(msg)
        }
    }

    companion object {
        private var progress: ProgressDialog? = null
    }
}

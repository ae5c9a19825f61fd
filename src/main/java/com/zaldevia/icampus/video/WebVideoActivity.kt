/*
 * Plays a video item's page in a WebView and shows its info, up-vote count and comment list
 * beneath it. onCreate configures the WebView, loads the item's play URL, then wires the info,
 * vote and comment views. When the page enters full screen, the chrome client moves the page's
 * custom view into the video container and locks the screen to landscape; leaving full screen
 * reverses this. Orientation changes hide or show the status bar and app bar, and resizeWebView,
 * run after every page load and every orientation switch, fits the player to a 16:9 box.
 */
package com.zaldevia.icampus.video

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import com.google.android.material.appbar.AppBarLayout
import com.zaldevia.icampus.R

/**
 * Activity that plays a video item in a WebView.
 */
class WebVideoActivity : VideoActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_video)
        setToolbar()
        val tvTitle = findViewById<TextView>(R.id.headTitle)
        tvTitle.text = getString(R.string.label_alnefen_video)
        // Settings and clients are applied before loadUrl, so the first page already runs with
        // JavaScript and triggers the resize in onPageFinished.
        initWebView()
        val videoPlayer = findViewById<WebView>(R.id.videoPlayer)
        videoPlayer.loadUrl(videoItem.playUrl)
        setupUI()
        getVideoInfo()
    }

    override fun onDestroy() {
        val videoPlayer = findViewById<WebView>(R.id.videoPlayer)
        // The WebView is destroyed before super.onDestroy, and the subscription, if one was made,
        // is disposed so it stops once the screen is gone.
        videoPlayer.destroy()
        if (disposable != null) {
            disposable!!.dispose()
        }
        super.onDestroy()
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any orientation other than landscape, including undefined or square, takes the portrait
        // path.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewLandscape()
        } else {
            viewPortrait()
        }
    }

    /**
     * Initialize WebView.
     *
     */
    private fun initWebView() {
        val videoPlayer = findViewById<WebView>(R.id.videoPlayer)
        val webSettings = videoPlayer.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(true)
        // mixedContentMode exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        videoPlayer.webChromeClient = MyChromeClient()
        // The player is sized each time a page finishes loading, so the first layout matches the
        // current orientation.
        videoPlayer.webViewClient = object : WebViewClient() {
            public override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                resizeWebView()
            }
        }
    }

    /**
     * Resize the WebView according to the layout's orientation.
     *
     */
    private fun resizeWebView() {
        // Display metrics are in pixels for the current orientation, so w and h swap between
        // portrait and landscape.
        val w = resources.displayMetrics.widthPixels
        val h = resources.displayMetrics.heightPixels
        val player: View
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            player = findViewById(R.id.videoPlayer)
            val lp = player.layoutParams as ViewGroup.MarginLayoutParams
            lp.leftMargin = 0
            lp.width = w
            // Portrait fills the width with a 16:9 height: w=1080 gives 1080*9/16=607.5, truncated
            // to 607.
            lp.height = (w * 9.0 / 16.0).toInt()
            player.setLayoutParams(lp)
        } else {
            val container = findViewById<FrameLayout>(R.id.videoContainer)
            // In landscape the full-screen view that MyChromeClient adds at index 1 is sized when
            // present, otherwise the WebView itself.
            player = if (container.getChildAt(1) != null) {
                container.getChildAt(1)
            } else {
                findViewById(R.id.videoPlayer)
            }
            // Landscape fills the height and centres a 16:9 width: w=2340, h=1080 gives videoWidth
            // 1920 and leftMargin (2340-1920)/2=210; a screen narrower than 16:9 gives a negative
            // margin.
            val videoWidth = (h * 16.0 / 9.0).toInt()
            val lp = player.layoutParams as ViewGroup.MarginLayoutParams
            lp.leftMargin = (w - videoWidth) / 2
            lp.width = videoWidth
            lp.height = h
            player.setLayoutParams(lp)
        }
    }

    /**
     * Set up the video info, vote and comment views.
     *
     */
    private fun setupUI() {
        val tvInfo = findViewById<TextView>(R.id.videoInfo)
        // The played count is both the plural selector and the second format argument, after the
        // upload date.
        tvInfo.text = resources.getQuantityString(R.plurals.label_video_info, videoItem.playedCount,
                videoItem.uploadedDate,
                videoItem.playedCount)
        val tvVoteUp = findViewById<TextView>(R.id.voteUpCount)
        tvVoteUp.text = videoItem.upVote.toString()
        val btnPostComment = findViewById<Button>(R.id.commentPost)
        btnPostComment.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View?) {
                postComment()
            }
        })
        val btnVoteUp = findViewById<ImageButton>(R.id.voteUpVideo)
        btnVoteUp.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View?) {
                voteUp()
            }
        })
        val commentList = findViewById<ListView>(R.id.commentList)
        commentList.adapter = commentAdapter
    }

    /**
     * Adjust the layout for portrait orientation.
     *
     */
    private fun viewPortrait() {
        // Reverses viewLandscape: the status bar and app bar return, then the player is sized for
        // portrait.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val headbar = findViewById<AppBarLayout>(R.id.headbar)
        headbar.visibility = View.VISIBLE
        resizeWebView()
    }

    /**
     * Adjust the layout for landscape orientation.
     *
     */
    private fun viewLandscape() {
        // The status bar and app bar are hidden so the 16:9 box can use the full screen height.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val headbar = findViewById<AppBarLayout>(R.id.headbar)
        headbar.visibility = View.GONE
        resizeWebView()
    }

    /**
     * WebChromeClient class for WebView. Implements callback methods used to
     * switch orientation.
     *
     */
    private inner class MyChromeClient : WebChromeClient() {
        /**
         * Stores the callback handed over with the most recent custom view.
         */
        private var callBack: WebChromeClient.CustomViewCallback? = null

        /**
         * Called when the page requests full screen: the WebView is hidden, the page's view is
         * appended to the container and the screen is locked to landscape.
         */
        public override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            val videoPlayer = findViewById<WebView>(R.id.videoPlayer)
            videoPlayer.visibility = View.GONE
            val videoContainer = findViewById<FrameLayout>(R.id.videoContainer)
            videoContainer.addView(view)
            callBack = callback
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            super.onShowCustomView(view, callback)
        }

        public override fun onHideCustomView() {
            val videoContainer = findViewById<FrameLayout>(R.id.videoContainer)
            // Index 1 is the same slot resizeWebView reads as the full-screen view; afterwards the
            // WebView is shown again and the screen is locked back to portrait.
            videoContainer.removeViewAt(1)
            val videoPlayer = findViewById<WebView>(R.id.videoPlayer)
            videoPlayer.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            super.onHideCustomView()
        }
    }
}

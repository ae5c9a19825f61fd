/*
 * Lists the items of an information source and shows a chosen item's page in a WebView on the same
 * screen. onCreate builds an InformationSource from the intent's url, onStart fetches the list
 * behind a progress dialog, and the source reports back through updateItems or updateFail.
 * Clicking a row hides the list, shows the WebView and loads the item url, and onBackPressed
 * returns to the list. The flags listLoading and itemLoading record which load is pending so that
 * onStop can cancel it and onStart can restart it; message 1 on progressHandler clears both flags
 * and hides the dialog.
 */
package com.zaldevia.icampus

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView

import com.zaldevia.icampus.data.InfoItem
import com.zaldevia.icampus.data.InformationSource

import java.text.SimpleDateFormat
import java.util.LinkedList

class InfoItemList : ToolbarActivity(), AdapterView.OnItemClickListener {

    private var webView: WebView? = null
    private var progress: ProgressDialog? = null

    private var infoSrc: InformationSource? = null
    private var items: Array<InfoItem>? = null
    /**
     * Starts true so the first onStart fetches the list.
     */
    private var listLoading = true
    private var itemLoading = false
    /**
     * Kept so that a page load cut off by onStop can be loaded again in onStart.
     */
    private var itemUrl: String? = null
    /**
     * Non-null while an item page is shown; toggleViews picks the visible view from it.
     */
    private var currItem: InfoItem? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.info_list)
        setToolbar()

        findViewById<ListView>(R.id.listView).onItemClickListener = this
        val name = intent.getStringExtra("AppName")
        val url =  intent.getStringExtra("SourceUrl")
        infoSrc = InformationSource.newInstance(this, url)

        findViewById<TextView>(R.id.headTitle).text = name
    }

    private fun showProgress() {
        // Created once and reused: hide keeps it for later show calls, while dismiss in onStop
        // closes it.
        if (null == progress) {
            progress = ProgressDialog(this)
            progress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            progress!!.setMessage(getString(R.string.loading_progress))
        }
        progress!!.show()
    }

    override fun onStart() {
        // Only one pending load is restarted, and the list fetch takes priority if both flags are
        // set.
        if (listLoading) {
            infoSrc!!.fetch()
            showProgress()
        } else if (itemLoading) {
            loadUrl(itemUrl)
            showProgress()
        }
        super.onStart()
    }

    override fun onStop() {
        if (listLoading) {
            infoSrc!!.fetchCancel()
        } else if (itemLoading) {
            webView!!.stopLoading()
        }
        // progress already exists here because listLoading starts true, so the first onStart calls
        // showProgress.
        progress!!.dismiss()
        super.onStop()
    }

    override fun onBackPressed() {
        // A hidden list means an item page is open, so back returns to the list instead of leaving
        // the activity.
        if (findViewById<ListView>(R.id.listView)!!.visibility != View.VISIBLE) {
            currItem = null
            toggleViews()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(conf: Configuration) {
        super.onConfigurationChanged(conf)
            // Landscape shrinks text to 60 percent and portrait restores 100; before the first
            // item click webView is null and nothing changes.
            if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (webView != null && webView!!.settings != null) {
                    webView!!.settings.textZoom = 60
                }
            } else {
                if (webView != null && webView!!.settings != null) {
                    webView!!.settings.textZoom = 100
                }
            }
    }

    fun updateItems(itemList: List<InfoItem>) {
        val mapFields = arrayOf("weekday", "date", "yearmonth", "title")
        val infoItems = LinkedList<HashMap<String, String?>>()
        val elementViews = intArrayOf(R.id.date_dayweek, R.id.date_date, R.id.date_ym, R.id.info_title)
        // Each date formats as year-month, day of month and short weekday separated by spaces,
        // such as "YYYY-MM DD Fri", which split turns into three parts.
        val fmt = SimpleDateFormat("yyyy-MM dd E")

        // Kept as an array so onItemClick can map a row position back to its item.
        items = itemList.toTypedArray()
        for (e in items!!) {
            // [0] year-month, [1] day of month, [2] weekday
            val date = fmt.format(e.date).split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            val infoItem = HashMap<String, String?>()
            infoItem[mapFields[0]] = date[2]
            infoItem[mapFields[1]] = date[1]
            infoItem[mapFields[2]] = date[0]
            infoItem[mapFields[3]] = e.title
            infoItems.add(infoItem)
        }
        // Keys map by position to view ids: weekday to date_dayweek, date to date_date, yearmonth
        // to date_ym and title to info_title.
        val adapter = SimpleAdapter(this, infoItems, R.layout.info_item, mapFields, elementViews)
        findViewById<ListView>(R.id.listView).adapter = adapter
        // Message 1 ends list loading and hides the dialog.
        progressHandler.sendEmptyMessage(1)
    }
    fun updateFail(message: String) {
        // A failed fetch only closes the dialog; the message is not shown and the list stays as it
        // was.
        progressHandler.sendEmptyMessage(1)
    }

    override fun onItemClick(adView: AdapterView<*>, view: View, position: Int, l: Long) {
        currItem = items!![position]
        // The WebView is set up on the first click only.
        if (null == webView) {
            setWebView()
        }
        toggleViews()
        loadUrl(currItem!!.url)
    }

    private val progressHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (!Thread.currentThread().isInterrupted) {
                when (msg.what) {
                    0 -> progress!!.show()
                    1 -> {
                        // Clearing both flags keeps onStart from restarting a load that has
                        // finished.
                        itemLoading = false
                        listLoading = false
                        progress!!.hide()
                    }
                }
            }
            super.handleMessage(msg)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        webView = findViewById(R.id.browser)
        // Setting the alpha byte to 0xFF makes the background opaque whatever alpha the color
        // resource holds.
        webView!!.setBackgroundColor((0xFF000000.toInt()) or resources.getColor(R.drawable.infoListBgColor))
        webView!!.webViewClient = object : WebViewClient() {
            // Links followed in the page also go through loadUrl, so each navigation shows the
            // dialog and can be restarted after onStop.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                loadUrl(url)
                return true
            }
        }
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(wv: WebView, prog: Int) {
                // Progress 100 marks the page as loaded and sends message 1.
                if (prog == 100) {
                    progressHandler.sendEmptyMessage(1)
                }
                super.onProgressChanged(wv, prog)
            }
        }
        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        webView!!.setInitialScale(1)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

    }

    private fun loadUrl(url: String?) {
        // Message 0 shows the dialog before loading starts. Until message 1, onStop stops this
        // load and onStart loads the url again.
        itemLoading = true
        itemUrl = url
        progressHandler.sendEmptyMessage(0)
        webView!!.loadUrl(url)
    }

    private fun toggleViews() {
        // The list and the WebView are never visible together.
        webView!!.visibility = if (currItem == null) View.GONE else View.VISIBLE
        findViewById<ListView>(R.id.listView)!!.visibility = if (currItem == null) View.VISIBLE else View.GONE
    }
}

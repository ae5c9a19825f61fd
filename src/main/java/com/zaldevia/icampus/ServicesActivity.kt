/*
 * Shows the entries of appList as a grid of icons, three to a row, and opens the matching screen
 * when one is tapped. A tap is matched first by url, then by English name, then as a web app, and
 * last as another installed app, whose apk is downloaded when it can't be launched.
 * mAppDownloading links openApp to appDownloadOk, so only one download per app id runs at a time.
 * Every tap is logged to the server, and the user is saved on each stop.
 */
package com.zaldevia.icampus

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zaldevia.common.Util
import com.zaldevia.common.extension.dp
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.asynctask.ApkDownloadTask
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.video.VideoHomeActivity
import com.zaldevia.icourse.ui.BookshelfActivity

import java.io.File
import java.util.LinkedList

import kotlin.reflect.KClass

abstract class ServicesActivity : ToolbarActivity() {

    companion object {
        protected const val ICONS_PER_ROW = 3
    }

    /**
     * Stopped on each pause; null means there is nothing to stop.
     */
    protected var updater: AppUpdater? = null

    /**
     * Must be assigned before updateApps runs, or reading it throws.
     */
    protected lateinit var appList: AppList

    /**
     * Ids of apps whose apk is downloading; a second tap during a download starts no second task.
     */
    private val mAppDownloading = LinkedList<String>()

    override fun onPause() {
        super.onPause()
        updater?.stop()
    }

    override fun onStop() {
        super.onStop()
        ICampusApp.prefs.saveUser(SingletonData.user)
    }

    fun updateApps() {
        val layout = findViewById<TableLayout>(R.id.app_table)
        // Clears the old icons so a rebuild does not add them twice.
        layout.removeAllViews()
        addApps(layout, appList)
        layout.invalidate()
        layout.refreshDrawableState()
    }

    open fun finishUpdateApp() = Unit

    protected fun addApps(appLayout: TableLayout, appList: AppList) {
        appLayout.isShrinkAllColumns = true
        var row: TableRow? = null
        for ((idx, app) in appList.withIndex()) {
            // A new row starts at each multiple of three; seven apps give rows at indexes 0, 3 and
            // 6 holding 3, 3 and 1 icons. Index 0 always makes a row, so row is never null below.
            if (idx % ICONS_PER_ROW == 0) {
                row = TableRow(this)
                appLayout.addView(row)
            }
            val view = ImageView(this)
            row!!.addView(view)

            // The params exist only after addView, which gives the view TableRow layout params, a
            // MarginLayoutParams subtype.
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.width = 128.dp
            params.height = 128.dp
            params.setMargins(8.dp, 0, 8.dp, 0)
            view.requestLayout()

            Glide.with(this).load(app.iconUrl).apply(RequestOptions().error(R.drawable.icon_404)).into(view)
            view.setOnClickListener {
                openApp(app)
            }
        }
    }

    private fun openApp(app: AppList.AppItem) {
        // The first match wins, so an item whose url matches never reaches the name or web-app
        // checks.
        if (app.url == AppList.URL_CONTACTS) {
            val intent = Intent(this, ContactListActivity::class.java)
            startActivity(intent)
        } else if (app.url == AppList.URL_VIDEO) {
            val intent = Intent(this, VideoHomeActivity::class.java)
            startActivity(intent)
        } else if (app.url == AppList.URL_ICOURSE) {
            val intent = Intent(this, BookshelfActivity::class.java)
            intent.putExtra("username", SingletonData.user.userId)
            intent.putExtra("ticket", SingletonData.user.ticket)
            startActivity(intent)
        } else if (app.nameEn == AppList.NAME_ALNEFEN_EMAIL) {
            startWebView(app, AlnefenEmailActivity::class)
        } else if (app.nameEn == AppList.NAME_COURSE_EVAL) {
            startWebView(app, CourseEvalActivity::class)
        } else if (app.nameEn == AppList.NAME_MY_CLASS) {
            startWebView(app, ClassmatesActivity::class)
        } else if (app.nameEn == AppList.NAME_EMAIL_PORTAL) {
            startWebView(app, AlumniEmailActivity::class)
        } else if (app.isWebApp) {
            // This appends to the item's urls in place, so the change stays on the item after this
            // call, and a later tap appends nothing more.
            if (app.name == "Student Print" && !app.urlZh.endsWith("%26target_uri%3dmobi")) {
                app.urlEn += "%26target_uri%3dmobi"
                app.urlZh += "%26target_uri%3dmobi"
            }
            startWebView(app, EmbeddedBrowser::class)
        } else if (app.action.isNotEmpty()) {
            // An item naming another app's component: launched when installed, else its apk is
            // downloaded (once at a time) and handed to appDownloadOk.
            val user = SingletonData.user
            if (!Util.launchApp(this, app.action, app.pkg, app.mainActy, user.userId, user.ticket)
                    && !mAppDownloading.contains(app.id)) {
                mAppDownloading.add(app.id)
                ApkDownloadTask(this).execute(app.id, app.name!!, app.installUrl)
            }
        }
        // Logged for every tap, whichever branch ran, even when none matched or a download was
        // already running.
        AlnefenAPI.logAction(SingletonData.user.userId, app.id, "Android", 0)
    }

    /**
     * Only the item's id travels in the intent.
     */
    private fun <T : EmbeddedBrowser> startWebView(app: AppList.AppItem, cls: KClass<T>) {
        val intent = Intent(this, cls.java)
        intent.putExtra("AppID", app.id)
        startActivity(intent)
    }

    /**
     * A null file means the download failed. The id is removed either way, so a later tap can
     * retry.
     */
    fun appDownloadOk(localFile: File?, appId: String, appName: String) {
        mAppDownloading.remove(appId)
        if (localFile != null) {
            Util.installLocalApk(this, localFile)
        } else {
            Util.messageBox(this, "错误", "$appName 下载失败，请稍候再试。")
        }
    }
}

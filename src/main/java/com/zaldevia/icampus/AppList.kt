/*
 * Holds a replaceable list of app entries that can be iterated and looked up by id, and refreshes
 * it from the remote API. Calling update fetches a new list on an IO scheduler and hands it to
 * checkNewList, which swaps it in only when its contents differ and then reports back through the
 * registered AppUpdater. The updater must be set before any fetch completes, since the callbacks
 * dereference it with a non-null assertion. Each entry resolves its name, icon and link by the
 * current language.
 */
package com.zaldevia.icampus

import android.util.Log
import com.zaldevia.common.Util
import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icampus.api.AlnefenAPI
import io.reactivex.disposables.Disposable
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import unnamed.scheduleIO

abstract class AppList : Iterable<AppList.AppItem> {
    protected abstract val file: File
    abstract val updateUrl: String

    private var items: MutableList<AppItem> = mutableListOf()

    fun isEmpty() = items.isEmpty()
    fun size() = items.size
    fun clearItems() = items.clear()

    private var disposable: Disposable? = null
    private var updater: AppUpdater? = null

    fun stopUpdate() {
        disposable?.dispose()
    }

    /**
     * Retries the fetch up to three times before the error branch logs the failure and shows a
     * toast; the resulting subscription is kept so stopUpdate can dispose it.
     */
    fun update() {
        disposable = AlnefenAPI.getAppList(this)
            .retry(3)
            .scheduleIO()
            .subscribe({ list ->
                this.checkNewList(list.toMutableList())
            }, { e: Throwable ->
                Log.e("zaldevia::updateAppList", e.toString())
                val s = ICampusApp.context.getString(R.string.failure_get_applist)
                Util.showToast(ICampusApp.context, s)
            })
    }

    override fun iterator(): Iterator<AppList.AppItem> {
        return items.iterator()
    }

    fun findAppById(appId: String): AppItem? {
        return items.firstOrNull { it.id == appId }
    }

    /**
     * An empty result keeps the current items; in every path finishUpdate is still called once,
     * via the early return or the finally block.
     */
    private fun checkNewList(newItems: MutableList<AppItem>) {
        if (newItems.isEmpty()) {
            this.updater!!.finishUpdate()
            return
        }

        try {
            // List equality uses AppItem.equals, so changes only to action, pkg or mainActy do not
            // trigger a UI refresh.
            if (this.items != newItems) {
                this.items = newItems
                this.updater!!.updateUI()
            }
        } catch (e: Exception) {
            throw RuntimeException(e)
        } finally {
            this.updater!!.finishUpdate()
        }
    }

    /**
     * Overwrites the whole file with the given text; use closes the writer even if the write
     * throws.
     */
    fun saveNewList(xml: String) {
        BufferedWriter(FileWriter(file)).use { writer ->
            writer.write(xml)
        }
    }

    class AppItem {
        /**
         * Reading id before it is assigned throws, and equals, hashCode and findAppById all read
         * it.
         */
        lateinit var id: String
        var nameZh = ""
        var nameEn = ""
        var iconUrlZh = ""
        var iconUrlEn = ""
        var urlZh = ""
        var urlEn = ""
        var installUrl = ""
        var action = ""
        var pkg = ""
        var mainActy = ""

        /**
         * Unlike iconUrl and url, there is no fallback to the Chinese value when the English one
         * is empty.
         */
        val name: String?
            get() = if (Util.currentLanguage == "zh") nameZh else nameEn

        val iconUrl: String
            get() {
                val iconUrl = if (Util.currentLanguage == "zh" || iconUrlEn.length == 0)
                    iconUrlZh
                else
                    iconUrlEn
                // A relative path such as "img/a.png" becomes resourceUrl followed by "img/a.png";
                // values already starting with "http" pass unchanged.
                val fullIconUrl =  if (!iconUrl.startsWith("http")) "${AppList.resourceUrl}${iconUrl}" else iconUrl
                return fullIconUrl.replaceFirst("^https:".toRegex(), "http:")
            }

        val url: String
            get() = if (Util.currentLanguage == "zh" || urlEn.length == 0) {
                urlZh
            } else {
                urlEn
            }

        val isWebApp: Boolean
            get() = nameEn == NAME_EMAIL_PORTAL || url.trim { it <= ' ' }.lowercase().startsWith("http")

        override fun equals(other: Any?): Boolean {
            return if (other is AppItem) {
                id == other.id
                        && nameZh == other.nameZh
                        && nameEn == other.nameEn
                        && iconUrlZh == other.iconUrlZh
                        && iconUrlEn == other.iconUrlEn
                        && urlZh == other.urlZh
                        && urlEn == other.urlEn
                        && installUrl == other.installUrl
            } else false

        }

        /**
         * Combines the same eight fields that equals compares, multiplying by 41 at each step.
         */
        override fun hashCode(): Int {
            return ((((((((41 + id.hashCode()) * 41
                    + nameZh.hashCode()) * 41
                    + nameEn.hashCode()) * 41
                    + iconUrlZh.hashCode()) * 41
                    + iconUrlEn.hashCode()) * 41
                    + urlZh.hashCode()) * 41
                    + urlEn.hashCode()) * 41
                    + installUrl.hashCode()) * 41
        }
    }

    /**
     * AppUpdater calls this from its init block, which registers it before any update starts.
     */
    fun setUpdater(updater: AppUpdater) {
        this.updater = updater
    }

    companion object {
        /**
         * Read once when the companion object is first initialised, so ICampusApp.context must
         * already be available.
         */
        val resourceUrl = ICampusApp.context.getString(R.string.alnefen_api_url)
        private const val DEVICE_TYPE = "ANDROID"
        val ENCRYPTED_DEV_TYPE = TrippleDesCipher.singleton.encryptUrl(DEVICE_TYPE)

        const val NAME_EMAIL_PORTAL = "ALNEFEN Alumni Email"
        const val NAME_ALNEFEN_EMAIL = "ALNEFEN MAIL"
        const val NAME_MY_CLASS = "My Class"
        const val NAME_COURSE_EVAL = "CourseEvaluation"

        const val URL_CONTACTS = "alnefen2://contacts"
        const val URL_ICOURSE = "alnefen2://icourse"
        const val URL_VIDEO = "alnefen2://video"
    }
}

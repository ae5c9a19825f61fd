package com.zaldevia.icampus

import android.app.AlertDialog
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.widget.ImageView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zaldevia.common.Util
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.api.UpgradeResponse
import com.zaldevia.icampus.asynctask.ImageFetchTask
import com.zaldevia.icampus.cache.ImageFetcher
import com.zaldevia.icampus.data.ContactItem
import com.zaldevia.icampus.data.SingletonData
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import java.util.Random
import unnamed.scheduleIO

// 返回区间内（含两端）的随机整数
fun IntRange.random() = Random().nextInt((endInclusive + 1) - start) + start

object Utils {

    /**
     * Asks the server whether a newer version than the installed one exists. The answer arrives on
     * the main thread; a successful check is stored as the last checking time.
     */
    fun checkUpgrade(context: Context): Single<UpgradeResponse> {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val user = SingletonData.user
        return AlnefenAPI.checkUpgrade(user.userId, user.ticket, version)
                .doOnSuccess { ICampusApp.prefs.updateCheckingTime = System.currentTimeMillis() }
                .scheduleIO()
    }

    /**
     * Offers the new version; on OK the apk is downloaded off the main thread and handed to the
     * installer.
     */
    fun showUpdateDialog(context: Context, version: String, url: String) {
        AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.msg_new_version, version))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    Completable.fromAction { Util.installRemoteApk(context, url) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({}, { Util.showToast(context, context.getString(R.string.network_error)) })
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> }
                .show()
    }

    /**
     * Inserts each contact as a new raw contact with its name, mobile, email and company, all in
     * one batch. The first of the pair holds the ids of the inserted raw contacts.
     */
    fun importContacts(contacts: Array<ContactItem>, resolver: ContentResolver): Pair<List<String>, Array<ContentProviderResult>> {
        val ops = ArrayList<ContentProviderOperation>()
        val rawIndexes = mutableListOf<Int>()
        for (contact in contacts) {
            val rawIndex = ops.size
            rawIndexes += rawIndex
            ops += ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build()
            // one data row of the raw contact: its kind and values
            fun data(mimeType: String, vararg values: Pair<String, Any>) {
                val op = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, rawIndex)
                        .withValue(Data.MIMETYPE, mimeType)
                values.forEach { (key, value) -> op.withValue(key, value) }
                ops += op.build()
            }
            data(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME to contact.name)
            if (contact.mobile.isNotEmpty())
                data(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER to contact.mobile, Phone.TYPE to Phone.TYPE_MOBILE)
            if (contact.email.isNotEmpty())
                data(Email.CONTENT_ITEM_TYPE, Email.ADDRESS to contact.email, Email.TYPE to Email.TYPE_OTHER)
            if (contact.company.isNotEmpty())
                data(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY to contact.company, Organization.TYPE to Organization.TYPE_WORK)
        }
        val results = resolver.applyBatch(ContactsContract.AUTHORITY, ops)
        val ids = rawIndexes.map { results[it].uri!!.lastPathSegment!! }
        return Pair(ids, results)
    }

    /**
     * Deletes the raw contacts with the given ids (as returned by importContacts).
     */
    fun deleteContacts(ids: List<String>, resolver: ContentResolver) {
        val ops = ArrayList<ContentProviderOperation>()
        for (id in ids) {
            ops += ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                    .withSelection("${RawContacts._ID}=?", arrayOf(id))
                    .build()
        }
        resolver.applyBatch(ContactsContract.AUTHORITY, ops)
    }

    /**
     * Loads the image in the background through the fetcher's cache. The view is tagged with its
     * task, so a recycled view only shows the image of the last url asked for it.
     */
    internal fun fetchRemoteImage(url: String, fetcher: ImageFetcher, view: ImageView) {
        val task = ImageFetchTask(fetcher, view)
        view.tag = task
        task.execute(url)
    }

    fun checkPlayServices(): Boolean =
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ICampusApp.context) == ConnectionResult.SUCCESS

    /**
     * Adds the current user's ssouser and ssoticket to the url's query.
     */
    fun ssoURL(url: String): String {
        val user = SingletonData.user
        val separator = if (url.contains('?')) "&" else "?"
        return url + separator + "ssouser=" + URLEncoder.encode(user.userId, "UTF-8") +
                "&ssoticket=" + URLEncoder.encode(user.ticket, "UTF-8")
    }
}

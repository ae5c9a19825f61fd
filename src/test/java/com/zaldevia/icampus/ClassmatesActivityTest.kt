package com.zaldevia.icampus

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The phone's contacts, as far as an import writes them: the inserted rows. */
class PhoneContacts : ContentProvider() {
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, rows.size.toLong()).also { rows += values!! }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class ClassmatesActivityTest {
    @Before
    fun anonymous() {
        StandInServerProcess.start()
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
    }

    /** My Class, on its /myClassmate page, with the import confirmed. */
    private fun importConfirmed(): ClassmatesActivity {
        val intent = tap(servicesOf("s1001", "pass1001"), "My Class")!!
        val activity = Robolectric.buildActivity(ClassmatesActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.browser)
        val button = activity.findViewById<RelativeLayout>(R.id.browserBottom).let { it.getChildAt(it.childCount - 1) }
        shadowOf(web).webViewClient.onPageFinished(web, "https://web.campus.example/index.html")
        assertEquals(View.INVISIBLE, button.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, "https://web.campus.example/myClassmate")
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        return activity
    }

    private fun permission(activity: ClassmatesActivity, result: Int) {
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_CONTACTS)
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_CONTACTS), intArrayOf(result))
    }

    @Test
    fun theClassIsFetchedAndWrittenIntoThePhonesContacts() {
        val contacts = Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        val activity = importConfirmed()
        permission(activity, PackageManager.PERMISSION_GRANTED)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.contact_import_success), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Li Ming", "Wang Fang", "Sun Tao", "He Jing"), contacts.rows
                .filter { it.getAsString(ContactsContract.Data.MIMETYPE) == StructuredName.CONTENT_ITEM_TYPE }
                .map { it.getAsString(StructuredName.DISPLAY_NAME) })
    }

    @Test
    fun aDeniedPermissionShowsItsToast() {
        val activity = importConfirmed()
        permission(activity, PackageManager.PERMISSION_DENIED)
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
    }
}

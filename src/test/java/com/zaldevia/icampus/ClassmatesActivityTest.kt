/*
 * Checks that the My Class page imports the class into the phone's contacts. PhoneContacts stands
 * in for the contacts provider and only records inserted rows. The test first shows the import
 * button appears only on the myClassmate page. It then taps it twice, confirming the dialog and
 * answering the WRITE_CONTACTS request with denied, then granted, and expects the matching toast
 * each time. Finally, the name rows written must be the four classmates in order.
 */
package com.zaldevia.icampus

import android.Manifest.permission.WRITE_CONTACTS
import android.app.*
import android.content.*
import android.content.pm.PackageManager.*
import android.net.*
import android.os.*
import android.provider.*
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.*
import android.webkit.*
import android.widget.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** The phone's contacts, as far as an import writes them: the inserted rows. */
class PhoneContacts : ContentProvider() {
    // Every inserted ContentValues, in insertion order; the test reads only the structured-name
    // rows.
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    // Returns the URI with the row's index before insertion as its id (0, 1, 2, ...). A null
    // values argument throws.
    override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, rows.size.toLong()).also { rows += values!! }
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}

@RunWith(RobolectricTestRunner::class)
class ClassmatesActivityTest {
    @Before
    fun reset() = anonymous()

    @Test
    fun onMyClassmateTheClassIsImportedIntoThePhonesContactsOnceAllowed() {
        // Registered under the contacts authority, so the activity's inserts land in rows.
        val contacts = Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        val intent = tap(servicesOf("s1001", "pass1001"), "My Class")!!
        val activity = Robolectric.buildActivity(ClassmatesActivity::class.java, intent).setup().get()
        val web = activity.findViewById<WebView>(R.id.browser)
        // The import button is the last child of the browser's bottom bar.
        val button = activity.findViewById<RelativeLayout>(R.id.browserBottom).let { it.getChildAt(it.childCount - 1) }
        // Finishing any page other than myClassmate leaves the button invisible.
        shadowOf(web).webViewClient.onPageFinished(web, "https://web.campus.example/index.html")
        assertEquals(View.INVISIBLE, button.visibility)
        shadowOf(web).webViewClient.onPageFinished(web, "https://web.campus.example/myClassmate")
        assertEquals(View.VISIBLE, button.visibility)
        // i is 0 for the denied answer and 1 for the granted one. The toast count then exceeds i
        // once that round's toast is shown.
        for ((i, result) in listOf(PERMISSION_DENIED, PERMISSION_GRANTED).withIndex()) {
            button.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(WRITE_CONTACTS, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
            // 100 is the request code the activity used for WRITE_CONTACTS.
            answerPermission(activity, 100, WRITE_CONTACTS, result)
            waitUntil { ShadowToast.shownToastCount() > i }
            assertEquals(activity.getString(listOf(R.string.permission_denied, R.string.contact_import_success)[i]),
                    ShadowToast.getTextOfLatestToast())
        }
        // Other inserted rows, such as phone or email data, are filtered out by MIME type.
        assertEquals(listOf("Li Ming", "Wang Fang", "Sun Tao", "He Jing"), contacts.rows
                .filter { it.getAsString(ContactsContract.Data.MIMETYPE) == StructuredName.CONTENT_ITEM_TYPE }
                .map { it.getAsString(StructuredName.DISPLAY_NAME) })
    }
}

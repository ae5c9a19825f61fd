/*
 * Adds a contacts-import button to the embedded browser's bottom bar. The button shows only while
 * the loaded page URL ends with "/myClassmate". A tap asks for confirmation, then checks the
 * WRITE_CONTACTS permission; if it is missing, the import resumes from the permission callback
 * once the user grants it. The import looks up the user's class, fetches that class's contacts,
 * and writes them through Utils.importContacts, reporting each outcome with a toast. The fetch
 * subscription is kept in a field so onDestroy can dispose it.
 */
package com.zaldevia.icampus

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.zaldevia.common.Util
import com.zaldevia.common.extension.dp
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.data.ContactItem
import com.zaldevia.icampus.data.SingletonData

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import unnamed.scheduleIO

/**
 * Request code that onRequestPermissionsResult matches in order to resume the import after the
 * user answers.
 */
private const val permRequestWriteContacts = 100

class ClassmatesActivity : EmbeddedBrowser() {

    /**
     * Created by setImportButton during onCreate, after super.onCreate has set up the layout.
     */
    private lateinit var importButton: ImageView
    /**
     * Subscription of the latest fetch, reassigned on each fetchThenImport call and disposed in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the first element of the last successful import's result; it stays null until an
     * import succeeds.
     */
    private var contactIds: List<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImportButton()
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy keeps pending fetch callbacks from showing toasts for a
        // destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permRequestWriteContacts -> {
                // Only one permission is requested, so the first result is the one for
                // WRITE_CONTACTS; an interrupted request has none and counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importContacts()
                } else {
                    // A denial only informs the user; nothing retries until the button is tapped
                    // again.
                    Util.showToast(this, getString(R.string.permission_denied))
                }
            }
        }
    }

    override fun pageDone(url: String) {
        super.pageDone(url)
        // The match is exact at the end of the URL, so ".../myClassmate" shows the button and
        // ".../myClassmate/" hides it; INVISIBLE keeps the button's space in the bar.
        importButton.visibility = if (url.endsWith("/myClassmate")) View.VISIBLE else View.INVISIBLE
    }

    private fun setImportButton() {
        importButton = ImageView(this)
        // Builds a 22dp square icon at the bar's right edge, with a 12dp top margin and a 20dp
        // right margin.
        val params = RelativeLayout.LayoutParams(22.dp, 22.dp)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.topMargin = 12.dp
        params.rightMargin = 20.dp
        importButton.layoutParams = params
        importButton.setImageResource(R.drawable.btn_contacts_import)
        importButton.scaleType = ImageView.ScaleType.FIT_CENTER

        // The bar comes from the layout set up in super.onCreate, so this must run after it.
        val bar = findViewById<RelativeLayout>(R.id.browserBottom)
        bar.addView(importButton)

        importButton.setOnClickListener {
            // The import starts only on OK; Cancel just closes the dialog.
            AlertDialog.Builder(this)
                    .setMessage(R.string.msg_import_contact)
                    .setPositiveButton(android.R.string.ok) { _, _ -> importContacts() }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }
                    .show()
        }
    }

    internal fun importContacts() {
        // Below API 23 the permission is granted at install time, so the fetch starts at once;
        // otherwise the request returns here and the callback calls this method again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_CONTACTS), permRequestWriteContacts)
        }
        else {
            fetchThenImport()
        }
    }

    private fun fetchThenImport() {
        disposable = getClassContacts().scheduleIO()
                        .subscribe(Consumer {
                                        try {
                                            contactIds = Utils.importContacts(it, contentResolver).first
                                            Util.showToast(this, getString(R.string.contact_import_success))
                                        } catch (e: Exception) {
                                            Util.showToast(this, getString(R.string.contact_import_failure) + ": ${e.message}")
                                        }
                                   },
                                   Consumer {
                                       // Reached when either API call in getClassContacts fails.
                                       Util.showToast(this, getString(R.string.fetch_class_contact_failure) + ": ${it.message}")
                                   })
    }

    private fun getClassContacts(): Single<Array<ContactItem>> {
        // The class name from the student-info result feeds the contacts call, and a failed first
        // call skips the second; any language other than "en" (for example "fr") is sent as "cn".
        return AlnefenAPI.getStudentInfo(SingletonData.user.userId)
                       .flatMap { AlnefenAPI.getClassContacts(
                                            it.className,
                                            if (Util.currentLanguage == "en") "en" else "cn") }
    }

    private fun setUnimportButton() {
        val button = ImageView(this)
        val params = RelativeLayout.LayoutParams(22.dp, 22.dp)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.topMargin = 12.dp
        params.rightMargin = 20.dp
        button.layoutParams = params
        button.setImageResource(R.drawable.btn_contacts_import)
        button.scaleType = ImageView.ScaleType.FIT_CENTER

        findViewById<RelativeLayout>(R.id.browserBottom).addView(button)
        button.setOnClickListener { contactIds?.let { Utils.deleteContacts(it, contentResolver) } }
    }
}

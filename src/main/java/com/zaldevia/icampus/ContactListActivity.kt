/*
 * Shows a list of alumni contacts that can be filtered by class. onCreate shows a progress dialog,
 * builds a URL from the current user's id and ticket, and starts ContactFetchTask, which fetches
 * the contacts off the main thread through a ContactFetcher. When the task completes, the dialog
 * is dismissed and the screen either shows the list and class spinner or shows a network-error
 * toast. Picking a class swaps the adapter's list. Contacts and portraits are cached in one
 * directory, which onDestroy empties and removes.
 */
package com.zaldevia.icampus

import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.QuickContactBadge
import android.widget.Spinner
import android.widget.TextView

import com.zaldevia.common.Util
import com.zaldevia.common.ViewHolder
import com.zaldevia.icampus.cache.ContactFetcher
import com.zaldevia.icampus.cache.ImageFetcher
import com.zaldevia.icampus.data.AlumniContactItem
import com.zaldevia.icampus.data.AlumniContacts
import com.zaldevia.icampus.data.SingletonData

import java.io.File

class ContactListActivity : ToolbarActivity(), OnItemSelectedListener {
  private lateinit var mContacts: AlumniContacts
  private var progress: ProgressDialog? = null
  private var mContactFetcher: ContactFetcher? = null
  private var mFetchTask: ContactFetchTask? = null
  /**
   * Both fetchers use this directory, so the portrait cache lasts only as long as this screen.
   */
  private val mCacheDir by lazy { File(Util.getExternalDir(this), "cache/contacts") }
  private val mImgLoader by lazy { ImageFetcher(mCacheDir, PORTRAIT_CACHE_DURATION) }
  private val mContactAdapter by lazy { ContactsAdapter() }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.contact_list)
    setToolbar()

    // The dialog stays open until onPostExecute or onDestroy dismisses it.
    progress = Util.makeProgress(this, getString(R.string.loading_progress))
    progress!!.show()
    // mkdirs also creates any missing parent directories.
    if (!mCacheDir.exists()) {
      mCacheDir.mkdirs()
    }
    // The cache duration is 20 * 6000 = 120,000, in whatever unit ContactFetcher uses.
    mContactFetcher = ContactFetcher(mCacheDir, CONTACTS_CACHE_DURATION)
    fetchContact()
  }

  private fun fetchContact() {
    // fill the user and ticket placeholders of the URL template
    val url = getString(R.string.contacts_get_url)
        .replaceFirst("\${user}", SingletonData.user.userId)
        .replaceFirst("\${ticket}", SingletonData.user.ticket)
    // The task is kept so onDestroy can cancel it.
    mFetchTask = ContactFetchTask().apply { execute(url) }
  }

  override fun onDestroy() {
    super.onDestroy()
    // A fetch still running is cancelled, so its onPostExecute never touches this screen, and its
    // dialog closes with it.
    mFetchTask?.cancel(true)
    progress?.dismiss()
    // Files are deleted first because File.delete removes a directory only when it is empty.
    // listFiles returns null when the directory is missing, and orEmpty turns that into an empty
    // loop.
    for (file in mCacheDir.listFiles().orEmpty()) {
      file.delete()
    }
    mCacheDir.delete()
  }

  private fun renderContacts(contacts: AlumniContacts) {
    try {
      mContacts = contacts
      // The list starts with the user's own contacts until a class is picked.
      mContactAdapter.myContacts = mContacts.myContacts
      val listView = findViewById<View>(R.id.listView) as ListView
      listView.adapter = mContactAdapter
      val spinnerAdapter = ArrayAdapter(this, R.layout.spinner_item, mContacts.clazzes)
      val spinner = findViewById<View>(R.id.spinnerClasses) as Spinner
      spinner.adapter = spinnerAdapter
      val spinnerClasses = findViewById<View>(R.id.spinnerClasses) as Spinner
      spinnerClasses.onItemSelectedListener = this
    } catch (e: Exception) {
      throw RuntimeException(e)
    }

  }

  override fun onItemSelected(adapterView: AdapterView<*>, view: View, index: Int, id: Long) {
    // The spinner position is passed straight to getClazzContacts, so it must match the order of
    // clazzes given to the spinner adapter.
    mContactAdapter.myContacts = mContacts.getClazzContacts(index)
    mContactAdapter.notifyDataSetChanged()
  }

  override fun onNothingSelected(parent: AdapterView<*>) {}

  companion object {
    private const val CONTACTS_CACHE_DURATION = 20 * 6000L
    /**
     * 120 * 60000 = 7,200,000, which is 60 times the contact duration.
     */
    private const val PORTRAIT_CACHE_DURATION = 120 * 60000L
  }

  private inner class ContactFetchTask : AsyncTask<String, Int, AlumniContacts?>() {
    /**
     * Any exception is turned into null, so onPostExecute handles fetch failures and null results
     * the same way.
     */
    override fun doInBackground(vararg args: String): AlumniContacts? = try {
      mContactFetcher!!.getContacts(args[0])
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }

    override fun onPostExecute(contacts: AlumniContacts?) {
      progress!!.dismiss()
      if (contacts != null) {
        renderContacts(contacts)
      } else {
        Util.showToast(this@ContactListActivity, getString(R.string.network_error))
      }
    }
  }

  private inner class ContactsAdapter : BaseAdapter() {

    /**
     * This must be set before the ListView asks for a count. renderContacts sets it before
     * attaching the adapter.
     */
    lateinit var myContacts: List<AlumniContactItem>

    override fun getCount() = myContacts.size

    override fun getItem(position: Int): Any = myContacts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

      // A recycled row is reused, so every field below is overwritten for the new item.
      val currentConvertView = convertView ?: layoutInflater.inflate(R.layout.contact_list_item, parent, false)
      val item = getItem(position) as AlumniContactItem

      val personName = ViewHolder.get<TextView>(currentConvertView, R.id.person_name)
      val quickBadge = ViewHolder.get<QuickContactBadge>(currentConvertView, R.id.person_portrait)
      // Resetting to the default portrait stops a recycled row from showing the previous person's
      // image while the new one loads.
      quickBadge.setImageResource(R.drawable.portrait)

      // The phone must not be null. If it is empty, the badge is not linked to a contact.
      val phone = item.phone!!
      if (phone.isNotEmpty()) {
        quickBadge.assignContactFromPhone(phone, true)
      }
      val personEmail = ViewHolder.get<TextView>(currentConvertView, R.id.person_email)
      val personPhoneNumber = ViewHolder.get<TextView>(currentConvertView, R.id.phoneNumber)
      val personCompany = ViewHolder.get<TextView>(currentConvertView, R.id.company)
      val personTitle = ViewHolder.get<TextView>(currentConvertView, R.id.title)

      personName.text = item.name
      personEmail.text = item.email
      personPhoneNumber.text = phone
      personCompany.text = item.company
      personTitle.text = item.title

      val url = item.portraitUrl!!
      Utils.fetchRemoteImage(url, mImgLoader, quickBadge)
      return currentConvertView
    }
  }
}

/*
 * Shows the user's courses in a grid that can be searched and sorted, reacts to download and
 * document events, and opens a course document after decrypting it to a temp file. onCreate sets
 * up the user, the data-bound layout and ShelfViewModel, whose courses LiveData feeds
 * BookshelfAdapter. searchCourses and sortCourses read that same LiveData value and push their
 * results straight to the adapter. Event subscriptions are added in onStart and released in onStop
 * through EventBus, keyed on this activity. openViewer runs decryptMRFDoc with the shared
 * file-level cipher, then starts MRFDocActivity on the resulting file, and onDestroy clears the
 * cache directory.
 */
package com.zaldevia.icourse.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.zaldevia.common.EventBus
import com.zaldevia.common.Util
import com.zaldevia.common.extension.subArray
import com.zaldevia.encrypt.AESCipher
import com.zaldevia.icampus.ToolbarActivity
import com.zaldevia.icourse.R
import com.zaldevia.icourse.databinding.ShelfActivityBinding
import com.zaldevia.icourse.event.DownloadEvent
import com.zaldevia.icourse.event.DownloadFailure
import com.zaldevia.icourse.event.DownloadStart
import com.zaldevia.icourse.event.DownloadSuccess
import com.zaldevia.icourse.event.MRFDocEvent
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.mrfviewer.MRFDocActivity

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.Collator
import java.util.Locale

import kotlinx.android.synthetic.main.shelf_activity.*

import unnamed.scheduleIO

/**
 * Sixteen values are written as Int literals so that entries above 0x7f can be listed, then
 * narrowed with toByte into the byte array.
 */
internal val AES_INIT_VEC = intArrayOf(0x12, 0x34, 0x56, 0x78, 0x90, 0xab, 0xcd, 0xef, 0x12, 0x34, 0x56, 0x78, 0x90, 0xab, 0xcd, 0xef)
    .map { it.toByte() }.toByteArray()

/**
 * Built on first use from the hex-decoded sysInfo.deviceId and AES_INIT_VEC, so it reads whatever
 * sysInfo holds at that moment; the one instance is then shared by every decryptMRFDoc call.
 */
internal val aes: AESCipher by lazy { AESCipher(Util.hexToBytes(ICourseSingle.sysInfo.deviceId), AES_INIT_VEC) }

class BookshelfActivity : ToolbarActivity() {

    private val courseDetail: CourseDetailView by lazy {
        CourseDetailView(R.layout.course_detail, findViewById(R.id.rootLayout))
    }

    private val downloadView: DownloadView by lazy {
        DownloadView(R.layout.download_list,
                findViewById(R.id.rootLayout),
                findViewById(R.id.btn_download_list))
    }

    /**
     * First touched in onCreate right after setContentView, which also builds courseDetail, so
     * findViewById can already find rootLayout.
     */
    private val shelfAdapter: BookshelfAdapter by lazy {
        BookshelfAdapter(courseDetail)
    }

    /**
     * Holds the latest decrypt subscription, so a newer openViewer call or onDestroy can dispose
     * it.
     */
    private var decryptTask: Disposable? = null
    private lateinit var binding: ShelfActivityBinding
    private lateinit var viewModel: ShelfViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs first, so ICourseSingle is created and its user set before the layout, adapter and
        // ShelfViewModel are set up.
        initUser()

        // we use databinding
        binding = DataBindingUtil.setContentView<ShelfActivityBinding>(this, R.layout.shelf_activity)
        setToolbar()

        // The column count comes from a resource, so it can differ by device configuration.
        val columns = resources.getInteger(R.integer.bookshelf_columns)
        bookshelf.layoutManager = GridLayoutManager(this, columns)
        bookshelf.adapter = shelfAdapter

        // ViewModel need ViewModelProvider.Factory
        viewModel = ViewModelProviders.of(this, ViewModelFactory(application))
                .get(ShelfViewModel::class.java)
        // Null values are ignored, and each non-null message opens a dialog.
        viewModel.errorMsg.observe(this, Observer {
            if (it != null) {
                Util.messageBox(this, "出错提醒", it)
            }
        })
        // A non-null list replaces the adapter's data, which also drops any search filter in
        // effect.
        viewModel.courses.observe(this, Observer {
            if (it != null) {
                shelfAdapter.setCourses(it)
            }
        })

        binding.viewModel = viewModel
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_shelf, menu)

        val searchItem = menu.findItem(R.id.btn_course_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filters on every keystroke, and returning false leaves SearchView's default handling
            // in place.
            override fun onQueryTextChange(newText: String): Boolean {
                searchCourses(newText)
                return false
            }

            override fun onQueryTextSubmit(query: String) = false
        })

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The four sort items map to the keys "name", "name_rev", "date" and "date_rev" that
        // sortCourses understands; the super result is returned for every item, handled or not.
        when (item.itemId) {
            R.id.btn_course_reload -> {
                viewModel.loadRemoteCourses()
            }
            R.id.btn_download_list -> {
                downloadView.show()
            }
            R.id.sort_course_name_ascend -> {
                sortCourses("name")
            }
            R.id.sort_course_name_descend -> {
                sortCourses("name_rev")
            }
            R.id.sort_course_date_ascend -> {
                sortCourses("date")
            }
            R.id.sort_course_date_descend -> {
                sortCourses("date_rev")
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()

        // register an event listener
        val downloadDisposable = EventBus.publisher.ofType(DownloadEvent::class.java).subscribe {
            // Downloading passes the start data to downloadView, and Downloaded hands the data to
            // courseDetail and closes the download view; any other state closes the view and shows
            // the event's DownloadFailure message.
            when (it.state) {
                DownloadState.Downloading -> {
                    downloadView.download((it as DownloadStart).data)
                }
                DownloadState.Downloaded -> {
                    val data = (it as DownloadSuccess).data
                    courseDetail.updateCourseware(data)
                    downloadView.dismiss()
                }
                else -> {
                    downloadView.dismiss()
                    Util.messageBox(this, "下载失败", (it as DownloadFailure).message)
                }
            }
        }
        // getOrPut keeps one CompositeDisposable per activity, shared by both subscriptions and
        // keyed on this, the same key onStop passes to EventBus.unsubscribe.
        EventBus.disposables.getOrPut(this) { CompositeDisposable() }.add(downloadDisposable)

        // register an event listener
        val docDisposable = EventBus.publisher.ofType(MRFDocEvent::class.java).subscribe {
            // The course detail closes right away, while decryption is still running in the
            // background.
            openViewer(it.docPath, it.docName)
            courseDetail.dismiss()
        }
        EventBus.disposables.getOrPut(this) { CompositeDisposable() }.add(docDisposable)
    }

    override fun onStop() {
        // Unsubscribing here pairs with the subscriptions added in onStart, so a restarted
        // activity does not receive each event twice.
        EventBus.unsubscribe(this)

        // save user prefs
        ICourseSingle.prefs.setUser(ICourseSingle.user)

        super.onStop()
    }

    override fun onDestroy() {
        // delete all temp files
        for (file in cacheDir.listFiles() ?: emptyArray()) {
            file.deleteRecursively()
        }

        // Only the most recent decrypt task is held, because each openViewer call disposes the one
        // before.
        decryptTask?.dispose()
        super.onDestroy()
    }

    private fun initUser() {
        ICourseSingle.create(applicationContext, "https://courses.example")

        val username = intent.getStringExtra("username") ?: "demo.user"
        val ticket = intent.getStringExtra("ticket") ?: "YOUR_TICKET"
        ICourseSingle.createUser(username, ticket)
    }

    // decrypt mrf doc to a temp mrf file before opening it
    private fun openViewer(docPath: String, docName: String) {
        // Disposing the earlier task first means that when two documents are requested quickly,
        // only the one asked for last is opened.
        decryptTask?.dispose()
        decryptTask = Observable.fromCallable { decryptMRFDoc(docPath) }
                .scheduleIO()
                .subscribe({
                    // open viewer activity
                    startActivity(Intent(this, MRFDocActivity::class.java).apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.fromFile(it)
                        putExtra("docName", docName)
                    })
                }, {
                    // Failures from reading or decrypting the file are shown as a dialog with the
                    // throwable's text.
                    Util.messageBox(this, "错误", it.toString())
                })
    }

    private fun decryptMRFDoc(docPath: String): File {
        // decrypt the document to a temp file for mrf viewer
        val outputFile = File.createTempFile("tmp", ".mrf", cacheDir)
        val bufferSize = 8 * 1024
        val buffer = ByteArray(bufferSize)

        outputFile.outputStream().buffered(bufferSize).use { output ->
            File(docPath).inputStream().buffered(bufferSize).use { input ->
                var count = input.read(buffer)
                // Reads in 8192-byte chunks until read returns -1. For a 20480-byte file the
                // chunks are 8192, 8192 and 4096, and only the 4096-byte one is trimmed with
                // removePadding. For a 16384-byte file the second chunk, the last, is trimmed.
                while (count > 0) {
                    // A short chunk passes only its first count bytes, while a full chunk passes
                    // the whole buffer.
                    val data = if (count < bufferSize) buffer.subArray(0, count) else buffer
                    var decrypted = aes.decrypt(data)
                    if (count < bufferSize || input.available() == 0) {
                        // a short chunk, or a full one that leaves nothing to read, is the last
                        // one, so strip the padding before writing it to the temp file
                        decrypted = aes.removePadding(decrypted)
                    }
                    output.write(decrypted)
                    count = input.read(buffer)
                }
                // write the final decrypted block to file
                output.write(aes.finishDecrypt())
            }
        }

        return outputFile
    }

    private fun searchCourses(name: String) {
        // Does nothing before courses have loaded. Matching is a case-insensitive substring test,
        // so "math" matches "Applied Mathematics", and an empty query restores the full array.
        viewModel.courses.value?.let {
            val data = if (name.isEmpty()) {
                it
            } else {
                it.filter { it.name.lowercase().contains(name.lowercase()) }.toTypedArray()
            }
            shelfAdapter.setCourses(data)
        }
    }

    @Suppress("NON_EXHAUSTIVE_WHEN")
    private fun sortCourses(field: String) {
        // Returns if courses have not loaded yet. The LiveData's own array is sorted in place, so
        // any active search filter is replaced by the full sorted list.
        val data = viewModel.courses.value ?: return
        // sort by the given field
        when (field) {
            "name" -> {
                // The collator orders names by Chinese-locale rules rather than by raw character
                // codes.
                val collator = Collator.getInstance(Locale.CHINA)
                data.sortWith(compareBy(collator) { it.name })
            }
            "name_rev" -> {
                val collator = Collator.getInstance(Locale.CHINA)
                data.sortWith(compareByDescending(collator) { it.name })
            }
            "date" -> {
                // Sorting an array in Kotlin is stable, so courses with equal start dates keep
                // their current relative order.
                if (data.size > 1) data.sortBy { it.course.startDate }
            }
            "date_rev" -> {
                if (data.size > 1) data.sortByDescending { it.course.startDate }
            }
        }
        // The adapter gets the same array object that the LiveData holds.
        shelfAdapter.setCourses(data)
    }
}

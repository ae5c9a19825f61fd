/*
 * Opens the document on a single-thread scheduler. A horizontal RecyclerView with a
 * PagerSnapHelper then shows one PageView per page, each drawn on that same thread through
 * PageHolder.bind. Search also runs there, page by page, and stores its hit in SearchTaskResult,
 * which each PageView reads when drawing. The activity clears that result on create and destroy,
 * so marks never outlive the document. currentPage tracks the settled page and sets where a new
 * search starts.
 */
package com.zaldevia.icourse.mrfviewer

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.artifex.mupdf.fitz.ColorSpace
import com.artifex.mupdf.fitz.Document
import com.artifex.mupdf.fitz.Matrix
import com.zaldevia.common.Util
import com.zaldevia.icampus.ToolbarActivity
import com.zaldevia.icourse.R
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Viewer of an MRF document: the intent's data is the file Uri of the decrypted copy that
 * BookshelfActivity made, extra docName its title. One page fills the screen, pages swipe
 * sideways, the page number shows under them, and a text search moves to the next (or previous)
 * page holding the text, with its hits marked.
 */
class MRFDocActivity : ToolbarActivity() {
    /**
     * The document is used from this one thread only: opening, drawing and searching all run on it.
     */
    private val docExecutor = Executors.newSingleThreadExecutor()
    private val docScheduler = Schedulers.from(docExecutor)
    private val disposables = CompositeDisposable()
    /**
     * Null until openDocument succeeds; search returns early while it is null.
     */
    private var document: Document? = null
    /**
     * Set together with document; the adapter reads it for its item count.
     */
    private var pageCount = 0
    /**
     * The zero-based page last settled on; a new search starts here.
     */
    private var currentPage = 0

    private lateinit var pageList: RecyclerView
    private lateinit var pageNumber: TextView
    private lateinit var searchText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mrf_doc_activity)
        setToolbar()

        // A search result left by an earlier document must not mark this one.
        SearchTaskResult.set(null)

        // Without docName, the title falls back to the Uri's last path segment.
        findViewById<TextView>(R.id.headTitle).text =
                intent.getStringExtra("docName") ?: intent.data?.lastPathSegment
        pageNumber = findViewById(R.id.pageNumber)
        searchText = findViewById(R.id.searchText)
        pageList = findViewById(R.id.pageList)

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        pageList.layoutManager = layoutManager
        // Snaps each swipe to a whole page, since each page view fills the list.
        PagerSnapHelper().attachToRecyclerView(pageList)
        pageList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The number updates only once scrolling settles. With no item fully visible the
                // position is NO_POSITION and is skipped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val page = layoutManager.findFirstCompletelyVisibleItemPosition()
                    if (page != RecyclerView.NO_POSITION) {
                        showPageNumber(page)
                    }
                }
            }
        })

        searchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(1)
                true
            } else {
                false
            }
        }
        findViewById<Button>(R.id.searchBack).setOnClickListener { search(-1) }
        findViewById<Button>(R.id.searchForward).setOnClickListener { search(1) }

        openDocument()
    }

    override fun onDestroy() {
        disposables.dispose()
        SearchTaskResult.set(null)
        docExecutor.shutdown()
        super.onDestroy()
    }

    private fun openDocument() {
        disposables.add(Single.fromCallable {
            // A missing Uri or path throws inside the callable, so it reaches the error handler's
            // message box like a file that fails to open.
            val doc = Document.openDocument(intent.data!!.path!!)
            Pair(doc, doc.countPages())
        }
                .subscribeOn(docScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (doc, count) ->
                    document = doc
                    // document and pageCount are set before the adapter is made, because the
                    // adapter sizes itself from pageCount.
                    pageCount = count
                    pageList.adapter = PageAdapter(doc)
                    showPageNumber(0)
                }, {
                    Util.messageBox(this, getString(R.string.mrf_cannot_open), it.toString())
                }))
    }

    private fun showPageNumber(page: Int) {
        currentPage = page
        // Passes page + 1 and pageCount, so index 0 of a 12-page document is given as 1 and 12.
        pageNumber.text = getString(R.string.mrf_page_number, page + 1, pageCount)
    }

    /**
     * Searches page by page in the given direction (1 forward, -1 back) for the search box's text:
     * the same text as the last hit goes on from the page after (or before) that hit, other text
     * starts at the page shown. The first page with a hit becomes the shown page and its hits are
     * marked; the progress dialog's cancel stops the search.
     */
    private fun search(direction: Int) {
        val doc = document ?: return
        val text = searchText.text.toString()
        // Empty text does nothing, not even hiding the keyboard.
        if (text.isEmpty()) return

        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(searchText.windowToken, 0)

        val last = SearchTaskResult.get()
        // For example, after a hit on page 4 for the same text, a backward search starts at page
        // 3. New text starts at the shown page, which is itself searched.
        val startPage = if (last != null && last.txt == text) last.pageNumber + direction else currentPage
        val progress = ProgressDialogX(this).apply {
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setMessage(getString(R.string.mrf_searching))
            setCancelable(true)
            max = pageCount
        }

        val task = Maybe.fromCallable<SearchTaskResult> {
            var page = startPage
            var found: SearchTaskResult? = null
            // Stops at the first page with hits, at either end of the document, or on cancel; the
            // cancel flag is checked only between pages.
            while (found == null && page in 0 until pageCount && !progress.isCancelled) {
                // Counts the pages searched so far in either direction: starting at 5 and going
                // back, page 3 gives 3.
                val searched = abs(page - startPage) + 1
                // The dialog is changed on the main thread, because this loop runs on the document
                // thread.
                runOnUiThread { progress.progress = searched }
                val hits = doc.loadPage(page).search(text)
                if (hits.isNotEmpty()) {
                    // hits holds one array of boxes per hit; flatten puts all boxes of the page
                    // into one array for drawing.
                    found = SearchTaskResult(text, page, hits.flatten().toTypedArray())
                }
                page += direction
            }
            // Null makes the Maybe complete empty, which the third handler treats as not found.
            found
        }
                .subscribeOn(docScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { progress.dismiss() }
                .subscribe({ result ->
                    SearchTaskResult.set(result)
                    pageList.scrollToPosition(result.pageNumber)
                    // The page number is set here from the hit rather than left to the scroll
                    // listener.
                    showPageNumber(result.pageNumber)
                    // redraw the marks of the pages on screen
                    for (i in 0 until pageList.childCount) {
                        // Every PageView on screen redraws, so the new hit is marked and the
                        // previous result's marks disappear.
                        pageList.getChildAt(i).invalidate()
                    }
                }, {
                    Util.messageBox(this, getString(R.string.mrf_search_failed), it.toString())
                }, {
                    if (!progress.isCancelled) {
                        // A cancelled search also completes empty, so the not-found toast appears
                        // only for a search that ran out of pages.
                        Toast.makeText(this, R.string.mrf_text_not_found, Toast.LENGTH_SHORT).show()
                    }
                })
        progress.show()
        disposables.add(task)
    }

    /**
     * Draws a page to fit width x height pixels; gives the bitmap and the scale from page points.
     */
    private fun renderPage(doc: Document, page: Int, width: Int, height: Int): Pair<Bitmap, Float> {
        val docPage = doc.loadPage(page)
        val bounds = docPage.bounds
        // Scales the page to fit both sides: a 600 x 800 point page in 1080 x 1920 pixels takes
        // min(1.8, 2.4) = 1.8, giving a 1080 x 1440 bitmap.
        val zoom = min(width / (bounds.x1 - bounds.x0), height / (bounds.y1 - bounds.y0))
        val pixmap = docPage.toPixmap(Matrix.Scale(zoom), ColorSpace.DeviceBGR, false)
        val bitmap = Bitmap.createBitmap(pixmap.pixels, pixmap.width, pixmap.height, Bitmap.Config.ARGB_8888)
        // zoom is returned so that PageView scales hit boxes, which are in page points, by the
        // same factor.
        return Pair(bitmap, zoom)
    }

    private inner class PageAdapter(private val doc: Document) : RecyclerView.Adapter<PageHolder>() {
        override fun getItemCount() = pageCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
            val pageView = PageView(parent.context)
            pageView.layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return PageHolder(pageView)
        }

        override fun onBindViewHolder(holder: PageHolder, position: Int) {
            // Each page renders to the list's own size, since page views match the parent.
            holder.bind(doc, position, pageList.width, pageList.height)
        }
    }

    private inner class PageHolder(private val pageView: PageView) : RecyclerView.ViewHolder(pageView) {
        private var task: Disposable? = null

        fun bind(doc: Document, page: Int, width: Int, height: Int) {
            // remove also disposes the earlier render, so a recycled holder cannot receive the
            // bitmap of the page it showed before.
            task?.let { disposables.remove(it) }
            // Clearing the bitmap first keeps the old page from showing while the new one renders,
            // and moves the page index so marks follow the new page.
            pageView.setPage(page, null, 1f)
            val newTask = Single.fromCallable { renderPage(doc, page, width, height) }
                    .subscribeOn(docScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ (bitmap, zoom) ->
                        pageView.setPage(page, bitmap, zoom)
                    }, {
                        Log.e("MRFDocActivity", "page $page: $it")
                    })
            task = newTask
            disposables.add(newTask)
        }
    }
}

/**
 * One drawn page, centred, with the hits of the current search result marked when they are on it.
 */
private class PageView(context: Context) : View(context) {
    /**
     * -1 matches no search result, so a fresh view draws no marks.
     */
    private var page = -1
    private var bitmap: Bitmap? = null
    private var zoom = 1f
    private val hitPaint = Paint().apply { color = 0x553399FF }

    fun setPage(page: Int, bitmap: Bitmap?, zoom: Float) {
        this.page = page
        this.bitmap = bitmap
        this.zoom = zoom
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        // The bitmap is centred: in a 1080 x 1920 view, a 1080 x 1440 bitmap gets left 0 and top
        // 240.
        val left = (width - bmp.width) / 2f
        val top = (height - bmp.height) / 2f
        canvas.drawBitmap(bmp, left, top, null)

        val result = SearchTaskResult.get()
        if (result != null && result.pageNumber == page) {
            for (quad in result.searchBoxes) {
                // Each quad becomes the rectangle around its corners, scaled by zoom and shifted
                // by the centring offset; with zoom 1.8 and top 240, y = 100 maps to 420.
                canvas.drawRect(
                        left + min(quad.ul_x, quad.ll_x) * zoom,
                        top + min(quad.ul_y, quad.ur_y) * zoom,
                        left + max(quad.ur_x, quad.lr_x) * zoom,
                        top + max(quad.ll_y, quad.lr_y) * zoom,
                        hitPaint)
            }
        }
    }
}

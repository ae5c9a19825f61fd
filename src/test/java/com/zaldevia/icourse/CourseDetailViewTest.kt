/*
 * Tests the shelf's courseware popup: listing a book's wares, downloading and deleting them, and
 * rows that are rebound while a download runs. openBook taps a shelf row and returns the list in
 * the latest popup window. swipe feeds a row raw touch events: a press without movement starts a
 * download, and a leftward drag asks to delete. Tests start from loggedIn and startShelf and read
 * the repository with blocking calls on Rx io threads. They change the device's binding on the
 * server with unbindDevice and bindToAnotherUser.
 */
package com.zaldevia.icourse

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.icampus.StandInServerProcess
import com.zaldevia.icampus.idle
import com.zaldevia.icampus.shownMessage
import com.zaldevia.icampus.waitUntil
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.model.RepoManager
import com.zaldevia.icourse.ui.BookshelfActivity
import com.zaldevia.icourse.ui.BookshelfAdapter
import com.zaldevia.icourse.ui.DownloadItem
import com.zaldevia.icourse.ui.DownloadItemViewModel
import com.zaldevia.icourse.ui.DownloadState
import com.zaldevia.icourse.ui.ShelfViewModel
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Taps the book of that name on the shelf; gives the list of its wares in the popup that opens. */
fun openBook(shelf: BookshelfActivity, name: String): RecyclerView {
    // Only rows laid out as children are searched; first throws when none shows the name.
    val list = shelf.findViewById<RecyclerView>(R.id.bookshelf)
    (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.bookName).text == name }.performClick()
    // The wares list lives in a popup window, which is reached through the application shadow's
    // latest popup.
    return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.coursewareList)
}

/** A finger pressed at x and lifted at x1, as the ware's row gets it. */
fun swipe(row: View, x: Float, x1: Float = x) {
    // Events come at times 0, 10 and 20 ms at y 10; the move is sent only when x1 differs, so
    // swipe(row, 100f) is a tap.
    row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
    if (x1 != x) row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, 10f, 0))
    row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, 10f, 0))
}

@RunWith(RobolectricTestRunner::class)
class CourseDetailViewTest {
    @Before
    fun started() = loggedIn()

    @Test
    fun twoWaresDownloadOneAfterABindThenOneIsDeleted() {
        val shelf = startShelf().get()
        waitUntil { books(shelf).size == 3 }
        unbindDevice() // so the first download answers 501
        val wares = openBook(shelf, "Organizational Behavior")
        waitUntil { wares.childCount == 2 }
        val texts = { id: Int -> (0..1).map { wares.getChildAt(it).findViewById<TextView>(id).text.toString() } }
        assertEquals(listOf("Lecture notes", "Readings"), texts(R.id.category))
        assertEquals(listOf("第1讲 激励与团队", "阅读：领导变革"), texts(R.id.wareName))

        swipe(wares.getChildAt(0), 100f)
        val downloads = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val rows = downloads.contentView.findViewById<RecyclerView>(R.id.downloadList)
        waitUntil { !downloads.isShowing }
        swipe(wares.getChildAt(1), 100f)
        waitUntil { rows.childCount == 2 && !downloads.isShowing }
        // The answer s1001 shows that the downloads bound the device again after the 501.
        assertEquals("s1001", unbindDevice())
        for (i in 0..1) {
            // The newest download is listed first, so row 0 is the second ware tapped.
            assertEquals(listOf("阅读：领导变革", "第1讲 激励与团队")[i], rows.getChildAt(i).findViewById<TextView>(R.id.coursewareName).text)
            assertEquals(View.GONE, rows.getChildAt(i).findViewById<View>(R.id.downloadProgress).visibility)
            val icon = rows.getChildAt(i).findViewById<ImageView>(R.id.downloadState)
            assertEquals(R.drawable.success, shadowOf(icon.drawable).createdFromResId)
        }
        // 1005 and 1006 are the two wares' ids; each file must be non-empty.
        val files = listOf(1005, 1006).map { ICourseSingle.getMrfPath(it) }
        assertTrue(files.all { it.length() > 0 })
        val course = ViewModelProviders.of(shelf).get(ShelfViewModel::class.java).courses.value!!.first { it.id == 103 }
        // Blocks the test thread on a query run on an io thread; the keys are the ids of locally
        // stored wares.
        val localWares = { Observable.fromCallable { RepoManager.getInstance()!!.repo.localWareList(course) }
                .subscribeOn(Schedulers.io()).blockingFirst().keys }
        assertEquals(setOf(1005, 1006), localWares())

        // A drag from 200 to 20 moves 180 px left; the positive button of the confirmation dialog
        // then deletes the ware.
        swipe(wares.getChildAt(0), 200f, 20f) // dragged left past a quarter of the screen
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click queued on the main looper before polling starts.
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { localWares() == setOf(1006) }
        assertFalse(files[0].exists())
    }

    @Test
    fun anEarlierCoursesLateListDoesNotReplaceTheShownOne() {
        val shelf = startShelf().get()
        waitUntil { books(shelf).size == 3 }
        openBook(shelf, "Marketing Management")
        val wares = openBook(shelf, "Organizational Behavior")
        waitUntil { wares.childCount == 2 }
        val books = shelf.findViewById<RecyclerView>(R.id.bookshelf)
        val tapped = (0 until books.childCount).map { books.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.bookName).text == "Marketing Management" }
        val earlier = (books.getChildViewHolder(tapped) as BookshelfAdapter.ViewHolder).binding.viewModel!!
        // Setting LiveData to its own value still notifies observers, like a late arrival; the
        // shown list must keep the second book's first ware.
        earlier.coursewares.value = earlier.coursewares.value // its list comes in late
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("第1讲 激励与团队", wares.getChildAt(0).findViewById<TextView>(R.id.wareName).text)
    }

    @Test
    fun aReboundRowShowsNoProgressOfItsEarlierItem() {
        val shelf = startShelf().get()
        waitUntil { books(shelf).size == 3 }
        openBook(shelf, "Organizational Behavior")
        val course = ViewModelProviders.of(shelf).get(ShelfViewModel::class.java).courses.value!!.first { it.id == 103 }
        val repo = RepoManager.getInstance()!!.repo
        val (first, second) = Observable.fromCallable { repo.wareList(course) }.subscribeOn(Schedulers.io()).blockingFirst()
        // Used without a view: bound first to the ware that is not downloaded, then at once to the
        // second, already downloaded one.
        val row = DownloadItemViewModel()
        val item = DownloadItem(first)
        row.setDownloadItem(item)
        row.setDownloadItem(DownloadItem(second, DownloadState.Downloaded)) // the holder is rebound while the first downloads
        // Waits for the first item's own download to end; its progress must not reach the row now
        // bound to the second item.
        waitUntil { item.state == DownloadState.Downloaded }
        assertEquals(null, row.progress.value)
        // deleted again, as the other tests download it
        Observable.fromCallable { repo.deleteLocalWare(first, repo.localWareList(course).getValue(first.id)) }.subscribeOn(Schedulers.io()).blockingFirst()
    }

    @Test
    fun aRefusedDownloadShowsItsFailure() {
        val shelf = startShelf().get()
        waitUntil { books(shelf).size == 3 }
        unbindDevice()
        bindToAnotherUser() // who is no member of the course: 403
        val wares = openBook(shelf, "Marketing Management")
        waitUntil { wares.childCount == 2 }
        // Counts server log lines naming book 1003; the \b keeps a longer id such as 10030 from
        // matching.
        val fetches = { StandInServerProcess.log.readLines().count { Regex("bookid=1003\\b") in it } }
        val fetched = fetches()
        swipe(wares.getChildAt(0), 100f)
        val rows = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.downloadList)
        val looper = shadowOf(Looper.getMainLooper())
        // Runs one main-looper task at a time, up to 100, so stepping stops just after the row is
        // bound and its download has started.
        repeat(100) { if (rows.childCount == 0) looper.runOneTask() } // the row is bound: its download starts
        val first = rows.getChildAt(0)
        // The loop below steps the looper until a holder view other than the first sits at
        // position 0.
        rows.adapter!!.notifyItemChanged(0) // and another row is bound to it while the ware downloads
        repeat(100) { if (rows.findViewHolderForAdapterPosition(0)?.itemView in listOf(null, first)) looper.runOneTask() }
        waitUntil { shownMessage()?.contains("HTTP 403") == true }
        // Allows one more second for any repeated request, then expects exactly one new fetch: the
        // rebind must not start the download again.
        idle(1000)
        assertEquals(fetched + 1, fetches())
        val icon = rows.getChildAt(0).findViewById<ImageView>(R.id.downloadState)
        // The holder bound last shows the failure icon.
        assertEquals(R.drawable.failure, shadowOf(icon.drawable).createdFromResId)
    }
}

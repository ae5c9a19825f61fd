package com.zaldevia.icourse

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.common.EventBus
import com.zaldevia.icampus.ICampusApp
import com.zaldevia.icampus.api.AlnefenAPI
import com.zaldevia.icampus.StandInServerProcess
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icampus.logIn
import com.zaldevia.icampus.serverGet
import com.zaldevia.icampus.shownMessage
import com.zaldevia.icampus.waitUntil
import com.zaldevia.icourse.ui.BookshelfActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The device's ANDROID_ID; SystemInfo doubles it into the device id, the hex of its AES key. */
const val ANDROID_ID = "0123456789abcdef"

fun loggedIn() {
    StandInServerProcess.start()
    // shelves of earlier tests are still started and subscribed to the download events
    EventBus.disposables.keys.toList().forEach(EventBus::unsubscribe)
    unbindDevice()
    SingletonData.logout()
    ICampusApp.prefs.userId = ""
    logIn("s1001", "pass1001")
}

/** Starts the shelf with the extras ServicesActivity gives it for the logged-in user. */
fun startShelf(): ActivityController<BookshelfActivity> {
    val app = RuntimeEnvironment.getApplication()
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
    val intent = Intent(app, BookshelfActivity::class.java)
            .putExtra("username", SingletonData.user.userId).putExtra("ticket", SingletonData.user.ticket)
    return Robolectric.buildActivity(BookshelfActivity::class.java, intent).setup()
}

/** Unbinds the device on the stand-in server as its administrator would; gives the user it was bound to. */
fun unbindDevice() = serverGet("https://courses.example/admin/unbind/$ANDROID_ID$ANDROID_ID/")

/** Binds the device to s1002 on the stand-in server, as s1002's app would. */
fun bindToAnotherUser() {
    val ticket = AlnefenAPI.login("s1002", "pass1002").blockingGet().ticket
    serverGet("https://courses.example/en/$ANDROID_ID$ANDROID_ID/s1002/$ticket/")
}

/** The names of the books on the shelf, in order. */
fun books(shelf: Activity): List<String> = shelf.findViewById<RecyclerView>(R.id.bookshelf).let { list ->
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.bookName).text.toString() }
}

@RunWith(RobolectricTestRunner::class)
class BookshelfActivityTest {
    @Before
    fun started() = loggedIn()

    @Test
    fun coursesComeFromTheServerThenTheCacheSortedAndSearched() {
        val controller = startShelf()
        val shelf = controller.get()
        waitUntil { books(shelf).size == 3 }
        val (finance, marketing, behavior) = listOf("Corporate Finance", "Marketing Management", "Organizational Behavior")
        assertEquals(listOf(finance, marketing, behavior), books(shelf))
        assertEquals("s1001", unbindDevice())
        shadowOf(shelf).clickMenuItem(R.id.btn_course_reload)
        val loading = shelf.findViewById<View>(R.id.loading)
        assertEquals(View.VISIBLE, loading.visibility)
        waitUntil { loading.visibility == View.GONE }
        assertEquals("s1001", unbindDevice())

        shadowOf(shelf).clickMenuItem(R.id.sort_course_date_ascend)
        waitUntil { books(shelf) == listOf(behavior, finance, marketing) }
        shadowOf(shelf).clickMenuItem(R.id.sort_course_date_descend)
        waitUntil { books(shelf) == listOf(marketing, finance, behavior) }
        shadowOf(shelf).clickMenuItem(R.id.sort_course_name_descend)
        waitUntil { books(shelf) == listOf(behavior, marketing, finance) }
        shadowOf(shelf).clickMenuItem(R.id.sort_course_name_ascend)
        waitUntil { books(shelf) == listOf(finance, marketing, behavior) }
        val search = shelf.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.btn_course_search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("MARKET", false)
        waitUntil { books(shelf) == listOf(marketing) }
        (search.actionView as SearchView).setQuery("", false)
        waitUntil { books(shelf).size == 3 }

        // the next start shows the cached courses without asking the server, which would bind the device again
        controller.pause().stop().destroy()
        val again = startShelf().get()
        waitUntil { books(again).size == 3 }
        assertEquals("none", unbindDevice())
    }

    @Test
    fun aDeviceBoundToAnotherUserShowsTheErrorDialog() {
        bindToAnotherUser()
        val shelf = startShelf().get()
        waitUntil { shownMessage() != null }
        assertEquals("当前设备已被iCourse绑定，请联系管理员解绑设备", shownMessage())
        shadowOf(shelf).clickMenuItem(R.id.sort_course_name_ascend) // nothing loaded to sort
        assertEquals(emptyList<String>(), books(shelf))
    }
}

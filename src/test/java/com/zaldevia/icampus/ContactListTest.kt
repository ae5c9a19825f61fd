package com.zaldevia.icampus

import android.graphics.drawable.BitmapDrawable
import android.widget.ListView
import android.widget.QuickContactBadge
import android.widget.Spinner
import android.widget.TextView
import com.zaldevia.icampus.cache.ContactFetcher
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.concurrent.thread

/** Alumni contacts (the alnefen2://contacts service): classes, rows, portraits, the cache. */
@RunWith(RobolectricTestRunner::class)
class ContactListTest {
    @Before
    fun loggedIn() {
        StandInServerProcess.start()
        SingletonData.logout(); ICampusApp.prefs.userId = ""
        logIn("s1001", "pass1001")
    }

    /**
     * Only laid-out children are returned, so these helpers see the visible rows, not the whole
     * adapter.
     */
    private fun rows(list: ListView) = (0 until list.childCount).map { list.getChildAt(it) }
    private fun texts(list: ListView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }
    /**
     * Yields null for a row whose badge has no bitmap yet, which is why the portrait checks wait.
     */
    private fun portraits(list: ListView) = rows(list).map {
        (it.findViewById<QuickContactBadge>(R.id.person_portrait).drawable as? BitmapDrawable)?.bitmap?.getPixel(5, 5)
    }

    @Test
    fun showsTheOwnClassThenAnotherWithTheirPortraits() {
        val controller = Robolectric.buildActivity(ContactListActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<ListView>(R.id.listView)
        val spinner = activity.findViewById<Spinner>(R.id.spinnerClasses)
        waitUntil { list.childCount > 0 }
        // The own class comes first in the spinner.
        assertEquals(listOf("EMBA2025A", "MBA2024B", "EMBA2019C"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals(listOf("Li Ming", "Wang Fang"), texts(list, R.id.person_name).take(2))
        assertEquals("Donghai Motors Group", texts(list, R.id.company)[0])
        assertEquals("CFO", texts(list, R.id.title)[0])
        assertEquals("+86 574 86000101", texts(list, R.id.phoneNumber)[0])
        assertEquals("liming@mail.example", texts(list, R.id.person_email)[0])
        // p1.png, p2.png of the stand-in: one colour each
        waitUntil { portraits(list).take(2) == listOf(0xff4682b4.toInt(), 0xffcd5c5c.toInt()) }

        // the same (recycled) rows now show the other class, with its own portraits (p5.png, p6.png)
        spinner.setSelection(1)
        // Both waits are needed: names change when the new list binds, while portraits come later
        // and must not be the old class's.
        waitUntil { texts(list, R.id.person_name).take(2) == listOf("Chen Jie", "Zhou Ting") }
        waitUntil { portraits(list).take(2) == listOf(0xff9370db.toInt(), 0xff708090.toInt()) }

        val cache = File(activity.getExternalFilesDir(null), "cache/contacts")
        // At least five cached entries, such as list data and portraits, are expected after the
        // two classes.
        assertTrue(cache.list()!!.size >= 5)
        controller.pause().stop().destroy()
        // Destroying the screen removes the whole cache directory.
        assertFalse(cache.exists())
    }

    @Test
    fun refusedTicketShowsTheNetworkError() {
        // A ticket the server rejects; the screen reports it as a plain network error.
        SingletonData.updateUser("s1001", "", "not-a-ticket", "2099-01-01 00:00:00", "student")
        val list = Robolectric.buildActivity(ContactListActivity::class.java).setup().get().findViewById<ListView>(R.id.listView)
        idle(20_000) { ShadowToast.getTextOfLatestToast() == "Network error, please try again later." }
        assertEquals("Network error, please try again later.", ShadowToast.getTextOfLatestToast())
        // No adapter is set when the fetch fails.
        assertEquals(null, list.adapter)
    }

    @Test
    fun aDownloadCutShortLeavesNothingCached() {
        // a server that sends the first chunk of the contacts, then closes the connection
        val cache = Files.createTempDirectory("contacts").toFile()
        // Port 0 picks a free port on loopback, and the backlog of 1 suffices for the single
        // connection.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            thread { server.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\n{\"result\":\"ok\",\"".toByteArray()) } }
            assertThrows(IOException::class.java) {
                // The read fails on the early end of the stream, and getContacts must let that
                // IOException out.
                ContactFetcher(cache, 60_000).getContacts("http://${server.inetAddress.hostAddress}:${server.localPort}/contacts")
            }
        }
        // The cache directory must be left empty, with no partial file from the cut download.
        assertEquals(listOf<String>(), cache.list()!!.toList())
    }

    @Test
    fun leavingWhileTheContactsLoadClosesTheDialog() {
        // Created but never started, then destroyed at once, while the loading dialog is up.
        Robolectric.buildActivity(ContactListActivity::class.java).create().destroy()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}

/*
 * Drives the course shelf under Robolectric from a logged-in start and follows one ware from
 * download to reading. The first swipe on a ware shows a popup that the test waits to see closed,
 * and the second swipe starts an activity whose intent points at a decrypted file in the cache
 * directory. That intent is then handed to the document viewer, whose title, page counter and
 * forward search are checked in turn. Each waitUntil gates the next step, so views are read only
 * after the state they show has settled.
 */
package com.zaldevia.icourse

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.zaldevia.common.Util
import com.zaldevia.encrypt.AESCipher
import com.zaldevia.icampus.waitUntil
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.mrfviewer.MRFDocActivity
import com.zaldevia.icourse.mrfviewer.SearchTaskResult
import com.zaldevia.icourse.ui.AES_INIT_VEC
import okhttp3.HttpUrl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MRFDocActivityTest {
    @Before
    fun started() = loggedIn()

    @Test
    fun downloadedWareOpensDecryptedAndItsSearchMovesToPageTwo() {
        val shelf = startShelf().get()
        waitUntil { books(shelf).size == 3 }
        val wares = openBook(shelf, "Corporate Finance")
        waitUntil { wares.childCount == 2 }
        swipe(wares.getChildAt(0), 100f)
        // Read right after the first swipe, so this is the window that swipe opened; the second
        // swipe waits until it has closed.
        val downloads = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        waitUntil { !downloads.isShowing }
        swipe(wares.getChildAt(0), 100f)
        waitUntil { shadowOf(shelf).peekNextStartedActivity() != null }
        val intent = shadowOf(shelf).nextStartedActivity
        // The file handed on lies under the cache directory and begins with the PDF signature, so
        // the viewer gets plain PDF bytes rather than the stored encrypted ware.
        assertTrue(intent.data!!.path!!.startsWith(shelf.cacheDir.path))
        assertEquals("%PDF", intent.data!!.path!!.let { java.io.File(it).readText().take(4) })
        val cookies = AndroidNetworking.getClient().cookieJar()
        // The shared client's cookie jar keeps the device cookie for the course host only, and
        // sends no cookie at all to the API host.
        assertEquals(listOf("icourse_device"), cookies.loadForRequest(HttpUrl.get("https://courses.example/")).map { it.name() })
        assertEquals(emptyList<String>(), cookies.loadForRequest(HttpUrl.get("https://api.campus.example/")).map { it.name() })

        val viewer = Robolectric.buildActivity(MRFDocActivity::class.java, intent).setup().get()
        assertEquals("第1讲 资本预算", viewer.findViewById<TextView>(R.id.headTitle).text)
        val pageNumber = viewer.findViewById<TextView>(R.id.pageNumber)
        waitUntil { pageNumber.text == "1 / 3" && viewer.findViewById<RecyclerView>(R.id.pageList).childCount > 0 }
        viewer.findViewById<EditText>(R.id.searchText).setText("discount")
        viewer.findViewById<TextView>(R.id.searchForward).performClick()
        waitUntil { pageNumber.text == "2 / 3" }
        // The search result stores 1 while the counter reads "2 / 3", so the stored page number
        // counts from zero.
        assertEquals(1, SearchTaskResult.get()!!.pageNumber)

        // a ware whose encrypted size is a whole number of 8192-byte chunks is opened without its padding
        val plain = ByteArray(8176) { it.toByte() }
        val cipher = AESCipher(Util.hexToBytes(ICourseSingle.sysInfo.deviceId), AES_INIT_VEC)
        // 8176 data bytes plus 16 bytes each of value 16 give 8192 bytes to encrypt, a plaintext
        // whose last 16-byte block is made wholly of padding.
        ICourseSingle.getMrfPath(1001).writeBytes(cipher.encrypt(plain + ByteArray(16) { 16 }))
        // The ware is already on disk, so this swipe opens the rewritten file in the same way the
        // second swipe above did.
        swipe(wares.getChildAt(0), 100f)
        waitUntil { shadowOf(shelf).peekNextStartedActivity() != null }
        // The opened copy must equal the 8176 data bytes alone, so all 16 padding bytes have been
        // stripped.
        assertArrayEquals(plain, java.io.File(shadowOf(shelf).nextStartedActivity.data!!.path!!).readBytes())
    }
}

package com.zaldevia.icourse

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldevia.icampus.waitUntil
import com.zaldevia.icourse.mrfviewer.MRFDocActivity
import com.zaldevia.icourse.mrfviewer.SearchTaskResult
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
        val downloads = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        waitUntil { !downloads.isShowing }
        swipe(wares.getChildAt(0), 100f)
        waitUntil { shadowOf(shelf).peekNextStartedActivity() != null }
        val intent = shadowOf(shelf).nextStartedActivity
        assertTrue(intent.data!!.path!!.startsWith(shelf.cacheDir.path))
        assertEquals("%PDF", intent.data!!.path!!.let { java.io.File(it).readText().take(4) })

        val viewer = Robolectric.buildActivity(MRFDocActivity::class.java, intent).setup().get()
        assertEquals("第1讲 资本预算", viewer.findViewById<TextView>(R.id.headTitle).text)
        val pageNumber = viewer.findViewById<TextView>(R.id.pageNumber)
        waitUntil { pageNumber.text == "1 / 3" && viewer.findViewById<RecyclerView>(R.id.pageList).childCount > 0 }
        viewer.findViewById<EditText>(R.id.searchText).setText("discount")
        viewer.findViewById<TextView>(R.id.searchForward).performClick()
        waitUntil { pageNumber.text == "2 / 3" }
        assertEquals(1, SearchTaskResult.get()!!.pageNumber)
    }
}

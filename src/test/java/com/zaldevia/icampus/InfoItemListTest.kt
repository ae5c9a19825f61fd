/*
 * Checks InfoItemList, which fetches a news list from its SourceUrl extra and shows it in a
 * ListView. Each row carries a split date and a title. Tapping a row swaps the list for a WebView
 * on that item's page, and Back swaps it back without finishing the activity. The second test
 * checks that a failed fetch, or a page that parses as no list, still ends the loading dialog and
 * leaves the list without an adapter.
 */
package com.zaldevia.icampus

import android.content.*
import android.view.*
import android.webkit.*
import android.widget.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InfoItemListTest {
    /**
     * Builds and sets up a fresh activity whose SourceUrl is the given URL.
     */
    private fun started(url: String) = Robolectric.buildActivity(InfoItemList::class.java,
            Intent(RuntimeEnvironment.getApplication(), InfoItemList::class.java).putExtra("AppName", "News")
                    .putExtra("SourceUrl", url)).setup().get()

    @Test
    fun newsAreListedAndOneOpensInTheWebViewUntilBack() {
        StandInServerProcess.start()
        val activity = started("https://api.campus.example/news?ReqContent=")
        val list = activity.findViewById<ListView>(R.id.listView)
        // The list is filled asynchronously, so the test polls until the adapter holds the four
        // items the server returns.
        waitUntil { list.adapter?.count == 4 }
        val row = list.adapter.getView(0, null, list)
        // The first row's date is spread over three views: weekday, day of month and year-month.
        assertEquals(listOf("Tue", "06", "2025-05", "EMBA information session & open day"),
                listOf(R.id.date_dayweek, R.id.date_date, R.id.date_ym, R.id.info_title).map { row.findViewById<TextView>(it).text.toString() })

        shadowOf(list).performItemClick(0)
        val web = activity.findViewById<WebView>(R.id.browser)
        // Tapping a row hides the list and shows the browser in its place.
        assertEquals(View.VISIBLE to View.GONE, web.visibility to list.visibility)
        assertEquals("https://api.campus.example/news/n104.html?lang=en", shadowOf(web).lastLoadedUrl)
        // Back while the page shows returns to the list instead of finishing the activity.
        activity.onBackPressed()
        assertEquals(View.GONE to View.VISIBLE, web.visibility to list.visibility)
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun aFailedFetchEndsTheLoading() {
        StandInServerProcess.start()
        val list = started("https://api.campus.example/none?ReqContent=").findViewById<ListView>(R.id.listView)
        // The end of loading is seen as the latest dialog's decor view turning GONE.
        waitUntil { ShadowDialog.getLatestDialog().window!!.decorView.visibility == View.GONE }
        assertNull(list.adapter)

        // a page that is no news list: its parse error (one without a message) ends the loading too
        val page = started("https://api.campus.example/news/n104.html?lang=en&ReqContent=").findViewById<ListView>(R.id.listView)
        waitUntil { ShadowDialog.getLatestDialog().window!!.decorView.visibility == View.GONE }
        assertNull(page.adapter)
    }
}

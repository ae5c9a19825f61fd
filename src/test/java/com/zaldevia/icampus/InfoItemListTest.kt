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

@RunWith(RobolectricTestRunner::class)
class InfoItemListTest {
    @Test
    fun newsAreListedAndOneOpensInTheWebViewUntilBack() {
        StandInServerProcess.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), InfoItemList::class.java)
                .putExtra("AppName", "News").putExtra("SourceUrl", "https://api.campus.example/news?ReqContent=")
        val activity = Robolectric.buildActivity(InfoItemList::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        waitUntil { list.adapter?.count == 4 }
        val row = list.adapter.getView(0, null, list)
        assertEquals(listOf("Tue", "06", "2025-05", "EMBA information session & open day"),
                listOf(R.id.date_dayweek, R.id.date_date, R.id.date_ym, R.id.info_title).map { row.findViewById<TextView>(it).text.toString() })

        shadowOf(list).performItemClick(0)
        val web = activity.findViewById<WebView>(R.id.browser)
        assertEquals(View.VISIBLE to View.GONE, web.visibility to list.visibility)
        assertEquals("https://api.campus.example/news/n104.html?lang=en", shadowOf(web).lastLoadedUrl)
        activity.onBackPressed()
        assertEquals(View.GONE to View.VISIBLE, web.visibility to list.visibility)
        assertEquals(false, activity.isFinishing)
    }
}

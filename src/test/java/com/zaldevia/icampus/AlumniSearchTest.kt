package com.zaldevia.icampus

import android.app.AlertDialog
import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.zaldevia.icampus.data.AlumniItem
import com.zaldevia.icampus.data.AlumniQuery
import com.zaldevia.icampus.data.SingletonData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Alumni search: the form (AlumniQueryActivity), the paged result list (AlumniListActivity), the detail. */
@RunWith(RobolectricTestRunner::class)
class AlumniSearchTest {
    @Before
    fun loggedIn() {
        StandInServerProcess.start()
        // Clears any earlier session and the stored user id, so the login below starts from
        // nothing.
        SingletonData.logout(); ICampusApp.prefs.userId = ""
        logIn("s1001", "pass1001")
        // the form's query outlives its screens (as in one app process): start each test before its lists are fetched
        val query = AlumniQueryActivity::class.java.getDeclaredField("alumni").apply { isAccessible = true }.get(null)
        AlumniQuery::class.java.getDeclaredField("fetchDate").apply { isAccessible = true }.set(query, null)
        // The form writes its files, such as classlist.dat, under this directory.
        SingletonData.filePath.mkdirs()
    }

    /** Opens the form, waits for its lists, sets class and name, searches and opens the result list it starts (the form pausing under it). */
    private fun search(classIndex: Int, name: String, company: String = ""): Pair<ActivityController<AlumniQueryActivity>, AlumniListActivity> {
        val form = Robolectric.buildActivity(AlumniQueryActivity::class.java).setup()
        val classes = form.get().findViewById<Spinner>(R.id.query_class)
        // More than one entry means the class list fetched from the server has arrived.
        waitUntil { classes.count > 1 }
        classes.setSelection(classIndex)
        form.get().findViewById<EditText>(R.id.query_name).setText(name)
        form.get().findViewById<EditText>(R.id.query_company).setText(company)
        // Lets the form settle for 500 ms before the search is tapped.
        idle(500)
        form.get().findViewById<Button>(R.id.query_do).performClick()
        waitUntil { shadowOf(form.get()).peekNextStartedActivity() != null }
        // Paused as it would be under the started list, so that a test can later stop and destroy
        // it.
        form.pause()
        // Returns the form's controller together with the list activity built from the intent the
        // form started.
        return form to Robolectric.buildActivity(AlumniListActivity::class.java, shadowOf(form.get()).nextStartedActivity).setup().get()
    }

    /**
     * Only rows that are laid out are children, so row 0 is the first visible row.
     */
    private fun rowText(list: ListView, row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id).text.toString()

    @Test
    fun searchesLoadsTheSecondPageAndShowsAnAlumnus() {
        val list = search(0, "").second.listView
        // A first page holds 30 alumni, with one footer row for loading more.
        assertEquals(30, (list.adapter.count - list.footerViewsCount))
        assertEquals(1, list.footerViewsCount)
        // Position 30 is the footer, just past the 30 alumni rows.
        list.performItemClick(list.findViewById(R.id.btnMoreAlumniItem), 30, 30) // the "more" row shows no alumnus
        assertEquals("Liu Yang", rowText(list, 0, R.id.person_name))
        assertEquals("Jinrong Software", rowText(list, 0, R.id.person_company))
        // p2.png of the stand-in, fetched with the user's encrypted credentials
        waitUntil { (list.getChildAt(0).findViewById<ImageView>(R.id.person_portrait).drawable as? BitmapDrawable)
                ?.bitmap?.getPixel(5, 5) == 0xffcd5c5c.toInt() }

        list.findViewById<Button>(R.id.btnMoreAlumniItem).performClick()
        // 46 rows mean a second page of 16 arrived. The footer then goes away below, since that
        // page was not a full 30.
        waitUntil { list.adapter.count == 46 }
        assertEquals(0, list.footerViewsCount)

        list.performItemClick(list.getChildAt(0), 0, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val texts = mutableListOf<String>()
        // Walks the dialog's view tree depth first and collects the text of every TextView, so the
        // check does not depend on the dialog's ids.
        fun collect(v: android.view.View) {
            if (v is TextView) texts += v.text.toString()
            if (v is android.view.ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(dialog.window!!.decorView)
        // Emails are joined with a line break into one field.
        assertTrue(texts.containsAll(listOf("Liu Yang", "EMBA 2019 Class C", "Product Director", "Jinrong Software",
                "liu.yang@campus.example\nliu.yang@jrsoft.example", "+86 21 61234567")))
    }

    @Test
    fun theFormKeepsTheLastQueryAndItsListsFromTheFiles() {
        // Class index 2 of the fetched list is MBA 2018 Class B, as the items below show.
        val (form, result) = search(2, "li")
        // MBA 2018 Class B: fewer than a page, so no "more"
        val items = result.intent.getParcelableArrayListExtra<AlumniItem>("Alumni list")!!
        assertTrue(items.isNotEmpty() && items.size < 30 && items.all { it.className == "MBA 2018 Class B" })
        assertEquals(0, result.listView.footerViewsCount)
        // Stopping and destroying the form must leave classlist.dat written, and the new form
        // below reads the class list and the last query back from it.
        form.stop().destroy()
        assertTrue(File(SingletonData.filePath, "classlist.dat").length() > 0)

        val again = Robolectric.buildActivity(AlumniQueryActivity::class.java).setup().get()
        val classes = again.findViewById<Spinner>(R.id.query_class)
        // The saved selection and name come back in a fresh form without any new input.
        assertEquals("MBA 2018 Class B", classes.selectedItem)
        assertEquals("li", again.findViewById<EditText>(R.id.query_name).text.toString())
    }

    @Test
    fun aCompanyNameWithAnAmpersandFindsItsAlumni() {
        // The company term holds a literal ampersand, and it must reach the server as part of the
        // value. It matches all three alumni of that one company.
        val items = search(0, "", "Press & Media").second.intent.getParcelableArrayListExtra<AlumniItem>("Alumni list")!!
        assertEquals(listOf("Maple Press & Media"), items.map { it.company }.distinct())
        assertEquals(3, items.size)
    }

    @Test
    fun aWeChatUserSearchesWithTheUnionId() {
        // With no encrypted password and a union id set, the search identifies the user by
        // wechatId. A known id yields a full page of 30 rows, and an unknown one yields none.
        SingletonData.user.encryptedPassword = ""
        SingletonData.user.wechatId = "wxu-li-ming"
        assertEquals(30, search(0, "").second.intent.getParcelableArrayListExtra<AlumniItem>("Alumni list")!!.size)
        SingletonData.user.wechatId = "wxu-nobody"
        assertEquals(0, search(0, "").second.intent.getParcelableArrayListExtra<AlumniItem>("Alumni list")!!.size)
    }
}

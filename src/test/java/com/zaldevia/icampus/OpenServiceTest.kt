package com.zaldevia.icampus

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.TableLayout
import android.widget.TableRow
import com.zaldevia.icampus.data.SingletonData
import com.zaldevia.icourse.ui.BookshelfActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user's services screen once its list is shown, the user logged in as the login screens do. */
fun servicesOf(user: String, password: String): LoggedInUserActivity {
    logIn(user, password)
    ICampusApp.prefs.updateCheckingTime = System.currentTimeMillis()
    val activity = Robolectric.buildActivity(LoggedInUserActivity::class.java).setup().get()
    waitUntil { activity.findViewById<TableLayout>(R.id.app_table).childCount > 0 }
    return activity
}

/** Taps the icon of the service with that English name; returns the activity intent it started, if any. */
fun tap(services: ServicesActivity, name: String): Intent? {
    val index = SingletonData.usrList.indexOfFirst { it.nameEn == name }
    val row = services.findViewById<TableLayout>(R.id.app_table).getChildAt(index / 3) as TableRow
    row.getChildAt(index % 3).performClick()
    return shadowOf(services).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class OpenServiceTest {
    @Before
    fun anonymous() {
        StandInServerProcess.start()
        SingletonData.logout()
        ICampusApp.prefs.userId = ""
    }

    private fun actions() = serverGet("https://api.campus.example/log/actions?user=s1001").split("\"action\"")

    @Test
    fun eachServiceOpensItsScreenAndEveryTapIsLogged() {
        val services = servicesOf("s1001", "pass1001")
        val before = actions().size
        assertEquals(ContactListActivity::class.java.name, tap(services, "Alumni Contacts")!!.component!!.className)
        val shelf = tap(services, "iCourse")!!
        assertEquals(BookshelfActivity::class.java.name, shelf.component!!.className)
        assertEquals("s1001", shelf.getStringExtra("username"))
        assertEquals(SingletonData.user.ticket, shelf.getStringExtra("ticket"))
        val eval = tap(services, "CourseEvaluation")!!
        assertEquals(CourseEvalActivity::class.java.name to "course-eval", eval.component!!.className to eval.getStringExtra("AppID"))
        assertEquals(EmbeddedBrowser::class.java.name, tap(services, "Library")!!.component!!.className)
        val tapped = listOf("contacts", "icourse", "course-eval", "library")
        waitUntil { actions().drop(before).map { it.substringAfter('"').substringBefore('"') }.containsAll(tapped) }
    }

    @Test
    fun anAppItemLaunchesItsAppElseItsApkIsDownloadedAndInstalledOrTheFailureShown() {
        val services = servicesOf("s1001", "pass1001")
        val launch = tap(services, "Campus Map")!!
        assertEquals(ComponentName("edu.alnefen.campusmap", "edu.alnefen.campusmap.MapActivity"), launch.component)
        assertEquals("s1001" to SingletonData.user.ticket, launch.getStringExtra("username") to launch.getStringExtra("token"))

        // the app is not installed: only the package installer answers
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(services.packageManager).addActivityIfNotPresent(installer)
        shadowOf(services.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("application/vnd.android.package-archive")
        })
        shadowOf(services.application).checkActivities(true)
        assertEquals(null, tap(services, "Campus Map"))
        waitUntil { shadowOf(services).peekNextStartedActivity() != null }
        val install = shadowOf(services).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        assertTrue(install.data.toString().endsWith("/Download/apk/campus-map.apk"))

        SingletonData.usrList.findAppById("campus-map")!!.installUrl = "https://api.campus.example/apk/none.apk"
        tap(services, "Campus Map")
        waitUntil { shownMessage()?.contains("Campus Map") == true }
    }
}

/*
 * Shared helpers put each activity test in a known state: the server up, no user and a fresh
 * FileProvider cache. They can log a user into a services screen whose list has landed and tap an
 * icon by its place in the user's list. They also deliver a permission answer the way the system
 * would. The tests tap services and check which activity each one starts and with which extras,
 * and that each tap reaches the server's action log. They also check that an app service launches
 * its package, or else downloads and installs its APK, with a message when the download fails.
 */
package com.zaldevia.icampus

import android.app.*
import android.content.*
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.*
import androidx.core.content.*
import android.widget.*
import com.zaldevia.common.Util
import com.zaldevia.icampus.data.*
import com.zaldevia.icourse.ui.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** @Before: server up, no user, no FileProvider roots kept from another test's storage. */
fun anonymous() {
    StandInServerProcess.start()
    SingletonData.logout()
    ICampusApp.prefs.userId = ""
    // FileProvider caches its path strategy per authority in the static sCache; clearing it makes
    // the next lookup read the roots of this test's storage.
    FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
}

/** Android's answer to the activity's permission request, as the system delivers it. */
fun answerPermission(activity: Activity, code: Int, name: String, result: Int) {
    // Only a grant is recorded on the application; a denial leaves the permission ungranted.
    if (result == PERMISSION_GRANTED) shadowOf(activity.application).grantPermissions(name)
    // The answer is dispatched as an activity result under the permission-request key, carrying
    // the names and results extras.
    shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(name))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
    // Draining the looper runs the activity's handling before the caller checks.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The user's services screen, its list shown. */
fun servicesOf(user: String, password: String): LoggedInUserActivity {
    logIn(user, password)
    // Stamping the update check as just done keeps an upgrade dialog from covering the screen.
    ICampusApp.prefs.updateCheckingTime = System.currentTimeMillis()
    val activity = Robolectric.buildActivity(LoggedInUserActivity::class.java).setup().get()
    userListLanded()
    return activity
}

/** Taps the service's icon; returns the activity started, if any. */
fun tap(services: ServicesActivity, name: String): Intent? {
    // The place in usrList maps onto the table three to a row: index 4, for example, is row 4/3 =
    // 1, column 4%3 = 1.
    val index = SingletonData.usrList.indexOfFirst { it.nameEn == name }
    (services.findViewById<TableLayout>(R.id.app_table).getChildAt(index / 3) as TableRow).getChildAt(index % 3).performClick()
    // nextStartedActivity takes the intent off Robolectric's queue, so each tap sees only its own
    // start.
    return shadowOf(services).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class OpenServiceTest {
    @Before
    fun reset() = anonymous()

    /**
     * Splitting on the action key gives one piece per logged action, plus the leading text, so the
     * counts before and after can be compared.
     */
    private fun actions() = serverGet("https://api.campus.example/log/actions?user=s1001").split("\"action\"")

    @Test
    fun eachServiceOpensItsScreenAndEveryTapIsLogged() {
        val services = servicesOf("s1001", "pass1001")
        val before = actions().size
        assertEquals(ContactListActivity::class.java.name, tap(services, "Alumni Contacts")!!.component!!.className)
        val shelf = tap(services, "iCourse")!!
        assertEquals(listOf(BookshelfActivity::class.java.name, "s1001", SingletonData.user.ticket),
                listOf(shelf.component!!.className, shelf.getStringExtra("username"), shelf.getStringExtra("ticket")))
        val eval = tap(services, "CourseEvaluation")!!
        assertEquals(CourseEvalActivity::class.java.name to "course-eval", eval.component!!.className to eval.getStringExtra("AppID"))
        val tapped = listOf("contacts", "icourse", "course-eval")
        // A piece such as :"contacts",... gives contacts: the text after its first quote and up to
        // the next one.
        waitUntil { actions().drop(before).map { it.substringAfter('"').substringBefore('"') }.containsAll(tapped) }
    }

    @Test
    fun appItemLaunchesItsAppElseDownloadsAndInstallsItsApk() {
        val services = servicesOf("s1001", "pass1001")
        val launch = tap(services, "Campus Map")!!
        assertEquals(ComponentName("edu.alnefen.campusmap", "edu.alnefen.campusmap.MapActivity"), launch.component)
        assertEquals("s1001" to SingletonData.user.ticket, launch.getStringExtra("username") to launch.getStringExtra("token"))
        // an item naming no component: any app may take the intent, so it carries neither
        assertTrue(Util.launchApp(services, Intent.ACTION_MAIN, null, null, "s1001", SingletonData.user.ticket))
        assertNull(shadowOf(services).nextStartedActivity.getStringExtra("token"))
        // not installed: only the package installer answers
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(services.packageManager).addActivityIfNotPresent(installer)
        shadowOf(services.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("application/vnd.android.package-archive")
        })
        // checkActivities makes starts fail for intents that no known activity takes, so launching
        // the missing package fails while the installer still resolves.
        shadowOf(services.application).checkActivities(true)
        // The tap starts nothing at once; the download runs first and then starts the installer.
        assertNull(tap(services, "Campus Map"))
        waitUntil { shadowOf(services).peekNextStartedActivity() != null }
        val install = shadowOf(services).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is saved under Download/apk by its file name.
        assertTrue(install.data.toString().endsWith("/Download/apk/campus-map.apk"))
        // A URL the server cannot serve makes the download fail, which must be reported with a
        // message naming the service.
        SingletonData.usrList.findAppById("campus-map")!!.installUrl = "https://api.campus.example/apk/none.apk"
        tap(services, "Campus Map")
        waitUntil { shownMessage()?.contains("Campus Map") == true }
    }
}

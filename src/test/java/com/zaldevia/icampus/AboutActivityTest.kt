package com.zaldevia.icampus

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Before
    fun loggedIn() {
        StandInServerProcess.start()
        logIn("s1001", "pass1001")
    }

    /**
     * Returns the activity itself, so a test can read its views and shadow after the check has
     * been started.
     */
    private fun checkedForUpgrade() = Robolectric.buildActivity(AboutActivity::class.java).setup().get().apply {
        onCheckUpgrade(findViewById(R.id.icampusVersion))
    }

    @Test
    fun showsTheVersionAndInstallsTheUpgrade() {
        val about = checkedForUpgrade()
        assertEquals(about.getString(R.string.label_icampus_version, "3.0.0"), about.findViewById<TextView>(R.id.icampusVersion).text.toString())
        waitUntil { shownMessage() == about.getString(R.string.msg_new_version, "3.1.0") }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { shadowOf(about).peekNextStartedActivity() != null }
        val install = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The data URI goes through the app's file provider, and its path after external_files is
        // the same Download/apk file read below.
        assertEquals("edu.alnefen.icampus.file_provider", install.data!!.authority)
        assertEquals("/external_files/Download/apk/icampus-3.1.0.apk", install.data!!.path)
        val apk = File(about.getExternalFilesDir(null), "Download/apk/icampus-3.1.0.apk").readBytes()
        // The expected bytes come from the stub server's data tree, read relative to the test's
        // working directory.
        assertArrayEquals(File("stubs/server/data/files/apk/icampus-3.1.0.apk").readBytes(), apk)
    }

    @Test
    fun saysNoUpgradeOnTheLatestVersion() {
        val app = RuntimeEnvironment.getApplication()
        // Set in the shadow package manager before the activity is built, so both the label and
        // the check see 3.1.0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "3.1.0"
        val about = checkedForUpgrade()
        waitUntil {
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.mboxMsg)?.text == about.getString(R.string.label_no_upgrade)
        }
    }
}

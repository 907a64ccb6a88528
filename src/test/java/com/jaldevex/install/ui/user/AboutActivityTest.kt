/*
 * Checks the about screen's update path. Because the update config offers 2.9.2, the update button
 * appears with that version. Tapping it disables the button, downloads the APK, hands it to the
 * installer with a view intent and closes the screen.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.download.task.prepareDownloads
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Needs the stub server (stubs/server): its update config offers 2.9.2 and serves that APK. */
@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {
    @Test
    fun theNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // Sets up the download code that the update download runs on.
        prepareDownloads()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        shadowOf(about.packageManager).setCanRequestPackageInstalls(true)
        val button = about.requireViewById<TextView>(R.id.tv_update_button)
        runUntil { button.visibility == View.VISIBLE }
        assertEquals(about.getString(R.string.newest_version, "v2.9.2"), about.requireViewById<TextView>(R.id.tv_newest_version).text.toString())

        button.performClick()
        // Disabled at once, so a second tap cannot start another download.
        assertFalse(button.isEnabled)
        runUntil { about.isFinishing }
        val install = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The file is saved under the download folder with the version in its name.
        assertTrue(install.data!!.path!!.endsWith("/Download/xiawan/xiawan_2.9.2.apk"))
    }
}

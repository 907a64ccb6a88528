package app.update

import android.app.Activity
import android.content.Intent
import app.download.task.RangeServer
import app.download.task.prepareDownloads
import app.download.task.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @Test
    fun onlyANewerVersionIsOfferedAndItIsDownloadedAndInstalled() {
        val offers = ArrayList<Boolean>()
        val checker = UpdateChecker { _, _, newer -> offers += newer }
        // the constructor's own check (the stub server's update) ends first, so it overwrites nothing below
        waitUntil { offers.isNotEmpty() }
        offers.clear()
        for (version in listOf("2.9.0", "2.9.1", "2.10.0")) {
            checker.parseUpdateXml("<update><version>$version</version></update>")
            checker.compareVersionAndNotify()
        }
        assertEquals(listOf(false, false, true), offers)

        prepareDownloads()
        RangeServer(ByteArray(300_000) { it.toByte() }).use { server ->
            checker.parseUpdateXml("<update><name>app.apk</name><url>${server.url("")}</url></update>")
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
            checker.startDownload(activity)
            waitUntil { activity.isFinishing }
            val install = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertTrue(install.data!!.path!!.endsWith("/Download/xiawan/app.apk"))
        }
    }
}

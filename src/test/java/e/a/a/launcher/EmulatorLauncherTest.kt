/*
 * Tests EmulatorLauncher.launchGame for an FC rom. With no emulator installed, it shows a dialog
 * until the emulator app has come from the stub server, keeps the file's path in preferences and
 * starts the package installer. Once the emulator package is installed, the same call starts its
 * activity with the rom's path and type.
 */
package e.a.a.launcher

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import app.download.task.prepareDownloads
import com.jaldevex.install.ui.runUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Needs the stub server, which serves the emulator apps. */
@RunWith(RobolectricTestRunner::class)
class EmulatorLauncherTest {
    @Test
    fun withoutItsEmulatorTheAppIsDownloadedAndInstalledAndOnceInstalledItPlaysTheRom() {
        prepareDownloads()
        val app = RuntimeEnvironment.getApplication()
        // only activities that exist start: the emulator's once its package is installed, and the installer
        shadowOf(app).checkActivities(true)
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        // The installer is given a filter for content Uris of the APK type, and installs are
        // allowed, so the install intent can start under checkActivities.
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("application/vnd.android.package-archive")
        })
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The rom is a 10-byte file in external storage; launchGame is given only its path.
        val rom = File(Environment.getExternalStorageDirectory(), "Download/xiawan/contra.nes").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }

        EmulatorLauncher.launchGame(activity, "FC", rom.path)
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog stays up until the download ends.
        runUntil { !dialog.isShowing }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The downloaded emulator's path is kept in preferences sp1 under e1; a non-empty file
        // there shows the download was written.
        val saved = activity.getSharedPreferences("sp1", 0).getString("e1", "")!!
        assertTrue(File(saved).length() > 0)

        val pkg = "com.xiawaninstall.tool.emu1"
        // Installing a package with this activity lets checkActivities start it, so the second
        // launch plays the rom instead of downloading again.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "nostalgia.emu.EmuStartActivity" })
        })
        EmulatorLauncher.launchGame(activity, "FC", rom.path)
        val play = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(pkg, "nostalgia.emu.EmuStartActivity"), play.component)
        assertEquals(rom.path, play.getStringExtra("path"))
        assertEquals("nes", play.getStringExtra("type"))
    }
}

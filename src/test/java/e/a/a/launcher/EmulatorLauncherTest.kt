package e.a.a.launcher

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.download.task.prepareDownloads
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EmulatorLauncherTest {
    fun idle(ms: Long) = try { runUntil(ms) { false } } catch (e: IllegalStateException) {}
    @Test
    fun explore() {
        prepareDownloads()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).checkActivities(true)
        val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("content"); addDataType("application/vnd.android.package-archive") })
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val rom = File(Environment.getExternalStorageDirectory(), "Download/xiawan/contra.nes").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(10)) }
        EmulatorLauncher.launchGame(activity, "FC", rom.path)
        val dialog = ShadowDialog.getLatestDialog()
        println("dialog=" + dialog + " showing=" + dialog?.isShowing)
        println("text=" + dialog?.findViewById<TextView>(R.id.tv_progress)?.text)
        runUntil { !dialog.isShowing }
        println("started=" + shadowOf(activity).nextStartedActivity)
        println("sp=" + activity.getSharedPreferences("sp1", 0).all)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        EmulatorLauncher.launchGame(activity, "FC", rom.path)
        println("started2=" + shadowOf(activity).nextStartedActivity + " dialog=" + ShadowDialog.getLatestDialog())
        // install the emulator
        val pkg = "com.xiawaninstall.tool.emu1"
        val info = PackageInfo().apply { packageName = pkg; activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "nostalgia.emu.EmuStartActivity" }) }
        shadowOf(activity.packageManager).installPackage(info)
        EmulatorLauncher.launchGame(activity, "FC", rom.path)
        shadowOf(activity).nextStartedActivity.let { println("started3=" + it + " " + it?.extras?.keySet()?.map { k -> k + "=" + it.extras!!.get(k) }) }
    }
}

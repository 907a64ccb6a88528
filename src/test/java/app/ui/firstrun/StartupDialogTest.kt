/*
 * Runs MainActivity's first-launch popup with all-files access switched off. Once the popup lists
 * four picks, one is clicked so that three remain counted. Confirming leads through a dialog to
 * the all-files-access setting, and nothing is queued until access is allowed and the setting's
 * result comes back. After that, the three remaining picks are queued in order and the popup
 * closes.
 */
package app.ui.firstrun

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.download.task.clearDownloads
import app.download.task.prepareDownloads
import app.game.install.DownloadManager
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** Needs the stub server (stubs/server): the picks are its home data's hot apps. */
@RunWith(RobolectricTestRunner::class)
class StartupDialogTest {
    @Test
    fun theTickedFirstRunPicksAreDownloadedOnceAllFilesAccessIsGranted() {
        // prepareDownloads, the external dir, then clearDownloads; this is the same order that
        // GameInstallFragmentTest uses before each test.
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
        clearDownloads()
        val manager = DownloadManager.getInstance()
        val app = RuntimeEnvironment.getApplication()
        // The storage permission is held, so all-files access is the only thing missing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the switch "all files access" (Android 11 and later) is off
        val appOps = app.getSystemService(AppOpsManager::class.java)!!
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The safe-call chain stays null until the popup is shown, and the list holds four rows
        // once the picks have loaded.
        runUntil { shadowOf(app).latestPopupWindow?.contentView?.findViewById<RecyclerView>(R.id.rv_first_run)?.childCount == 4 }
        val popup = shadowOf(app).latestPopupWindow
        val picks = popup.contentView.requireViewById<RecyclerView>(R.id.rv_first_run)
        picks.children.single { it.requireViewById<TextView>(R.id.tv_name).text.toString() == "夏湾加速器" }.performClick()
        val confirm = popup.contentView.requireViewById<TextView>(R.id.tv_confirm)
        // The confirm text holds the number of ticked picks; after one click it reads 3.
        assertEquals(3, Regex("""\d+""").find(confirm.text)!!.value.toInt())

        confirm.performClick()
        ShadowDialog.getLatestDialog().requireViewById<Button>(R.id.positiveButton).performClick()
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        // Nothing is queued while all-files access is still off.
        assertEquals(0, manager.tasks.size)
        appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED)
        // The mode is switched to allowed before the result is delivered, so a check made on
        // return sees the access.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        // The queued names follow the order of the remaining picks.
        assertEquals(listOf("影音播放器", "游戏语音", "文件管理"), manager.tasks.map { it.name })
        assertFalse(popup.isShowing)
    }
}

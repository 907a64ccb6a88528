/*
 * Drives an emulator game's detail page through download, pause, resume and open. It also checks
 * that a closed page stops following the download manager. Both tests remove any task for the
 * ROM's URL before building the page, so the button starts from the download label. The page is
 * built from an intent carrying an EmulatorGameItemData and a channel extra.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.widget.TextView
import app.download.task.prepareDownloads
import app.game.install.DownloadManager
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.settle
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class EmulatorDetailPageActivityTest {
    /**
     * The 614400 bytes show as 600.00KB: 614400 / 1024 = 600.
     */
    private val item = EmulatorGameItemData("12026", "", "怪物猎人P3", "PSP", 614400, "https://d1.cdn.example/files/monster_hunter_p3.iso", "c")
    private val intent = Intent(RuntimeEnvironment.getApplication(), EmulatorDetailPageActivity::class.java).putExtra("data", item).putExtra("channel", "模拟器")

    @Test
    fun theButtonDownloadsPausesContinuesAndThenPlaysTheRomInItsEmulator() {
        prepareDownloads()
        val manager = DownloadManager.getInstance()
        // A task left by an earlier test would change the button's starting label.
        manager.removeDownload(item.downloadUrl)
        val activity = Robolectric.buildActivity(EmulatorDetailPageActivity::class.java, intent).setup().get()
        val button = activity.requireViewById<TextView>(R.id.tv_install)
        // The size label is filled once the page has loaded, and only then is the button's label
        // checked.
        runUntil { activity.requireViewById<TextView>(R.id.tv_size).text.isNotEmpty() }
        assertEquals("下载 (600.00KB)", button.text.toString())

        button.performClick()
        // Each tap moves the task's downtype on: 1 after the first tap, 2 after the pause, 3 once
        // the resumed download has ended.
        assertEquals(1, manager.getDownload(item.downloadUrl).downtype)
        button.performClick()
        runUntil { button.text.startsWith("继续") }
        assertEquals(2, manager.getDownload(item.downloadUrl).downtype)
        button.performClick()
        runUntil { button.text.toString() == "打开" }
        assertEquals(3, manager.getDownload(item.downloadUrl).downtype)

        button.performClick()
        // Opening the finished ROM starts an activity in the PSP emulator's package.
        assertEquals("org.ppsspp.ppsspp", shadowOf(activity).nextStartedActivity.component!!.packageName)
        // Removes the task so later tests start without it.
        manager.removeDownload(item.downloadUrl)
    }

    @Test
    fun aClosedPageNoLongerFollowsTheDownloads() {
        prepareDownloads()
        val manager = DownloadManager.getInstance()
        manager.removeDownload(item.downloadUrl)
        val controller = Robolectric.buildActivity(EmulatorDetailPageActivity::class.java, intent).setup()
        val button = controller.get().requireViewById<TextView>(R.id.tv_install)
        runUntil { controller.get().requireViewById<TextView>(R.id.tv_size).text.isNotEmpty() }
        button.performClick()
        button.performClick()
        runUntil { button.text.startsWith("继续") }
        // the paused task is counted; once the page is closed, its removal no longer reaches the page
        val badge = controller.get().requireViewById<TextView>(R.id.tv_download_number)
        // The badge's text while the paused task is counted, recorded before the page is closed.
        val count = badge.text.toString()
        controller.pause().stop().destroy()
        manager.removeDownload(item.downloadUrl)
        settle(200)
        // The badge keeps its text, so the removal did not reach the closed page.
        assertEquals(count, badge.text.toString())
    }
}

/*
 * Tests the download-task list against the shared DownloadManager singleton. setUp prepares the
 * download code and clears earlier tasks, so each test starts with an empty list. A task is
 * started on the manager directly, and the screen must mirror it through its listener; its row's
 * action button then pauses, resumes and installs it, and its delete button removes it. The first
 * test compares downloadCallbacks before and after a full lifecycle to show the screen unregisters
 * what it registered.
 */
package com.jaldevex.install.ui.install

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.download.task.clearDownloads
import app.download.task.downloadCallbacks
import app.download.task.prepareDownloads
import app.game.install.DownloadManager
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Needs the stub server (stubs/server): the task downloads one of its catalogue files. */
@RunWith(RobolectricTestRunner::class)
class DownloadTasksActivityTest {
    /**
     * The same instance the screen listens to, so tasks started here show up in its list.
     */
    private val manager = DownloadManager.getInstance()

    @Before
    fun setUp() {
        prepareDownloads()
        clearDownloads()
    }

    @Test
    fun aClosedTaskListLeavesNoListenerWithTheDownloadManager() {
        val before = downloadCallbacks()
        // Runs the screen through to destroy; a listener left registered would change the count.
        Robolectric.buildActivity(DownloadTasksActivity::class.java).setup().pause().stop().destroy()
        assertEquals(before, downloadCallbacks())
    }

    @Test
    fun aTaskIsPausedContinuedInstalledAndDeleted() {
        val screen = Robolectric.buildActivity(DownloadTasksActivity::class.java).setup().get()
        // Lets the screen hand the APK to the installer, which the install intent below relies on.
        shadowOf(screen.packageManager).setCanRequestPackageInstalls(true)
        // The screen holds a single fragment, whose root view is the list itself.
        val list = screen.supportFragmentManager.fragments.single().requireView() as RecyclerView
        // Lets 20 ms of main-looper time pass: enough for posted UI updates, and short enough that
        // the download is still under way.
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        fun row() = list.children.singleOrNull()
        fun action() = row()!!.requireViewById<TextView>(R.id.tv_task_action)

        // an 8 MiB file: the download is still going when the row shows
        val url = "https://d1.cdn.example/files/three_kingdoms.apk"
        manager.startDownload(null, downloaddata().apply { downurl = url; downtype = 1; name = "三国群英策" })
        settle()
        assertEquals("三国群英策", row()!!.requireViewById<TextView>(R.id.tv_task_name).text.toString())
        assertEquals("暂停", action().text.toString())
        action().performClick()
        settle()
        // The manager's record goes from downtype 1, as started, to 2 once paused.
        assertEquals(2, manager.getDownload(url).downtype)
        assertEquals("继续", action().text.toString())

        action().performClick()
        // After the resume the download runs to completion; the button turns to install with the
        // bar at 100.
        runUntil { action().text.toString() == "安装" }
        assertEquals(100, row()!!.requireViewById<ProgressBar>(R.id.pb_task_progress).progress)
        action().performClick()
        val install = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)

        // The path is read before the delete, while the record still exists.
        val file = File(manager.getDownload(url).filepath)
        row()!!.requireViewById<View>(R.id.tv_task_delete).performClick()
        settle()
        assertEquals(null, row())
        // Deleting the task also deletes the downloaded file.
        assertFalse(file.exists())
    }
}

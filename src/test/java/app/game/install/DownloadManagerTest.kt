package app.game.install

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import app.download.task.DownloadBreakPoint
import app.download.task.DownloadCallback
import app.download.task.RangeServer
import app.download.task.prepareDownloads
import app.download.task.waitUntil
import com.jaldevex.install.data.downloaddata
import com.wuliang.lib.InstallActivity
import e.a.a.db.GameDao
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val content = Random(7).nextBytes(1 shl 20)
    private val manager = DownloadManager.getInstance()
    private val dir get() = File(Environment.getExternalStorageDirectory(), "Download/xiawan")

    @Before
    fun setUp() = prepareDownloads()

    private fun game(url: String) = downloaddata().apply { downurl = url; downtype = 1; name = "game" }

    @Test
    fun gameDownloadRunsToACompleteFile() {
        RangeServer(content).use { server ->
            val url = server.url("game.apk")
            val events = ArrayList<String>()
            manager.addListener(object : DownloadCallback {
                override fun onTaskAdded(u: String) { if (u == url) events += "added" }
                override fun onStart(u: String) { if (u == url) events += "start" }
                override fun onComplete(u: String, filePath: String) { if (u == url) events += "complete" }
            })
            assertEquals(null, manager.startDownload(null, game(url)))
            waitUntil { "complete" in events }
            val task = manager.getDownload(url)
            assertEquals(listOf("added", "start", "complete"), events)
            assertEquals(3, task.downtype)
            assertEquals(File(dir, "game.apk").path, task.filepath)
            assertArrayEquals(content, File(task.filepath).readBytes())
        }
    }

    @Test
    fun pauseAndResumeContinueFromTheBreakPoints() {
        RangeServer(content, gateAfter = 16384).use { server ->
            val url = server.url("paused.apk")
            val task = game(url)
            manager.startDownload(null, task)
            waitUntil { task.fdownprogress >= 4 * 16384f / content.size }
            manager.pauseDownload(url)
            assertEquals(2, task.downtype)
            server.gate.countDown()
            // the paused chunks stop at their next read and let go of the temp file
            waitUntil { server.rangesServed.get() == 4 && File(dir, "paused.apk.tmp").let(::unlocked) }
            val breakPoints = (0..3).map { DownloadBreakPoint.read(File(dir, "job${it}_paused.apk.cache"))!! }
            breakPoints.forEachIndexed { i, it -> assertTrue(it.start > i * (content.size / 4L)) }
            server.rangeStarts.clear()

            manager.resumeDownload(url)
            waitUntil { task.downtype == 3 }
            assertEquals(breakPoints.map { it.start }.sorted(), server.rangeStarts.sorted())
            assertArrayEquals(content, File(task.filepath).readBytes())
        }
    }

    private fun unlocked(file: File) = java.io.RandomAccessFile(file, "rw").use {
        try { it.channel.tryLock()?.release(); true } catch (_: java.nio.channels.OverlappingFileLockException) { false }
    }

    @Test
    fun finishedApkAndXapkAreHandedToInstall() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        dir.mkdirs()
        val apk = File(dir, "game.apk").apply { writeBytes(content) }
        // without the permission to install unknown apps the install waits for it
        manager.install(activity, downloaddata().apply { downurl = "apk"; filepath = apk.path; downtype = 3 })
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        manager.pendingInstalls.forEach { (url, paths) -> manager.installPending(activity, url, paths) }
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("application/vnd.android.package-archive", view.type)

        val xapk = File(dir, "game.xapk")
        ZipOutputStream(xapk.outputStream()).use { zip ->
            for (name in listOf("base.apk", "split.apk", "Android/obb/com.game/main.1.com.game.obb")) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(content, 0, 100)
            }
        }
        manager.install(activity, downloaddata().apply { downurl = "xapk"; filepath = xapk.path; downtype = 3 })
        val split = shadowOf(activity).nextStartedActivity
        assertEquals(InstallActivity::class.java.name, split.component!!.className)
        assertEquals(2, split.getStringArrayListExtra("apk_path")!!.size)
        assertTrue(File(Environment.getExternalStorageDirectory(), "Android/obb/com.game/main.1.com.game.obb").exists())
    }

    @Test
    fun keptTasksReloadAndADownloadingOneComesBackPaused() {
        val kept = downloaddata().apply { downurl = "http://localhost/kept.apk"; downtype = 1; name = "kept" }
        GameDao.getInstance().insertGameAsync(kept)
        kept.fdownprogress = 0.5f
        GameDao.getInstance().updateGameAsync(kept)
        DownloadManager.init()
        waitUntil { manager.getDownload(kept.downurl) != null }
        val task = manager.getDownload(kept.downurl)
        assertEquals(2, task.downtype)
        assertEquals(0.5f, task.fdownprogress)
        assertEquals("kept", task.name)
    }
}

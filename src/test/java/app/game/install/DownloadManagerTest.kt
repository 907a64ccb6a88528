package app.game.install

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import app.download.task.DownloadBreakPoint
import app.download.task.DownloadCallback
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
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import kotlin.random.Random

/** Needs the stub server (stubs/server): downloads its catalogue files and reads its log of range requests. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val content = Random(7).nextBytes(1 shl 20)
    private val manager = DownloadManager.getInstance()
    private val dir get() = File(Environment.getExternalStorageDirectory(), "Download/xiawan")
    private val log = File("target/stub/server.log")

    @Before
    fun setUp() = prepareDownloads()

    private fun game(url: String) = downloaddata().apply { downurl = url; downtype = 1; name = "game" }

    @Test
    fun gameDownloadRunsToACompleteFile() {
        val url = fresh("pixel_farm.apk")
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
        assertEquals(File(dir, "pixel_farm.apk").path, task.filepath)
        assertArrayEquals(served(url), File(task.filepath).readBytes())
    }

    @Test
    fun pauseAndResumeContinueFromTheBreakPoints() {
        val name = "three_kingdoms.apk" // 8 MiB: its four chunks are far from done at the first progress
        val url = fresh(name)
        val task = game(url)
        val block = served(url).size / 4L
        manager.startDownload(null, task)
        // paused from another thread at the first progress, as the chunks may finish while the main looper runs
        val pauser = thread { while (task.fdownprogress == 0f) Thread.yield(); manager.pauseDownload(url) }
        while (pauser.isAlive) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, task.downtype)
        // the paused chunks stop at their next read and let go of the temp file (a chunk not yet begun never asks)
        waitUntil { File(dir, "$name.tmp").let(::unlocked) }
        val breakPoints = (0..3).map { DownloadBreakPoint.read(File(dir, "job${it}_$name.cache"))!! }
        breakPoints.forEachIndexed { i, it -> assertTrue(it.start >= i * block && it.length > 0) }
        assertTrue(breakPoints.withIndex().any { (i, it) -> it.start > i * block })
        val resumeStart = log.length()

        manager.resumeDownload(url)
        waitUntil { task.downtype == 3 }
        // each chunk asks again from its break point (the server logs a range once it is answered)
        waitUntil { rangeStarts(name, resumeStart).containsAll(breakPoints.map { it.start }) }
        assertArrayEquals(served(url), File(task.filepath).readBytes())
    }

    private fun unlocked(file: File) = java.io.RandomAccessFile(file, "rw").use {
        try { it.channel.tryLock()?.release(); true } catch (_: java.nio.channels.OverlappingFileLockException) { false }
    }

    /** A catalogue file's URL, with no task or file left from before. */
    private fun fresh(name: String): String {
        val url = "https://d1.cdn.example/files/$name"
        manager.removeDownload(url)
        File(dir, name).delete()
        return url
    }

    /** The file as the stub server serves it (asked as a range, which it does not count as a download). */
    private fun served(url: String) = (URL(url).openConnection() as HttpURLConnection).run {
        setRequestProperty("Range", "bytes=0-")
        inputStream.use { it.readBytes() }
    }

    /** Where the ranges asked for the file begin, in the stub server's log from byte [from] on. */
    private fun rangeStarts(name: String, from: Long): List<Long> {
        val text = log.readBytes().let { String(it, from.toInt(), it.size - from.toInt()) }
        return Regex("""GET d1\.cdn\.example/files/${Regex.escape(name)} bytes=(\d+)-""").findAll(text)
            .map { it.groupValues[1].toLong() }.toList()
    }

    @Test
    fun finishedApkAndXapkAreHandedToInstall() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        dir.mkdirs()
        val apk = File(dir, "game.apk").apply { writeBytes(content) }
        // without the permission to install unknown apps the install waits for it
        shadowOf(activity.packageManager).setCanRequestPackageInstalls(false)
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

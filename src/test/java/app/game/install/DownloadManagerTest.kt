package app.game.install

import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import app.download.task.DownloadBreakPoint
import app.download.task.DownloadCallback
import app.download.task.DownloadListener
import app.download.task.DownloadTask
import app.download.task.TaskInfo
import app.download.task.prepareDownloads
import app.download.task.waitUntil
import com.jaldevex.install.data.downloaddata
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.wuliang.lib.InstallActivity
import e.a.a.db.GameDao
import e.a.a.executor.AppExecutors
import kotlinx.coroutines.Job
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import kotlin.random.Random

/** Needs the stub server (stubs/server): downloads its catalogue files and reads its log of range requests. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    /**
     * Seeded, so the 1 MiB of content is the same on every run.
     */
    private val content = Random(7).nextBytes(1 shl 20)
    private val manager = DownloadManager.getInstance()
    private val dir get() = File(Environment.getExternalStorageDirectory(), "Download/xiawan")
    private val log = File("target/stub/server.log")

    @Before
    fun setUp() = prepareDownloads()

    /**
     * downurl is also the key that getDownload and removeDownload use.
     */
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
        // The three events must arrive in this exact order, each once.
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
        // Chunk i starts at i * block. For an 8 MiB file, block is 2,097,152 bytes.
        val block = served(url).size / 4L
        manager.startDownload(null, task)
        // paused from another thread at the first progress, as the chunks may finish while the main looper runs
        val pauser = thread { while (task.fdownprogress == 0f) Thread.yield(); manager.pauseDownload(url) }
        // The main looper is run on the test thread until the pauser exits, so work the download
        // posts there keeps moving.
        while (pauser.isAlive) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, task.downtype)
        // the paused chunks stop at their next read and let go of the temp file (a chunk not yet begun never asks)
        waitUntil { File(dir, "$name.tmp").let(::unlocked) }
        // Each chunk keeps its break point in job<i>_<name>.cache.
        val breakPoints = (0..3).map { DownloadBreakPoint.read(File(dir, "job${it}_$name.cache"))!! }
        // Each break point lies within its own chunk from i * block on, and still has bytes left.
        breakPoints.forEachIndexed { i, it -> assertTrue(it.start >= i * block && it.length > 0) }
        // At least one chunk has got past its start before the pause.
        assertTrue(breakPoints.withIndex().any { (i, it) -> it.start > i * block })
        // The log's length now marks where the entries written during the resume begin.
        val resumeStart = log.length()

        manager.resumeDownload(url)
        waitUntil { task.downtype == 3 }
        // each chunk asks again from its break point (the server logs a range once it is answered)
        waitUntil { rangeStarts(name, resumeStart).containsAll(breakPoints.map { it.start }) }
        assertArrayEquals(served(url), File(task.filepath).readBytes())
    }

    private fun unlocked(file: File) = java.io.RandomAccessFile(file, "rw").use {
        // A lock still held in this JVM makes tryLock throw OverlappingFileLockException, which is
        // read as locked.
        try { it.channel.tryLock()?.release(); true } catch (_: java.nio.channels.OverlappingFileLockException) { false }
    }

    /** A catalogue file's URL, with no task or file left from before. */
    private fun fresh(name: String): String {
        val url = "https://d1.cdn.example/files/$name"
        // The task and the file are removed so nothing left from earlier tests is resumed.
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
        // The log is decoded from byte [from] on. The offset is cast to Int.
        val text = log.readBytes().let { String(it, from.toInt(), it.size - from.toInt()) }
        // The name is escaped so its dots match only dots.
        return Regex("""GET d1\.cdn\.example/files/${Regex.escape(name)} bytes=(\d+)-""").findAll(text)
            .map { it.groupValues[1].toLong() }.toList()
    }

    /** A DownloadTask of the file at [url] on its own, with its events in [events]. */
    private fun task(url: String, events: MutableList<String>) = DownloadTask(TaskInfo(url, url, url, null, dir), object : DownloadListener {
        override fun onStart(id: String) { events += "start" }
        override fun onLength(id: String, length: Long) { events += "length" }
        override fun onCancel(id: String) { events += "cancel" }
        override fun onComplete(id: String, path: String) { events += "complete" }
    })

    /**
     * This counts the live child jobs of the task's Job. It is 0 once every one has ended.
     */
    private fun DownloadTask.jobs() = coroutineContext[Job]!!.children.count()

    /** Serves [bytes] at http://127.0.0.1:port/[name]: the whole file without a Range, else [range] answers from byte first to last. */
    private fun serve(name: String, bytes: ByteArray, range: HttpExchange.(first: Int, last: Int) -> Unit) =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                val asked = exchange.requestHeaders.getFirst("Range")
                if (asked == null) {
                    exchange.sendResponseHeaders(200, bytes.size.toLong())
                    // The probe closes after the headers, so writing the body may fail.
                    runCatching { exchange.responseBody.write(bytes) } // the probe reads the headers only
                } else {
                    val (first, last) = Regex("""bytes=(\d+)-(\d+)""").find(asked)!!.destructured
                    exchange.range(first.toInt(), last.toInt())
                }
                exchange.close()
            }
            start()
            File(dir, name).delete()
        }

    private val HttpServer.root get() = "http://127.0.0.1:${address.port}"

    @Test
    fun aPauseWhileTheLengthIsProbedStopsTheDownload() {
        val url = fresh("pixel_farm.apk")
        val events = Collections.synchronizedList(ArrayList<String>())
        val task = task(url, events)
        task.start()
        // The pause comes right after the start, while the length is still being probed.
        task.pause()
        waitUntil { task.jobs() == 0 }
        // There is no "length", and no temp file is left.
        assertEquals(listOf("start", "cancel"), events)
        assertFalse(File(dir, "pixel_farm.apk.tmp").exists())
    }

    @Test
    fun aPauseAfterOneChunkHasEndedDeletesTheFilesOnceTheOthersStop() {
        // 4000 bytes make four chunks of 1000, starting at 0, 1000, 2000 and 3000. first / 1000
        // picks a chunk's latch.
        val bytes = content.copyOf(4000)
        val asked = Collections.synchronizedList(ArrayList<Int>())
        val rest = List(4) { CountDownLatch(1) }
        // chunk 0 (from byte 0) gets its bytes at once, the others ten bytes and the rest when let go
        val server = serve("paused.apk", bytes) { first, last ->
            asked += first
            // The headers announce the whole range even though most bytes are held back.
            sendResponseHeaders(206, (last - first + 1).toLong())
            val now = if (first == 0) last - first + 1 else 10
            responseBody.write(bytes, first, now)
            responseBody.flush()
            rest[first / 1000].await()
            responseBody.write(bytes, first + now, last - first + 1 - now)
        }
        val events = Collections.synchronizedList(ArrayList<String>())
        val task = task("${server.root}/paused.apk", events)
        // Chunk 0's latch is released before the start, so chunk 0 runs to its end.
        rest[0].countDown()
        task.start()
        // every chunk has asked, and the start job (on the main looper, as this test) and chunk 0 have ended
        waitUntil { asked.size == 4 && task.jobs() == 3 }
        task.pause()
        // the others are let go one at a time, so one of them is the last to stop
        for (i in 1..3) {
            rest[i].countDown()
            // Each release waits until that chunk has stopped: 2, then 1, then 0 jobs left.
            waitUntil { task.jobs() == 3 - i }
        }
        server.stop(0)
        // A single "cancel" and no "complete".
        assertEquals(listOf("start", "length", "cancel"), events)
        // The temp file is deleted only after the last chunk has stopped.
        assertFalse(File(dir, "paused.apk.tmp").exists())
    }

    @Test
    fun aRangeAnsweredInPartIsAskedAgainFromWhereItEnded() {
        val bytes = content.copyOf(4000)
        val asked = Collections.synchronizedList(ArrayList<Int>())
        // the first answer of each chunk (its start a multiple of 1000) carries half its bytes
        val server = serve("part.apk", bytes) { first, last ->
            asked += first
            // For example, range 0-999 is answered with 500 bytes, so 500-999 is asked again.
            val count = if (first % 1000 == 0) (last - first + 1) / 2 else last - first + 1
            sendResponseHeaders(206, count.toLong())
            responseBody.write(bytes, first, count)
        }
        val events = Collections.synchronizedList(ArrayList<String>())
        val task = task("${server.root}/part.apk", events)
        task.start()
        waitUntil { task.jobs() == 0 } // each chunk asks again five seconds later
        server.stop(0)
        assertEquals(listOf("start", "length", "complete"), events)
        // Eight requests: the four chunk starts and their four retries. They are sorted because
        // the chunks run at the same time.
        assertEquals(listOf(0, 500, 1000, 1500, 2000, 2500, 3000, 3500), asked.sorted())
        assertArrayEquals(bytes, File(dir, "part.apk").readBytes())
    }

    @Test
    fun aResumeWithEverySegmentDoneFinishesOnce() {
        val name = "pixel_farm.apk"
        val url = fresh(name)
        val bytes = served(url)
        val block = bytes.size / 4L
        // the chunks' records: the first three done, the last at the end, which the server answers with 416
        dir.mkdirs()
        File(dir, "$name.tmp").writeBytes(bytes)
        for (i in 0..3) java.io.RandomAccessFile(File(dir, "job${i}_$name.cache"), "rw").use {
            it.setLength(33)
            // (i + 1) * block is where chunk i ends. The last record starts at the file size
            // itself.
            if (i < 3) DownloadBreakPoint((i + 1) * block, 0).save(it) else DownloadBreakPoint(bytes.size.toLong(), 1).save(it)
        }
        val events = Collections.synchronizedList(ArrayList<String>())
        val task = task(url, events)
        task.start()
        waitUntil { task.jobs() == 0 }
        // Finishing from the records alone reports "complete" once.
        assertEquals(listOf("start", "length", "complete"), events)
        assertArrayEquals(bytes, File(dir, name).readBytes())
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
        // The waiting install sits in pendingInstalls and is replayed now that the permission is
        // granted.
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
        // Only the two apks are passed. The obb is not one of them.
        assertEquals(2, split.getStringArrayListExtra("apk_path")!!.size)
        // The obb is copied to external storage under its path in the archive.
        assertTrue(File(Environment.getExternalStorageDirectory(), "Android/obb/com.game/main.1.com.game.obb").exists())
        // a later archive of the same name with one apk installs that apk alone
        ZipOutputStream(xapk.outputStream()).use { zip -> zip.putNextEntry(ZipEntry("base.apk")); zip.write(content, 0, 100) }
        manager.install(activity, downloaddata().apply { downurl = "xapk"; filepath = xapk.path; downtype = 3 })
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun keptTasksReloadAndADownloadingOneComesBackPaused() {
        val kept = downloaddata().apply { downurl = "http://localhost/kept.apk"; downtype = 1; name = "kept" }
        // The insert and the update both go to the single IO executor, so they run in that order.
        GameDao.getInstance().insertGameAsync(kept)
        kept.fdownprogress = 0.5f
        GameDao.getInstance().updateGameAsync(kept)
        // init reloads the kept tasks from the database.
        DownloadManager.init()
        waitUntil { manager.getDownload(kept.downurl) != null }
        val task = manager.getDownload(kept.downurl)
        // The kept task was downloading, and it must come back paused with its progress.
        assertEquals(2, task.downtype)
        assertEquals(0.5f, task.fdownprogress)
        assertEquals("kept", task.name)
    }

    @Test
    fun tasksKeptInADatabaseOfTheFirstVersionLoadWithTheirFile() {
        // gamelist as the first version made it, once the app's start has read its own database
        AppExecutors.getInstance().ioExecutor.submit {}.get()
        val app = RuntimeEnvironment.getApplication()
        app.deleteDatabase("gamelist.db")
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("gamelist.db"), null).use {
            // This table has no filepath column. The assertion below needs the upgrade to add one.
            it.execSQL("CREATE TABLE gamelist (`id` integer PRIMARY KEY AUTOINCREMENT, `name` TEXT, `img` TEXT, `url` TEXT, `filesize` TEXT, `filetype` TEXT, `downtype` INTEGER)")
            // Version 1, so opening it with GameDao upgrades it.
            it.version = 1
        }
        // The instance is cleared so init opens this database afresh.
        GameDao.instance = null
        GameDao.init(app)
        val kept = downloaddata().apply { downurl = "http://localhost/old.apk"; downtype = 3; name = "old"; filepath = "/sdcard/old.apk" }
        GameDao.getInstance().insertGameAsync(kept)
        DownloadManager.init()
        waitUntil { manager.getDownload(kept.downurl) != null }
        assertEquals("/sdcard/old.apk", manager.getDownload(kept.downurl).filepath)
    }
}

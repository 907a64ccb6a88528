package app.download.task

import android.os.Looper
import app.game.install.DownloadManager
import e.a.a.db.GameDao
import e.a.a.executor.AppExecutors
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.nio.file.Files

/** Runs the main looper (DownloadTask and the managers work on it) until [done] holds. */
fun waitUntil(done: () -> Boolean) {
    // After 20 seconds, check fails the test with "timed out" instead of hanging.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle runs the queued main-looper work. The short sleep lets background threads move on
        // between rounds.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/**
 * This directory is created once for the whole JVM and reused by every test, since FileProvider
 * keeps the roots it resolved first.
 */
private val sharedExternalStorage = Files.createTempDirectory("external-storage")

/**
 * Sets up what downloads need: the database, free space, and one external storage folder for the
 * whole run (FileProvider keeps the roots it resolved first).
 */
fun prepareDownloads() {
    ShadowEnvironment.setExternalStorageDirectory(sharedExternalStorage)
    // It registers 1 shl 20 = 1,048,576 blocks as total, free and available, so free-space checks
    // pass.
    ShadowStatFs.registerStats(sharedExternalStorage.toString(), 1 shl 20, 1 shl 20, 1 shl 20)
    // Clearing the instance lets init build a new GameDao on this run's application.
    GameDao.instance = null
    GameDao.init(RuntimeEnvironment.getApplication())
}

/**
 * Forgets every download task, once those kept from earlier tests are in (the app's start reads
 * them on the IO executor, a single thread, and hands them over on the main looper).
 */
fun clearDownloads() {
    // An empty task submitted to the single-thread IO executor and awaited: once it returns,
    // everything queued before it has run.
    AppExecutors.getInstance().ioExecutor.submit {}.get()
    shadowOf(Looper.getMainLooper()).idle()
    val manager = DownloadManager.getInstance()
    manager.tasks.forEach { manager.removeDownload(it.downurl) }
}

/** The download callbacks that the manager holds: the screens it still tells of downloads. */
fun downloadCallbacks(): List<Any> = (DownloadManager::class.java.getDeclaredField("callbacks")
    .apply { isAccessible = true }.get(DownloadManager.getInstance()) as List<*>).filterNotNull()

/**
 * Prepares downloads (prepareDownloads) and keeps the game at [url], whose download a test starts,
 * without a task before and after each test: the manager outlives a test.
 */
class ForgetDownload(private val url: String) : ExternalResource() {
    override fun before() {
        prepareDownloads()
        DownloadManager.getInstance().removeDownload(url)
    }

    override fun after() = DownloadManager.getInstance().removeDownload(url)
}

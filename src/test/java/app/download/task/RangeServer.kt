package app.download.task

import android.os.Looper
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import e.a.a.db.GameDao
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * A throwaway HTTP server on the loopback address that serves `content` under any path, with
 * Range support; a range response stops after `gateAfter` bytes until `gate` is opened.
 */
class RangeServer(private val content: ByteArray, private val gateAfter: Int = Int.MAX_VALUE) : AutoCloseable {
    val gate = CountDownLatch(1)
    val rangeStarts: MutableList<Long> = Collections.synchronizedList(ArrayList())
    val rangesServed = AtomicInteger()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { serve(it) }
        server.start()
    }

    fun url(path: String) = "http://localhost:${server.address.port}/$path"

    private fun serve(exchange: HttpExchange) {
        val range = exchange.requestHeaders.getFirst("Range")
        try {
            if (range == null) {
                exchange.sendResponseHeaders(200, content.size.toLong())
                exchange.responseBody.write(content)
            } else {
                val (start, end) = range.removePrefix("bytes=").split("-").map { it.toInt() }
                rangeStarts.add(start.toLong())
                exchange.sendResponseHeaders(206, (end - start + 1).toLong())
                val first = minOf(end - start + 1, gateAfter)
                exchange.responseBody.write(content, start, first)
                exchange.responseBody.flush()
                if (first <= end - start) {
                    gate.await()
                    exchange.responseBody.write(content, start + first, end - start + 1 - first)
                }
            }
        } catch (_: IOException) {
        } finally {
            exchange.close()
            if (range != null) rangesServed.incrementAndGet()
        }
    }

    override fun close() {
        gate.countDown()
        server.stop(0)
    }
}

/** Runs the main looper (DownloadTask and the managers work on it) until [done] holds. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

private val sharedExternalStorage = Files.createTempDirectory("external-storage")

/**
 * Sets up what downloads need: the database, free space, and one external storage folder for the
 * whole run (FileProvider keeps the roots it resolved first).
 */
fun prepareDownloads() {
    ShadowEnvironment.setExternalStorageDirectory(sharedExternalStorage)
    ShadowStatFs.registerStats(sharedExternalStorage.toString(), 1 shl 20, 1 shl 20, 1 shl 20)
    GameDao.instance = null
    GameDao.init(RuntimeEnvironment.getApplication())
}

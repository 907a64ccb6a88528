/*
 * Close a Closeable or release a FileLock, skipping a null receiver and printing rather than
 * throwing any IOException.
 */
package app.download.task

import java.io.Closeable
import java.io.IOException
import java.nio.channels.FileLock

fun Closeable?.closeQuietly(): Unit? {
    return try {
        this?.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}


fun FileLock?.releaseQuietly(): Unit? {
    return try {
        this?.release()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

package app.download.task

import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * Downloads single files by URL (emulator apps, app updates) into Download/xiawan on external
 * storage, each with a DownloadTask; the URL's listener gets every event on the main thread.
 */
class DownloadManager private constructor() {
    /**
     * One listener per URL; adding another for the same URL replaces the first.
     */
    private val listeners = HashMap<String, DownloadListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addListener(url: String, listener: DownloadListener) {
        listeners[url] = listener
    }

    fun start(url: String) {
        // taskId, url and pageUrl all start as the asked URL. fileName is null until the task
        // probes the file.
        DownloadTask(TaskInfo(url, url, url, null, downloadDirectory()), MainThreadListener(url)).start()
    }

    /** Hands each event of the URL's task to its listener on the main thread. */
    private inner class MainThreadListener(private val url: String) : DownloadListener {
        private fun post(event: (DownloadListener) -> Unit) {
            // The listener is looked up when the event runs, so one added after start still gets
            // later events. With no listener the event is dropped.
            mainHandler.post { listeners[url]?.let(event) }
        }

        override fun onStart(id: String) = post { it.onStart(id) }
        override fun onCancel(id: String) = post { it.onCancel(id) }
        override fun onLength(id: String, length: Long) = post { it.onLength(id, length) }
        override fun onProgress(id: String, total: Long, completed: Long) = post { it.onProgress(id, total, completed) }
        override fun onChunksFinished(id: String) = post { it.onChunksFinished(id) }
        override fun onComplete(id: String, path: String) = post { it.onComplete(id, path) }
        override fun onError(id: String, e: Exception) = post { it.onError(id, e) }
    }

    companion object {
        private val instance = DownloadManager()

        @JvmStatic
        fun getInstance() = instance

        /** Download/xiawan on external storage, where this manager and the game queue download to. */
        @JvmStatic
        fun downloadDirectory() = File(Environment.getExternalStorageDirectory(), "Download${File.separator}xiawan")

        fun fileNameFromPath(path: String): String = path.substringAfterLast('/')

        /**
         * Query and fragment are cut before the last path segment is taken. For example,
         * "a/b.apk?x=1#y" gives "b.apk", and null gives "".
         */
        fun fileNameFromUrl(url: String?): String =
            fileNameFromPath(url.orEmpty().substringBefore('?').substringBefore('#'))
    }
}

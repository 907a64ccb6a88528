package app.download.task

/**
 * Receives the events of one download, each tagged with its id (the URL); every event has an empty
 * default, so a listener overrides only the ones it shows.
 */
interface DownloadListener {

    fun onStart(id: String) {}

    fun onPending(id: String) {}

    fun onPause(id: String) {}

    fun onResume(id: String, lastSize: Long) {}

    fun onCancel(id: String) {}

    fun onExisting(id: String, alreadyExist: Long) {}

    fun onLength(id: String, length: Long) {}

    /** completed: bytes written so far of total. */
    fun onProgress(id: String, total: Long, completed: Long) {}

    /** Every chunk stopped after a cancel; the partial file and breakpoints are kept. */
    fun onChunksFinished(id: String) {}

    fun onComplete(id: String, path: String) {}

    fun onError(id: String, e: Exception) {}
}

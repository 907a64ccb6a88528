package app.download.task

/**
 * Receives download log messages, each tagged with the values passed.
 */
interface DownloadListener {

    fun logDebug(message: String)

    fun logNotice(message: String)

    fun logWarning(message: String)

    fun logRange(message: String, start: Long, end: Long)

    fun logError(message: String, e: Exception)

    fun logLong(message: String, count: Long)

    fun logPair(message: String, url: String)
}

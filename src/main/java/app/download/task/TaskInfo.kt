package app.download.task

import java.io.File

/**
 * One download for DownloadTask: taskId is the URL asked for (also the id its events carry), url
 * the one the ranges are fetched from (set after redirects), pageUrl names the file when the server
 * does not, and fileName is known once the file has been probed.
 */
class TaskInfo(
    val taskId: String,
    var url: String,
    val pageUrl: String,
    var fileName: String?,
    val directory: File,
)

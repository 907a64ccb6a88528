package app.download.task

// No-op.
fun DownloadListener.logProgress(message: String, startTimestamp: Long) {
}

// No-op.
fun DownloadListener.logInfo(message: String) {
}

/*
 * Holds a remote file's byte length and its file name.
 */
package app.download.task

data class RemoteFileInfo(val length: Long, val fileName: String)

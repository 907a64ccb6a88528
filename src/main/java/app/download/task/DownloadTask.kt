/*
 * Downloads one remote file into a preallocated temp file through four ranged HTTP requests
 * running in parallel, then renames it to its final name. start resolves the URL, reads the length
 * and name, checks free storage, opens and locks the temp and per-segment record files, and either
 * restores each segment's breakpoint from its record file or splits the length evenly. Each chunk
 * job writes at its segment's offset and advances a shared DownloadBreakPoint, retrying after five
 * seconds on request or read failures. When a segment ends, the task either finalizes once or
 * splits the largest remaining segment. pause cancels the jobs, after which the files are deleted
 * and cancellation is reported.
 */
package app.download.task

import android.os.Environment
import android.os.StatFs
import app.network.ApiClient
import e.a.a.db.GameDao
import com.jaldevex.install.download.DownloadException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.concurrent.atomic.AtomicBoolean

class DownloadTask(
    private val taskInfo: TaskInfo,
    private val callback: DownloadListener,
) : CoroutineScope {

    /**
     * Holds the task's own context, so cancelling one task's coroutines leaves other tasks alone.
     */
    private val scope = TaskScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * SupervisorJob keeps a failed chunk job from cancelling its siblings; Main is only the
     * default, and blocking work is moved to Dispatchers.IO.
     */
    private class TaskScope : CoroutineScope {
        override val coroutineContext: CoroutineContext =
            SupervisorJob() + Dispatchers.Main + CoroutineName("DownloadTask2")
    }

    private var startJob: Job? = null
    private lateinit var tempFile: File
    private lateinit var randomTempFile: RandomAccessFile
    private var tempLock: FileLock? = null
    /**
     * Read by a chunk job as it stops to choose between deleting everything and reporting
     * onChunksFinished.
     */
    private var paused = false
    /**
     * Fixes the number of segments; jobs, breakPoints, record files, locks and flags are all
     * indexed 0 until subJobNum.
     */
    private val subJobNum = 4
    private val jobs = arrayOfNulls<Job>(subJobNum)
    private val breakPoints = arrayOfNulls<DownloadBreakPoint>(subJobNum)
    private lateinit var randomRecordFiles: Array<RandomAccessFile>
    private lateinit var recordFiles: Array<File>
    private val fileLocks: Array<FileLock?> = arrayOfNulls(subJobNum)
    /**
     * true means the chunk is not transferring; it is set false only once a chunk job has bytes
     * left to request, and true again whenever that job stops, ends or waits to retry.
     */
    private val downloadingFlags = Array(subJobNum) { AtomicBoolean(true) }
    /**
     * Stays -1 until start has read a positive content length.
     */
    private var totalLength = -1L
    /**
     * Guarded by the tryFinalize monitor so the rename and onComplete happen at most once.
     */
    private var finalized = false
    
    @Synchronized
    fun pause() {
        // Set before cancelling so that chunks seeing cancellation clean up instead of reporting
        // onChunksFinished.
        paused = true
        // When every chunk is already stopped, only the start job (or a chunk not yet running) is
        // cancelled and the files are deleted once the start job has ended; otherwise the last
        // cancelled chunk deletes them.
        if (allChunksFinished()) {
            cancelJobs()
            launch(Dispatchers.IO) {
                startJob?.join()
                cleanupFiles()
            }
        } else {
            cancelJobs()
        }
    }

    @Synchronized
    private fun allChunksFinished(): Boolean {
        // True when no flag is false, meaning no chunk job is between its request and its stop.
        return downloadingFlags.count { !it.get() } == 0
    }

    @Synchronized
    private fun allSegmentsFinished(): Boolean {
        // A segment is still open only when it has bytes left and starts before the end of the
        // file; null slots count as done.
        return breakPoints.count {
            it?.let { bp -> bp.length > 0 && bp.start < totalLength } ?: false
        } == 0
    }

    private fun cleanupFiles() {
        // Reset so that a later start is not treated as paused.
        paused = false
        closeFiles()
        if (::recordFiles.isInitialized) {
            recordFiles.forEach { it.delete() }
        }
        if (::tempFile.isInitialized) {
            tempFile.delete()
        }
        // Also deletes a file already at the final name, so cancelling removes a completed file as
        // well.
        taskInfo.fileName?.let { name ->
            File(taskInfo.directory, name).takeIf { it.exists() }?.delete()
        }
        callback.onCancel(taskInfo.taskId)
    }

    /**
     * Subtracts every segment's outstanding length from total, giving the bytes already covered;
     * with total 100 and outstanding lengths 10, 0, 5 and 0 it returns 85.
     */
    private fun remainingBytes(total: Long): Long {
        var remaining = total
        breakPoints.forEach { breakPoint ->
            remaining -= breakPoint?.length ?: 0L
        }
        return remaining
    }

    @Synchronized
    private fun cancelJobs() {
        startJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        jobs.forEach {
            if (it?.isActive == true) {
                it.cancel()
            }
        }
    }

    private fun closeFiles() {
        // Locks are released before their files are closed; the isInitialized checks cover a pause
        // that arrives before start has opened anything.
        fileLocks.forEach { it.releaseQuietly() }
        if (::randomRecordFiles.isInitialized) {
            randomRecordFiles.forEach { it.closeQuietly() }
        }
        tempLock.releaseQuietly()
        if (::randomTempFile.isInitialized) {
            randomTempFile.closeQuietly()
        }
    }

    /**
     * Start downloading.
     */
    @Synchronized
    fun start() {
        // A second start cancels the first start job but not chunk jobs it may already have
        // launched.
        startJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        callback.onStart(taskInfo.taskId)

        startJob = launch {
            val connectUrl = withContext(Dispatchers.IO) {
                // Falls back to the task id itself as the URL when no resource URL is stored.
                GameDao.getInstance().queryResourceUrl(taskInfo.taskId) ?: taskInfo.taskId
            }
            val remoteFileInfo = async(Dispatchers.IO) {
                var response: Response? = null
                var name = ""
                var length = 0L
                try {
                    response = ApiClient.getInstance().get(connectUrl)
                    if (response != null) {
                        if (response.isSuccessful) {
                            length = response.body()?.contentLength() ?: 0L
                            // Keeps the URL of the request that produced the response, so chunk
                            // requests go to it directly rather than to connectUrl.
                            taskInfo.url = response.request().url().toString()
                            withContext(Dispatchers.IO) {
                                GameDao.getInstance().saveDownloadUrlMap(taskInfo.taskId, taskInfo.url)
                            }
                        }
                        // The name is taken from any response, even an unsuccessful one, but the
                        // length only from a successful one.
                        name = parseFileName(response)
                        if (name.isEmpty()) {
                            name = baseName(DownloadManager.fileNameFromPath(response.request().url().url().path))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        response?.close()
                    } catch (_: Exception) {}
                }
                RemoteFileInfo(length, name)
            }.await()

            // A missing or unknown content length ends the task here, before any file is created.
            if (remoteFileInfo.length <= 0L) {
                callback.onError(taskInfo.taskId, DownloadException("获取文件长度失败"))
                return@launch
            }
            totalLength = remoteFileInfo.length
            if (remoteFileInfo.fileName.isNotBlank()) {
                taskInfo.fileName = remoteFileInfo.fileName
            } else {
                taskInfo.fileName = DownloadManager.fileNameFromUrl(taskInfo.pageUrl)
            }
            callback.onLength(taskInfo.taskId, remoteFileInfo.length)

            val sdRoot = Environment.getExternalStorageDirectory().absolutePath
            // Compares against free space on the external storage root, not on taskInfo.directory.
            if (StatFs(sdRoot).availableBytes < remoteFileInfo.length) {
                callback.onError(taskInfo.taskId, DownloadException("设备内存不足"))
                return@launch
            }

            recordFiles = Array(subJobNum) { File(taskInfo.directory, "job${it}_${taskInfo.fileName}.cache") }
            tempFile = File(taskInfo.directory, "${taskInfo.fileName}.tmp")
            val openedTempFile = withContext(Dispatchers.IO) {
                try {
                    // Record files without their temp file describe data that no longer exists, so
                    // they are discarded and the length is split again.
                    if (!tempFile.exists() && recordFiles.any { it.exists() }) {
                        recordFiles.forEach { if (it.exists()) it.delete() }
                    }
                    val dir = tempFile.parentFile ?: return@withContext null
                    if (!dir.exists()) {
                        dir.mkdirs()
                        tempFile.createNewFile()
                    }
                    // Mode rwd writes content synchronously to storage; setLength preallocates the
                    // full size so every chunk can seek to its own offset.
                    RandomAccessFile(tempFile, "rwd").apply {
                        setLength(remoteFileInfo.length)
                    }
                } catch (e: IOException) {
                    null
                }
            }
            if (openedTempFile == null) {
                callback.onError(taskInfo.taskId, DownloadException("创建临时文件失败"))
                return@launch
            }
            randomTempFile = openedTempFile

            var recordsExist = true
            // Resuming needs all four breakpoints; one missing or unreadable record causes all
            // four segments to be split afresh.
            for (i in 0 until subJobNum) {
                breakPoints[i] = DownloadBreakPoint.read(recordFiles[i])
                if (!recordFiles[i].exists() || breakPoints[i] == null) {
                    recordsExist = false
                    break
                }
            }
            if (!recordsExist) {
                // For a length of 10, block is 2, starts are 0, 2, 4 and 6, and the last segment
                // takes 10 - 3*2 = 4 bytes so the remainder is not lost.
                val block = remoteFileInfo.length / subJobNum
                for (i in 0 until subJobNum) {
                    val start = i * block
                    val requestLength = if (i == subJobNum - 1) {
                        remoteFileInfo.length - (subJobNum - 1) * block
                    } else {
                        block
                    }
                    breakPoints[i] = DownloadBreakPoint(start, requestLength)
                }
            }

            randomRecordFiles = withContext(Dispatchers.IO) {
                breakPoints.indices.map { index ->
                    val recordFile = RandomAccessFile(recordFiles[index], "rw")
                    recordFile.setLength(33L)
                    try {
                        // A record file that cannot be locked is still used, only without a lock.
                        fileLocks[index] = recordFile.channel.lock()
                    } catch (_: IOException) {
                    } catch (_: OverlappingFileLockException) {}
                    breakPoints[index]?.recordFile = recordFile
                    recordFile
                }.toTypedArray()
            }
            val openedTempLock = withContext(Dispatchers.IO) {
                try {
                    // Unlike the record files, the temp file must be locked, or the task fails
                    // here.
                    randomTempFile.channel.lock()
                } catch (_: IOException) {
                    null
                } catch (_: OverlappingFileLockException) {
                    null
                }
            }
            if (openedTempLock == null) {
                callback.onError(taskInfo.taskId, DownloadException("创建临时文件失败"))
                return@launch
            }
            tempLock = openedTempLock

            for (index in 0 until subJobNum) {
                jobs[index] = startChunkJob(index, breakPoints[index]!!)
            }
        }
    }

    private fun startChunkJob(index: Int, breakPoint: DownloadBreakPoint): Job {
        return launch(Dispatchers.IO) {
            // An already finished segment starts no request and leaves its flag true, so it only
            // checks whether the whole file is done.
            if (breakPoint.length <= 0) {
                tryFinalize()
                return@launch
            }
            downloadingFlags[index].set(false)
            try {
                // The range end is inclusive: start 100 with length 50 requests bytes 100 to 149.
                val response = ApiClient.getInstance().getRange(
                    taskInfo.url,
                    breakPoint.start,
                    breakPoint.start + breakPoint.length - 1
                )
                // HTTP 416 at the end of the file means nothing is left; any status other than 206
                // means the range was not honoured, so the chunk is retried.
                if (response.code() == 416 && breakPoint.start == totalLength) {
                    downloadingFlags[index].set(true)
                    tryFinalize()
                    return@launch
                } else if (response.code() != 206) {
                    retryChunkAfterDelay(this, index, breakPoint)
                    return@launch
                }
                // Reads up to 128 KiB per pass.
                val buffer = ByteArray(131072)
                val stream = response.body()?.byteStream() ?: run {
                    retryChunkAfterDelay(this, index, breakPoint)
                    return@launch
                }
                var start = breakPoint.start
                var length = breakPoint.length
                while (true) {
                    var count = stream.read(buffer)
                    // A body that ends before the segment does is asked for again from the
                    // breakpoint.
                    if (count <= 0) {
                        stream.close()
                        retryChunkAfterDelay(this, index, breakPoint)
                        return@launch
                    }
                    // Cancellation is noticed only after a successful read, so a blocked read
                    // delays it.
                    if (!coroutineContext.isActive) {
                        stream.close()
                        downloadingFlags[index].set(true)
                        // Only the last chunk to stop acts: after a pause it deletes the files,
                        // otherwise it closes the temp file and reports onChunksFinished.
                        if (allChunksFinished()) {
                            if (paused) {
                                cleanupFiles()
                                return@launch
                            }
                            randomTempFile.close()
                            callback.onChunksFinished(taskInfo.taskId)
                        }
                        return@launch
                    }
                    // All chunks share one file pointer, so seek and write must happen together
                    // under one lock.
                    synchronized(randomTempFile) {
                        randomTempFile.seek(start)
                        randomTempFile.write(buffer, 0, count)
                    }
                    // Locks the breakpoint against rebalanceSegments, which may halve its length
                    // while this loop runs.
                    synchronized(breakPoint) {
                        if (start != breakPoint.start) {
                            // Not an IOException, so the catch below does not turn it into a
                            // retry.
                            throw RuntimeException("BreakPoint index has been modified.")
                        }
                        // After a split, pending makes the loop take the shortened length from the
                        // breakpoint, so it stops at the new boundary even though the request ran
                        // further.
                        if (breakPoint.pending) {
                            length = breakPoint.length - count.toLong()
                            breakPoint.pending = false
                        } else {
                            length -= count.toLong()
                        }
                        start += count.toLong()
                        breakPoint.start = start
                        breakPoint.length = length
                        breakPoint.recordFile = randomRecordFiles[index]
                    }
                    callback.onProgress(taskInfo.taskId, totalLength, remainingBytes(totalLength))
                    if (length <= 0L) {
                        stream.close()
                        downloadingFlags[index].set(true)
                        // Segments still open elsewhere let this idle slot take half of the
                        // largest one.
                        if (tryFinalize()) {
                            rebalanceSegments(index)
                        }
                        return@launch
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // Resumes from the breakpoint, which already reflects every byte written.
                retryChunkAfterDelay(this, index, breakPoint)
            }
        }
    }

    suspend private fun retryChunkAfterDelay(chunkScope: CoroutineScope, index: Int, breakPoint: DownloadBreakPoint) {
        // Marks the chunk stopped during the wait so a pause can see all chunks idle.
        downloadingFlags[index].set(true)
        // If the job is cancelled during this wait, delay throws and no new job is started.
        delay(5_000)
        chunkScope.cancel()
        // The new job is launched in the task scope, not in the cancelled chunk scope, and keeps
        // the same breakpoint object.
        jobs[index] = startChunkJob(index, breakPoint)
    }

    @Synchronized
    private fun tryFinalize(): Boolean {
        val finished = allSegmentsFinished()
        // Several chunks may find every segment done, so only the first renames and reports.
        if (finished && !finalized) {
            finalized = true
            randomTempFile.close()
            val finalFile = File(taskInfo.directory, taskInfo.fileName!!)
            tempFile.renameTo(finalFile)
            recordFiles.forEach { it.delete() }
            callback.onComplete(taskInfo.taskId, finalFile.absolutePath)
        }
        // Returns true when segments remain, which is the case where the caller rebalances.
        return !finished
    }

    @Synchronized
    private fun rebalanceSegments(finishedIndex: Int) {
        // Ties keep the first index, and maxIndex stays 0 when every length is 0.
        var maxLength = 0L
        var maxIndex = 0
        breakPoints.forEach {
            if (it != null && it.length > maxLength) {
                maxLength = it.length
                maxIndex = breakPoints.indexOf(it)
            }
        }
        val largest = breakPoints[maxIndex]
        // Only segments of at least 4 MiB are split; with 10 MiB left, the running chunk keeps 5
        // MiB and a new segment starting 5 MiB past its current start takes the other 5 MiB.
        if (largest != null && maxLength >= 4 * 1024 * 1024) {
            synchronized(largest) {
                val remain = largest.length / 2
                // Rounds toward the new segment: a length of 9 leaves 4 to the running chunk and
                // gives 5 to the new one.
                val restart = largest.length - remain
                largest.pending = true
                largest.length = remain
                breakPoints[finishedIndex] = DownloadBreakPoint(largest.start + remain, restart)
                // Replaces the finished slot's breakpoint and job; the new breakpoint has no
                // record file attached at this point.
                jobs[finishedIndex] = startChunkJob(finishedIndex, breakPoints[finishedIndex]!!)
            }
        }
    }

    private fun parseFileName(response: Response): String {
        val disposition = response.header("Content-Disposition")
        if (disposition.isNullOrEmpty()) {
            return ""
        }
        // For attachment; filename="a.apk" the split on "; " gives attachment and
        // filename="a.apk", and the second field becomes a.apk.
        val fields = disposition.replace("attachment;filename=", "")
            .replace("filename*=utf-8", "")
            .split("; ")
        return if (fields.size > 1) {
            baseName(fields[1].replace("filename=", "").replace("\"", ""))
        } else {
            ""
        }
    }

    private fun baseName(name: String): String {
        // Drops any path before the last slash or backslash, so "dir/sub\x.apk " becomes x.apk,
        // and rejects the names . and ..
        val last = name.substringAfterLast('/').substringAfterLast('\\').trim()
        return if (last == "." || last == "..") "" else last
    }
}

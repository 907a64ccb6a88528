package app.download.task

import android.util.Log

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * 断点信息
 */
class DownloadBreakPoint(
        @Volatile var start: Long,
        @Volatile var length: Long
) {

    @Volatile var completed: Boolean = false

    /**
     * Set by a split while the owning chunk job runs; the job then rebuilds its length from this
     * breakpoint.
     */
    @Volatile var pending: Boolean = false

    /**
     * The record file this breakpoint lives in; setting it saves the breakpoint there.
     */
    var recordFile: RandomAccessFile? = null
        set(value) {
            field = value
            save(value)
        }

    /**
     * Record layout: byte 0 is a flag, then two 16-byte slots (start, length) at offsets 1 and
     * 17. The flag names the slot holding the latest values.
     */
    @Synchronized
    @Throws(IOException::class)
    fun save(recordFile: RandomAccessFile?) {
        recordFile!!.seek(0L)
        // Flag 0 means slot 17 is stale, so it is written; otherwise the write lands at offset 1,
        // right after the flag byte.
        var flag: Byte = recordFile.readByte()
        if ((flag.toInt() == 0))
            recordFile.seek(17L)
        recordFile.writeLong(start)
        recordFile.writeLong(length)
        // The flag flips only after both longs are written, so an interrupted save leaves the flag
        // on the previous slot. Example: flag 0 writes bytes 17..32, then the flag becomes 1.
        recordFile.seek(0L)
        flag = (flag.toInt() xor 0x01).toByte()
        recordFile.writeByte(flag.toInt())
    }

    /**
     * completed is not compared, so two breakpoints at the same position are equal whatever their
     * state.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DownloadBreakPoint) {
            return false
        }
        return start == other.start && length == other.length
    }

    override fun hashCode(): Int {
        return java.lang.Long.hashCode(start) * 31 + java.lang.Long.hashCode(length)
    }

    override fun toString(): String {
        return "DownloadBreakPoint(start=" + start + ", length=" + length + ")"
    }


    companion object {
        fun read(recordFile: File?): DownloadBreakPoint? {
            try {
                val file: RandomAccessFile = RandomAccessFile(recordFile, "r")

                file.use {
                    it.seek(0L)
                    // Mirrors save: flag 1 means slot 17 was written last.
                    if (it.readByte().toInt() == 0x01)
                        file.seek(17)
                    val start = it.readLong()
                    val length = it.readLong()
                    return DownloadBreakPoint(start, length)
                }

            } catch (e: Exception) {
                // Any failure, such as a missing or truncated file, deletes the record, so the
                // next read starts fresh.
                recordFile?.delete()
                Log.e(
                        "DownloadBreakPoint",
                        ("read breakpoint record file error. cause: " + e.cause)
                )
            }
            return null
        }
    }
}

package app.loader

import android.content.Context
import android.os.Environment
import android.os.Handler
import e.a.a.executor.AppExecutors

/**
 * Looks through the external storage for installable files on the IO executor and hands what it
 * found to [callback] on the main thread.
 */
class ApkFileLoader(private val context: Context, private val callback: (List<Info>) -> Unit) {

    /**
     * [name] is the file name without its extension, [format] the extension and [size] the length
     * in bytes as text, e.g. "game", "apk", "1048576" for /sdcard/game.apk.
     */
    class Info(val path: String, val name: String, val size: String, val format: String)

    fun execute() {
        AppExecutors.getInstance().getIoExecutor().execute {
            // Folders that cannot be listed are skipped.
            val files = Environment.getExternalStorageDirectory().walk()
                .filter { it.isFile && it.extension.lowercase() in FORMATS }
                .map { Info(it.path, it.nameWithoutExtension, it.length().toString(), it.extension) }
                .toList()
            // The callback runs on the main thread after the whole tree is walked, so it comes
            // once with every hit.
            Handler(context.mainLooper).post { callback(files) }
        }
    }

    companion object {
        /**
         * Entries must be lower case to match.
         */
        private val FORMATS = setOf("apk", "xapk", "apks", "zip", "obb", "apkm", "apkb")
    }
}

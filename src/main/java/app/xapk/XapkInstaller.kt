/*
 * Base for installers that work on an extracted xapk folder. execute calls the subclass's install
 * and prints any ZipException instead of rethrowing it.
 */
package app.xapk

import android.app.Activity

import java.io.File

import net.lingala.zip4j.exception.ZipException

/**
 * 对 apk 进行安装
 */
abstract class XapkInstaller(private val xapkPath: String, val xapkUnzipOutputDir: File) {

    fun execute(context: Activity) {
        try {
            install(xapkPath, context)
        } catch (e: ZipException) {
            e.printStackTrace()
        }
    }

    abstract fun install(xapkPath: String, context: Activity)
}

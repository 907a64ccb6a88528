/*
 * Unpacks an xapk archive and picks its installer. createInstaller extracts apk and png entries
 * into a per-archive folder under Download/gamebox on external storage, counts the apks, extracts
 * obb entries to the storage root, and then builds a multi-apk or single-apk installer.
 * findPngFile reuses that folder to get an icon. Entry names with a .. segment are never
 * extracted.
 */
package app.xapk

import android.os.Environment

import java.io.File

import net.lingala.zip4j.exception.ZipException

/**
 * The folder is named after the archive's base name, so /x/game.xapk maps to
 * root/Download/gamebox/game. Null is returned when the folder cannot be created or already exists
 * as a plain file.
 */
fun buildExtractDir(file: File): String? {
    val externalRoot = Environment.getExternalStorageDirectory().absolutePath
    val xapkUnzipOutputDir =
        "${externalRoot}${File.separator}Download${File.separator}gamebox${File.separator}${file.getBaseName()}"
    return if (xapkUnzipOutputDir.createDirectory()) xapkUnzipOutputDir else null
}

/**
 * 创建 XapkInstaller ， 保证安装目录存在
 */
fun createInstaller(xapkPath: String?): XapkInstaller? {
    if (xapkPath.isNullOrEmpty()) return null //路径不能为空

    val xapkFile = File(xapkPath)

    var apkFileCount = 0
    val xapkUnzipOutputDir = buildExtractDir(xapkFile)
    if (xapkUnzipOutputDir.isNullOrEmpty()) return null
    val unzipOutputDir = File(xapkUnzipOutputDir)
    // Apk files left from an earlier archive of the same base name are deleted, so only this
    // archive's apks are counted and installed.
    unzipOutputDir.listFiles()?.forEach { if (it.isFile && it.name.endsWith(".apk")) it.delete() }
    try {
        xapkFile.listOptionalFile(unzipOutputDir.absolutePath) { isApkOrPng(it) }
    } catch (e: ZipException) {
        e.printStackTrace()
        return null
    }
    val filesInUnzipOutputDir = unzipOutputDir.listFiles()
    for (fileInUnzipOutputDir in filesInUnzipOutputDir) {
        if (fileInUnzipOutputDir.isFile && fileInUnzipOutputDir.name.endsWith(".apk")) {
            apkFileCount++
        }
    }
    // A ZipException while extracting obb entries returns null, even though the apks have already
    // been extracted.
    if (!xapkFile.containsObbEntries()) return null

    // Both one apk and zero apks lead to SingleApkInstaller.
    return if (apkFileCount > 1) {
        MultiApkInstaller(xapkPath, unzipOutputDir)
    } else {
        SingleApkInstaller(xapkPath, unzipOutputDir)
    }
}

fun isApkOrPng(fileName: String): Boolean {
    return staysInTarget(fileName) && (fileName.endsWith(".apk") || fileName.endsWith(".png"))
}

/**
 * Splitting on both separators rejects any name with a .. segment, such as a/../b or a\..\b.
 */
private fun staysInTarget(fileName: String): Boolean {
    return fileName.split('/', '\\').none { it == ".." }
}

fun String?.findPngFile(): File? {
    if (this.isNullOrEmpty()) return null
    val xapkFile = File(this)
    val xapkUnzipOutputDir = buildExtractDir(xapkFile)
    if (xapkUnzipOutputDir.isNullOrEmpty()) return null
    val unzipOutputDir = File(xapkUnzipOutputDir)
    try {
        xapkFile.listOptionalFile(unzipOutputDir.absolutePath) { isPngFile(it) }
    } catch (e: ZipException) {
        e.printStackTrace()
        return null
    }

    // Returns the first png in listing order. This folder is not cleared first, so the png may be
    // left over from an earlier extraction.
    unzipOutputDir
        .listFiles()
        ?.forEach { file ->
            if (file.isFile && file.name.endsWith(".png")) {
                file.absolutePath?.takeIf { it.isNotEmpty() }?.let {
                    return file
                }
            }
        }

    return null

}

fun isPngFile(fileName: String): Boolean {
    return staysInTarget(fileName) && fileName.endsWith(".png")
}

fun File.containsObbEntries(): Boolean {
    val externalRoot = Environment.getExternalStorageDirectory().absolutePath
    return try {
        this.listOptionalFile(externalRoot) { isObbEntry(it) }
        return true
    } catch (e: ZipException) {
        e.printStackTrace()
        false
    }
}

fun isObbEntry(fileName: String): Boolean {
    return fileName.startsWith("Android/obb") && staysInTarget(fileName)
}

package app.xapk

import java.io.File

import net.lingala.zip4j.ZipFile

/**
 * 判断路径上的文件夹是否存在，不存在就新建
 */
fun File?.ensureDirectory(): Boolean {
    // Null gives false. An existing plain file also gives false and is left in place.
    return this != null && if (this.exists()) {
        this.isDirectory
    } else {
        this.mkdirs()
    }
}

/**
 * 创建目录
 *
 * @return 创建成功返回true, 失败返回false
 */
fun String.createDirectory(): Boolean {
    return this.toFile().ensureDirectory()
}

/**
 * 根据文件路径获取文件
 *
 * @param filePath 文件路径
 * @return 文件
 */
fun String.toFile(): File? {
    return if (this.isBlank()) null else File(this)
}

/**
 * 根据文件路径获取文件名称
 *
 * @param filePath 文件路径
 * @return 文件名称
 */
fun String.getFileName(): String {
    if (this.isBlank()) return ""
    var filePath = this
    // Only File.separator is searched. Example: "a/b/c.apk" gives "c.apk".
    val lastSep = filePath.lastIndexOf(File.separator)
    if (lastSep != -1) filePath = filePath.substring(lastSep + 1)
    return filePath
}

/**
 * 根据文件提取文件名（不含后缀和路径）
 *
 * @param file 文件
 * @return 文件名
 */
fun File?.getBaseName(): String {
    if (this == null) return ""
    return this.path.getBaseName()
}

/**
 * 根据文件路径获取文件名（不含后缀和路径）
 *
 * @param filePath 文件路径
 * @return 文件名
 */
fun String.getBaseName(): String {
    if (this.isBlank()) return ""
    var filePath = this
    // Example: "/x/game.v1.xapk" gives "game.v1". In "/x.d/file", the dot sits before the
    // separator, so "file" is returned whole.
    val lastDot = filePath.lastIndexOf('.')
    val lastSep = filePath.lastIndexOf(File.separator)
    if (lastSep == -1) {
        return if (lastDot == -1) filePath else filePath.substring(0, lastDot)
    }
    return if (lastDot == -1 || lastSep > lastDot) {
        filePath.substring(lastSep + 1)
    } else filePath.substring(lastSep + 1, lastDot)
}

/**
 * Null, empty and whitespace-only strings all count as blank.
 */
fun String?.isBlank(): Boolean {
    if (this == null) return true

    var i = 0
    val length = this.length
    while (i < length) {
        if (!Character.isWhitespace(this[i])) return false
        i++
    }
    return true
}

/**
 * Extracts into outDir, with their paths, the entries of this zip whose names pass filter; a file
 * that is not a zip throws net.lingala.zip4j.exception.ZipException.
 */
fun File.listOptionalFile(outDir: String, filter: (String) -> Boolean) {
    ZipFile(this).use { zip ->
        zip.fileHeaders.filter { !it.isDirectory && filter(it.fileName) }.forEach { zip.extractFile(it, outDir) }
    }
}

/*
 * Hands every extracted apk of an archive to InstallActivity so they are installed together,
 * passing both the archive path and the list of apk paths.
 */
package app.xapk

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.wuliang.lib.InstallActivity

import java.io.File

class MultiApkInstaller(xapkPath: String, xapkUnzipOutputDir: File) :
    XapkInstaller(xapkPath, xapkUnzipOutputDir) {

    override fun install(xapkPath: String, context: Activity) {
        // Only regular files ending in .apk are passed on. Other extracted files, such as png
        // icons, are skipped.
        val apkFileList = xapkUnzipOutputDir
            .listFiles()
            .filter { apkFile -> apkFile.isFile && apkFile.name.endsWith(".apk") }
        launchInstaller(xapkPath, ArrayList(apkFileList.map { apkFile -> apkFile.absolutePath }), context)
    }

    fun launchInstaller(xapkPath: String, apkFilePaths: ArrayList<String>, activity: Activity) {
        Log.d("install_open_apk_tag", "multi apk xapk installer,enter InstallActivity,xapkPath:$xapkPath,apkFilePaths:$apkFilePaths")
        val intent = Intent(activity, InstallActivity::class.java)
            .apply {
                putExtra("xapk_path", xapkPath)
                putStringArrayListExtra("apk_path", apkFilePaths)
            }
        // The result comes back to this activity under request code 10999.
        activity.startActivityForResult(intent, 10999)

    }
}

/*
 * Installs the extracted apk by handing it straight to ApkInstaller, without going through
 * InstallActivity.
 */
package app.xapk

import android.app.Activity
import android.util.Log
import app.installer.ApkInstaller

import java.io.File

class SingleApkInstaller(xapkPath: String, xapkUnzipOutputDir: File) :
    XapkInstaller(xapkPath, xapkUnzipOutputDir) {

    override fun install(xapkPath: String, context: Activity) {
        // Each .apk file found is installed in turn. A null listing, such as for an unreadable
        // directory, installs nothing.
        xapkUnzipOutputDir.listFiles()?.let {
            for (file in it) {
                if (file.isFile && file.name.endsWith(".apk")) {
                    file.absolutePath.takeIf { apkFilePath -> apkFilePath.isNotEmpty() }?.let { apkFilePath ->
                        Log.d("install_open_apk_tag", "single apk xapk installer,openDownloadApk")
                        ApkInstaller.installApk(context, File(apkFilePath))
                    }
                }
            }
        }
    }
}

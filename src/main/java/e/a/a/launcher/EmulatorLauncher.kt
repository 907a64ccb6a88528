/*
 * Starts an emulator app for a game file, chosen by game type. Each launcher sends an explicit
 * intent to one emulator component. If that activity is missing, it reads an APK path saved under
 * its own key in the "sp1" preferences and installs that file if it still exists. Otherwise it
 * opens a download dialog for that emulator. The download callback saves the downloaded path under
 * the same key and then installs it, so the next failed launch can reuse the file instead of
 * downloading it again.
 */
package e.a.a.launcher

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import app.installer.ApkInstaller
import app.ui.DownloadProgressDialog
import com.jaldevex.install.data.EmulatorGameItemData
import com.xiawaninstall.tool.R
import java.io.File

/**
 * Launches emulator apps for different game types.
 */
object EmulatorLauncher {

    /**
     * Shows a toast and returns early when the type or the path is null or empty. Otherwise it
     * dispatches on the type that forName gives back.
     */
    fun launchGame(activity: Activity, typeStr: String?, path: String?) {
        if (typeStr.isNullOrEmpty()) {
            ToastUtil.makeToast("缺少游戏类型").show()
            return
        }
        if (path.isNullOrEmpty()) {
            ToastUtil.makeToast("找不到游戏文件，请尝试重新下载").show()
            return
        }

        val type = EmulatorGameItemData.Type.forName(typeStr)
        when (type) {
            EmulatorGameItemData.Type.NES,
            EmulatorGameItemData.Type.GBC,
            EmulatorGameItemData.Type.GG -> launchNostalgia(activity, path)
            EmulatorGameItemData.Type.PSP -> launchPpsspp(activity, path)
            EmulatorGameItemData.Type.GBA -> launchGba(activity, path)
            EmulatorGameItemData.Type.NDS -> launchNds(activity, path)
            EmulatorGameItemData.Type.ARCADE -> launchArcade(activity, path)
            else -> ToastUtil.makeToast(
                "暂不支持该类型游戏，请检查" + activity.getString(R.string.app_name) + "是否为最新版本"
            ).show()
        }
    }

    /**
     * The spKey passed in must match the key that the calling launcher reads in its catch block;
     * otherwise the saved APK is never found again.
     */
    fun showDownloadDialog(activity: Activity, url: String, spKey: String) {
        DownloadProgressDialog(url, activity) { path ->
            activity.getSharedPreferences("sp1", Context.MODE_PRIVATE)
                .edit()
                .putString(spKey, path)
                .apply()
            ApkInstaller.install(activity, File(path))
        }.show()
    }

    /**
     * NES, GBC and GG games all use this launcher. The "type" extra is the file's extension in
     * lowercase, so "game.NES" sends "nes", and slot is always 0.
     */
    fun launchNostalgia(activity: Activity, path: String) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName("com.xiawaninstall.tool.emu1", "nostalgia.emu.EmuStartActivity")
            intent.putExtra("path", path)
            intent.putExtra("slot", 0)
            intent.putExtra("type", File(path).extension.lowercase())
            activity.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val saved = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE).getString("e1", "")
            if (!saved.isNullOrEmpty() && File(saved).exists()) {
                ApkInstaller.install(activity, File(saved))
            } else {
                showDownloadDialog(activity, "https://d1.cdn.example/android2/mnq/nes_gg_gbc_emulator.apk", "e1")
            }
        }
    }

    /**
     * The GBA emulator takes only the path extra, and its saved APK path is kept under "e2".
     */
    fun launchGba(activity: Activity, path: String) {
        try {
            Intent().apply {
                component = ComponentName("com.fastemulator.gba.xw", "com.xiawaninstall.tool.QuickStartActivity")
                putExtra("path", path)
            }.also { activity.startActivity(it) }
        } catch (ex: ActivityNotFoundException) {
            val saved = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE).getString("e2", "")
            if (!saved.isNullOrEmpty() && File(saved).exists()) {
                ApkInstaller.install(activity, File(saved))
            } else {
                showDownloadDialog(activity, "https://d2.cdn.example/android3/mnq/GBAEmulator.apk", "e2")
            }
        }
    }

    /**
     * The NDS emulator is started the same way as GBA, and its saved APK path is kept under "e3".
     */
    fun launchNds(activity: Activity, path: String) {
        try {
            Intent().apply {
                component = ComponentName("com.dsemu.drastic.xw", "com.xiawaninstall.tool.QuickStartActivity")
                putExtra("path", path)
            }.also { activity.startActivity(it) }
        } catch (ex: ActivityNotFoundException) {
            val saved = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE).getString("e3", "")
            if (!saved.isNullOrEmpty() && File(saved).exists()) {
                ApkInstaller.install(activity, File(saved))
            } else {
                showDownloadDialog(activity, "https://d2.cdn.example/android3/mnq/NDSEmulator.apk", "e3")
            }
        }
    }

    fun launchArcade(activity: Activity, path: String) {
        try {
            // The game file is shared through a content URI from this app's FileProvider, whose
            // authority is the package name plus ".xwFileProvider". The flags below grant the
            // arcade emulator read and write access to that URI.
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".xwFileProvider", File(path))
            Intent().apply {
                component = ComponentName("com.mame.xw", "com.seleuco.mame4droid.MAME4droid")
                action = Intent.ACTION_VIEW
                data = uri
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            }.also { activity.startActivity(it) }
        } catch (ex: ActivityNotFoundException) {
            // The arcade emulator's saved APK path is kept under "e4".
            val saved = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE).getString("e4", "")
            if (!saved.isNullOrEmpty() && File(saved).exists()) {
                ApkInstaller.install(activity, File(saved))
            } else {
                showDownloadDialog(activity, "https://d1.cdn.example/android2/mnq/ArcadeEmulator.apk", "e4")
            }
        }
    }

    fun launchPpsspp(activity: Activity, path: String) {
        try {
            Intent(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                component = ComponentName("org.ppsspp.ppsspp", "org.ppsspp.ppsspp.PpssppActivity")
                // The game path goes in the "org.ppsspp.ppsspp.Shortcuts" extra instead of a plain
                // path extra.
                putExtra("org.ppsspp.ppsspp.Shortcuts", path)
            }.also { activity.startActivity(it) }
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            // Its own preference key, so a saved GBA emulator APK is not installed for a PSP game.
            val saved = activity.getSharedPreferences("sp1", Context.MODE_PRIVATE).getString("e5", "")
            if (!saved.isNullOrEmpty() && File(saved).exists()) {
                ApkInstaller.install(activity, File(saved))
            } else {
                showDownloadDialog(activity, "https://www.ppsspp.org/files/1_11_3/ppsspp.apk", "e5")
            }
        }
    }
}

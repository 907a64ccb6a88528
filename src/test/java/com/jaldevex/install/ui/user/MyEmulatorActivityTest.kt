/*
 * Checks the emulator games screen against real downloads. A GBC ROM and a find-tab APK, both
 * marked as emulator games, are downloaded through DownloadManager. The screen must then list the
 * ROM alone, and deleting its row must remove both the file and the download task. The finally
 * block removes the APK's task whatever the outcome, while the ROM's task is removed by the delete
 * under test.
 */
package com.jaldevex.install.ui.user

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.task.prepareDownloads
import app.game.install.DownloadManager
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.FindGameData
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class MyEmulatorActivityTest {
    @Test
    fun aDownloadedRomIsListedAndNotAnApkOfTheFindTabAndDeletingItRemovesItsFileAndTask() {
        prepareDownloads()
        val item = EmulatorGameItemData("12028", "", "俄罗斯方块", "GBC", 32768, "https://d1.cdn.example/files/tetris.gbc", "c")
        // the find tab marks its games EMULATOR too
        val apk = FindGameData("1008", "", "https://d1.cdn.example/files/match_master.apk", null, true, null, "200.92KB", "消除大师", "休闲")
        val manager = DownloadManager.getInstance()
        try {
            for (download in listOf(item.toDownloadData(), apk.toDownloadData())) {
                // Drops any earlier task for the same URL so that each run starts a new download.
                manager.removeDownload(download.downurl)
                manager.startDownload(null, download)
                // The ROM's file path is read only after both downloads have reached downtype 3.
                runUntil { manager.getDownload(download.downurl).downtype == 3 }
            }
            // Captured before the delete, because afterwards the task and its filepath no longer
            // exist.
            val file = File(manager.getDownload(item.downloadUrl).filepath)

            val activity = Robolectric.buildActivity(MyEmulatorActivity::class.java).setup().get()
            val list = activity.requireViewById<RecyclerView>(R.id.rv_emulator)
            runUntil { list.childCount == 1 }
            // childCount counts only laid-out rows; itemCount shows that the adapter itself left
            // the APK out.
            assertEquals(1, list.adapter!!.itemCount)
            val row = list.getChildAt(0)
            assertEquals("俄罗斯方块", row.requireViewById<TextView>(R.id.tv_name).text.toString())
            // A downloaded ROM offers "打开" on its button.
            assertEquals("打开", row.requireViewById<TextView>(R.id.tv_download).text.toString())

            row.requireViewById<View>(R.id.tv_delete).performClick()
            runUntil { list.adapter!!.itemCount == 0 }
            assertFalse(file.exists())
            assertNull(manager.getDownload(item.downloadUrl))
        } finally {
            manager.removeDownload(apk.downloadUrl)
        }
    }
}

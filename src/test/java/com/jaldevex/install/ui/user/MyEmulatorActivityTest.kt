package com.jaldevex.install.ui.user

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.task.prepareDownloads
import app.game.install.DownloadManager
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import e.a.a.db.GameDao
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MyEmulatorActivityTest {
    fun idle(ms: Long) = try { runUntil(ms) { false } } catch (e: IllegalStateException) {}
    @Test
    fun explore() {
        prepareDownloads()
        val item = EmulatorGameItemData("12028", "", "俄罗斯方块", "GBC", 32768, "https://d1.cdn.example/files/tetris.gbc", "c")
        DownloadManager.getInstance().startDownload(null, item.toDownloadData())
        runUntil { DownloadManager.getInstance().getDownload(item.downloadUrl).downtype == 3 }
        println("db=" + GameDao.getInstance().queryEmulatorGames())
        val a = Robolectric.buildActivity(MyEmulatorActivity::class.java).setup().get()
        val list = a.requireViewById<RecyclerView>(R.id.rv_emulator)
        runUntil { list.adapter != null }
        idle(500)
        println("count=" + list.adapter!!.itemCount + " children=" + list.childCount)
        val row = list.getChildAt(0)
        println(row.requireViewById<TextView>(R.id.tv_name).text.toString() + " " + row.requireViewById<TextView>(R.id.tv_download).text)
        val path = DownloadManager.getInstance().getDownload(item.downloadUrl).filepath
        row.requireViewById<View>(R.id.tv_delete).performClick()
        idle(500)
        println("after delete count=" + list.adapter!!.itemCount + " file=" + File(path).exists() + " task=" + DownloadManager.getInstance().getDownload(item.downloadUrl) + " db=" + GameDao.getInstance().queryEmulatorGames())
    }
}

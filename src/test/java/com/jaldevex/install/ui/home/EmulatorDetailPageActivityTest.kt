package com.jaldevex.install.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.download.task.prepareDownloads
import app.game.install.DownloadManager
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmulatorDetailPageActivityTest {
    fun idle(ms: Long) = try { runUntil(ms) { false } } catch (e: IllegalStateException) {}
    @Test
    fun explore() {
        prepareDownloads()
        val item = EmulatorGameItemData("12026", "", "怪物猎人P3", "PSP", 614400, "https://d1.cdn.example/files/monster_hunter_p3.iso", "c")
        val intent = Intent(RuntimeEnvironment.getApplication(), EmulatorDetailPageActivity::class.java).putExtra("data", item).putExtra("channel", "模拟器")
        val a = Robolectric.buildActivity(EmulatorDetailPageActivity::class.java, intent).setup().get()
        val install = a.requireViewById<TextView>(R.id.tv_install)
        println("install0=" + install.text)
        runUntil { a.requireViewById<TextView>(R.id.tv_size).text.isNotEmpty() }
        idle(1000)
        println("name=" + a.requireViewById<TextView>(R.id.tv_name).text + " type=" + a.requireViewById<TextView>(R.id.tv_type).text + " size=" + a.requireViewById<TextView>(R.id.tv_size).text)
        println("install=" + install.text + " frags=" + a.supportFragmentManager.fragments)
        install.performClick()
        println("after click=" + install.text + " task=" + DownloadManager.getInstance().getDownload(item.downloadUrl)?.downtype)
        install.performClick()
        println("after click2=" + install.text + " enabled=" + install.isEnabled)
        idle(500)
        println("after idle=" + install.text + " enabled=" + install.isEnabled + " badge=" + a.requireViewById<TextView>(R.id.tv_download_number).text + " " + a.requireViewById<View>(R.id.tv_download_number).visibility)
        install.performClick()
        println("after click3=" + install.text)
        runUntil { DownloadManager.getInstance().getDownload(item.downloadUrl).downtype == 3 }
        idle(500)
        println("done=" + install.text + " badge=" + a.requireViewById<TextView>(R.id.tv_download_number).text)
        install.performClick()
        println("started=" + shadowOf(a).nextStartedActivity)
    }
}

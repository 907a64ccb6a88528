package com.jaldevex.install.ui.home

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.download.task.ForgetDownload
import app.game.install.DownloadManager
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The games of one category. Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeGameCategoryActivityTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/island_survival.xapk"

    @get:Rule
    val forget = ForgetDownload(url)

    @Test
    fun aCategoryLinkListsItsGamesAndADownloadButtonDownloads() {
        // the link of a home navigation entry (its "url1")
        val activity = Robolectric.buildActivity(HomeGameCategoryActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("?title=动作&id=1"))).setup().get()
        val list = activity.requireViewById<XRecyclerView>(R.id.rv_list)
        runUntil { list.adapter!!.itemCount > 1 }
        val rows = (0 until list.adapter!!.adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals("动作", activity.requireViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("暗影刀锋" to "下载", "荒岛求生" to "下载", "星际猎人" to "预约"), rows.map {
            it.requireViewById<TextView>(R.id.tv_name).text.toString() to it.requireViewById<TextView>(R.id.tv_download).text.toString()
        })

        val button = rows[1].requireViewById<TextView>(R.id.tv_download)
        button.performClick()
        assertEquals("荒岛求生", DownloadManager.getInstance().getDownload(url).name)
        runUntil { button.text == "安装" }
    }

    @Test
    fun withoutACategoryTheScreenCloses() {
        val activity = Robolectric.buildActivity(HomeGameCategoryActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("?title=动作"))).setup().get()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Opens category lists from the main screen's navigation entries and checks their games and button
 * labels. It also checks that a download button follows its download to the install label, and
 * that the screen closes when started without a category. openCategory waits until the entry's
 * label exists, taps it and builds the started activity. rows waits for the list to fill and
 * returns every row's view in adapter order.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.download.task.ForgetDownload
import app.game.install.DownloadManager
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.withText
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The games of one category. Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeGameCategoryActivityTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/island_survival.xapk"

    @get:Rule
    val forget = ForgetDownload(url)

    /** The category list that the home page's entry [title] opens. */
    private fun MainActivity.openCategory(title: String): HomeGameCategoryActivity {
        val navigation = requireViewById<View>(R.id.ll_navigation)
        // withThrows while no view shows the title, so runCatching turns each failure into another
        // round until the navigation has loaded.
        runUntil { runCatching { navigation.withText(title) }.isSuccess }
        navigation.withText(title).performClick()
        return Robolectric.buildActivity(HomeGameCategoryActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
    }

    private fun HomeGameCategoryActivity.rows(): List<View> {
        val list = requireViewById<XRecyclerView>(R.id.rv_list)
        // The wrapper adapter's count must exceed one before the rows are read.
        runUntil { list.adapter!!.itemCount > 1 }
        // Rows are counted from the inner adapter; each must be laid out, or the !! throws.
        return (0 until list.adapter!!.adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun theHomeCategoryEntriesListTheirGamesAndADownloadButtonDownloads() {
        // The main screen's first-run picks ask about external storage, so a folder is added
        // before it starts.
        ShadowEnvironment.addExternalDir("emulated")
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val strategy = home.openCategory("策略")
        assertEquals("策略", strategy.requireViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("星海远征", "三国群英策"), strategy.rows().map { it.text(R.id.tv_name) })

        val action = home.openCategory("动作")
        val rows = action.rows()
        assertEquals("动作", action.requireViewById<TextView>(R.id.tv_title).text.toString())
        // The third game shows a different label from the other two.
        assertEquals(listOf("暗影刀锋" to "下载", "荒岛求生" to "下载", "星际猎人" to "预约"), rows.map { it.text(R.id.tv_name) to it.text(R.id.tv_download) })
        // Row 1 is the game at the rule's URL.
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

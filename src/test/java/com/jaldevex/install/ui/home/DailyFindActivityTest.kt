/*
 * Opens DailyFindActivity on the home page's recommended data and checks that the pages and
 * thumbnails match. It checks that tapping a thumbnail turns the pager, and that a page's download
 * button starts that page's game and follows it to the install label. It then closes the screen,
 * removes the download and checks that the page's label no longer changes. The ForgetDownload rule
 * is given the URL of the game the test downloads.
 */
package com.jaldevex.install.ui.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.detail.comment.HomeRepository
import app.download.task.ForgetDownload
import app.game.install.DownloadManager
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.settle
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The daily finds of the home page's data. Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class DailyFindActivityTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/pixel_farm.apk"

    @get:Rule
    val forget = ForgetDownload(url)

    @Test
    fun thumbnailsTurnThePagesAndAPageButtonDownloadsItsGame() {
        // the home page's preload
        assertTrue(HomeRepository.loadCategory(HomeRepository.HomeCategory.RECOMMEND))
        val controller = Robolectric.buildActivity(DailyFindActivity::class.java).setup()
        val activity = controller.get()
        val pager = activity.requireViewById<ViewPager2>(R.id.view_pager)
        val thumbnails = activity.requireViewById<RecyclerView>(R.id.banner_recycler_view)
        // Three pages in the adapter and three thumbnail children laid out.
        assertEquals(listOf(3, 3), listOf(pager.adapter!!.itemCount, thumbnails.childCount))

        thumbnails.getChildAt(1).requireViewById<android.view.View>(R.id.iv_icon).performClick()
        // ViewPager2 holds its pages in an inner RecyclerView, its first child, so view holders
        // are looked up there.
        val pages = pager.getChildAt(0) as RecyclerView
        // The page must be both selected and bound before its views are read.
        runUntil { pager.currentItem == 1 && pages.findViewHolderForAdapterPosition(1) != null }
        val page = pages.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(listOf("像素农场", "05月19日"), listOf(R.id.tv_title, R.id.tv_date).map { page.requireViewById<TextView>(it).text.toString() })

        val button = page.requireViewById<TextView>(R.id.tv_download)
        assertEquals("下载", button.text.toString())
        button.performClick()
        assertEquals("像素农场", DownloadManager.getInstance().getDownload(url).name)
        // The label is expected to move to 安装 once the download has finished.
        runUntil { button.text == "安装" }
        // the third page shows its own game's label
        pager.currentItem = 2
        runUntil { pages.findViewHolderForAdapterPosition(2) != null }
        assertEquals("下载", pages.findViewHolderForAdapterPosition(2)!!.itemView.requireViewById<TextView>(R.id.tv_download).text.toString())

        // once the screen is closed, the game's downloads no longer reach its page
        pager.currentItem = 1
        runUntil { pages.findViewHolderForAdapterPosition(1) != null }
        // The button is captured before the screen is destroyed, so the assertion below reads this
        // detached view.
        val shown = pages.findViewHolderForAdapterPosition(1)!!.itemView.requireViewById<TextView>(R.id.tv_download)
        controller.pause().stop().destroy()
        DownloadManager.getInstance().removeDownload(url)
        settle(200)
        // The label keeps its last value, 安装, so the removal did not reach the closed page.
        assertEquals("安装", shown.text.toString())
    }
}

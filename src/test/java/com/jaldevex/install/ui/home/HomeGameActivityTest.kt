/*
 * Tests HomeGameActivity and HomeApplicationActivity, each a pager of three tabs whose lists are
 * filled from the stub server. lists waits for each tab's fragment view and list adapter, then
 * returns the three lists in tab order, which the tests destructure. The tests cover the lists'
 * contents and tab clicks, and a row's download button following its download. They check that
 * closing the screen leaves the download manager with as many callbacks as before. They also cover
 * paging: scrolling to the end asks for page 2, and pulling down asks for page 1 again.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.download.task.ForgetDownload
import app.download.task.downloadCallbacks
import app.game.install.DownloadManager
import app.install.adapter.GameListAdapter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.ui.StubRequests
import com.jaldevex.install.ui.pullDown
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.withText
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The game and app home pages (HomeGameFragment, SoftHomePage, RankListFragment). Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeGameActivityTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/dragon_legend.apk"

    @get:Rule
    val forget = ForgetDownload(url)

    /** The lists of the three tabs, once loaded. */
    private fun lists(activity: Activity): List<XRecyclerView> {
        val pager = activity.requireViewById<ViewPager>(R.id.vp_game)
        runUntil { pager.adapter != null }
        // getItem is asked for tabs 0 to 2 in order; each wait gives that tab's fragment time to
        // create its view and set its list's adapter.
        return (0..2).map { (pager.adapter as FragmentPagerAdapter).getItem(it) }.map { tab ->
            runUntil { tab.view?.findViewById<XRecyclerView>(R.id.rv_list)?.adapter != null }
            tab.requireView().requireViewById(R.id.rv_list)
        }
    }

    /**
     * The list wraps the real adapter, so the GameListAdapter and its data are read through the
     * inner adapter.
     */
    private fun XRecyclerView.titles() = (adapter!!.adapter as GameListAdapter).dataSource.map { it.name }

    @Test
    fun gameTabsShowTheirListsAndADownloadButtonStartsTheDownload() {
        val activity = Robolectric.buildActivity(HomeGameActivity::class.java).setup().get()
        val (pro, new, hot) = lists(activity)
        assertEquals("游戏", activity.requireViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf("龙域传说", "暗影刀锋", "星海远征"), pro.titles())
        // The hot tab's first game is the one whose URL the download rule is given, so its row's
        // button below starts that download.
        assertEquals(listOf(8, "星际猎人", "龙域传说"), listOf(new.titles().size, new.titles()[0], hot.titles()[0]))
        // withText finds the tab by its visible label.
        activity.requireViewById<View>(R.id.mi_game_navigator).withText("最热").performClick()
        assertEquals(2, activity.requireViewById<ViewPager>(R.id.vp_game).currentItem)

        // findViewHolderForAdapterPosition returns null for a row that is not bound, so row 0 must
        // already be laid out.
        val button = hot.findViewHolderForAdapterPosition(0)!!.itemView.requireViewById<TextView>(R.id.tv_game_download)
        button.performClick()
        assertEquals("龙域传说", DownloadManager.getInstance().getDownload(url).name)
        // the row follows the download to its end
        runUntil { button.text == "安装" }
    }

    @Test
    fun closedGameListsLeaveNoListenerWithTheDownloadManager() {
        // The number of registered download callbacks before the screen exists, compared after it
        // is destroyed.
        val before = downloadCallbacks()
        val controller = Robolectric.buildActivity(HomeGameActivity::class.java).setup()
        lists(controller.get())
        controller.pause().stop().destroy()
        assertEquals(before, downloadCallbacks())
    }

    @Test
    fun scrollingToTheEndAsksForTheNextPageAndPullingDownReloadsTheFirst() {
        val activity = Robolectric.buildActivity(HomeGameActivity::class.java).setup().get()
        val new = lists(activity)[1]
        val requests = StubRequests()
        // A large scroll reaches the end of the list, which triggers the next-page request.
        new.scrollBy(0, 10_000)
        // the catalogue has fewer games than a page: page 2 is empty and the list stays
        runUntil { ShadowToast.getTextOfLatestToast() == "没有更多数据了" }
        assertEquals(8, new.titles().size)

        // The list's parent is the refresh layout that pullDown drags.
        val refresh = new.parent as SwipeRefreshLayout
        new.scrollToPosition(0)
        // The drag must start with the list at its top for the pull to refresh.
        runUntil { !new.canScrollVertically(-1) }
        refresh.pullDown()
        // The lines are joined so the check sees every logged request; the refresh must also have
        // finished.
        runUntil { "type=new&page=1" in requests.list().joinToString() && !refresh.isRefreshing }
        // Only requests made after StubRequests was created are listed, and each line is cut to
        // its query: "GET host/androidlist?group=game&type=new&page=2 -> 200" gives
        // "group=game&type=new&page=2".
        assertEquals(listOf("group=game&type=new&page=2", "group=game&type=new&page=1"),
            requests.list().filter { "androidlist" in it }.map { it.substringAfter('?').substringBefore(' ') })
        // Reloading the first page leaves eight games, not sixteen.
        assertEquals(8, new.titles().size)
    }

    @Test
    fun appPageListsTheApps() {
        val activity = Robolectric.buildActivity(HomeApplicationActivity::class.java).setup().get()
        val (pro, new, hot) = lists(activity)
        assertEquals("应用", activity.requireViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(listOf(listOf("夏湾加速器", "影音播放器"), 4, 4), listOf(pro.titles(), new.titles().size, hot.titles().size))
    }
}

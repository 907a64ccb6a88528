/*
 * Tests the rankings screen. It has two levels of ViewPager: a group tab (games or software) holds
 * a period tab, and each ranking page shows three podium places above an XRecyclerView.
 * shownRanking walks the current page of both pagers and waits for the list's adapter, and
 * titles() reads the podium names followed by the list titles. A JUnit rule forgets the download
 * at url. The tests cover the tabs and a podium download, that closing the screen restores the
 * download manager's listener count, that the second and third places' buttons take real touches,
 * and that paging asks once for page 2.
 */
package com.jaldevex.install.ui.rank

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.download.task.ForgetDownload
import app.download.task.downloadCallbacks
import app.game.install.DownloadManager
import app.install.adapter.GameRankAdapter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.StubRequests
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

/** The rankings (RankFragment, RankTypeFragment, RankFragment2). Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class GameRankActivityTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/xiawan_booster.apk"

    @get:Rule
    val forget = ForgetDownload(url)

    /**
     * Takes the fragment at the pager's current position and its view, which requireView demands
     * already exist.
     */
    private fun ViewPager.shownPage(): View = (adapter as FragmentPagerAdapter).getItem(currentItem).requireView()

    /** The ranking on screen (group tab, then period tab), once loaded. */
    private fun shownRanking(activity: Activity): View {
        // The inner pager sits in the outer pager's current page, so both current pages are
        // followed.
        val ranking = activity.requireViewById<ViewPager>(R.id.vp_main).shownPage().requireViewById<ViewPager>(R.id.vp_detail).shownPage()
        // The list gets its adapter only once the ranking has loaded, so this is the wait for
        // data.
        runUntil { ranking.requireViewById<XRecyclerView>(R.id.rv_rank).adapter != null }
        return ranking
    }

    /** The titles on the podium, then those of the list below it. */
    private fun View.titles(): List<String> = listOf(R.id.ic_first, R.id.ic_second, R.id.ic_third).map {
        requireViewById<View>(it).requireViewById<TextView>(R.id.tv_name).text.toString()
    } + (requireViewById<XRecyclerView>(R.id.rv_rank).adapter!!.adapter as GameRankAdapter).dataSource.map { it.title }

    @Test
    fun rankingsShowPodiumAndListTheTabsSwitchGroupAndPeriodAndAPodiumButtonDownloads() {
        val activity = Robolectric.buildActivity(GameRankActivity::class.java).setup().get()
        val games = shownRanking(activity).titles()
        // 8 titles are 3 on the podium plus 5 in the list; the first four show that the list
        // follows the podium in order.
        assertEquals(listOf(8, "龙域传说", "暗影刀锋", "星海远征", "荒岛求生"), listOf(games.size) + games.take(4))
        val periods = activity.requireViewById<ViewPager>(R.id.vp_main).shownPage()
        val main = ContextCompat.getColor(activity, R.color.color_main)
        // The selected period is drawn in the main color, and "all" is selected at first.
        assertEquals(main, periods.requireViewById<TextView>(R.id.tv_all).currentTextColor)

        periods.requireViewById<View>(R.id.tv_month).performClick()
        assertEquals(main, periods.requireViewById<TextView>(R.id.tv_month).currentTextColor)
        // The month ranking orders the same games differently, which shows the period reached the
        // request.
        assertEquals(listOf("龙域传说", "星海远征", "暗影刀锋"), shownRanking(activity).titles().take(3))

        activity.requireViewById<View>(R.id.mi_navigator).withText("软件排行榜").performClick()
        val apps = shownRanking(activity)
        // Four apps: three on the podium and one in the list.
        assertEquals(listOf("夏湾加速器", "影音播放器", "游戏语音", "文件管理"), apps.titles())

        val first = apps.requireViewById<View>(R.id.ic_first)
        // Podium views carry their RankItemData as tag; first place's url is the one the rule
        // forgets.
        assertEquals(url, (first.tag as RankItemData).url)
        first.requireViewById<TextView>(R.id.tv_download).performClick()
        assertEquals("夏湾加速器", DownloadManager.getInstance().getDownload(url).name)
        // The download completes and the button turns to install.
        runUntil { first.requireViewById<TextView>(R.id.tv_download).text == "安装" }
    }

    @Test
    fun closedRankingsLeaveNoListenerWithTheDownloadManager() {
        // The listener count before the screen exists, the baseline it must return to.
        val before = downloadCallbacks()
        val controller = Robolectric.buildActivity(GameRankActivity::class.java).setup()
        // Waits for a ranking, so its fragments are in place before the screen is torn down.
        shownRanking(controller.get())
        controller.pause().stop().destroy()
        assertEquals(before, downloadCallbacks())
    }

    @Test
    fun theSecondAndThirdPlacesDownloadButtonsTakeATapOnTheScreen() {
        val activity = Robolectric.buildActivity(GameRankActivity::class.java).setup().get()
        val ranking = shownRanking(activity)
        // once the list shows, in place of the loading frame
        runUntil { ranking.requireViewById<View>(R.id.fl_late_init_progress).visibility == View.GONE }
        val places = listOf(R.id.ic_second, R.id.ic_third).map { ranking.requireViewById<View>(it) }
        val urls = places.map { (it.tag as RankItemData).url }
        try {
            for (place in places) {
                val button = place.requireViewById<View>(R.id.tv_download)
                // Window coordinates, which match what dispatchTouchEvent on the decor view
                // expects.
                val at = IntArray(2).also { button.getLocationInWindow(it) }
                val time = SystemClock.uptimeMillis()
                // A down and an up at the same time and point, centred horizontally and 2 px above
                // the button's bottom edge, so the tap must reach the button even near its lower
                // edge.
                for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) activity.window.decorView.dispatchTouchEvent(
                    MotionEvent.obtain(time, time, action, at[0] + button.width / 2f, at[1] + button.height - 2f, 0))
            }
            // Both taps must have started their downloads.
            runUntil { urls.all { DownloadManager.getInstance().getDownload(it) != null } }
        } finally {
            // These urls are not the rule's, so they are removed here, even when the test fails.
            urls.forEach { DownloadManager.getInstance().removeDownload(it) }
        }
    }

    @Test
    fun scrollingToTheEndOfTheListAsksForTheNextPage() {
        val activity = Robolectric.buildActivity(GameRankActivity::class.java).setup().get()
        val ranking = shownRanking(activity)
        // Taken after the first page loaded; the check below expects only page 2's request from
        // it.
        val requests = StubRequests()
        ranking.requireViewById<XRecyclerView>(R.id.rv_rank).scrollBy(0, 10_000)
        // the catalogue has fewer games than a page
        runUntil { ShadowToast.getTextOfLatestToast() == "没有更多数据了" }
        // Exactly one /roll request for page 2: the end was reached once, and the empty answer was
        // not asked for again.
        assertEquals(listOf("group=game&period=all&page=2"),
            requests.list().filter { "/roll?" in it }.map { it.substringAfter('?').substringBefore(' ') })
        // Still 8, since page 2 added nothing.
        assertEquals(8, ranking.titles().size)
    }
}

/*
 * Opens MainActivity's find tab and drives GameCenterFragment, its paged FindGameFragment lists
 * and the TagFilterPopup category filter against the stub server. openFindTab clicks the tab and
 * waits for the pager's adapter. shownList then finds the fragment of the current page and waits
 * for its adapter, so each assertion sees loaded data. The tests cover a download from a list row,
 * the sort tabs and category filter, removal of download callbacks when the activity is destroyed,
 * and the paging and refresh requests recorded by StubRequests.
 */
package app.filter.popup

import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.download.task.ForgetDownload
import app.download.task.downloadCallbacks
import app.game.install.DownloadManager
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.StubRequests
import com.jaldevex.install.ui.pullDown
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.withText
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment

/** The find tab (GameCenterFragment, FindGameFragment, TagFilterPopup). Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class GameCenterFragmentTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/shadow_blade.apk"

    @get:Rule
    val forget = ForgetDownload(url)

    @Before
    fun setUp() {
        ShadowEnvironment.addExternalDir("emulated")
    }

    private lateinit var controller: ActivityController<MainActivity>

    private fun openFindTab(): GameCenterFragment {
        // The controller is kept so that the lifecycle test can pause, stop and destroy the
        // activity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.requireViewById<TextView>(R.id.tv_tab_find).performClick()
        // single() throws unless the tab click left exactly one GameCenterFragment.
        val center = activity.supportFragmentManager.fragments.filterIsInstance<GameCenterFragment>().single()
        runUntil { center.binding.gamePager.adapter != null }
        return center
    }

    /** The list of the tab shown, once loaded. */
    private fun GameCenterFragment.shownList(): FindGameFragment {
        // A lambda, so each poll looks up the tag "f" plus the pager's current item anew and
        // follows a tab switch.
        val page = { childFragmentManager.findFragmentByTag("f" + binding.gamePager.currentItem) as FindGameFragment? }
        runUntil { page()?.adapter != null }
        return page()!!
    }

    private fun FindGameFragment.titles() = adapter!!.games.map { it.title }

    @Test
    fun aDownloadButtonDownloadsAndTheTabsAndTheCategoryFilterSwitchTheList() {
        val center = openFindTab()
        val hot = center.shownList()
        // The first tab lists 8 games. The clicked button sits at position 1, the game whose
        // download is at url.
        assertEquals(listOf(8, "龙域传说", "暗影刀锋"), hot.titles().let { listOf(it.size) + it.take(2) })
        val button = hot.binding.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.requireViewById<TextView>(R.id.tv_download)
        button.performClick()
        assertEquals("暗影刀锋", DownloadManager.getInstance().getDownload(url).name)
        // The button's label turns to "安装" once the download has finished.
        runUntil { button.text == "安装" }

        center.binding.typeIndicator.withText("最新更新").performClick()
        assertEquals("星际猎人", center.shownList().titles()[0])
        center.binding.typeIndicator.withText("最高评分").performClick()
        assertEquals(listOf("龙域传说", "星海远征"), center.shownList().titles().take(2))

        center.binding.classify.performClick()
        center.tagPopup!!.contentView.withText("策略").performClick()
        assertEquals("策略", center.binding.title.text.toString())
        // Choosing "策略" renames the title at once, but the list reloads, so the wait polls until
        // it holds just those two games.
        runUntil { center.shownList().titles() == listOf("星海远征", "三国群英策") }
        // the selected category again drops the filter
        runUntil { !center.tagPopup!!.isShowing }
        center.binding.classify.performClick()
        center.tagPopup!!.contentView.withText("策略").performClick()
        assertEquals("发现游戏", center.binding.title.text.toString())
        runUntil { center.shownList().titles().size == 8 }
    }

    @Test
    fun aClosedFindTabLeavesNoListenerWithTheDownloadManager() {
        val before = downloadCallbacks()
        openFindTab().shownList()
        controller.pause().stop().destroy()
        assertEquals(before, downloadCallbacks())
    }

    @Test
    fun scrollingToTheEndAsksForTheNextPageAndPullingDownReloadsTheFirst() {
        val list = openFindTab().shownList()
        val requests = StubRequests()
        val recycler = list.binding.recyclerView
        // A scroll far past the end makes the list ask for page 2.
        recycler.scrollBy(0, 10_000)
        // the catalogue has fewer games than a page: page 2 is empty and paging ends
        runUntil { "page=2" in requests.list().joinToString() }
        // Each poll scrolls a further 100 px so the footer reading "没有更多了" is laid out. The helper
        // gives false instead of throwing while it is absent.
        runUntil {
            recycler.scrollBy(0, 100)
            recycler.findViewWithText("没有更多了")
        }
        // The list is at its top before pullDown, and the wait confirms it cannot scroll up any
        // further.
        recycler.scrollToPosition(0)
        runUntil { !recycler.canScrollVertically(-1) }
        list.binding.swipeRefresh.pullDown()
        runUntil { "tid=&order=hot&page=1" in requests.list().joinToString() && !list.binding.swipeRefresh.isRefreshing }
        // List requests are filtered by "hjlistjson" and cut to their query string. Only the
        // page-2 request and then the refreshed page 1 must appear.
        assertEquals(listOf("tid=&order=hot&page=2", "tid=&order=hot&page=1"),
            requests.list().filter { "hjlistjson" in it }.map { it.substringAfter('?').substringBefore(' ') })
        // After the refresh the list again holds the 8 games of page 1.
        assertEquals(8, list.titles().size)
    }

    /**
     * withText throws NoSuchElementException when no view carries the text, which is mapped to
     * false.
     */
    private fun View.findViewWithText(text: String) = try { withText(text).isShown } catch (e: NoSuchElementException) { false }
}

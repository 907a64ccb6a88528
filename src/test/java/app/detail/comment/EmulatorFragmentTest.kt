/*
 * Robolectric tests that open the main activity on its emulator tab. They check the ROM list per
 * system, a download whose button then opens the system's emulator app, that no download listener
 * outlives the activity, and the paging of the all list. Each test runs under a ForgetDownload
 * rule for url, and setUp gives the app external storage and write permission before any activity
 * is built.
 */
package app.detail.comment

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.download.task.ForgetDownload
import app.download.task.downloadCallbacks
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.StubRequests
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.withText
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The emulator tab (EmulatorFragment, EmulatorListFragment). Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class EmulatorFragmentTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/super_mario_bros.nes"

    @get:Rule
    val forget = ForgetDownload(url)

    @Before
    fun setUp() {
        ShadowEnvironment.addExternalDir("emulated")
        // Done before openTab builds the activity, so the download in the first test has storage
        // and permission from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Kept so a test can drive the activity's lifecycle and read the activities it starts.
     */
    private lateinit var activity: MainActivity

    /** The emulator tab's list on screen, once it shows its games. */
    private fun openTab(): Pair<Fragment, () -> RecyclerView?> {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.requireViewById<View>(R.id.tv_tab_emulator).performClick()
        val tab = activity.supportFragmentManager.findFragmentByTag("tab2")!!
        val pager = tab.requireView().requireViewById<ViewPager2>(R.id.vp_game)
        runUntil { pager.adapter != null }
        // Relies on ViewPager2's fragment adapter tagging each page fragment "f" plus its item id,
        // here the position. It looks the page up on every call because the shown page changes
        // with the chosen system.
        val shownList = { tab.childFragmentManager.findFragmentByTag("f" + pager.currentItem)?.view?.findViewById<RecyclerView>(R.id.rv_list) }
        runUntil { shownList()?.names()?.isNotEmpty() == true }
        return tab to shownList
    }

    /**
     * Names of the rows laid out now; rows without tv_name, such as header or footer views, are
     * dropped by mapNotNull.
     */
    private fun RecyclerView.names() = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.tv_name)?.text?.toString() }

    @Test
    fun aSystemTabListsItsRomsAndADownloadedRomOpensInItsEmulator() {
        val (tab, shownList) = openTab()
        // the first tab lists every system's ROMs; the GBA tab only GBA's
        val all = shownList()!!
        assertEquals(listOf("超级马力欧兄弟", "魂斗罗", "拳皇97"), all.names())
        tab.requireView().requireViewById<View>(R.id.mi_type).withText("GBA").performClick()
        runUntil { shownList()?.names()?.isNotEmpty() == true }
        assertEquals(listOf("口袋妖怪 绿宝石", "塞尔达传说 缩小帽"), shownList()!!.names())

        // a ROM downloads, then opens in the emulator app for its system
        val button = all.getChildAt(0).requireViewById<TextView>(R.id.tv_download)
        assertEquals("下载", button.text.toString())
        button.performClick()
        // Waits until the download is complete and the same button shows the open label.
        runUntil { all.getChildAt(0).requireViewById<TextView>(R.id.tv_download).text.toString() == "打开" }
        all.getChildAt(0).requireViewById<View>(R.id.tv_download).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.xiawaninstall.tool.emu1", started.component!!.packageName)
        assertTrue(started.getStringExtra("path")!!.endsWith("super_mario_bros.nes"))
        // The started intent targets the emulator package for NES and carries the file path and
        // the system type as extras.
        assertEquals("nes", started.getStringExtra("type"))
    }

    @Test
    fun aClosedEmulatorTabLeavesNoListenerWithTheDownloadManager() {
        val before = downloadCallbacks()
        openTab()
        controller.pause().stop().destroy()
        // Whatever downloadCallbacks() returns must be back to its earlier state once the activity
        // is destroyed, so the tab removes what it registered.
        assertEquals(before, downloadCallbacks())
    }

    @Test
    fun theAllListAsksForEachNextPageInTurnAndEndsWithItsEndText() {
        val list = openTab().second() as XRecyclerView
        // The first page was loaded before this point; the later check trims each paged request to
        // the query between "v=3&" and the first space.
        val requests = StubRequests()
        runUntil {
            // Each round scrolls further and then looks for the end footer, so each page load gets
            // a scroll of its own.
            list.scrollBy(0, 10_000)
            list.getChildAt(list.childCount - 1).let { it is FrameLayout && (it.getChildAt(0) as TextView).text == "没有更多了" }
        }
        // 11 ROMs: a page of 10, one of 1, then none
        assertEquals(listOf("clsid=0&page=2", "clsid=0&page=3"),
            requests.list().filter { "/emulist?" in it }.map { it.substringAfter("v=3&").substringBefore(' ') })
        // 11 items: the 10 from the first page plus 1 from page 2; the empty page 3 added none.
        assertEquals(11, list.adapter!!.adapter.itemCount)
    }
}

/*
 * Checks MainActivity's home tab against the stub server. Each navigation entry and the daily-find
 * image start their own screen, and a download started from a recommendation row raises the
 * header's count. The editor picks open a list whose buttons start downloads, and
 * RecommendScorePager shows its slots again when it is given a longer list. The ForgetDownload
 * rule prepares download storage and removes the task for url around each test. home() is the
 * shared entry point and returns only once the editor picks block shows its title.
 */
package app.detail.comment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.task.ForgetDownload
import app.download.task.clearDownloads
import app.game.install.DownloadManager
import app.install.adapter.GameListAdapter2
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.home.DailyFindActivity
import com.jaldevex.install.ui.home.HomeApplicationActivity
import com.jaldevex.install.ui.home.HomeGameActivity
import com.jaldevex.install.ui.home.HomeNewsActivity
import com.jaldevex.install.ui.home.RecommendScrollDetailActivity
import com.jaldevex.install.ui.home.h5game.GameH5Activity
import com.jaldevex.install.ui.rank.GameRankActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.withText
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import e.a.a.launcher.DensityUtil
import com.jaldevex.install.widget.RecommendScorePager
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The home page's ways into the list screens. Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class HomeRecommendFragmentTest {
    // the game whose download a test starts
    private val url = "https://d1.cdn.example/files/star_expedition.xapk"

    @get:Rule
    val forget = ForgetDownload(url)

    @Before
    fun setUp() {
        // Adds an "emulated" external directory to Robolectric's environment before any activity
        // is built.
        ShadowEnvironment.addExternalDir("emulated")
    }

    /** MainActivity on its home tab, once the home data and the picks' icons are shown. */
    private fun home(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The home data counts as shown once the editor picks' tv_title reads "小编推荐". Until then
        // findViewById may return null, and the safe-call chain yields false.
        runUntil { activity.findViewById<View>(R.id.ic_editor_recommend)?.findViewById<TextView>(R.id.tv_title)?.text == "小编推荐" }
        return activity
    }

    @Test
    fun navigationEntriesAndTheDailyFindOpenTheirScreens() {
        val activity = home()
        val navigation = activity.requireViewById<View>(R.id.ll_navigation)
        // The five entries are clicked in order, and each started component is read right away.
        // nextStartedActivity removes the intent it returns, so each read yields that click's
        // intent and the results line up by position with screens.
        val opened = listOf("游戏", "应用", "资讯", "排行榜", "在线玩").map {
            navigation.withText(it).performClick()
            shadowOf(activity).nextStartedActivity.component!!.className
        }
        activity.requireViewById<View>(R.id.iv_daily_find).performClick()
        val screens = listOf(HomeGameActivity::class.java, HomeApplicationActivity::class.java, HomeNewsActivity::class.java,
            GameRankActivity::class.java, GameH5Activity::class.java, DailyFindActivity::class.java)
        assertEquals(screens.map { it.name }, opened + shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDownloadStartedFromAHomeRowCountsInTheHeader() {
        // A task left by another test would make the badge show a count. The list is emptied
        // before asserting GONE, and again in finally, so a failing assert does not leave this
        // test's task behind.
        clearDownloads()
        val activity = home()
        val badge = activity.requireViewById<TextView>(R.id.tv_download_number)
        assertEquals(View.GONE, badge.visibility)
        val row = activity.requireViewById<View>(R.id.recommend_steam).requireViewById<RecyclerView>(R.id.rv_recommend)
        runUntil { row.childCount > 0 }
        // Install on the first item of the row must make the badge visible with "1" straight after
        // the click, with no wait.
        row.getChildAt(0).requireViewById<View>(R.id.tv_recommend_item_install).performClick()
        try {
            assertEquals(listOf(View.VISIBLE, "1"), listOf(badge.visibility, badge.text.toString()))
        } finally {
            clearDownloads()
        }
    }

    @Test
    fun theEditorPicksPreviewOpensItsGamesWhoseButtonsDownload() {
        val activity = home()
        activity.requireViewById<View>(R.id.ic_editor_recommend).performClick()
        // The preview's started intent builds RecommendScrollDetailActivity. games reads the view
        // holder of every adapter position, so each item must already be laid out: an unbound
        // position gives null and the !! throws.
        val detail = Robolectric.buildActivity(RecommendScrollDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = detail.requireViewById<RecyclerView>(R.id.rv_recommend_scroll_container)
        val games = (list.adapter as GameListAdapter2).let { adapter -> (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView } }
        assertEquals("小编推荐", detail.requireViewById<TextView>(R.id.tv_title).text.toString())
        // The third game's button reads "预约" rather than "下载". Only the second game, at index 1,
        // is clicked below.
        assertEquals(listOf("暗影刀锋" to "下载", "星海远征" to "下载", "星际猎人" to "预约"), games.map {
            it.requireViewById<TextView>(R.id.tv_name).text.toString() to it.requireViewById<TextView>(R.id.tv_download).text.toString()
        })

        games[1].requireViewById<View>(R.id.tv_download).performClick()
        // The click registers the task under url at once, with the game's name. The wait ends at
        // downtype 3, the value DownloadManagerTest asserts for a task that ran to a complete
        // file.
        assertEquals("星海远征", DownloadManager.getInstance().getDownload(url).name)
        runUntil { DownloadManager.getInstance().getDownload(url).downtype == 3 }
    }

    @Test
    fun theScorePagerShowsTheSlotsOfItsLastPageAgainWhenALongerListFillsThem() {
        val pager = home().requireViewById<RecommendScorePager>(R.id.recommend_hotPro)
        // Eight games with ids "0" to "7", names "游戏0" to "游戏7" and scores "9.0" to "9.7". The
        // first setData gives only the first five.
        val games = List(8) { GameItemData("$it", "", "游戏$it", null, tags = null, downloadUrl = null, version = null, score = "9.$it") }
        pager.setData(games.take(5))
        // withText throws while no view carries the text, so runCatching turns that into false
        // until "游戏4" is shown.
        runUntil { runCatching { pager.withText("游戏4").isShown }.getOrDefault(false) }
        pager.setData(games)
        // each name's slot is the frame two levels up
        assertEquals(List(4) { View.VISIBLE }, (4..7).map { (pager.withText("游戏$it").parent.parent as View).visibility })
        // and each icon has the view's 16dp corners
        val icon = (pager.withText("游戏4").parent as ViewGroup).getChildAt(0) as CornerImageView
        // The expected radius is dpToPx(16) truncated to an int and then widened. At a density of
        // 1.33, for example, 21.28 px becomes 21.0, and the first corner must equal it.
        assertEquals(DensityUtil.dpToPx(icon.context, 16f).toInt().toFloat(), icon.corners[0])
    }
}

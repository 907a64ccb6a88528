/*
 * Covers the game detail page in two tests. The first reaches the page from a search result and
 * checks its name, size, two tabs, introduction, gift packs and comments. It builds each screen
 * from the intent the previous one started, so the search result's intent must carry the
 * GameItemData the page reads. The second has a guest use the collection toggle and log in.
 * StubRequests, created before the login, is used to wait for the status request that follows it.
 * The test then toggles the collection and checks that a second page built later reads the
 * collected state from the server.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.download.task.prepareDownloads
import app.user.LoginManager
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.ui.StubRequests
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.settle
import com.jaldevex.install.ui.user.logInFrom
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class DetailPageActivityTest {
    @Test
    fun aSearchResultOpensItsDetailPageWithDetailsAndComments() {
        prepareDownloads()
        val search = Robolectric.buildActivity(GameSearchActivity::class.java,
            Intent().putExtra("search", "暗影刀锋")).setup().get()
        // Waits until the search list has laid out more than one child.
        runUntil { search.recyclerView.childCount > 1 }
        search.recyclerView.getChildAt(0).performClick()
        // The result row starts the detail page for a result, so the intent is taken from the
        // started-for-result queue.
        val started = shadowOf(search).nextStartedActivityForResult
        assertEquals(DetailPageActivity::class.java.name, started.intent.component!!.className)
        // The intent carries the game as a parcelable under "data"; 1001 is the id of the first
        // result for this search.
        assertEquals("1001", started.intent.getParcelableExtra<GameItemData>("data")!!.id)

        val page = Robolectric.buildActivity(DetailPageActivity::class.java, started.intent).setup().get()
        val pager = page.requireViewById<ViewPager>(R.id.vp_detail)
        // The pager's adapter is set once the game's details have loaded, after which the header
        // texts below are filled.
        runUntil { pager.adapter != null }
        assertEquals("暗影刀锋", page.requireViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("601.05KB", page.requireViewById<TextView>(R.id.tv_size).text.toString())
        // The install button repeats the size shown beside the name.
        assertEquals("下载 (601.05KB)", page.requireViewById<TextView>(R.id.tv_install).text.toString())
        // Two tabs: details and comments.
        assertEquals(2, pager.adapter!!.count)
        // the details tab: introduction and the game's two gift packs
        runUntil { page.findViewById<TextView>(R.id.tv_detailed_introduction)?.text?.contains("横版动作手游") == true }
        assertEquals(2, page.requireViewById<LinearLayout>(R.id.ll_gift_pack_info).childCount)
        // the comments tab has loaded the game's comments
        pager.currentItem = 1
        // The comments tab counts as loaded once its no-comment view is gone.
        runUntil { page.findViewById<View>(R.id.tv_no_comment)?.visibility == View.GONE }
    }

    @Test
    fun theCollectionToggleAsksAGuestToLogInThenAddsAndRemovesTheGame() {
        // Starts as a guest, so the first tap on the toggle leads to a login.
        LoginManager.clearSession(RuntimeEnvironment.getApplication())
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DetailPageActivity.start(caller, GameItemData.createEmptyData("1005"), "游戏")
        val page = Robolectric.buildActivity(DetailPageActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        runUntil { page.requireViewById<ViewPager>(R.id.vp_detail).adapter != null }
        val collection = page.requireViewById<View>(R.id.iv_collection)
        collection.performClick()
        // Created before logging in, so only requests from the login on are listed.
        val requests = StubRequests()
        logInFrom(page, "gamer2", "abcdef")
        // the status that the login's return asks for has come back before the second tap
        runUntil { requests.list().any { "/installer/collectionstatus" in it } }
        // Gives the status response time to be applied before the toggle is tapped again.
        settle(500)
        collection.performClick()
        runUntil { collection.isSelected }
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        // a page opened later reads the status from the server
        DetailPageActivity.start(caller, GameItemData.createEmptyData("1005"), "游戏")
        // A second, separate page for the same game, whose toggle state can only come from the
        // server.
        val again = Robolectric.buildActivity(DetailPageActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        runUntil { again.requireViewById<View>(R.id.iv_collection).isSelected }
        // The first page's toggle is tapped again to remove the game.
        collection.performClick()
        runUntil { !collection.isSelected }
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast())
    }
}

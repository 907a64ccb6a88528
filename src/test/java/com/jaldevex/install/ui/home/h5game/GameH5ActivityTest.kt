/*
 * Tests the browser-games screen. Its online tab shows a paged list under a banner header, and its
 * small-games tab is paged and filtered by class through a popup. items() reads the inner
 * adapter's count, paging is triggered by scrolling far past the end, and a refresh is triggered
 * by calling the SwipeRefreshLayout's listener directly. Tapping a row must start H5DetailActivity
 * with a "type" (0 on the online tab, 1 on the small-games tab) and the game's "id".
 */
package com.jaldevex.install.ui.home.h5game

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.download.task.prepareDownloads
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Needs the stub server (stubs/server): 11 online games (2 with banners), 11 small games in 2 classes. */
@RunWith(RobolectricTestRunner::class)
class GameH5ActivityTest {
    @Before
    fun setUp() {
        // Sets up the download code before any screen is built.
        prepareDownloads()
    }

    /**
     * Counts the wrapped adapter's items, so XRecyclerView's own extra rows are left out; the
     * banner header is one of the inner adapter's items.
     */
    private fun XRecyclerView.items() = adapter!!.adapter.itemCount

    // what the layout calls when the user pulls the list down
    private fun SwipeRefreshLayout.pull() = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.let { (it.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }

    @Test
    fun onlineGamesShowUnderTheirBannerPageOnAndOpenTheirDetail() {
        val activity = Robolectric.buildActivity(GameH5Activity::class.java).setup().get()
        val list = activity.requireViewById<XRecyclerView>(R.id.rv_h5_online)
        runUntil { list.adapter != null && list.childCount > 1 }
        assertEquals(11, list.items()) // the banner header and a page of 10
        val banner = list.getChildAt(0).requireViewById<ViewGroup>(R.id.bvp_banner)
        assertEquals(2, (banner.getChildAt(0) as ViewPager2).adapter!!.itemCount)

        // 100,000 px reaches the end whatever the row heights, which makes the list ask for page
        // 2. With 11 online games, page 2 adds one: 1 banner plus 11 games makes 12.
        list.scrollBy(0, 100_000)
        runUntil { list.items() == 12 }
        // Reaching the end again asks for page 3, which comes back empty, shown as a toast; the
        // count must stay 12.
        list.scrollBy(0, 100_000)
        runUntil { ShadowToast.getTextOfLatestToast() == "没有更多数据了" }
        assertEquals(12, list.items())
        // pull to refresh starts over from page 1
        activity.requireViewById<SwipeRefreshLayout>(R.id.srl_body).pull()
        // 11 again, the banner and page 1's ten, so a refresh replaces the rows instead of
        // appending to them.
        runUntil { list.items() == 11 }

        // Position 1 is the first game after the banner, the one with id "5001".
        list.scrollToPosition(1)
        runUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(H5DetailActivity::class.java.name, detail.component!!.className)
        assertEquals(listOf(0, "5001"), listOf(detail.getIntExtra("type", -1), detail.getStringExtra("id")))
    }

    @Test
    fun smallGamesPageOnAndTheFilterShowsOneClass() {
        val activity = Robolectric.buildActivity(GameH5Activity::class.java).setup().get()
        val filter = activity.requireViewById<View>(R.id.iv_filter)
        // INVISIBLE keeps its layout space. The filter is shown only once the pager moves to tab
        // 1.
        assertEquals(View.INVISIBLE, filter.visibility)
        activity.requireViewById<ViewPager>(R.id.vp_main).currentItem = 1
        assertEquals(View.VISIBLE, filter.visibility)
        val list = activity.requireViewById<XRecyclerView>(R.id.rv_h5_small)
        runUntil { list.adapter != null && list.childCount > 1 }
        // No banner here: page 1 is ten games, and the eleventh comes with page 2.
        assertEquals(10, list.items())
        list.scrollBy(0, 100_000)
        runUntil { list.items() == 11 }

        filter.performClick()
        // The filter opens a PopupWindow whose content view holds one TextView per class.
        val options = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup
        val leisure = (0 until options.childCount).map { options.getChildAt(it) as TextView }.single { it.text == "休闲" }
        leisure.performClick()
        // Filtering starts over with the one class: 6 games, fewer than a page of ten.
        runUntil { list.items() == 6 }
        assertTrue(filter.isSelected)
        runUntil { list.childCount > 1 }
        assertEquals("跳一跳", list.getChildAt(0).requireViewById<TextView>(R.id.tv_title).text)
        // the chosen class again: all classes
        leisure.performClick()
        runUntil { list.items() == 10 }
        // The filter's selected state marks whether a class is in force.
        assertTrue(!filter.isSelected)

        // With no filter, the first row is "5004" of type 1.
        list.getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(1, "5004"), listOf(detail.getIntExtra("type", -1), detail.getStringExtra("id")))
    }
}

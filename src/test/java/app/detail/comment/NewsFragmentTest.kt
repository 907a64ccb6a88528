/*
 * Opens HomeNewsActivity on its own and checks NewsFragment's list against the stub server's
 * articles. The first load holds ten, reaching the end adds the eleventh, and a second end adds
 * nothing. It also checks that an article row and a banner each start NewsWebActivity with their
 * article's URL. The activity is kept in the news field so that opened() can read the intents it
 * started.
 */
package app.detail.comment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.ui.home.HomeNewsActivity
import com.jaldevex.install.ui.home.NewsWebActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.settle
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The news screen (HomeNewsActivity with NewsFragment). Needs the stub server (stubs/server): 11 articles, 2 in the banner. */
@RunWith(RobolectricTestRunner::class)
class NewsFragmentTest {
    private lateinit var news: HomeNewsActivity

    private fun openNews(): XRecyclerView {
        val app = RuntimeEnvironment.getApplication()
        news = Robolectric.buildActivity(HomeNewsActivity::class.java, Intent(app, HomeNewsActivity::class.java)).setup().get()
        // Waits for more than two children in the list, with the elvis counting a missing view as
        // zero children.
        runUntil { news.findViewById<XRecyclerView>(R.id.rv_news)?.childCount ?: 0 > 2 }
        return news.requireViewById(R.id.rv_news)
    }

    /**
     * XRecyclerView wraps the fragment's adapter. The inner NewsListAdapter is fetched, and the
     * ids of its dataSource are returned in order.
     */
    private fun articles(list: XRecyclerView) = (list.adapter!!.adapter as NewsFragment.NewsListAdapter).dataSource.map { it.id }

    @Test
    fun tenArticlesComeFirstAndTheRestOnceTheListEnds() {
        val list = openNews()
        assertEquals(10, articles(list).size)
        list.scrollBy(0, 100_000)
        runUntil { articles(list).size == 11 }
        // at the end again: nothing is left, nothing is added twice and the footer's "正在加载…" goes
        list.scrollBy(0, 100_000)
        settle()
        // The last child is the footer, and its first child must be hidden.
        assertEquals(View.GONE, (list.getChildAt(list.childCount - 1) as ViewGroup).getChildAt(0).visibility)
        // A distinct count equal to the full count of 11 shows that no article was appended twice.
        assertEquals(11, articles(list).distinct().size)
        assertEquals(11, articles(list).size)
    }

    @Test
    fun anArticleAndABannerOpenTheirArticlePages() {
        val list = openNews()
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title)?.text == "《荒岛求生》评测：孤独而迷人的生存体验" }
        row.performClick()
        assertEquals("https://news.example/app/m/articledetailN?v=1&id=30007", opened())
        val banner = list.getChildAt(0).findViewById<TextView>(R.id.tv_banner_title)!!
        assertEquals("端午活动：领取限定礼包", banner.text.toString())
        (banner.parent as View).performClick()
        assertEquals("https://news.example/app/m/articledetailN?v=1&id=30006", opened())
    }

    private fun opened(): String {
        val started = shadowOf(news).nextStartedActivity
        assertEquals(NewsWebActivity::class.java.name, started.component!!.className)
        // The "url" extra must be present; !! fails the test if it is missing.
        return started.getStringExtra("url")!!
    }
}

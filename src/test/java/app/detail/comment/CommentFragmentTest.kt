/*
 * Robolectric tests that open a game's detail page from a plain activity and check its comment
 * list: paging, the refresh spinner of an empty list, likes, and replies. Each test begins as a
 * guest because the session is cleared first. The helpers find a comment's row by its text among
 * the rows on screen and read a row's text views.
 */
package app.detail.comment

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.user.LoginManager
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.StubRequests
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.settle
import com.jaldevex.install.ui.user.logInFrom
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The comments tab of a game's page. Needs the stub server (stubs/server), fresh: comments are liked and added. */
@RunWith(RobolectricTestRunner::class)
class CommentFragmentTest {
    /**
     * Runs before each test, so the reply test has to go through the login step itself.
     */
    @Before
    fun asGuest() = LoginManager.clearSession(RuntimeEnvironment.getApplication())

    /**
     * Set by each test that opens a page; the reply test logs in from it.
     */
    private lateinit var page: DetailPageActivity

    /**
     * Starts the detail page through DetailPageActivity.start and builds it from the intent that
     * start put out. It then selects pager item 1 and waits until the comment list has more than
     * one child.
     */
    private fun openComments(id: String): XRecyclerView {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DetailPageActivity.start(caller, GameItemData.createEmptyData(id), "游戏")
        page = Robolectric.buildActivity(DetailPageActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val pager = page.requireViewById<ViewPager>(R.id.vp_detail)
        // ViewPager ignores a current item set before it has an adapter, so the wait must come
        // first.
        runUntil { pager.adapter != null }
        pager.currentItem = 1
        runUntil { page.findViewById<XRecyclerView>(R.id.xrv_comment)?.childCount ?: 0 > 1 }
        return page.requireViewById(R.id.xrv_comment)
    }

    /**
     * Only rows laid out on screen are searched, and first throws when none shows the text, so a
     * comment scrolled out of view fails the test.
     */
    private fun XRecyclerView.row(comment: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_content)?.text == comment }

    /**
     * Reads a TextView inside this row as a String; requireViewById throws if the id is missing.
     */
    private fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun commentsComeTenToAPageAndTheNextPageLoadsAtTheEnd() {
        val list = openComments("1004")
        // The count is taken from the inner adapter, not XRecyclerView's wrapper, so only comments
        // are counted.
        assertEquals(10, list.adapter!!.adapter.itemCount)
        // Scrolling far past the end makes the list ask for its next page, which for game 1004
        // brings the last 2 comments.
        list.scrollBy(0, 100_000)
        runUntil { list.adapter!!.adapter.itemCount == 12 }
        list.scrollBy(0, 100_000)
        // Once a request returns no more comments, the last child is a FrameLayout whose first
        // child shows the end text.
        runUntil { list.getChildAt(list.childCount - 1).let { it is android.widget.FrameLayout && (it.getChildAt(0) as TextView).text == "没有更多了" } }
        // The request that found the end added nothing, so the count stays at 12.
        assertEquals(12, list.adapter!!.adapter.itemCount)
    }

    @Test
    fun aReloadThatStillFindsNoCommentEndsItsSpinner() {
        // game 1002 has no comments
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DetailPageActivity.start(caller, GameItemData.createEmptyData("1002"), "游戏")
        page = Robolectric.buildActivity(DetailPageActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        runUntil { page.findViewById<View>(R.id.srl_comment) != null }
        // The page settles first, so the spinner checked below belongs to the reload and not to
        // the first load.
        settle()
        // back from posting a comment: the list reloads
        shadowOf(page).callOnActivityResult(12001, Activity.RESULT_OK, null)
        val spinner = page.requireViewById<SwipeRefreshLayout>(R.id.srl_comment)
        // The spinner must start for the reload. The 5 s wait then shows that it stops even though
        // the reload again finds no comment.
        assertEquals(true, spinner.isRefreshing)
        runUntil(5_000) { !spinner.isRefreshing }
    }

    @Test
    fun aLikeCountsOnce() {
        val list = openComments("1001")
        val row = list.row("打击感很棒，联机很流畅。")
        // The count is read from the row, so the check below is relative to what the list showed.
        val likes = row.text(R.id.tv_like_count).toInt()
        row.requireViewById<View>(R.id.iv_like).performClick()
        // The row is looked up again for each check rather than reusing row, because the updated
        // comment may be bound to another view.
        runUntil { list.row("打击感很棒，联机很流畅。").text(R.id.tv_like_count) == "${likes + 1}" }
        // liked already: a second tap sends nothing
        list.row("打击感很棒，联机很流畅。").requireViewById<View>(R.id.iv_like).performClick()
        settle()
        // After settling, a second request would have come back, yet the count is still one more
        // than before the first tap.
        assertEquals("${likes + 1}", list.row("打击感很棒，联机很流畅。").text(R.id.tv_like_count))
    }

    @Test
    fun aGuestLogsInToReplyAndTheReplyShowsUnderTheComment() {
        val list = openComments("1001")
        val replies = list.row("新手礼包已领，感谢！").text(R.id.tv_reply_count).toInt()
        list.row("新手礼包已领，感谢！").requireViewById<View>(R.id.iv_reply).performClick()
        // It is created before logging in, so that the wait below can see the list request that
        // the login's return causes.
        val requests = StubRequests()
        logInFrom(page)
        // the list that the login's return reloads has come back before the reply is sent
        runUntil { requests.list().any { "/api/List" in it } }
        // Gives the reloaded rows time to bind before the row is looked up and tapped again.
        settle(500)
        list.row("新手礼包已领，感谢！").requireViewById<View>(R.id.iv_reply).performClick()
        // Logged in now, the tap opens the reply popup, which Robolectric's application shadow
        // keeps as the latest PopupWindow.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.requireViewById<View>(R.id.tv_send).performClick()
        // Sending with an empty field is refused with a toast, and the popup stays open.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast())
        popup.contentView.requireViewById<EditText>(R.id.et_reply).setText("领到了吗？")
        popup.contentView.requireViewById<View>(R.id.tv_send).performClick()
        runUntil { !popup.isShowing }
        assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast())
        // The popup closes once the reply is sent, and the row's reply count rises by one after
        // the list updates.
        runUntil { list.row("新手礼包已领，感谢！").text(R.id.tv_reply_count) == "${replies + 1}" }
    }
}

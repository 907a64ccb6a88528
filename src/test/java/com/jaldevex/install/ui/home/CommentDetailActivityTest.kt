/*
 * Opens game 1001's detail page, switches to its comments tab and taps a comment by its text,
 * which starts CommentDetailActivity for a result. The tests then check the replies shown, a like,
 * and a guest's reply. openComment keeps the detail page and the intent it started in fields. This
 * lets the reply test read the page's list and hand the detail screen's result back to it. asGuest
 * clears the session before every test, which is why the reply test must log in first.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.user.LoginManager
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.runUntil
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

/** One comment with its replies, opened from a game's comments tab. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class CommentDetailActivityTest {
    @Before
    fun asGuest() = LoginManager.clearSession(RuntimeEnvironment.getApplication())

    /**
     * Set by openComment; reading it before that call throws.
     */
    private lateinit var page: DetailPageActivity
    private lateinit var started: Intent

    private fun openComment(text: String): CommentDetailActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DetailPageActivity.start(caller, GameItemData.createEmptyData("1001"), "游戏")
        page = Robolectric.buildActivity(DetailPageActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val pager = page.requireViewById<ViewPager>(R.id.vp_detail)
        // The pager's adapter is only set once the detail data has loaded.
        runUntil { pager.adapter != null }
        pager.currentItem = 1
        // Elvis binds tighter than the comparison, so a list not yet found counts as 0 children
        // and the wait goes on.
        runUntil { page.findViewById<XRecyclerView>(R.id.xrv_comment)?.childCount ?: 0 > 1 }
        val list = page.requireViewById<XRecyclerView>(R.id.xrv_comment)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_content)?.text == text }.performClick()
        // The detail screen is started for a result; the intent is kept so the same request can be
        // answered later with receiveResult.
        started = shadowOf(page).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(CommentDetailActivity::class.java, started).setup().get()
    }

    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    @Test
    fun itShowsTheCommentWithItsRepliesAndSeeMoreDoesNotRepeatThem() {
        val detail = openComment("打击感很棒，联机很流畅。")
        assertEquals("老玩家", detail.text(R.id.tv_name))
        val replies = detail.requireViewById<LinearLayout>(R.id.ll_reply_preview)
        // a divider, then the reply
        assertEquals(2, replies.childCount)
        assertEquals("同感，新角色也很好用。", replies.getChildAt(1).requireViewById<TextView>(R.id.tv_content).text.toString())
        detail.requireViewById<View>(R.id.tv_see_more).performClick()
        // The count stays at 2 after see-more, so the reply already previewed is not added a
        // second time.
        assertEquals(2, replies.childCount)
    }

    @Test
    fun aLikeAddsOne() {
        val detail = openComment("新手礼包已领，感谢！")
        val likes = detail.text(R.id.tv_like_count).toInt()
        detail.requireViewById<View>(R.id.iv_like).performClick()
        // The count is compared as text with the old value plus one, e.g. 12 must become "13".
        runUntil { detail.text(R.id.tv_like_count) == "${likes + 1}" }
    }

    @Test
    fun aGuestLogsInFirstThenRepliesAndTheReplyShowsInTheListOnReturn() {
        val detail = openComment("新手礼包已领，感谢！")
        val list = page.requireViewById<XRecyclerView>(R.id.xrv_comment)
        fun replies() = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_content)?.text == "新手礼包已领，感谢！" }.requireViewById<TextView>(R.id.tv_reply_count).text.toString()
        // Reply count on this comment's row in the detail page's list, taken before replying.
        val before = replies().toInt()
        // As a guest this tap leads to a login instead of a reply box, so the button is tapped
        // again once logged in.
        detail.requireViewById<View>(R.id.iv_reply).performClick()
        logInFrom(detail)
        detail.requireViewById<View>(R.id.iv_reply).performClick()
        // The reply box is a popup window, found as the latest one shown in the application.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertEquals("回复 夏湾玩家：", popup.contentView.requireViewById<EditText>(R.id.et_reply).hint.toString())
        popup.contentView.requireViewById<EditText>(R.id.et_reply).setText("谢谢分享")
        popup.contentView.requireViewById<View>(R.id.tv_send).performClick()
        // The popup closes once the send has been answered.
        runUntil { !popup.isShowing }
        assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast())
        detail.requireViewById<View>(R.id.iv_back).performClick()
        // The two activities are built separately, so the result code the detail screen set on
        // going back is passed to the page here.
        shadowOf(page).receiveResult(started, shadowOf(detail).resultCode, null)
        // The page's row is expected to reload and show one more reply.
        runUntil { replies() == "${before + 1}" }
    }
}

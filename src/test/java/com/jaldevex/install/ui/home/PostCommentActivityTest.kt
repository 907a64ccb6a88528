/*
 * Drives the comment-writing screen through Robolectric in three cases: a guest who logs in on
 * demand, a post made on the game the screen was started for, and a login that is abandoned. Each
 * test starts with the session cleared and opens DetailPageActivity for game "1003". Started
 * intents are turned into a PostCommentActivity by building it from them, and results are handed
 * back with receiveResult. A posted comment is then looked for either in the page's list or
 * directly through InstallerApi.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.detail.comment.CommentFragment
import app.detail.comment.InstallerApi
import app.user.LoginManager
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.user.logInFrom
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

/** Writing a comment on a game. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class PostCommentActivityTest {
    /**
     * Runs before each test, so every test starts logged out whatever an earlier one logged in as.
     */
    @Before
    fun asGuest() = LoginManager.clearSession(RuntimeEnvironment.getApplication())

    /**
     * Builds the detail page from a GameItemData holding only the id "1003", the game the posts
     * below are checked against.
     */
    private fun openPage() = Robolectric.buildActivity(DetailPageActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
        DetailPageActivity::class.java).putExtra("data", GameItemData.createEmptyData("1003"))).setup().get()

    @Test
    fun aGuestLogsInFromTheGamePageThenPostsAndTheCommentTopsItsList() {
        val page = openPage()
        val pager = page.requireViewById<ViewPager>(R.id.vp_detail)
        runUntil { pager.adapter != null }
        // Tab 1 is the comments tab, of which the next line expects exactly one CommentFragment.
        pager.currentItem = 1
        // the comments tab has ended its first load, as the user sees it before writing
        val comments = page.supportFragmentManager.fragments.filterIsInstance<CommentFragment>().single()
        runUntil { comments.isLoaded() }
        // As a guest, the tap leads to the login, which logInFrom completes. Only the second tap's
        // start is the one read below.
        page.requireViewById<View>(R.id.rv_comment).performClick()
        logInFrom(page)
        page.requireViewById<View>(R.id.rv_comment).performClick()
        val started = shadowOf(page).nextStartedActivityForResult
        val post = Robolectric.buildActivity(PostCommentActivity::class.java, started.intent).setup().get()
        post.requireViewById<View>(R.id.tv_post).performClick()
        // An empty post is refused with a toast, and the screen stays open for the text set next.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        post.requireViewById<EditText>(R.id.et_content).setText("种菜很解压")
        post.requireViewById<View>(R.id.tv_post).performClick()
        runUntil { post.isFinishing }
        // Robolectric does not deliver results by itself. The post screen's result code is handed
        // to the page, whose comment list must then show the new comment in its first row.
        shadowOf(page).receiveResult(started.intent, shadowOf(post).resultCode, null)
        runUntil {
            val list = page.findViewById<XRecyclerView>(R.id.xrv_comment)
            list != null && list.childCount > 0 && list.getChildAt(0).findViewById<TextView>(R.id.tv_content)?.text == "种菜很解压"
        }
        assertEquals("夏湾玩家", page.requireViewById<XRecyclerView>(R.id.xrv_comment).getChildAt(0).requireViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun itPostsOnTheGameItWasOpenedFor() {
        val page = openPage()
        // Both calls only queue intents. The first is kept and the second is never read, so the
        // screen built from the first must take its game from its own intent, not from whatever
        // the later start set.
        PostCommentActivity.startForResult(page, "1003", "像素农场", 7)
        val first = shadowOf(page).nextStartedActivityForResult.intent
        // another game's comment screen opened since, as after a restore of this one
        PostCommentActivity.startForResult(page, "1004", "其他游戏", 7)
        val post = Robolectric.buildActivity(PostCommentActivity::class.java, first).setup().get()
        logInFrom(post)
        post.requireViewById<EditText>(R.id.et_content).setText("再来一局")
        post.requireViewById<View>(R.id.tv_post).performClick()
        runUntil { post.isFinishing }
        // Asks the server directly for page 1 of game "1003"'s comments; the post must be its
        // first entry.
        assertEquals("再来一局", InstallerApi.getCommentList("1003", 1).data!!.list!![0].comment)
    }

    @Test
    fun backingOutOfTheLoginClosesIt() {
        val page = openPage()
        PostCommentActivity.startForResult(page, "1003", "像素农场", 7)
        val post = Robolectric.buildActivity(PostCommentActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent).setup().get()
        // With a null password, logInFrom backs out of the login, as the test name says. The
        // writing screen must then finish rather than stay open without a user.
        logInFrom(post, password = null)
        assertTrue(post.isFinishing)
    }
}

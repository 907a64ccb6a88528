package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.detail.comment.InstallerApi
import app.user.LoginManager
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
    @Before
    fun asGuest() = LoginManager.clearSession(RuntimeEnvironment.getApplication())

    private fun openPostComment(): PostCommentActivity {
        val app = RuntimeEnvironment.getApplication()
        val page = Robolectric.buildActivity(DetailPageActivity::class.java,
            Intent(app, DetailPageActivity::class.java).putExtra("data", GameItemData.createEmptyData("1003"))).setup().get()
        PostCommentActivity.startForResult(page, "1003", "像素农场", 7)
        return Robolectric.buildActivity(PostCommentActivity::class.java, shadowOf(page).nextStartedActivityForResult.intent).setup().get()
    }

    @Test
    fun aGuestLogsInFirstThenPostsTheComment() {
        val post = openPostComment()
        logInFrom(post)
        post.requireViewById<View>(R.id.tv_post).performClick()
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        post.requireViewById<EditText>(R.id.et_content).setText("种菜很解压")
        post.requireViewById<View>(R.id.tv_post).performClick()
        runUntil { post.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)
        val comments = InstallerApi.getCommentList("1003", 1).data!!.list!!
        assertTrue(comments.any { it.comment == "种菜很解压" && it.userName == "夏湾玩家" })
    }

    @Test
    fun backingOutOfTheLoginClosesIt() {
        val post = openPostComment()
        logInFrom(post, password = null)
        assertTrue(post.isFinishing)
    }
}

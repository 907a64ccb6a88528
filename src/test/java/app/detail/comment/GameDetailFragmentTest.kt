/*
 * Drives a game's detail page in Robolectric, started the way the app starts it, and checks the
 * details tab against the stub server's data. It covers the introduction's fold toggle, a
 * screenshot tap opening the viewer, a recommendation opening another detail page, and drawing a
 * gift code after login. It also checks that destroying the page removes its download callback.
 * Every test opens the page through openDetails, which keeps the activity controller in a field so
 * a test can later run the lifecycle to destroy.
 */
package app.detail.comment

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.download.task.downloadCallbacks
import app.user.LoginManager
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.user.MyGiftPackActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The details tab of a game's page. Needs the stub server (stubs/server), fresh: a gift code is drawn. */
@RunWith(RobolectricTestRunner::class)
class GameDetailFragmentTest {
    /**
     * Clearing the session before each test makes every test start as a guest, so the gift test
     * must log in through logInFrom before its second click on receive.
     */
    @Before
    fun asGuest() = LoginManager.clearSession(RuntimeEnvironment.getApplication())

    /**
     * Assigned only by openDetails; reading it before a page is opened throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<DetailPageActivity>

    private fun openDetails(id: String): DetailPageActivity {
        // A plain Activity is built only to call DetailPageActivity.start from. The intent that
        // start fires is taken from its shadow and replayed to build the real page, so the page
        // gets exactly the extras the app's own launcher writes.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        DetailPageActivity.start(caller, GameItemData.createEmptyData(id), "游戏")
        controller = Robolectric.buildActivity(DetailPageActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        val page = controller.get()
        // The page is returned once the introduction text is non-empty, meaning the detail data
        // has been bound. The safe-call chain keeps the check false while the view is still
        // absent.
        runUntil { page.findViewById<TextView>(R.id.tv_detailed_introduction)?.text?.isNotEmpty() == true }
        return page
    }

    @Test
    fun theIntroductionUnfoldsAndFoldsAgain() {
        val page = openDetails("1001")
        val intro = page.requireViewById<TextView>(R.id.tv_detailed_introduction)
        val toggle = page.requireViewById<TextView>(R.id.tv_detailed_introduction_expand)
        // Folded, the introduction shows at most three lines. One click sets maxLines to
        // Int.MAX_VALUE and the toggle's label to "折叠", and a second click restores 3 and "展开全部".
        assertEquals(3, intro.maxLines)
        toggle.performClick()
        assertEquals(listOf(Int.MAX_VALUE, "折叠"), listOf(intro.maxLines, toggle.text.toString()))
        toggle.performClick()
        assertEquals(listOf(3, "展开全部"), listOf(intro.maxLines, toggle.text.toString()))
    }

    @Test
    fun aClosedPageLeavesNoDetailsListenerWithTheDownloadManager() {
        // Snapshot of the manager's callback list before the page exists. After pause, stop and
        // destroy, the list must be equal to it again, so whatever listener the page added has
        // been removed.
        val before = downloadCallbacks()
        openDetails("1001")
        controller.pause().stop().destroy()
        assertEquals(before, downloadCallbacks())
    }

    @Test
    fun aScreenshotOpensTheViewerAtThatPicture() {
        val page = openDetails("1001")
        val shots = page.requireViewById<RecyclerView>(R.id.rv_screenshot)
        runUntil { shots.childCount > 0 }
        // the second picture, scrolled into view
        shots.scrollBy(shots.getChildAt(0).width, 0)
        // Waits until some laid-out child reports adapter position 1, then clicks that child
        // rather than the child at index 1, whose adapter position can differ after the scroll.
        runUntil { (0 until shots.childCount).any { shots.getChildAdapterPosition(shots.getChildAt(it)) == 1 } }
        (0 until shots.childCount).map { shots.getChildAt(it) }.first { shots.getChildAdapterPosition(it) == 1 }.performClick()
        // The viewer is built from the intent the click started. Its pager must hold all 3
        // screenshots and open at index 1, the picture that was clicked.
        val viewer = Robolectric.buildActivity(ShowScreenshotActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val pager = viewer.requireViewById<ViewPager>(R.id.vp_screenshot)
        assertEquals(listOf(3, 1), listOf(pager.adapter!!.count, pager.currentItem))
    }

    @Test
    fun aRecommendationOpensItsOwnPage() {
        val page = openDetails("1001")
        val line = page.requireViewById<View>(R.id.rl_may_also_like).requireViewById<RecyclerView>(R.id.rv_recommend)
        runUntil { line.childCount > 0 }
        // the page under the tabs is as tall as its content: the items show
        assertTrue(line.getChildAt(0).height > 0)
        line.getChildAt(0).performClick()
        val started = shadowOf(page).nextStartedActivity
        // The click must start another DetailPageActivity whose "data" extra carries game 1004,
        // the first recommendation listed for game 1001.
        assertEquals(DetailPageActivity::class.java.name, started.component!!.className)
        assertEquals("1004", started.getParcelableExtra<GameItemData>("data")!!.id)
    }

    @Test
    fun aGiftCodeIsDrawnAfterLoginUntilThePackRunsOut() {
        val page = openDetails("1001")
        val gifts = page.requireViewById<LinearLayout>(R.id.ll_gift_pack_info)
        // Two packs are expected. Child 0 is the one clicked first, and child 1 is the pack whose
        // codes are all given out.
        runUntil { gifts.childCount == 2 }
        val newcomer = gifts.getChildAt(0).requireViewById<View>(R.id.tv_gift_receive)
        // This click happens as a guest and draws nothing. Only the click after logInFrom opens
        // the code dialog, which the wait below polls for.
        newcomer.performClick()
        logInFrom(page)
        newcomer.performClick()
        runUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        // The drawn code comes from tv_key and must start with "XW". Copying must put the same
        // text in the clipboard's first item, and tv_jump must start MyGiftPackActivity.
        val code = dialog.findViewById<TextView>(R.id.tv_key)!!.text.toString()
        assertEquals(true, code.startsWith("XW"))
        dialog.findViewById<View>(R.id.tv_copy)!!.performClick()
        val clipboard = page.getSystemService(ClipboardManager::class.java)!!
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        dialog.findViewById<View>(R.id.tv_jump)!!.performClick()
        assertEquals(MyGiftPackActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // every code of the festival pack has been given out
        assertEquals("已发放100%", gifts.getChildAt(1).requireViewById<TextView>(R.id.tv_gift_progress).text.toString())
        // Clicking receive on the exhausted pack gives the toast "礼包已领完". The wait polls because
        // the answer arrives asynchronously.
        gifts.getChildAt(1).requireViewById<View>(R.id.tv_gift_receive).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "礼包已领完" }
    }
}

/*
 * Runs one scenario for both the collection and the reservation lists. A fresh account adds games
 * 1001 and 1002 through InstallerApi with the list's type, and the screen must show both. Swiping
 * and deleting the first row must leave the other. Tapping that remaining row must open the detail
 * page for that game with the list's name as its channel.
 */
package com.jaldevex.install.ui.user

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.detail.comment.InstallerApi
import app.user.LoginManager
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My collection and my reservations: a new account's lists. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class MyListsTest {
    /**
     * Reads only rows that are laid out, which is enough for these two-row lists.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).requireViewById<TextView>(R.id.tv_game_name).text.toString() }

    /** Swipes the row left, as a finger does, and taps the delete button it uncovers. */
    private fun swipeAndDelete(row: View) {
        val t = SystemClock.uptimeMillis()
        // With a row 1000 px wide, the touch goes down at x = 800, moves to 650 and 500, and lifts
        // at 500. Every event shares one time t and the row's vertical centre.
        val x = row.width * 0.8f
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x - 150, MotionEvent.ACTION_MOVE to x - 300, MotionEvent.ACTION_UP to x - 300))
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, row.height / 2f, 0))
        row.requireViewById<View>(R.id.ll_delete).performClick()
    }

    private fun checkList(type: Int, screen: Class<out android.app.Activity>, listId: Int, from: String) {
        newAccount()
        // Type 1 is the collection and type 2 the reservations, as passed by the two tests below.
        for (id in listOf("1001", "1002")) InstallerApi.modifyCollection(LoginManager.loginInfo.token, type, id, 0) // as on their detail pages
        val activity = Robolectric.buildActivity(screen).setup().get()
        val list = activity.requireViewById<RecyclerView>(listId)
        runUntil { list.childCount == 2 }
        // Game 1002 (星海远征) is listed before 1001. Deleting the first row therefore leaves 1001,
        // the id checked on the detail intent.
        assertEquals(listOf("星海远征", "暗影刀锋"), titles(list))

        swipeAndDelete(list.getChildAt(0))
        runUntil { titles(list) == listOf("暗影刀锋") }
        list.getChildAt(0).performClick()
        val detail = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DetailPageActivity::class.java.name, detail.intent.component!!.className)
        assertEquals("1001", detail.intent.getParcelableExtra<GameItemData>("data")!!.id)
        assertEquals(from, detail.intent.getStringExtra("channel"))
    }

    @Test
    fun myCollectionListsWhatICollectedAndDeletesAndOpensThem() = checkList(1, MyCollectionActivity::class.java, R.id.rv_collection, "我的收藏")

    @Test
    fun myReservationsListWhatIReservedAndCancelAndOpenThem() = checkList(2, MySubscribeActivity::class.java, R.id.rv_subscribe, "我的预约")
}

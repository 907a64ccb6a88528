/*
 * Logs in as gamer2 through the login screen that ensureLogin asks for. It then draws a code for
 * gift pack 803 directly through InstallerApi and opens the gift-pack screen from the intent that
 * start() fires. The first row must name the game and the pack, and its copy button must put
 * exactly the drawn code on the clipboard.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.detail.comment.InstallerApi
import app.user.LoginManager
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** My gift codes. Needs the stub server (stubs/server), fresh: a code of 龙域传说's 勇者礼包 is drawn. */
@RunWith(RobolectricTestRunner::class)
class MyGiftPackActivityTest {
    @Test
    fun myCodesAreListedAndOneIsCopied() {
        // Clearing the saved session makes ensureLogin ask for the login screen that logInFrom
        // then answers.
        LoginManager.clearSession(RuntimeEnvironment.getApplication())
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        LoginManager.ensureLogin(caller)
        logInFrom(caller, "gamer2", "abcdef")
        // data!! makes the test fail at this point if no code could be drawn.
        val code = InstallerApi.drawGiftPack("803", LoginManager.loginInfo.token).data!!

        MyGiftPackActivity.start(caller)
        // Built from the intent that start() queued, so the screen gets the same extras the app
        // sends.
        val mine = Robolectric.buildActivity(MyGiftPackActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val list = mine.requireViewById<RecyclerView>(R.id.rv_gift_pack)
        runUntil { list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals("龙域传说 勇者礼包", row.requireViewById<TextView>(R.id.tv_title).text.toString())
        row.requireViewById<View>(R.id.tv_copy).performClick()
        val clipboard = mine.getSystemService(ClipboardManager::class.java)!!
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}

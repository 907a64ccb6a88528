/*
 * Tests login and session handling against the stub server. Each test starts as a guest and logs
 * in through logIn, which returns the finished login screen. The tests then check the result code,
 * the nickname LoginManager holds, the "token" key in the "sp0" preferences, and what MainActivity
 * shows on tab 4. Setting loginInfo back to guestInfo clears only the in-memory session, so a
 * MainActivity built afterwards must restore the session from what was saved, or refuse to.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import app.download.task.prepareDownloads
import app.user.LoginManager
import com.jaldevex.install.ui.MainActivity
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    // MainActivity's first-run picks ask about the device's external storage; tests run in one process
    @Before
    fun setUp() {
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
        // Every test starts from a guest because LoginManager's state is not reset between tests.
        LoginManager.loginInfo = LoginManager.guestInfo
    }

    @Test
    fun loggingInKeepsTheSessionWhenTheAppStartsAgain() {
        val login = logIn("xiawan", "123456")
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        // This is the nickname the seeded account xiawan has on the stub server.
        assertEquals("夏湾玩家", LoginManager.loginInfo.userInfo.nickname)

        LoginManager.loginInfo = LoginManager.guestInfo // the process ends
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(4)
        assertEquals("夏湾玩家", main.requireViewById<TextView>(R.id.tv_username).text.toString())
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheScreenStaysOpen() {
        val login = logIn("xiawan", "wrong")
        assertFalse(login.isFinishing)
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(LoginManager.isGuest())
    }

    @Test
    fun aSessionOlderThan30DaysIsNotRestored() {
        val login = logIn("xiawan", "123456")
        // Moves lastLogin back 31 × 24 × 3600 × 1000 = 2,678,400,000 ms, one day past the limit,
        // and saves that. The L suffix is required because the product overflows Int, whose
        // maximum is 2,147,483,647.
        LoginManager.saveSession(login, LoginManager.loginInfo.apply { lastLogin -= 31L * 24 * 3600 * 1000 })
        LoginManager.loginInfo = LoginManager.guestInfo
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(4)
        assertEquals(main.getString(R.string.login), main.requireViewById<TextView>(R.id.tv_username).text.toString())
        assertTrue(LoginManager.isGuest())
        // An expired session is not only skipped: its saved token is removed as well.
        assertFalse(main.getSharedPreferences("sp0", Context.MODE_PRIVATE).contains("token"))
    }

    @Test
    fun aForcedLogoutClearsTheSessionAndGoesHome() {
        logIn("xiawan", "123456")
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        LoginManager.logoutAndGoHome(screen) // what the login screen does on status 3
        // logoutAndGoHome both starts MainActivity and finishes the screen it was given.
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        assertTrue(LoginManager.isGuest())
        assertFalse(screen.getSharedPreferences("sp0", Context.MODE_PRIVATE).contains("token"))
    }

    @Test
    fun theWeChatQqAndWeiboButtonsOnlySayTheyAreUnavailable() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.requireViewById<View>(R.id.iv_wx_login).performClick()
        assertEquals("微信登录不可用", ShadowToast.getTextOfLatestToast())
        login.requireViewById<View>(R.id.tv_qq_login).performClick()
        // Only the latest toast is read, so the QQ button's behaviour is checked only through the
        // two asserts below: nothing finishes and nobody is logged in.
        login.requireViewById<View>(R.id.tv_wb_login).performClick()
        assertEquals("微博授权失败", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertTrue(LoginManager.isGuest())
    }
}

/*
 * Builds MainActivity afresh on the user tab for each test, as a guest, and clicks the header and
 * the entries. opened() reads the next started screen from Robolectric's queue. A login request is
 * answered by logging in on a separate login screen and passing only its result code back to main,
 * after which the header name must change. The profile screen's result is passed back in the same
 * way.
 */
package com.jaldevex.install.ui.user

import android.Manifest
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.download.task.prepareDownloads
import app.user.LoginManager
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** The user tab (tab 4 of MainActivity). Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class UserCenterFragmentTest {
    /**
     * Replaced in setUp before every test.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
        // granted, so the install tab asks for nothing: an unanswered request would take the login result
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        LoginManager.loginInfo = LoginManager.guestInfo
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(4)
    }

    private fun click(id: Int) = main.requireViewById<View>(id).performClick()
    /**
     * Each call takes the next queued start, so calls must follow the clicks one for one.
     */
    private fun opened() = shadowOf(main).nextStartedActivity.component!!.className
    private fun name() = main.requireViewById<TextView>(R.id.tv_username).text.toString()

    @Test
    fun aGuestLogsInFirstForTheirCollectionThenSeesTheirNameAndEntries() {
        assertEquals(main.getString(R.string.login), name())
        click(R.id.tv_collection)
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, ask.intent.component!!.className)
        val login = logIn("xiawan", "123456")
        // Only the result code goes back, with no data, so the header must take the name from
        // LoginManager's state.
        shadowOf(main).receiveResult(ask.intent, shadowOf(login).resultCode, null)
        assertEquals("夏湾玩家", name())

        // Now logged in, the collection opens directly instead of asking for login.
        click(R.id.tv_collection)
        assertEquals(MyCollectionActivity::class.java.name, opened())
        click(R.id.tv_subscribe)
        assertEquals(MySubscribeActivity::class.java.name, opened())
        click(R.id.tv_gift)
        assertEquals(MyGiftPackActivity::class.java.name, opened())
        click(R.id.tv_username)
        assertEquals(AppUserInfoActivity::class.java.name, opened())
    }

    @Test
    fun theAvatarLogsInAGuestThenOpensTheProfileAndTheHeaderShowsEachResult() {
        val phone = newAccount()
        // Drops the new account's session so that the avatar click must first ask for login. The
        // phone and secret7 are then used to log in.
        LoginManager.loginInfo = LoginManager.guestInfo
        click(R.id.iv_user)
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, ask.intent.component!!.className)
        val login = logIn(phone, "secret7")
        shadowOf(main).receiveResult(ask.intent, shadowOf(login).resultCode, null)
        // The expected name is whatever nickname the server assigned the new account, not a fixed
        // value.
        assertEquals(LoginManager.loginInfo.userInfo.nickname, name())

        click(R.id.iv_user)
        val edit = shadowOf(main).nextStartedActivityForResult
        val profile = Robolectric.buildActivity(AppUserInfoActivity::class.java, edit.intent).setup().get()
        profile.requireViewById<EditText>(R.id.iv_user_name2).setText("小红")
        profile.requireViewById<View>(R.id.save).performClick()
        // Waits for the save toast, because saving goes through the server.
        runUntil { ShadowToast.showedToast("保存成功") }
        // Backing out finishes the profile, and its result code and intent then go to main, whose
        // header must show the new name.
        profile.onBackPressed()
        shadowOf(main).receiveResult(edit.intent, shadowOf(profile).resultCode, shadowOf(profile).resultIntent)
        assertEquals("小红", name())
    }

    @Test
    fun eachOtherEntryOpensItsScreen() {
        click(R.id.iv_user)
        // As a guest the avatar opens the login screen, while the entries below open their screens
        // without one.
        assertEquals(LoginActivity::class.java.name, opened())
        val entries = mapOf(
            R.id.ll_feedback to FeedbackActivity::class.java, R.id.tv_emulator to MyEmulatorActivity::class.java,
            R.id.ll_privacy_policy to PrivacyPolicyActivity::class.java, R.id.ll_user_agreement to UserAgreementActivity::class.java,
            R.id.ll_download_manage to DownloadTasksActivity::class.java, R.id.ll_uninstall to GameUninstallActivity::class.java,
            R.id.ll_about to AboutActivity::class.java)
        // Each entry is clicked in map order and takes one started screen from the queue.
        for ((id, screen) in entries) {
            click(id)
            assertEquals(screen.name, opened())
        }
    }
}

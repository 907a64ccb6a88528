/*
 * Tests the forgotten-password screen opened from the login screen. openFromLogin reaches it
 * through the login screen's recover link, fill types the whole form, and each test presses the
 * send-code and submit buttons and reads the latest toast. One test resets the password with the
 * SMS code and then logs in with the new password. The other checks, in turn, a short phone
 * number, mismatched passwords and a wrong code. Each test starts from a fresh account made by
 * newAccount.
 */
package com.jaldevex.install.ui.user.alilogon

import android.view.View
import android.widget.EditText
import app.user.LoginManager
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.smsCode
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.logIn
import com.jaldevex.install.ui.user.newAccount
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Resetting a forgotten password from the login screen. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class AppNoPassActivityTest {
    private fun openFromLogin(): AppNoPassActivity {
        // The login screen is built with a guest session, whatever an earlier test left logged in.
        LoginManager.loginInfo = LoginManager.guestInfo
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.requireViewById<View>(R.id.tv_recover_password).performClick()
        // The reset screen is built from the intent the login screen's click started, so it gets
        // the same extras it would get in the app.
        return Robolectric.buildActivity(AppNoPassActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /**
     * Each call overwrites all four fields, so one screen can be refilled between attempts, as the
     * wrong-code test does.
     */
    private fun AppNoPassActivity.fill(phone: String, password: String, again: String, code: String) {
        requireViewById<EditText>(R.id.appUserName).setText(phone)
        requireViewById<EditText>(R.id.appPassword).setText(password)
        requireViewById<EditText>(R.id.apprePassword).setText(again)
        requireViewById<EditText>(R.id.actionCode).setText(code)
    }

    @Test
    fun aForgottenPasswordIsResetWithTheSmsCode() {
        val phone = newAccount()
        val reset = openFromLogin()
        reset.requireViewById<EditText>(R.id.appUserName).setText(phone)
        // The code is asked for before smsCode is called, so a "forgot" code exists for this phone
        // when it is read.
        reset.requireViewById<View>(R.id.iv_actioncode).performClick()
        reset.fill(phone, "newpass8", "newpass8", smsCode(phone, "forgot"))
        reset.requireViewById<View>(R.id.appLogin).performClick()
        // The reply comes later, so the test waits until the screen closes, which it does once the
        // reset is accepted.
        runUntil { reset.isFinishing }
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast())
        // A login with the new password finishing shows that the server stored it.
        assertTrue(logIn(phone, "newpass8").isFinishing)
    }

    @Test
    fun theFormIsCheckedAndAWrongCodeRefused() {
        val phone = newAccount()
        val reset = openFromLogin()
        // One digit short, the number is refused before any code is asked for.
        reset.requireViewById<EditText>(R.id.appUserName).setText(phone.drop(1))
        reset.requireViewById<View>(R.id.iv_actioncode).performClick()
        assertEquals("错误的手机号", ShadowToast.getTextOfLatestToast())
        // The mismatched passwords newpass8 and newpass9 are refused at once, without a server
        // call, so the toast can be read without waiting.
        reset.fill(phone, "newpass8", "newpass9", "000000")
        reset.requireViewById<View>(R.id.appLogin).performClick()
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast())
        // With matching passwords the form reaches the server, which answers later, so the wait is
        // on the toast. The screen must then still be open.
        reset.fill(phone, "newpass8", "newpass8", "000000")
        reset.requireViewById<View>(R.id.appLogin).performClick()
        runUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(reset.isFinishing)
    }
}

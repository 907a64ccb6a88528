/*
 * Changes a fresh account's password through the screen opened from the profile. It requests a
 * code for the phone and waits for the send toast before reading the code with purpose "modify".
 * It then submits a new password and proves the change by logging in with it from a guest session.
 */
package com.jaldevex.install.ui.user.alilogon

import android.view.View
import android.widget.EditText
import app.user.LoginManager
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.smsCode
import com.jaldevex.install.ui.user.logIn
import com.jaldevex.install.ui.user.newAccount
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Changing the password from the profile screen. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class AppModifyPassActivityTest {
    @Test
    fun thePasswordChangesWithTheSmsCode() {
        val phone = newAccount()
        val info = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        info.requireViewById<View>(R.id.iv_line_user_pass).performClick()
        val modify = Robolectric.buildActivity(AppModifyPassActivity::class.java, shadowOf(info).nextStartedActivity).setup().get()
        modify.requireViewById<EditText>(R.id.appUserName).setText(phone)
        modify.requireViewById<View>(R.id.iv_actioncode).performClick()
        // The send toast shows the code was sent before smsCode reads it.
        runUntil { ShadowToast.showedToast("发送成功") }
        modify.requireViewById<EditText>(R.id.actionCode).setText(smsCode(phone, "modify"))
        modify.requireViewById<EditText>(R.id.appPassword).setText("changed9")
        modify.requireViewById<View>(R.id.appLogin).performClick()
        runUntil { modify.isFinishing }
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // Back to guest, so that logIn performs a real login with the new password.
        LoginManager.loginInfo = LoginManager.guestInfo
        // The login screen finishes only when the login succeeds; a wrong password keeps it open.
        assertTrue(logIn(phone, "changed9").isFinishing)
    }
}

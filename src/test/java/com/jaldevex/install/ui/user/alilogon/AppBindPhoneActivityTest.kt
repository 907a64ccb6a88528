/*
 * Drives the phone screen that the profile opens. First it unbinds the new account's phone, which
 * gives result code 2 and an empty mobile. The bind screen then reopens by itself, and binding
 * another number gives result code 1 and shows that number. submitWithCode requests the code
 * before smsCode reads it for the given purpose, and passes each screen's result back to the
 * profile. Finally, logging in with the first phone still works and reports the new mobile.
 */
package com.jaldevex.install.ui.user.alilogon

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.user.LoginManager
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.smsCode
import com.jaldevex.install.ui.user.logIn
import com.jaldevex.install.ui.user.newAccount
import com.jaldevex.install.ui.user.newPhone
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Unbinding and binding the phone from the profile screen. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class AppBindPhoneActivityTest {
    /**
     * Answers the phone screen that [profile] has just opened: asks for a code for [phone], sends it,
     * and hands the result back to the profile; returns the finished screen.
     */
    private fun submitWithCode(profile: AppUserInfoActivity, phone: String, purpose: String, title: String): AppBindPhoneActivity {
        // Takes the screen the profile last started for a result; each call consumes one start.
        val started = shadowOf(profile).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(AppBindPhoneActivity::class.java, started.intent).setup().get()
        assertEquals(title, screen.requireViewById<TextView>(R.id.titleinfo).text.toString())
        screen.requireViewById<EditText>(R.id.appUserName).setText(phone)
        screen.requireViewById<View>(R.id.iv_actioncode).performClick()
        screen.requireViewById<EditText>(R.id.actionCode).setText(smsCode(phone, purpose))
        screen.requireViewById<View>(R.id.appLogin).performClick()
        runUntil { screen.isFinishing }
        shadowOf(profile).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return screen
    }

    @Test
    fun theBoundPhoneIsUnboundThenTheProfileBindsAndShowsAnother() {
        val phone = newAccount()
        val profile = Robolectric.buildActivity(AppUserInfoActivity::class.java).setup().get()
        profile.requireViewById<View>(R.id.iv_line_user_phone).performClick()
        // The current phone is unbound with purpose "unbind" on a screen titled 解绑手机号.
        val unbind = submitWithCode(profile, phone, "unbind", "解绑手机号")
        assertEquals(2, shadowOf(unbind).resultCode)
        assertEquals("", LoginManager.loginInfo.userInfo.mobile)
        assertEquals("", profile.requireViewById<TextView>(R.id.iv_user_phone).text.toString())

        // the bind screen has opened again by itself
        val other = newPhone()
        val bind = submitWithCode(profile, other, "bind", "手机绑定")
        assertEquals(1, shadowOf(bind).resultCode)
        assertEquals(other, LoginManager.loginInfo.userInfo.mobile)
        assertEquals(other, profile.requireViewById<TextView>(R.id.iv_user_phone).text.toString())
        profile.requireViewById<View>(R.id.iv_line_user_phone).performClick()
        // Built only to check that a bound phone opens the unbind screen again.
        val again = Robolectric.buildActivity(AppBindPhoneActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        assertEquals("解绑手机号", again.requireViewById<TextView>(R.id.titleinfo).text.toString())
        // The username stays the first phone even though the mobile has changed.
        logIn(phone, "secret7")
        assertEquals(other, LoginManager.loginInfo.userInfo.mobile)
    }
}

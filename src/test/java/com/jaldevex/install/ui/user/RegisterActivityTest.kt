/*
 * Registers a random phone number through the register link on the login screen. The SMS code is
 * read from the stub server's log. The register screen's result is passed back to the login
 * screen, which must then finish with that number logged in as both username and mobile. A second
 * code request for the same number must then be refused with the server's message.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.user.LoginManager
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

/** Needs the stub server (stubs/server): it prints the SMS codes it sends to its log. */
@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Test
    fun aNewAccountRegistersWithItsSmsCodeAndIsLoggedIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.requireViewById<View>(R.id.tv_register).performClick()
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(RegisterActivity::class.java.name, started.intent.component!!.className)

        val register = Robolectric.buildActivity(RegisterActivity::class.java, started.intent).setup().get()
        // Builds "139" plus eight digits drawn from 0 to 99,999,999 and zero-padded, so 4521 gives
        // "13900004521", eleven digits. A random number keeps reruns against the same server from
        // hitting one that is already registered.
        val phone = "139" + Random.nextInt(100_000_000).toString().padStart(8, '0')
        register.requireViewById<EditText>(R.id.et_phone).setText(phone)
        register.requireViewById<View>(R.id.tv_get_verification_code).performClick()
        // Captures the six-digit code from the log line the server writes for this number and the
        // register purpose.
        val sms = Regex("""\[sms] to $phone \(register\): (\d{6})""")
        var code: String? = null
        runUntil {
            // Rereads the whole log on every poll; the path is relative to the test's working
            // directory.
            code = sms.find(File("target/stub/server.log").readText())?.groupValues?.get(1)
            code != null
        }
        register.requireViewById<EditText>(R.id.et_verification_code).setText(code)
        register.requireViewById<EditText>(R.id.et_password).setText("secret7")
        register.requireViewById<View>(R.id.tv_next_button).performClick()
        runUntil { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)

        // back on the login screen, the new account is logged in
        shadowOf(login).receiveResult(started.intent, shadowOf(register).resultCode, shadowOf(register).resultIntent)
        runUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals(phone, LoginManager.loginInfo.userInfo.username)
        assertEquals(phone, LoginManager.loginInfo.userInfo.mobile)

        // a code for the number now taken is refused with the server's message, and can be asked for again
        val again = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        again.requireViewById<EditText>(R.id.et_phone).setText(phone)
        val ask = again.requireViewById<View>(R.id.tv_get_verification_code)
        ask.performClick()
        // The button enabling again shows that the refused request has ended and a code can be
        // asked for again.
        runUntil { ask.isEnabled }
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast())
    }
}

/*
 * Helpers that give other tests a logged-in user by driving the real login and registration
 * screens with Robolectric. logIn fills in and submits the login form. newAccount goes from the
 * login screen to registration, enters a fresh phone number with the code smsCode gives for it,
 * and passes the registration result back to the login screen, which then finishes.
 */
package com.jaldevex.install.ui.user

import android.view.View
import android.widget.EditText
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.smsCode
import com.xiawaninstall.tool.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

/** Logs in on the login screen as a user does; returns the screen, finished or not. */
fun logIn(username: String, password: String): LoginActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.requireViewById<EditText>(R.id.et_username).setText(username)
    login.requireViewById<EditText>(R.id.et_password).setText(password)
    login.requireViewById<View>(R.id.tv_login_button).performClick()
    // Either outcome ends the wait: the screen finishing on success, or the button enabled again
    // after a failed attempt. Callers check isFinishing to tell which.
    runUntil { login.isFinishing || login.requireViewById<View>(R.id.tv_login_button).isEnabled }
    return login
}

/** Registers a new account with a new phone number (its username too) and logs in with it; returns the phone. */
fun newAccount(password: String = "secret7"): String {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.requireViewById<View>(R.id.tv_register).performClick()
    // The login screen starts registration for a result; the intent is kept so the result can be
    // delivered back to it.
    val started = shadowOf(login).nextStartedActivityForResult
    val register = Robolectric.buildActivity(RegisterActivity::class.java, started.intent).setup().get()
    val phone = newPhone()
    register.requireViewById<EditText>(R.id.et_phone).setText(phone)
    register.requireViewById<View>(R.id.tv_get_verification_code).performClick()
    // smsCode gives the code for this phone and the "register" purpose, requested by the tap
    // above.
    register.requireViewById<EditText>(R.id.et_verification_code).setText(smsCode(phone, "register"))
    register.requireViewById<EditText>(R.id.et_password).setText(password)
    register.requireViewById<View>(R.id.tv_next_button).performClick()
    runUntil { register.isFinishing }
    // The result is handed back by hand, and the login screen then finishes with the new account.
    shadowOf(login).receiveResult(started.intent, shadowOf(register).resultCode, shadowOf(register).resultIntent)
    runUntil { login.isFinishing }
    return phone
}

/**
 * 11 digits: "137" followed by 8 random digits padded with zeros, so 42 becomes 13700000042. Two
 * calls can return the same number.
 */
fun newPhone() = "137" + Random.nextInt(100_000_000).toString().padStart(8, '0')

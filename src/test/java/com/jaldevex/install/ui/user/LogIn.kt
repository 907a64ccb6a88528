package com.jaldevex.install.ui.user

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Answers the login screen that [from] (or one of its fragments) has just asked for: logs in with
 * a seeded account of the stub server (stubs/server/data/users.json), or backs out when [password]
 * is null, and hands the result back to [from].
 */
fun logInFrom(from: Activity, username: String = "xiawan", password: String? = "123456") {
    // Takes the request off the shadow's queue, so a second call here would see the next started
    // screen, not this one.
    val started = shadowOf(from).nextStartedActivityForResult
    assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
    val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
    if (password == null) {
        login.requireViewById<View>(R.id.iv_back).performClick()
    } else {
        login.requireViewById<EditText>(R.id.et_username).setText(username)
        login.requireViewById<EditText>(R.id.et_password).setText(password)
        login.requireViewById<View>(R.id.tv_login_button).performClick()
        // The login request is asynchronous. Until the screen finishes, its result code and intent
        // are not set yet.
        runUntil { login.isFinishing }
    }
    // Passing the request's own intent lets the shadow match the request code [from] used.
    shadowOf(from).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
}

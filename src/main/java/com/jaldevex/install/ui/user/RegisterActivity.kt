/*
 * Registers an account from a phone number, a password and an SMS verification code, then returns
 * the new credentials to the screen that started it. requestVerificationCode records which number
 * a code was sent to in mVerificationCodePhone. submitRegistration refuses to run until that field
 * is set and the phone field still matches it. The registration request carries an MD5 signature
 * over its parameters and runs on the IO dispatcher in the activity's coroutine scope, while
 * toasts and button state are handled back on the main thread.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.ui.base.ScopeActivity
import app.network.ApiUrls
import app.user.ApiClient
import com.jaldevex.install.data.IntApiResult
import e.a.a.launcher.Md5Util
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RegisterActivity : ScopeActivity() {

    /**
     * Number the last code request was made for; it stays uninitialized until
     * requestVerificationCode passes its length check, which is why submitRegistration tests
     * isInitialized first.
     */
    lateinit var mVerificationCodePhone: String

    fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_get_verification_code).setOnClickListener { requestVerificationCode() }
        findViewById<TextView>(R.id.tv_next_button).setOnClickListener { submitRegistration() }

        findViewById<TextView>(R.id.tv_privacy).setOnClickListener {
            startActivity(Intent(this, PrivacyPolicyActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener {
            startActivity(Intent(this, UserAgreementActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        bindClickListeners()
    }

    /**
     * Checks run in order (code requested, same phone, password length) and each failure shows a
     * toast and returns before the button is touched.
     */
    fun submitRegistration() {
        if (!::mVerificationCodePhone.isInitialized) {
            Toast.makeText(this, "请先获取验证码", Toast.LENGTH_LONG).show()
            return
        }
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()

        val password = findViewById<EditText>(R.id.et_password).text.toString()
        val code = findViewById<EditText>(R.id.et_verification_code).text.toString()

        if (phone != mVerificationCodePhone) {
            Toast.makeText(this, "填写的手机号与发送验证码的手机号不符，请重新发送验证码", Toast.LENGTH_LONG).show()
            return
        }

        // Length counts characters, so 6 and 20 pass while 5 or 21 are rejected.
        if (password.length < 6 || password.length > 20) {
            Toast.makeText(this, "密码长度需要在6-20位之间", Toast.LENGTH_LONG).show()
            return
        }

        // Disabled before the coroutine starts so repeated taps cannot submit twice; a failed
        // registration re-enables it.
        findViewById<TextView>(R.id.tv_next_button).isEnabled = false

        launch {
            // Unix time in whole seconds as text, e.g. 12345678 ms gives "12345"; the same value
            // goes into both the signature and the URL.
            val time = (System.currentTimeMillis() / 1000).toString()
            // The phone number is also the user name, so the login screen can log in with it.
            val signature = Md5Util.md5("time-$time-identity-$phone-way-1-username-$phone-yzm-$code-from-feedearn-passwd-$password-action-registerWithYzmAndUserName" + "YOUR_SIGN_SECRET")
            // A thrown exception or a null parse falls back to IntApiResult(0, ...), so result is
            // never null and a network failure takes the branch that re-enables the button.
            val result = async(Dispatchers.IO) {
                try {
                    val body = app.network.ApiClient.getInstance()
                        .get(ApiUrls.registerUrl(time, phone, phone, password, 1, code, "feedearn", signature))
                        .body()?.string()
                    ApiClient.gson.fromJson<IntApiResult<Any>>(body, ApiClient.IntApiResultType(Any::class.java))
                } catch (e: Exception) {
                    null
                } ?: IntApiResult(0, "网络连接错误")
            }.await()
            Toast.makeText(this@RegisterActivity, result.msg, Toast.LENGTH_LONG).show()
            if (result.status == 1) {
                // The login screen logs in with the new account.
                setResult(Activity.RESULT_OK, Intent().putExtra("username", phone).putExtra("password", password))
                finish()
            } else {
                findViewById<TextView>(R.id.tv_next_button).isEnabled = true
            }
        }
    }

    /**
     * Every close, whether back arrow or successful registration, slides this screen out with
     * right_translate_out and no enter animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    fun requestVerificationCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text
        // Only the length is checked, so any 11-character text passes, digits or not.
        if (phone.length != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show()
            return
        }
        findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = false
        // Recorded before the request is sent, so the number counts as matched even if sending the
        // code fails.
        mVerificationCodePhone = phone.toString()
        launch {
            val result = async(Dispatchers.IO) {
                ApiClient.request(hashMapOf("action" to "register_sendcode", "phone" to phone.toString()), Any::class.java)
            }.await()
            // The server's answer is shown, and the code can be asked for again.
            Toast.makeText(this@RegisterActivity, result.msg, Toast.LENGTH_LONG).show()
            findViewById<TextView>(R.id.tv_get_verification_code).isEnabled = true
        }
    }
}

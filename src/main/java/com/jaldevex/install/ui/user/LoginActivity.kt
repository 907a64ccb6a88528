/*
 * Runs the account login screen. The typed username and password are signed with an MD5 of the
 * request fields plus a secret, sent through ApiClient on the IO dispatcher, and on success the
 * returned LoginInfo is saved through LoginManager before the screen closes with RESULT_OK.
 * Credentials sent back by the register screen go straight through the same login path. The WeChat
 * and Weibo buttons hand off to their SDKs, and all login buttons are disabled while a request is
 * running.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.jaldevex.install.data.IntApiResult
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.user.alilogon.AppNoPassActivity
import com.sina.weibo.sdk.auth.AuthInfo
import com.xiawaninstall.tool.R

import app.ui.base.ScopeActivity
import e.a.a.launcher.Md5Util
import app.ui.base.wechat.WxLoginHelper
import app.user.ApiClient
import app.user.LoginManager
import app.user.UmTokenStore
import com.sina.weibo.sdk.openapi.WBAPIFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class LoginActivity : ScopeActivity() {

    private val noOpLazy = lazy {}

    /**
     * Built on first access from getWeiboApi, so the Weibo API is only created and registered
     * after the user first taps a Weibo button.
     */
    private val weiboApiLazy = lazy {
        val authInfo = AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "")
        val api = WBAPIFactory.createWBAPI(this)
        api.registerApp(this.applicationContext, authInfo)
        api
    }

    /**
     * Responses are parsed into LoginInfo through the type adapter registered here; this instance
     * is passed to ApiClient.request, so parsing depends on it.
     */
    private val gson: com.google.gson.Gson = com.google.gson.GsonBuilder()
        .registerTypeAdapter(LoginInfo::class.java, e.c.b.w.n.j_2().g(true)
            .a(com.google.gson.Gson(), object : com.google.gson.reflect.TypeToken<LoginInfo>() {})
        ).create()

    private fun loginWithCredentials(username: String, password: String) {
        val params = HashMap<String, String>()
        // Timestamp in whole seconds
        val timestampStr = System.currentTimeMillis().toString()
        // Drops the last three digits of the millisecond count, which truncates to seconds:
        // 1234567890123 becomes 1234567890.
        val time = timestampStr.substring(0, timestampStr.length - 3)
        // Request fields joined with the shared signing secret
        val signString = "username-$username-time-$time-passwd-$password-from-feedearn-action-login" + "YOUR_SIGN_SECRET"
        // The field order and the dashes in signString go into the MD5, so changing either changes
        // the signature. If md5 returns null, the method returns before the buttons are disabled,
        // so nothing is sent.
        val signature = Md5Util.md5(signString) ?: return

        params["action"] = "login"
        params["username"] = username
        params["passwd"] = password
        params["time"] = time
        params["from"] = "feedearn"
        params["signature"] = signature

        // Disabled before the request starts, so a second tap cannot start a second login while
        // this one is running.
        setLoginButtonsEnabled(false)
        launch {
            val startTime = System.currentTimeMillis()
            // The network call runs on Dispatchers.IO. Awaiting it means the code below resumes in
            // the launch context, after the result is in.
            val result: IntApiResult<LoginInfo> = async(Dispatchers.IO) {
                ApiClient.request(params, LoginInfo::class.java, gson)
            }.await()
            // Stamps the session with the moment the request was started, not when the reply
            // arrived.
            result.data?.lastLogin = startTime
            Toast.makeText(this@LoginActivity, result.msg, Toast.LENGTH_LONG).show()
            // Branch order matters. A status of 3 logs out even when data is present, and only
            // other statuses with non-null data save the session.
            when {
                result.status == 0 -> setLoginButtonsEnabled(true)
                result.status == 3 -> {
                    LoginManager.logoutAndGoHome(this@LoginActivity)
                }
                result.data != null -> {
                    // verifyToken is called before the session is saved and the screen closes.
                    UmTokenStore.getInstance().verifyToken(result.data!!.token)
                    LoginManager.saveSession(this@LoginActivity, result.data!!)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a new account from the register screen is logged in at once
        if (requestCode == 20000 && resultCode == Activity.RESULT_OK && data != null) {
            loginWithCredentials(data.getStringExtra("username")!!, data.getStringExtra("password")!!)
        }
    }

    private fun authorizeWeibo() {
        getWeiboApi().authorize(object : com.sina.weibo.sdk.auth.WbAuthListener {
            override fun onCancel() {
                Toast.makeText(this@LoginActivity, "微博授权取消", Toast.LENGTH_SHORT).show()
            }
            override fun onComplete(value: com.sina.weibo.sdk.auth.Oauth2AccessToken) {
                Toast.makeText(this@LoginActivity, "微博授权成功", Toast.LENGTH_SHORT).show()
            }
            override fun onError(e: com.sina.weibo.sdk.common.UiError) {
                Toast.makeText(this@LoginActivity, "微博授权失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Every exit goes through here, including the back icon and a successful login. The WeChat
     * helper is released first, then the slide-out animation is applied.
     */
    override fun finish() {
        WxLoginHelper.getInstance().release()
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    /**
     * Toggles the account button together with the text and icon views for QQ, WeChat and Weibo,
     * so no login path can be started while another is disabled.
     */
    private fun setLoginButtonsEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.tv_login_button).isEnabled = enabled
        findViewById<TextView>(R.id.tv_qq_login).isEnabled = enabled
        findViewById<ImageView>(R.id.iv_qq_login).isEnabled = enabled
        findViewById<TextView>(R.id.tv_wx_login).isEnabled = enabled
        findViewById<ImageView>(R.id.iv_wx_login).isEnabled = enabled
        findViewById<TextView>(R.id.tv_wb_login).isEnabled = enabled
        findViewById<ImageView>(R.id.iv_wb_login).isEnabled = enabled
    }

    private fun getWeiboApi(): com.sina.weibo.sdk.openapi.IWBAPI {
        return weiboApiLazy.value
    }

    private fun initClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            // The same code, 20000, is checked in onActivityResult to pick up the new account's
            // credentials.
            startActivityForResult(Intent(this, RegisterActivity::class.java), 20000)
            overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }
        findViewById<TextView>(R.id.tv_recover_password).setOnClickListener {
            startActivity(Intent(this, AppNoPassActivity::class.java))
            overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }
        findViewById<TextView>(R.id.tv_login_button).setOnClickListener {
            loginWithCredentials(
                findViewById<EditText>(R.id.et_username).text.toString(),
                findViewById<EditText>(R.id.et_password).text.toString()
            )
            overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }

        // One lambda is shared by the icon and the text view, so both start the same WeChat flow.
        // It registers with the application context before each login.
        val wxLoginClick: (View) -> Unit = {
            WxLoginHelper.getInstance().register(applicationContext)
            WxLoginHelper.getInstance().login(javaClass)
        }
        findViewById<ImageView>(R.id.iv_wx_login).setOnClickListener(wxLoginClick)
        findViewById<TextView>(R.id.tv_wx_login).setOnClickListener(wxLoginClick)

        val qqLoginClick: (View) -> Unit = {}
        findViewById<ImageView>(R.id.iv_qq_login).setOnClickListener(qqLoginClick)
        findViewById<TextView>(R.id.tv_qq_login).setOnClickListener(qqLoginClick)

        val wbLoginClick: (View) -> Unit = { authorizeWeibo() }
        findViewById<ImageView>(R.id.iv_wb_login).setOnClickListener(wbLoginClick)
        findViewById<TextView>(R.id.tv_wb_login).setOnClickListener(wbLoginClick)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initClickListeners()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    companion object
}

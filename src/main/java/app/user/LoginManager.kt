/*
 * Keeps the current session in memory as loginInfo, persists it to the "sp0" shared preferences
 * and reads it back, falling back to the shared guestInfo object when nobody is signed in.
 * saveSession and clearSession update both preferences and memory. restoreSession must run before
 * the first check for a saved login to count. The ensure methods clear the session and open
 * LoginActivity with request code 33333 when the user is a guest or the session has expired.
 */
package app.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.xiawaninstall.tool.R

object LoginManager {

    /**
     * The guest placeholder has empty strings, sex 0 and couldRename true. isGuest compares
     * loginInfo against it, so any real login must be a different LoginInfo.
     */
    @JvmField
    val guestInfo = LoginInfo(
        "",
        "",
        LoginInfo.UserInfo(
            "",
            "",
            "",
            "",
            "",
            "",
            0,
            true
        )
    )
    @JvmField
    var loginInfo:LoginInfo = guestInfo

    fun ensureLogin(activity: Activity): Boolean{
        // Clearing first resets both the preferences and loginInfo to guest before the login
        // screen opens, and false tells the caller to skip its action.
        if (isGuest() || isSessionExpired()){
            clearSession(activity)
            activity.startActivityForResult(Intent(activity, LoginActivity::class.java), 33333)
            activity.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            return false
        }
        return true
    }

    fun ensureLoginFragment(fragment: Fragment): Boolean{
        if (isGuest() || isSessionExpired()){
            // A detached fragment has no context, so nothing is launched and the caller still gets
            // false.
            val context = fragment.context ?: return false
            clearSession(context)
            fragment.startActivityForResult(Intent(context, LoginActivity::class.java), 33333)
            (context as? Activity)?.overridePendingTransition(R.anim.right_translate_in,R.anim.no_anim)
            return false
        }
        return true
    }

    fun logoutAndGoHome(activity: Activity) {
        clearSession(activity)

        if (activity is MainActivity) {
            // MainActivity just switches to tab index 4. Any other activity starts MainActivity
            // and finishes itself.
            activity.selectTab(4)
        } else {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    fun clearSession(context: Context) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE).edit().clear().apply()
        loginInfo = guestInfo
    }

    fun getLoginInfo(): LoginInfo {
        return loginInfo
    }

    fun restoreSession(context: Context) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE).all.let { map ->
            if (map.containsKey("token")) {
                loginInfo = LoginInfo(
                    map["script"].toString(),
                    map["token"].toString(),
                    LoginInfo.UserInfo(
                        map["username"].toString(),
                        map["nickname"].toString(),
                        map["uid"].toString(),
                        map["avatar"].toString(),
                        map["mobile"].toString(),
                        map["birth"].toString(),
                        map["sex"] as Int,
                        map["couldRename"] as Boolean
                    )
                ).apply {
                    val lastLogin = map["lastLogin"]
                    // An absent or non-Long lastLogin becomes 0, which isSessionExpired then
                    // reports as expired.
                    this.lastLogin = if (lastLogin is Long) lastLogin else 0L
                }
            }
        }
    }

    fun isGuest(): Boolean {
        return loginInfo == guestInfo
    }

    /**
     * 会话过期阈值（30天）。
     */
    private const val SESSION_EXPIRE_MILLIS: Long = 30L * 24 * 60 * 60 * 1000

    /**
     * The threshold is 2,592,000,000 ms. A login saved 31 days ago gives a difference of
     * 2,678,400,000 ms, so it counts as expired, and a lastLogin of 0 is always expired.
     */
    fun isSessionExpired(): Boolean {
        return System.currentTimeMillis() - loginInfo.lastLogin > SESSION_EXPIRE_MILLIS
    }

    /**
     * Writes the same keys restoreSession reads, then swaps in the in-memory copy. apply writes to
     * disk asynchronously.
     */
    fun saveSession(context: Context, loginInfo: LoginInfo) {
        context.getSharedPreferences("sp0", Context.MODE_PRIVATE).edit()
            .putString("script", loginInfo.script)
            .putString("token", loginInfo.token)
            .putString("uid", loginInfo.userInfo.uid)
            .putString("username", loginInfo.userInfo.username)
            .putString("nickname", loginInfo.userInfo.nickname)
            .putString("mobile", loginInfo.userInfo.mobile)
            .putString("birth", loginInfo.userInfo.birth)
            .putString("avatar", loginInfo.userInfo.avatar)
            .putInt("sex", loginInfo.userInfo.sex)
            .putBoolean("couldRename", loginInfo.userInfo.couldRename)
            .putLong("lastLogin", loginInfo.lastLogin)
            .apply()
        LoginManager.loginInfo = loginInfo
    }
}

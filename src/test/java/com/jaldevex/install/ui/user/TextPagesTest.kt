/*
 * Opens each page directly. The privacy policy must show the server's text once it arrives, and
 * the user agreement must begin with the app's own text. The feedback page is checked only for the
 * URL it loads and for JavaScript being on, since Robolectric's WebView does not render pages.
 */
package com.jaldevex.install.ui.user

import android.webkit.WebView
import android.widget.TextView
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The privacy policy (from the server), the user agreement (from the app) and the feedback page. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class TextPagesTest {
    @Test
    fun thePrivacyPolicyShowsTheServersText() {
        val page = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        assertEquals("隐私政策", page.requireViewById<TextView>(R.id.tv_title).text.toString())
        // Polled, because this text arrives from the server after the screen is set up.
        runUntil { page.requireViewById<TextView>(R.id.tv_message).text.contains("夏湾游戏盒隐私政策") }
    }

    @Test
    fun theUserAgreementShowsTheAppsText() {
        val page = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        assertEquals("用户协议", page.requireViewById<TextView>(R.id.tv_title).text.toString())
        runUntil { page.requireViewById<TextView>(R.id.tv_message).text.startsWith("欢迎使用夏湾游戏盒") }
    }

    @Test
    fun theFeedbackPageLoadsWithScripts() {
        val page = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val web = page.requireViewById<WebView>(R.id.feedback_wbv)
        // lastLoadedUrl records the URL passed to loadUrl.
        assertEquals("https://m.appservice.example/appabout.html", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
    }
}

/*
 * Opens the news article screen the way another screen would and checks the HTML its WebView is
 * given. The caller activity's shadow records the intent from NewsWebActivity.start, and that
 * intent builds the article activity. The WebView shadow's last loadDataWithBaseURL call then
 * holds the page the template was filled into.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.webkit.WebView
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An article page, filled into the assets' News.html. Needs the stub server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class NewsWebActivityTest {
    @Test
    fun theArticleIsShownInTheTemplate() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only records the intent in the caller's shadow, so the article screen built next gets
        // exactly the extras that start puts in.
        NewsWebActivity.start(caller, "30001")
        val article = Robolectric.buildActivity(NewsWebActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val web = shadowOf(article.requireViewById<WebView>(R.id.webView))
        // The page is filled in asynchronously, so the shadow's last data load stays null until
        // then, and reading its data earlier would throw.
        runUntil { web.lastLoadDataWithBaseURL != null }
        val html = web.lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<title>《暗影刀锋》新版本上线：四人联机来了</title>"))
        assertTrue(html.contains("  夏湾原创</p>"))
        assertTrue(html.contains("新增四人联机闯关模式"))
        // the article's image token becomes the placeholder picture
        assertTrue(html.contains("<img src=\"data:image/jpeg;base64,"))
        // No raw token may survive the fill.
        assertFalse(html.contains("news_img_token"))
    }
}

/*
 * Checks that WebActivity loads the URL given to WebActivity.launch, and that a later VIEW intent
 * delivered to the same instance loads its URL in the same WebView. The launch intent is captured
 * from a plain caller activity and replayed into a built WebActivity.
 */
package com.jaldevex.install.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    @Test
    fun thePageItWasLaunchedWithLoadsAndALinkOpenedLaterReplacesIt() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.launch(caller, "https://d1.cdn.example/h5/2001.html")
        val controller = Robolectric.buildActivity(WebActivity::class.java, shadowOf(caller).nextStartedActivity).setup()
        // The WebView's shadow records the last URL passed to it, which both assertions read.
        val web = shadowOf(controller.get().requireViewById<WebView>(R.id.wv_content))
        assertEquals("https://d1.cdn.example/h5/2001.html", web.lastLoadedUrl)
        // newIntent delivers the intent to the running activity instead of starting a new one.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://d1.cdn.example/h5/2002.html")))
        assertEquals("https://d1.cdn.example/h5/2002.html", web.lastLoadedUrl)
    }
}

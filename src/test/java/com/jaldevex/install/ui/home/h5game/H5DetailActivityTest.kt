/*
 * Checks the detail screen of a small browser game. It loads the game named by its "type" and "id"
 * extras and lists recommendations, each of which opens another detail screen of the same type.
 * Its start button opens WebActivity, whose WebView must load the game's page.
 */
package com.jaldevex.install.ui.home.h5game

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.ui.WebActivity
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.widget.RecommendLine
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class H5DetailActivityTest {
    @Test
    fun theGameIsShownARecommendationOpensItsPageAndStartPlaysItInTheBrowser() {
        val intent = Intent(RuntimeEnvironment.getApplication(), H5DetailActivity::class.java).putExtra("type", 1).putExtra("id", "5004")
        val activity = Robolectric.buildActivity(H5DetailActivity::class.java, intent).setup().get()
        // The name is filled in when the detail request returns and is empty until then.
        runUntil { activity.requireViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        assertEquals("跳一跳", activity.requireViewById<TextView>(R.id.tv_name).text.toString())
        // trim allows for whitespace or line breaks around the introduction text.
        assertEquals("简单又上瘾的休闲小游戏。", activity.requireViewById<TextView>(R.id.tv_introduction).text.trim().toString())

        // RecommendLine is a compound view; its RecyclerView is looked up inside it, and !! fails
        // the test at once if it is missing.
        val recommended = activity.requireViewById<RecommendLine>(R.id.rl_recommend).findViewById<RecyclerView>(R.id.rv_recommend)!!
        runUntil { recommended.childCount > 0 }
        recommended.getChildAt(0).performClick()
        val other = shadowOf(activity).nextStartedActivity
        assertEquals(H5DetailActivity::class.java.name, other.component!!.className)
        // A recommendation keeps the type of the screen it was shown on.
        assertEquals(1, other.getIntExtra("type", 0))

        activity.requireViewById<View>(R.id.tv_start).performClick()
        // Building WebActivity from the started intent shows the URL its WebView actually loads,
        // not just what the intent carries.
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("https://d1.cdn.example/h5/5004.html", shadowOf(web.requireViewById<WebView>(R.id.wv_content)).lastLoadedUrl)
    }
}

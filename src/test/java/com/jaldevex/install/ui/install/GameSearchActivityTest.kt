/*
 * Tests the game search screen's paging and its error handling, using the stub server's request
 * log. The first test notes the log's length before it starts, so only this test's requests are
 * matched, and then waits two more seconds to catch a repeated request for page 2. The second test
 * points the search at a path that answers 404 and restores the URL in finally, since ApiUrls is
 * shared by later tests.
 */
package com.jaldevex.install.ui.install

import android.content.Intent
import android.widget.TextView
import app.network.ApiUrls
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Needs the stub server (stubs/server), which logs each request. */
@RunWith(RobolectricTestRunner::class)
class GameSearchActivityTest {
    private val log = File("target/stub/server.log")

    @Test
    fun aShortFirstPageShowsItsResultsAndAsksOnceForTheNextPage() {
        val logStart = log.length().toInt()
        val search = Robolectric.buildActivity(GameSearchActivity::class.java,
            Intent().putExtra("search", "动作")).setup().get()
        // five results, fewer than ten: page 2 is asked for at once, and it is empty
        val pageTwo = Regex("""/installer/search\?v=1&keyword=%E5%8A%A8%E4%BD%9C&length=20&page=2 """)
        runUntil { pageTwo.containsMatchIn(log.readText().substring(logStart)) }
        val until = System.currentTimeMillis() + 2_000
        // Keeps the looper running for two seconds, so that any second page-2 request would reach
        // the log.
        runUntil { System.currentTimeMillis() > until }

        assertEquals(1, pageTwo.findAll(log.readText().substring(logStart)).count())
        assertEquals(5, search.adapter.itemCount)
        // The count shown matches the five results.
        assertEquals("5", search.requireViewById<TextView>(R.id.text_searchnum).text.toString())
        val row = search.recyclerView.getChildAt(0)
        // Checks that the first row shows the first result's title.
        assertEquals(search.adapter.dataSource[0].title, row.requireViewById<TextView>(R.id.tv_game_name).text.toString())
        assertEquals("下载", row.requireViewById<TextView>(R.id.tv_game_download).text.toString())
    }

    @Test
    fun aSearchAnsweredWithAnErrorStatusSaysSo() {
        val searchUrl = ApiUrls.searchBaseUrl
        ApiUrls.searchBaseUrl = "https://api3.portal.example/installer/no-such-search" // the stub server answers 404
        try {
            Robolectric.buildActivity(GameSearchActivity::class.java, Intent().putExtra("search", "动作")).setup()
            runUntil { ShadowToast.getTextOfLatestToast() == "网络错误" }
        } finally {
            ApiUrls.searchBaseUrl = searchUrl
        }
    }
}

/*
 * Starts the app from its launcher entry under Robolectric. It checks that the page container is
 * the only visible fragment and that the stub server's news title has replaced the loading frame,
 * then draws the window into a PNG. A second test checks that a scheme link is handed on to
 * MainActivity. idleUntil drives the main looper in 100 ms steps against a real-time deadline and
 * returns without error on timeout, so each wait is followed by its own assertion.
 */
package com.jaldevex.install.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.detail.comment.PageContainerFragment
import app.ui.base.AppApplication
import com.jaldevex.install.UriSchemeProcessActivity
import app.download.task.prepareDownloads
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, against the stub server, and saves what it shows to
 * target/screenshots/start.png (tools/start-app.sh runs this test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class AppStartTest {
    // the device's external storage (the first-run picks ask about it)
    @Before
    fun setUp() {
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
    }

    @Test
    fun startShowsTheHomeTabWithItsContent() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is AppApplication)
        // The launcher activity is read from the manifest rather than named in the test, so the
        // test starts whatever Android would start; the !! fails the test if the package has no
        // launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws if the launcher class is not an Activity; the cast to FragmentActivity
        // is what gives access to supportFragmentManager.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch)
            .setup().get() as FragmentActivity

        val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }
        assertEquals(listOf(PageContainerFragment::class.java), shown.map { it.javaClass })
        // the home content from the stub server replaces the loading frame
        val news = activity.requireViewById<TextView>(R.id.tv_news_title_up)
        val loading = activity.requireViewById<View>(R.id.fl_late_init_progress)
        // Returns after 30 s even if the condition never holds, so the next line is what fails the
        // test.
        idleUntil { news.text.isNotEmpty() && loading.visibility == View.GONE }
        assertTrue(news.isShown && news.text.isNotEmpty() && loading.visibility == View.GONE)

        // The condition is always false, so this runs the looper for the full 3 s.
        idleUntil(Duration.ofSeconds(3)) { false } // time for the images
        val decor = activity.window.decorView
        // With the w360dp-h720dp-xhdpi qualifiers (density 2) the decor view measures 720 by 1440
        // pixels; native graphics mode is what lets draw fill the bitmap with real pixels.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The relative path resolves against the test's working directory; mkdirs does nothing
        // when the folder already exists.
        File("target/screenshots").mkdirs()
        File("target/screenshots/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun schemeLinkStartsTheLauncher() {
        val activity = Robolectric.buildActivity(UriSchemeProcessActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/quick_start"))).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private fun idleUntil(timeout: Duration = Duration.ofSeconds(30), done: () -> Boolean) {
        val end = System.nanoTime() + timeout.toNanos()
        while (!done() && System.nanoTime() < end) {
            // Each round advances the looper's clock by 100 ms and sleeps 50 ms of real time, so
            // work on other threads can post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }
}

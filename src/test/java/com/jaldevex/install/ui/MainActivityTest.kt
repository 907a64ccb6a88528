/*
 * Drives MainActivity's tab bar and its start-up extras. The first test switches tabs by click and
 * by selectTab, idling the main looper after each so fragment changes are applied before the
 * visible fragments are compared. The second grants storage permission and deletes any file an
 * earlier test left. It launches with name, downurl and id extras and checks that the download
 * manager holds a task for that URL with the extras' name and id. Then it waits for the install
 * tab's list to show the game.
 */
package com.jaldevex.install.ui

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import app.filter.popup.GameCenterFragment
import app.game.install.DownloadManager
import app.game.install.GameInstallFragment
import app.install.adapter.GameListAdapter3
import cn.droidlover.xrecyclerview.XRecyclerView
import app.user.UserCenterFragment
import app.download.task.prepareDownloads
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // the device's external storage (the first-run picks ask about it)
    @Before
    fun setUp() {
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
    }

    @Test
    fun tabClickShowsThatTabAndSelectTab4TheUserTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda, so each call re-reads the fragments visible at that moment.
        val shown = { activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass } }

        activity.requireViewById<TextView>(R.id.tv_tab_find).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(GameCenterFragment::class.java), shown())

        // Index 4 is expected to select the user tab, as the assertion below checks.
        activity.selectTab(4)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(UserCenterFragment::class.java), shown())
    }

    @Test
    fun deepLinkExtrasStartThatDownloadOnceStorageMayBeWritten() {
        val url = "https://d1.cdn.example/files/dragon_legend.apk"
        val app = RuntimeEnvironment.getApplication()
        // The test's name ties the download to storage being writable, so the permission is
        // granted before the activity starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the run has one storage folder, where an earlier test may have left this game's file
        File(Environment.getExternalStorageDirectory(), "Download/xiawan/dragon_legend.apk").delete()
        // The three extras are the display name, the download URL and the game id; name and id are
        // read back from the task below.
        val link = Intent(app, MainActivity::class.java).putExtra("name", "龙域传说").putExtra("downurl", url).putExtra("id", "1004")
        val activity = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        val task = DownloadManager.getInstance().getDownload(url)
        assertEquals(listOf("龙域传说", "1004"), listOf(task.name, task.gameid))
        // once downloaded it is listed in the install tab, below the earlier tests' files
        activity.requireViewById<TextView>(R.id.tv_tab_install).performClick()
        // single throws unless exactly one GameInstallFragment is attached; the list lives in that
        // fragment's view.
        val list = activity.supportFragmentManager.fragments.single { it is GameInstallFragment }.requireView().requireViewById<XRecyclerView>(R.id.xrv_game_list)
        // The recycler wraps the real adapter, so the GameListAdapter3 is reached through its
        // inner adapter; runUntil fails after 20 s.
        runUntil { (list.adapter!!.adapter as GameListAdapter3).dataSource.any { it.title == "龙域传说" } }
    }
}

package com.jaldevex.install.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.filter.popup.GameCenterFragment
import app.game.install.DownloadManager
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
        val shown = { activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass } }

        activity.requireViewById<TextView>(R.id.tv_tab_find).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(GameCenterFragment::class.java), shown())

        activity.selectTab(4)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(UserCenterFragment::class.java), shown())
    }

    @Test
    fun deepLinkExtrasStartThatDownloadOnceStorageMayBeWritten() {
        val url = "https://d1.cdn.example/files/dragon_legend.apk"
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val link = Intent(app, MainActivity::class.java).putExtra("name", "龙域传说").putExtra("downurl", url).putExtra("id", "1004")
        Robolectric.buildActivity(MainActivity::class.java, link).setup()
        val task = DownloadManager.getInstance().getDownload(url)
        assertEquals(listOf("龙域传说", "1004"), listOf(task.name, task.gameid))
    }
}

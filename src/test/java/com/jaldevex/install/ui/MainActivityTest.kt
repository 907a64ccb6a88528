package com.jaldevex.install.ui

import android.os.Looper
import android.widget.TextView
import app.filter.popup.GameCenterFragment
import app.user.UserCenterFragment
import app.download.task.prepareDownloads
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
}

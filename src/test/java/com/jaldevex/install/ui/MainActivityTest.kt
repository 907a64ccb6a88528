package com.jaldevex.install.ui

import android.os.Looper
import android.widget.TextView
import app.filter.popup.GameCenterFragment
import app.user.UserCenterFragment
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun tabClickShowsThatTabAndSelectTab4TheUserTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = { activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass } }

        activity.findViewById<TextView>(R.id.tv_tab_find).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(GameCenterFragment::class.java), shown())

        activity.selectTab(4)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(UserCenterFragment::class.java), shown())
    }
}

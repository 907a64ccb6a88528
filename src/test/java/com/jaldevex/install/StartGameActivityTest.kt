package com.jaldevex.install

import android.app.AppOpsManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.home.EmulatorDetailPageActivity
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The start screen of the built-in game (XwLibConfig.gameId). Needs the stub server. */
@RunWith(RobolectricTestRunner::class)
class StartGameActivityTest {
    // the device's external storage (all-files access is asked about it)
    @Before
    fun setUp() {
        ShadowEnvironment.addExternalDir("emulated")
    }

    @Test
    fun startGameSendsTheQuickStartLinkToTheAppAndQuitOpensTheMainScreen() {
        val activity = Robolectric.buildActivity(StartGameActivity::class.java).setup().get()
        activity.requireViewById<View>(R.id.tv_start_game).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals("xwlink://page/quick_start", link.dataString)
        assertEquals(UriSchemeProcessActivity::class.java.name, activity.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        assertTrue(activity.isFinishing)

        val again = Robolectric.buildActivity(StartGameActivity::class.java).setup().get()
        again.requireViewById<View>(R.id.tv_quit_game).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun recommendedGamesOpenTheirPageOnceAllFilesAccessIsGiven() {
        val activity = Robolectric.buildActivity(StartGameActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.rv_recommend)
        runUntil { list.childCount > 0 }
        val first = list.getChildAt(0)
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("魂斗罗", first.requireViewById<TextView>(R.id.tv_name).text.toString())

        // without all-files access a dialog leads to its setting
        val appOps = activity.getSystemService(AppOpsManager::class.java)!!
        fun allFilesAccess(mode: Int) = appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid, activity.packageName, mode)
        allFilesAccess(AppOpsManager.MODE_IGNORED)
        first.performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.positiveButton).performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        first.performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(EmulatorDetailPageActivity::class.java.name, page.component!!.className)
        assertEquals("魂斗罗", page.getParcelableExtra<EmulatorGameItemData>("data")!!.name)
    }
}

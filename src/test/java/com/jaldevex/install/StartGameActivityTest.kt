/*
 * Exercises StartGameActivity with its data loaded from the server. The start button sends an
 * xwlink quick-start link that resolves to UriSchemeProcessActivity, and the quit button opens
 * MainActivity; both finish the screen. The recommended list still fills when the reply lacks
 * "gameinfo", and a recommended game opens its detail page only when all-files access is allowed.
 * Every test passes each new activity through loaded before tapping.
 */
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
import app.network.ApiClient
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        // Registers the emulated external storage before each test.
        ShadowEnvironment.addExternalDir("emulated")
    }

    // a user taps once the screen has loaded; a load still running would end in the next test
    private fun loaded(activity: StartGameActivity) = activity.also { runUntil { it.requireViewById<RecyclerView>(R.id.rv_recommend).childCount > 0 } }

    @Test
    fun startGameSendsTheQuickStartLinkToTheAppAndQuitOpensTheMainScreen() {
        val activity = loaded(Robolectric.buildActivity(StartGameActivity::class.java).setup().get())
        activity.requireViewById<View>(R.id.tv_start_game).performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals("xwlink://page/quick_start", link.dataString)
        // The link resolves through the package manager to UriSchemeProcessActivity in this app.
        assertEquals(UriSchemeProcessActivity::class.java.name, activity.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        assertTrue(activity.isFinishing)

        // A fresh instance is needed because the first one has finished.
        val again = loaded(Robolectric.buildActivity(StartGameActivity::class.java).setup().get())
        again.requireViewById<View>(R.id.tv_quit_game).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun aDetailWithoutGameInfoStillListsTheRecommendedGames() {
        // The real client is kept for delegating to and for restoring afterwards.
        val real = ApiClient.getInstance()
        ApiClient.instance = object : ApiClient() {
            // the server's answer less its "gameinfo"
            override fun get(url: String): Response = real.get(url).let {
                // string() consumes the body, so a new response is built around the edited JSON.
                val json = JSONObject(it.body()!!.string()).apply { getJSONObject("data").remove("gameinfo") }
                it.newBuilder().body(ResponseBody.create(MediaType.get("application/json"), json.toString())).build()
            }
        }
        // what would crash the app reaches the main thread's handler
        val crashes = mutableListOf<Throwable>()
        // The current handler is saved so the finally block can put it back.
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val list = loaded(Robolectric.buildActivity(StartGameActivity::class.java).setup().get()).requireViewById<RecyclerView>(R.id.rv_recommend)
            // All 6 recommended games are listed even without gameinfo.
            assertEquals(6, list.adapter!!.itemCount)
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            // Restoring in finally keeps later tests on the real client even when an assertion
            // fails.
            ApiClient.instance = real
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
    }

    @Test
    fun recommendedGamesOpenTheirPageOnceAllFilesAccessIsGiven() {
        // The controller is kept so the activity can be recreated later.
        val controller = Robolectric.buildActivity(StartGameActivity::class.java).setup()
        val activity = loaded(controller.get())
        val list = activity.requireViewById<RecyclerView>(R.id.rv_recommend)
        val first = list.getChildAt(0)
        assertEquals(6, list.adapter!!.itemCount)
        assertEquals("魂斗罗", first.requireViewById<TextView>(R.id.tv_name).text.toString())

        // without all-files access a dialog leads to its setting
        val appOps = activity.getSystemService(AppOpsManager::class.java)!!
        // Sets the all-files-access mode for this app's uid and package.
        fun allFilesAccess(mode: Int) = appOps.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid, activity.packageName, mode)
        allFilesAccess(AppOpsManager.MODE_IGNORED)
        first.performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.positiveButton).performClick()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        first.performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(EmulatorDetailPageActivity::class.java.name, page.component!!.className)
        // The detail page receives the tapped game as a parcelable under "data".
        assertEquals("魂斗罗", page.getParcelableExtra<EmulatorGameItemData>("data")!!.name)

        // back from it, a rotation opens nothing
        controller.recreate()
        // After recreation, the new instance starts no activity on its own.
        assertNull(shadowOf(loaded(controller.get())).nextStartedActivity)
    }
}

/*
 * Tests the screen that lists installed apps for uninstalling. Robolectric's package manager holds
 * the apps, and the StorageStatsByUid shadow answers size queries. The screen first asks for usage
 * access through the settings; with usage stats present, it lists non-system apps with their
 * storage size. It updates the list when an uninstall result comes back, even to a recreated
 * screen. One test holds back one app's size on a latch, to check that a recycled row does not
 * take a late size meant for the app it showed before.
 */
package com.jaldevex.install.ui.user

import android.app.Activity
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.ui.runUntil
import com.jaldevex.install.ui.settle
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowUsageStatsManager
import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * The system's storage stats by uid, which Robolectric does not answer: every app takes 1.5 MiB, but
 * the one of [LATE_UID] takes 3 MiB and is answered only once [late] is counted down.
 */
@Implements(StorageStatsManager::class)
class StorageStatsByUid {
    /**
     * Answers queryStatsForUid for tests configured with this shadow, ignoring the volume. Other
     * uids report 1 MiB of code plus 512 KiB of data, shown as 1.50MB. LATE_UID blocks the
     * querying thread on the latch until a test counts it down, then reports 3 MiB of code.
     */
    @Implementation
    fun queryStatsForUid(storageUuid: UUID?, uid: Int) = StorageStats().apply {
        if (uid == LATE_UID) late.await().also { codeBytes = 3 shl 20 } else { codeBytes = 1 shl 20; dataBytes = 1 shl 19 }
    }

    companion object {
        /**
         * Given to app 0 in the reuse test, where the other apps take 20000 + i.
         */
        const val LATE_UID = 10999
        /**
         * Static, so it is shared by every test in the JVM; once counted down, LATE_UID answers at
         * once from then on.
         */
        val late = CountDownLatch(1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StorageStatsByUid::class])
class GameUninstallActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Adds the package to Robolectric's package manager; flags lets a test mark it as a system
     * app.
     */
    private fun install(pkg: String, label: String, flags: Int = 0) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; this.flags = flags }
        })

    @Test
    fun afterUsageAccessTheUserAppsAreListedAndAnUninstalledOneLeavesTheList() {
        install("com.demo.dragon", "龙域传说")
        install("com.demo.farm", "像素农场")
        // A system app, which must not appear in the list.
        install("com.demo.system", "系统服务", ApplicationInfo.FLAG_SYSTEM)
        val screen = Robolectric.buildActivity(GameUninstallActivity::class.java).setup().get()
        // Without usage access, the screen first starts the usage-access settings for a result.
        val ask = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, ask.intent.action)

        // back from the settings with usage access granted
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.packageName).setFirstTimeStamp(1).setLastTimeStamp(2).build())
        // Delivered after the usage stats were added, so the screen finds them when the result
        // comes back.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val list = screen.requireViewById<RecyclerView>(R.id.rv_uninstall)
        fun titles() = list.children.map { it.requireViewById<TextView>(R.id.tv_title).text.toString() }.toList()
        fun row(title: String) = list.children.single { it.requireViewById<TextView>(R.id.tv_title).text.toString() == title }
        // Each row shows 1.50MB: 1 MiB of code plus 0.5 MiB of data from the shadow.
        runUntil { titles().sorted() == listOf("像素农场", "龙域传说") && list.children.all {
            it.requireViewById<TextView>(R.id.tv_size).text.toString() == "占用存储: 1.50MB" } }

        // an uninstall that was cancelled keeps the row, one that went through drops it
        row("像素农场").requireViewById<TextView>(R.id.tv_uninstall).performClick()
        val cancelled = shadowOf(screen).nextStartedActivityForResult.intent
        // The uninstall is a delete intent on the package URI, started for a result.
        assertEquals(listOf(Intent.ACTION_DELETE, "package:com.demo.farm"), listOf(cancelled.action, cancelled.dataString))
        shadowOf(screen).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        row("龙域传说").requireViewById<TextView>(R.id.tv_uninstall).performClick()
        val delete = shadowOf(screen).nextStartedActivityForResult.intent
        // The package goes before the OK result, as the system removes it before the result comes
        // back.
        shadowOf(app.packageManager).removePackage("com.demo.dragon")
        shadowOf(screen).receiveResult(delete, Activity.RESULT_OK, null)
        runUntil { titles() == listOf("像素农场") }
    }

    @Test
    fun anUninstallThatReturnsToARecreatedScreenLeavesItsNewList() {
        install("com.demo.dragon", "龙域传说")
        install("com.demo.farm", "像素农场")
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.packageName).setFirstTimeStamp(1).setLastTimeStamp(2).build())
        val controller = Robolectric.buildActivity(GameUninstallActivity::class.java).setup()
        fun titles() = controller.get().requireViewById<RecyclerView>(R.id.rv_uninstall).children.map { it.requireViewById<TextView>(R.id.tv_title).text.toString() }.toList()
        runUntil { titles().size == 2 }
        val list = controller.get().requireViewById<RecyclerView>(R.id.rv_uninstall)
        list.children.single { it.requireViewById<TextView>(R.id.tv_title).text.toString() == "龙域传说" }.requireViewById<TextView>(R.id.tv_uninstall).performClick()
        val delete = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // the app goes, and the screen is made anew (rotated) before the result comes back
        shadowOf(app.packageManager).removePackage("com.demo.dragon")
        // recreate destroys the screen and builds a new one, so the result goes to an instance
        // that never started this request.
        controller.recreate()
        shadowOf(controller.get()).receiveResult(delete, Activity.RESULT_OK, null)
        runUntil { titles() == listOf("像素农场") }
    }

    @Test
    fun aRowReusedBeforeTheSizeOfItsFormerAppCameKeepsShowingItsOwnApp() {
        // 30 apps, more than fit on screen, so scrolling recycles rows. App 0 has LATE_UID, so its
        // size query blocks.
        for (i in 0 until 30) shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.demo.app$i"
            applicationInfo = ApplicationInfo().apply { packageName = "com.demo.app$i"; nonLocalizedLabel = "游戏$i"; uid = if (i == 0) StorageStatsByUid.LATE_UID else 20000 + i }
        })
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.packageName).setFirstTimeStamp(1).setLastTimeStamp(2).build())
        val list = Robolectric.buildActivity(GameUninstallActivity::class.java).setup().get().requireViewById<RecyclerView>(R.id.rv_uninstall)
        fun View.text(id: Int) = requireViewById<TextView>(id).text.toString()
        try {
            // Waits until every row shows its size except app 0's, which is still held back.
            runUntil { list.childCount > 1 && list.children.all { it.text(R.id.tv_title) == "游戏0" || it.text(R.id.tv_size) == "占用存储: 1.50MB" } }
            // the row of the app whose size is still coming is scrolled away and its view shows another app
            val reused = list.children.single { it.text(R.id.tv_title) == "游戏0" }
            // Scrolls 10 px at a time, for at most 2,000 px, until app 0's row view is reused for
            // another app while still attached.
            for (step in 0 until 200) {
                if (reused.parent == list && reused.text(R.id.tv_title) != "游戏0") break
                list.scrollBy(0, 10)
            }
            assertTrue(reused.parent == list && reused.text(R.id.tv_title) != "游戏0")
        } finally {
            // Releases app 0's size even if the test fails, so the blocked query can return.
            StorageStatsByUid.late.countDown()
        }
        settle()
        // The late 3 MiB answer must not land in the reused row, which now shows another app.
        assertTrue(list.children.all { it.text(R.id.tv_size) == "占用存储: 1.50MB" })
    }

    @Test
    fun withoutUsageAccessTheScreenCloses() {
        val screen = Robolectric.buildActivity(GameUninstallActivity::class.java).setup().get()
        val ask = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        // Refusing usage access closes the screen.
        assertTrue(screen.isFinishing)
    }
}

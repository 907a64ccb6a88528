package com.jaldevex.install.ui.user

import android.app.Activity
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.ui.runUntil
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

/** The system's storage stats by uid, which Robolectric does not answer: every app takes 1.5 MiB. */
@Implements(StorageStatsManager::class)
class StorageStatsByUid {
    @Implementation
    fun queryStatsForUid(storageUuid: UUID?, uid: Int) = StorageStats().apply { codeBytes = 1 shl 20; dataBytes = 1 shl 19 }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StorageStatsByUid::class])
class GameUninstallActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun install(pkg: String, label: String, flags: Int = 0) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; this.flags = flags }
        })

    @Test
    fun afterUsageAccessTheUserAppsAreListedAndAnUninstalledOneLeavesTheList() {
        install("com.demo.dragon", "龙域传说")
        install("com.demo.farm", "像素农场")
        install("com.demo.system", "系统服务", ApplicationInfo.FLAG_SYSTEM)
        val screen = Robolectric.buildActivity(GameUninstallActivity::class.java).setup().get()
        val ask = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, ask.intent.action)

        // back from the settings with usage access granted
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(app.packageName).setFirstTimeStamp(1).setLastTimeStamp(2).build())
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val list = screen.requireViewById<RecyclerView>(R.id.rv_uninstall)
        fun titles() = list.children.map { it.requireViewById<TextView>(R.id.tv_title).text.toString() }.toList()
        fun row(title: String) = list.children.single { it.requireViewById<TextView>(R.id.tv_title).text.toString() == title }
        runUntil { titles().sorted() == listOf("像素农场", "龙域传说") && list.children.all {
            it.requireViewById<TextView>(R.id.tv_size).text.toString() == "占用存储: 1.50MB" } }

        // an uninstall that was cancelled keeps the row, one that went through drops it
        row("像素农场").requireViewById<TextView>(R.id.tv_uninstall).performClick()
        val cancelled = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_DELETE, "package:com.demo.farm"), listOf(cancelled.action, cancelled.dataString))
        shadowOf(screen).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        row("龙域传说").requireViewById<TextView>(R.id.tv_uninstall).performClick()
        val delete = shadowOf(screen).nextStartedActivityForResult.intent
        shadowOf(app.packageManager).removePackage("com.demo.dragon")
        shadowOf(screen).receiveResult(delete, Activity.RESULT_OK, null)
        runUntil { titles() == listOf("像素农场") }
    }

    @Test
    fun withoutUsageAccessTheScreenCloses() {
        val screen = Robolectric.buildActivity(GameUninstallActivity::class.java).setup().get()
        val ask = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null)
        assertTrue(screen.isFinishing)
    }
}

/*
 * Exercises the install tab of MainActivity against files written to Robolectric's emulated
 * external storage and against the shared DownloadManager singleton. setUp resets the storage and
 * the downloads before each test. The file and zip helpers lay out packages, openTab launches the
 * activity and switches to the tab, and the MainActivity extensions read RecyclerView rows by
 * their title text. The tests cover listing, sorting and type filtering, installing and
 * swipe-to-delete, an obb installed with its apk through the picker, a deep-link download that
 * waits for the storage permission, and the download badge.
 */
package app.game.install

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Environment
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.download.task.clearDownloads
import app.download.task.prepareDownloads
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.runUntil
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The install tab of MainActivity: the packages found on the device's storage. */
@RunWith(RobolectricTestRunner::class)
class GameInstallFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = DownloadManager.getInstance()
    /**
     * This is a getter, so each use reads the directory again. A plain val would be read when the
     * test instance is built, before setUp registers the "emulated" directory.
     */
    private val storage get() = Environment.getExternalStorageDirectory()

    @Before
    fun setUp() {
        prepareDownloads()
        ShadowEnvironment.addExternalDir("emulated")
        // Deletes everything that earlier tests left in storage; if there is no directory,
        // listFiles gives null and the call is skipped.
        storage.listFiles()?.forEach { it.deleteRecursively() }
        clearDownloads()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    /**
     * Creates any missing parent folders and fills the file with size bytes, each of value 7. A
     * size of 0 gives the empty file that the listing is expected to leave out.
     */
    private fun file(path: String, size: Int) = File(storage, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size) { 7 }) }

    /**
     * Writes a zip with a single one-byte entry; the entry's name decides whether the archive
     * counts as holding an apk.
     */
    private fun zip(path: String, entry: String) = File(storage, path).apply {
        parentFile!!.mkdirs()
        ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry(entry)); it.write(7) }
    }

    /**
     * By default this is a plain launch; the deep-link test passes an intent that carries a name
     * and a download URL.
     */
    private fun openTab(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        main.requireViewById<TextView>(R.id.tv_tab_install).performClick()
        return main
    }

    /**
     * single throws if there is no GameInstallFragment or more than one.
     */
    private fun MainActivity.tab() = supportFragmentManager.fragments.single { it is GameInstallFragment }.requireView()
    private fun MainActivity.list() = tab().requireViewById<RecyclerView>(R.id.xrv_game_list)
    /**
     * Only laid-out children are read, so callers poll with runUntil until the rows appear.
     */
    private fun MainActivity.titles() = list().children.map { it.requireViewById<TextView>(R.id.title).text.toString() }.toList()
    private fun MainActivity.row(title: String) = list().children.single { it.requireViewById<TextView>(R.id.title).text.toString() == title }

    @Test
    fun theTabListsThePackagesOfATypeSortedAndInstallsOrDeletesOne() {
        // alpha gets the older timestamp, so sorting by time is expected to put alpha before beta.
        file("Download/alpha.apk", 10).setLastModified(1_000_000)
        file("Download/beta.apk", 20).setLastModified(2_000_000)
        // This zero-byte apk never appears in the expected titles.
        file("Download/empty.apk", 0)
        zip("Download/gamma.xapk", "base.apk")
        zip("emu/arcade.zip", "arcade.apk")
        // This archive holds no apk, so the ZIP type lists only arcade.
        zip("emu/roms.zip", "kof97.rom")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openTab()
        // Titles appear without their extension, and APK is the type selected at first.
        runUntil { main.titles() == listOf("alpha", "beta") }
        assertEquals("APK", main.tab().requireViewById<TextView>(R.id.tv_select_type).text.toString())
        // the name order turns round on a second tap; time puts the older first
        main.tab().requireViewById<View>(R.id.ll_sort_by_name).performClick()
        runUntil { main.titles() == listOf("beta", "alpha") }
        main.tab().requireViewById<View>(R.id.ll_sort_by_time).performClick()
        runUntil { main.titles() == listOf("alpha", "beta") }
        // a zip is listed when it holds an apk
        for ((type, titles) in listOf(R.id.rb_zip to listOf("arcade"), R.id.rb_xapk to listOf("gamma"), R.id.rb_apk to listOf("alpha", "beta"))) {
            main.tab().requireViewById<View>(R.id.ll_select_type).performClick()
            main.tab().requireViewById<View>(type).performClick()
            runUntil { main.titles() == titles }
        }

        // Drains activities that were already started, so the next read returns the install
        // intent.
        while (shadowOf(main).nextStartedActivity != null) continue
        main.row("alpha").requireViewById<View>(R.id.install).performClick()
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The intent's data path points at the package file itself under storage.
        assertTrue(install.data!!.path!!.endsWith("/Download/alpha.apk"))

        // a swipe to the left shows the delete button, which asks first
        val beta = main.row("beta")
        // The swipe starts at the row's centre and moves 150 px to the left.
        val x = beta.width / 2f
        val y = beta.height / 2f
        // All three events share one down time and one event time.
        val time = SystemClock.uptimeMillis()
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to x, MotionEvent.ACTION_MOVE to x - 150, MotionEvent.ACTION_UP to x - 150)) {
            beta.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at, y, 0))
        }
        beta.requireViewById<View>(R.id.ll_delete).performClick()
        // Deletion goes ahead only after the confirmation dialog's positive button is pressed.
        ShadowDialog.getLatestDialog().requireViewById<Button>(R.id.positiveButton).performClick()
        runUntil { main.titles() == listOf("alpha") }
        // The file is removed from storage, not only from the list.
        assertFalse(File(storage, "Download/beta.apk").exists())
    }

    @Test
    fun aPickedObbAndItsApkAreInstalledTogether() {
        file("games/dragon.apk", 10)
        // The obb's name carries the package folder that it is later expected in,
        // Android/obb/com.demo.dragon.
        file("games/main.3.com.demo.dragon.obb", 5)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openTab()
        main.tab().requireViewById<View>(R.id.btn_select_file).performClick()
        // The picker is a child fragment of one of the activity's fragments, found by the tag
        // SELECT_FILE once it has been added.
        runUntil { main.supportFragmentManager.fragments.any { it.childFragmentManager.findFragmentByTag("SELECT_FILE") != null } }
        val picker = main.supportFragmentManager.fragments.firstNotNullOf { it.childFragmentManager.findFragmentByTag("SELECT_FILE") } as FilePicker
        val files = picker.requireView().requireViewById<ListView>(R.id.lv_files)
        fun pick(name: String) = files.performItemClick(null, (0 until files.count).first { files.getItemAtPosition(it) == name }, 0)
        pick("games")
        // The obb is picked before the apk, yet the install intent still targets the apk.
        pick("main.3.com.demo.dragon.obb")
        pick("dragon.apk")
        while (shadowOf(main).nextStartedActivity != null) continue
        picker.requireView().requireViewById<View>(R.id.btn_ok).performClick()

        // The obb is expected at the standard obb path built from the package name in the file's
        // name.
        assertTrue(File(storage, "Android/obb/com.demo.dragon/main.3.com.demo.dragon.obb").exists())
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertTrue(install.data!!.path!!.endsWith("/games/dragon.apk"))
    }

    @Test
    fun aDeepLinkDownloadWaitsForTheStoragePermissionTheTabAsksFor() {
        val url = "https://d1.cdn.example/files/match_master.apk"
        val main = openTab(Intent(app, MainActivity::class.java).putExtra("name", "消除大师").putExtra("downurl", url))
        // Nothing is queued before the permission is granted.
        assertNull(manager.getDownload(url))
        val asked = shadowOf(main).lastRequestedPermission
        // Opening the tab with the deep-link extras asks for exactly WRITE_EXTERNAL_STORAGE.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The permission is granted in the shadow app first and the callback is delivered by hand
        // afterwards, so the permission is held when the result arrives.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The download is registered under its URL, with the name taken from the intent extra.
        assertEquals("消除大师", manager.getDownload(url).name)
        // once downloaded the package is listed
        runUntil { main.titles() == listOf("消除大师") }
    }

    @Test
    fun aGameThatFinishesDownloadingJoinsTheList() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openTab()
        // Waiting until the progress bar is hidden makes the empty list a finished result, not one
        // still loading.
        runUntil { main.tab().requireViewById<View>(R.id.pb_waiting).visibility == View.GONE }
        assertEquals(emptyList<String>(), main.titles())
        // downtype 1 marks the package as an apk download, like the deep-link test's file.
        manager.startDownload(null, downloaddata().apply { downurl = "https://d1.cdn.example/files/match_master.apk"; downtype = 1; name = "消除大师" })
        runUntil { main.titles() == listOf("消除大师") }
    }

    @Test
    fun theDownloadBadgeCountsTasksStartedAfterLaunchAndAgainWhenTheTaskScreenCloses() {
        val url = "https://d1.cdn.example/files/pixel_farm.apk"
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // the tabs are made at launch; a download started then (as the find tab does) counts when the tab is shown
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        manager.startDownload(null, downloaddata().apply { downurl = url; downtype = 1; name = "像素农场" })
        // A paused task still counts toward the badge's "1".
        manager.pauseDownload(url)
        main.requireViewById<TextView>(R.id.tv_tab_install).performClick()
        val badge = main.tab().requireViewById<TextView>(R.id.tv_download_number)
        assertEquals("1", badge.text.toString())
        // on the screen, by the download icon
        runUntil { badge.isShown && badge.getGlobalVisibleRect(Rect()) }

        while (shadowOf(main).nextStartedActivity != null) continue
        main.tab().requireViewById<View>(R.id.rl_download).performClick()
        // The task screen is started for a result, which is what lets the tab recount when it
        // returns.
        val tasks = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(DownloadTasksActivity::class.java.name, tasks.component!!.className)
        manager.removeDownload(url)
        // After the task is removed, returning from the screen with result code 0 and no data
        // hides the badge.
        shadowOf(main).receiveResult(tasks, 0, null)
        assertEquals(View.GONE, badge.visibility)
    }
}

/*
 * Drives the file picker dialog inside a Robolectric activity: a folder on emulated external
 * storage gets two files the filter accepts and one it rejects, then the picker is shown, the
 * folder is opened, both files are ticked and OK is pressed. The selection listener copies the
 * chosen files into a local variable, so the last assertion can check exactly what reached the
 * caller.
 */
package app.game.install

import android.os.Environment
import android.os.Looper
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import com.xiawaninstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FilePickerTest {
    @Test
    fun aPackageAndItsObbArePickedInAFolderTheFilterLists() {
        // The first listing must contain "games", because the first click looks that entry up by
        // name.
        val folder = File(Environment.getExternalStorageDirectory(), "games").apply { mkdirs() }
        val apk = File(folder, "a.apk").apply { writeText("apk") }
        val obb = File(folder, "a.obb").apply { writeText("obb") }
        // This text file is the one the filter should reject; the listing assertion checks that it
        // is absent.
        File(folder, "notes.txt").writeText("txt")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var picked: List<File?>? = null
        // Directories pass the filter so folders can still be opened; among plain files, only
        // names ending in .apk or .obb pass.
        val picker = FilePicker()
            .setFileFilter { it.isDirectory || it.name.endsWith(".apk") || it.name.endsWith(".obb") }
            .setOnFilesSelectedListener { dialog, files -> picked = files.toList(); dialog.dismiss() }
        picker.show(activity.supportFragmentManager, "SELECT_FILE")
        // Idling the main looper lets the dialog fragment be created, so requireView has a view to
        // return.
        shadowOf(Looper.getMainLooper()).idle()

        val list = picker.requireView().requireViewById<ListView>(R.id.lv_files)
        fun click(name: String) {
            // If the name is missing, first throws at this point and the test fails here rather
            // than at a later assertion.
            val position = (0 until list.count).first { list.getItemAtPosition(it) == name }
            list.performItemClick(null, position, 0)
        }
        click("games")
        // The parent entry ".." comes first, then only the two filtered files; notes.txt is left
        // out.
        assertEquals(listOf("..", "a.apk", "a.obb"), (0 until list.count).map { list.getItemAtPosition(it) })
        click("a.apk")
        click("a.obb")
        picker.requireView().requireViewById<android.view.View>(R.id.btn_ok).performClick()
        // The expected list follows the click order, apk and then obb.
        assertEquals(listOf(apk, obb), picked)
    }
}

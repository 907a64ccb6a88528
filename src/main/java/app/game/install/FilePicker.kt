package app.game.install

import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import e.a.a.launcher.ToastUtil
import com.xiawaninstall.tool.R
import java.io.File

/**
 * Picks up to two files under external storage (a package and, if it has one, its OBB file) for
 * GameInstallFragment to install. A folder opens on a tap, ".." goes up; only folders and files
 * the filter accepts are listed. The listener gets the picker and the two picks, the second null
 * when only one was ticked.
 */
class FilePicker : DialogFragment() {
    /**
     * Filters folders as well as files, so a filter that rejects directories leaves no folder to
     * open.
     */
    private var fileFilter: (File) -> Boolean = { true }
    private var onFilesSelected: ((FilePicker, Array<File?>) -> Unit)? = null
    private val root: File = Environment.getExternalStorageDirectory()
    private var files: List<File> = emptyList()
    /**
     * Kept in tap order across folders: the first file ticked is the first one handed to the
     * listener.
     */
    private val selected = ArrayList<File>()

    fun setFileFilter(filter: (File) -> Boolean): FilePicker {
        fileFilter = filter
        return this
    }

    fun setOnFilesSelectedListener(listener: (FilePicker, Array<File?>) -> Unit): FilePicker {
        onFilesSelected = listener
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_file_picker, container, false)
        val list = view.findViewById<ListView>(R.id.lv_files)
        // A position maps to files because files and names are built in the same order, ".."
        // first.
        list.setOnItemClickListener { _, _, position, _ ->
            val file = files[position]
            if (file.isDirectory) {
                showDirectory(view, file)
            } else {
                // a tap ticks or unticks a file; at most two are ticked
                if (!selected.remove(file) && selected.size < 2) selected.add(file)
                // Syncs the row with selected, so a refused third tick shows unticked.
                list.setItemChecked(position, file in selected)
            }
        }
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            if (selected.isEmpty()) {
                ToastUtil.makeToast("请选择文件").show()
            } else {
                // The picks stay ticked and the dialog stays open; the listener gets the picker to
                // close it.
                onFilesSelected?.invoke(this, arrayOf(selected[0], selected.getOrNull(1)))
            }
        }
        showDirectory(view, root)
        return view
    }

    private fun showDirectory(view: View, directory: File) {
        // An unreadable folder lists as null and shows empty; folders come first, then names
        // ignoring case.
        val children = directory.listFiles { file: File -> fileFilter(file) }.orEmpty()
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
        // the first entry leads up, except at the storage root
        val parent = if (directory == root) null else directory.parentFile
        // The parent sits at index 0 only when ".." is shown, keeping files and names aligned.
        files = listOfNotNull(parent) + children
        val names = (if (parent == null) emptyList() else listOf("..")) + children.map { it.name }
        view.findViewById<TextView>(R.id.tv_path).text = directory.path
        val list = view.findViewById<ListView>(R.id.lv_files)
        list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_multiple_choice, names)
        // Re-ticks files picked in other folders when the user comes back to theirs.
        files.forEachIndexed { index, file -> list.setItemChecked(index, file in selected) }
    }
}

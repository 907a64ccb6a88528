/*
 * Shows a full-screen popup that lists recommended items in a three-column grid, lets the user
 * tick them, and starts downloads for the ticked ones. Items arrive through observeItems, whose
 * LiveData callback fills the grid on the main-thread coroutine scope with every item preselected.
 * Each tick or untick edits selectedItems and rewrites the confirm label with the count and total
 * size. Confirming first checks storage access. If access is missing, a request or settings prompt
 * appears and the confirmed flag stays set, so downloadSelected can start the same downloads
 * later.
 */
package app.ui.firstrun

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.game.install.DownloadManager
import app.network.ApiUrls
import app.ui.CustomDialog
import com.bumptech.glide.Glide
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.widget.CornerImageView
import com.xiawaninstall.tool.R
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * requestCode is reused for both the runtime permission request and the settings screen launched
 * for all-files access, so the host activity sees one code for either path.
 */
class StartupDialog(val activity: AppCompatActivity, val requestCode: Int): PopupWindow(LayoutInflater.from(activity).inflate(R.layout.layout_first_run_popup_window, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true), CoroutineScope by MainScope() {
    /**
     * Holds the items to download, in the order they were ticked; removal and the bound check
     * state both go through equals on HomeItemData.
     */
    private val selectedItems: ArrayList<HomeItemData> = ArrayList()

    /**
     * Set on the first confirm press whether or not storage access exists, and never cleared;
     * downloadSelected does nothing until it is true.
     */
    private var confirmed = false
    /**
     * columnWidth is in pixels and sets both the icon width and its corner radius.
     */
    inner class ItemAdapter(val items: Array<HomeItemData>, val columnWidth: Int): RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): ItemViewHolder {
            return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_first_run, parent, false))
        }

        private fun toggleCheckBox(holder: ItemViewHolder, view: View) {
            holder.checkBox.isChecked = !holder.checkBox.isChecked
        }


        /**
         * Every change of a box goes through here, so the confirm label always matches
         * selectedItems after a tick.
         */
        private fun onItemCheckChanged(position: Int, button: CompoundButton, check: Boolean) {
            if (check) {
                selectedItems.add(items[position])
            } else {
                selectedItems.remove(items[position])
            }
            refreshConfirmText()
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            Glide.with(holder.icon).load(items[position].image).into(ImageTargets.createTarget(holder.icon))
            holder.title.text = items[position].title
            // The listener of the row this holder showed before is dropped first, so setting the
            // box does not toggle that row's item.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.isChecked = selectedItems.contains(items[position])
            // A tap anywhere on the row flips the box, which fires the box's listener, so row taps
            // and box taps take the same path.
            holder.itemView.setOnClickListener {
                toggleCheckBox(holder, it)
            }
            // The listener captures the position at bind time.
            holder.checkBox.setOnCheckedChangeListener { button, check ->
                onItemCheckChanged(position, button, check)
            }
            holder.icon.layoutParams = holder.icon.layoutParams.also {
                it.width = columnWidth
            }
            // The radius keeps a fixed ratio of 16 to 69 of the column width; a 280-pixel column
            // gives about 64.9.
            holder.icon.setCorners(columnWidth * 16.0f / 69)
        }

        override fun getItemCount(): Int {
            return items.size
        }

    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: CornerImageView = itemView.findViewById(R.id.iv_image)
        val title: TextView = itemView.findViewById(R.id.tv_name)
        val checkBox: CheckBox = itemView.findViewById(R.id.cb_select)

    }

    init {
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onCancelClick(it)
        }
        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * The popup stays open when access is missing, and the user can press confirm again after
     * granting it. A non-null message returned for an item is shown as a toast.
     */
    private fun onConfirmClick(view: View) {
        confirmed = true
        if (checkStoragePermission()) {
            for (item in selectedItems) {
                val message = DownloadManager.getInstance().startDownload(null, item.toDownloadData())
                if (message != null) {
                    ToastUtil.makeToast(message).show()
                }
            }
            dismiss()
        }
    }

    /**
     * The settings screen is opened for this package only, and its result returns to the activity
     * under requestCode.
     */
    private fun onGrantAccessClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivityForResult(intent, requestCode)
    }

    private fun onDenyClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * The activity is the lifecycle owner, so updates stop when it is destroyed.
     */
    fun observeItems(data: LiveData<Array<HomeItemData>?>) {
        data.observe(activity, this::onItemsLoaded)
    }

    private fun onItemsLoaded(items: Array<HomeItemData>?) {
        loadItems(items)
    }

    /**
     * Starts the same downloads as confirm, but ignores the returned messages.
     */
    fun downloadSelected() {
        if (confirmed) {
            for (item in selectedItems) {
                DownloadManager.getInstance().startDownload(null, item.toDownloadData())
            }
            dismiss()
        }
    }


    private fun refreshConfirmText() {
        updateConfirmText()
    }

    /**
     * Sizes are summed in whatever unit parseSize returns, then formatted once. For example, two
     * items parsing to 1.5 and 2.5 give a total of 4.0.
     */
    private fun updateConfirmText() {
        var totalSize = 0.0
        for (item in selectedItems) {
            totalSize += ApiUrls.parseSize(item.size)
        }
        contentView.findViewById<TextView>(R.id.tv_confirm).text = activity.getString(R.string.first_run_confirm, selectedItems.size, ApiUrls.formatSize(totalSize))
    }

    /**
     * There are three API tiers. Below M access is assumed. From M up to Q, a denied write
     * permission triggers a request and returns false. From R on, all-files access is required,
     * and without it a dialog offers the settings screen.
     */
    private fun checkStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
                return false
            }
            return true
        }
        if (!Environment.isExternalStorageManager()) {
            CustomDialog.Builder(activity).setTitle("没有权限怎么用APP嘛，快去授权！").setMessage("Android 11 下载安装应用需要打开所有文件访问权限。<br />点击\"去授权\"后将跳转系统设置，请手动打开\"授予所有文件的管理权限\"开关。").setPositiveButton("去授权", this::onGrantAccessClick).setNegativeButton("取消", this::onDenyClick).create().show()
            return false
        }
        return true
    }

    /**
     * A null list means loading failed: a toast is shown and the popup closes. Otherwise every
     * item starts selected.
     */
    private fun loadItems(items: Array<HomeItemData>?) = launch {
        if (items == null) {
            ToastUtil.makeToast("获取推荐列表失败").show()
            dismiss()
            return@launch
        }
        selectedItems.addAll(items)
        contentView.findViewById<ProgressBar>(R.id.pb_waiting).visibility = View.GONE
        contentView.findViewById<RecyclerView>(R.id.rv_first_run).let {view ->
            val columnWidth = ((view.width - DensityUtil.dpToPx(view.context, 80.0f)) / 3).toInt()
            view.layoutManager = GridLayoutManager(view.context, 3)
            view.adapter = ItemAdapter(items, columnWidth)
        }
        refreshConfirmText()
    }

    /**
     * The access check runs as soon as the popup appears, so any prompt comes up before confirm;
     * its result is not used here.
     */
    fun showAtBottom() {
        showAtLocation(activity.findViewById<View>(android.R.id.content), Gravity.BOTTOM, 0, 0)
        checkStoragePermission()
    }

}

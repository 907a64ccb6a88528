/*
 * Lists the installable package files found on the device, lets the user filter them by extension,
 * sort them, install them or delete them, and pick other files to install. onViewCreated registers
 * the handler with the application, wires the views, then calls loadFiles. loadFiles checks the
 * storage permission and runs ApkFileLoader. Its callback builds downloaddata items off the main
 * thread and links OBB files to APKs with the same package name. It then swaps the result into
 * allItems on the main executor. filterAndSort builds filteredItems from allItems using the saved
 * sortBy, sortAscending and selectedType, so every reload keeps the user's choices, and reloadPage
 * turns filteredItems into adapter items.
 */
package app.game.install

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.base.AppApplication
import app.ui.base.TouchFragment
import app.install.adapter.GameListAdapter3
import e.a.a.executor.AppExecutors
import app.installer.ApkInstaller
import e.a.a.launcher.PackageUtils
import e.a.a.collation.SortManager
import app.loader.ApkFileLoader
import app.network.ApiUrls
import app.network.StatsReporter
import app.ui.CustomDialog
import cn.droidlover.xrecyclerview.RecyclerItemCallback
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.widget.LineWrapRadioGroup
import com.xiawaninstall.tool.R
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.zip.ZipFile

class GameInstallFragment : TouchFragment() {
    /**
     * Stays null until filterAndSort first runs, and getFilteredItems dereferences it with !!. In
     * this class reloadPage is only called right after filterAndSort or after a delete from this
     * list.
     */
    private var filteredItems: MutableList<downloaddata>? = null
    /**
     * Holds every item from the last load and is the source filterAndSort filters from. It is only
     * cleared and refilled inside the main-executor block of loadFiles.
     */
    private val allItems = ArrayList<downloaddata>()
    /**
     * Indexed by the sort code (0 name, 1 size, 2 time), filled in setupSortViews and recolored in
     * sortBy.
     */
    private val sortViews = arrayOfNulls<TextView>(3)
    private var sortAscending = true //当前排序方式为升序
    private var sortBy = 0 //0 名称，1 大小，2 时间
    /**
     * Keeps the leading dot, for example ".apk", because filterAndSort matches it against the end
     * of the lowercased file path.
     */
    private var selectedType = FileType.APK.value
    /**
     * Toggled by the ll_select_type header; it drives the arrow icon, whether the radio children
     * are clickable, the constraint layout and onTouchEvent.
     */
    private var typeExpanded = false
    private var adapter: GameListAdapter3? = null
    /**
     * Handed to AppApplication in onViewCreated so that code outside this fragment can post
     * messages that reach it.
     */
    private val handler: Handler = WeakHandler(this)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_game_install, container, false)
    }

    /**
     * Each value includes the dot. The picker accepts these extensions, and the type label strips
     * the dot and uppercases the rest, so ".xapk" is shown as "XAPK".
     */
    private enum class FileType(val value: String) {
        APK(".apk"), XAPK(".xapk"), OBB(".obb"),
        APKM(".apkm"), ZIP(".zip"), APKB(".apkb"),
        APKS(".apks");
    }

    /**
     * Holds the fragment only through a WeakReference. Once the fragment has been collected,
     * handleMessage returns at its first line and the message is dropped.
     */
    private class WeakHandler(fragment: GameInstallFragment) :
        Handler() {
        val fragmentRef: WeakReference<GameInstallFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get() ?: return
            // what 0 shows a short toast with the string stored under "json" in the message data;
            // what 1 reloads the file list; other codes do nothing.
            when (msg.what) {
                0 -> {
                    val text = msg.data.getString("json")
                    Toast.makeText(fragment.context, text, Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    fragment.loadFiles()
                }
            }
            super.handleMessage(msg)
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The application must be an AppApplication, otherwise this cast throws
        // ClassCastException.
        val ctx = requireActivity().application

        (ctx as AppApplication).setHandler(handler)
        // setupViews creates the adapter and the listeners that reloadPage and the item clicks
        // depend on, so it runs before the first load.
        setupViews()
        loadFiles()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty permissions array carries no result, so nothing is refreshed or requested
        // again.
        if (permissions.isEmpty()) {
            return
        }
        if (requestCode != PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            return
        }
        // A single denied result stops the refresh spinner, shows the toast and returns. The
        // pending launch intent and the reload only happen when every permission was granted.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) { //失败
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
                    .isRefreshing = false
                Toast.makeText(context, "需要读写SD卡权限才能正常使用哦...", Toast.LENGTH_LONG)
                    .show()
                return
            }
        }
        // After the grant, a launch intent that MainActivity kept in pendingIntent is handled
        // first, then the list is loaded.
        val act = activity
        if (act is MainActivity) {
            val pendingIntent = act.pendingIntent
            if (pendingIntent != null) {
                act.handleLaunchIntent(pendingIntent)
            }
        }
        loadFiles()
    }

    private fun loadFiles() {
        // Returns when the fragment is not attached; the loader and PackageUtils calls all need
        // this context.
        var ctx = context ?: return
        // The loader callback does its parsing on the single background executor into a list of
        // its own; allItems and the filtered list are only replaced and read on the main thread.
        val task = ApkFileLoader(ctx) { files ->
            val runnable = Runnable {
                val loaded = ArrayList<downloaddata>()
                for (info in files) {
                    // Skips files whose size string is exactly "0" and files that DownloadManager
                    // does not report as available.
                    if ("0" == info.size || !DownloadManager.getInstance()
                            .isFileAvailable(info.path)
                    ) {
                        continue
                    }
                    if (info.path.endsWith(".zip")) {
                        // If the zip cannot be opened or read, the exception is swallowed and the
                        // file is kept in the list, because the continue below is never reached.
                        try {
                            //只显示包含apk的zip文件
                            val zipFile = ZipFile(info.path)
                            val entries = zipFile.entries()
                            var containsApk = false
                            while (entries.hasMoreElements()) {
                                val next = entries.nextElement()
                                if (next.name.endsWith(".apk")) {
                                    containsApk = true
                                    break
                                }
                            }
                            zipFile.close()
                            if (!containsApk) {
                                continue
                            }
                        } catch (e: Exception) {

                        }
                    }
                    // Uses the label read from the archive and falls back to the loader's file
                    // name when it is null.
                    val label = PackageUtils.getApkLabel(ctx, info.path)
                    val item = downloaddata()
                    item.name = label ?: info.name
                    // packageInfo may be null for archives PackageUtils cannot parse. The version,
                    // package name and version code below all fall back in that case.
                    val packageInfo = PackageUtils.getArchivePackageInfo(ctx, info.path)
                    val drawable = PackageUtils.loadAppIcon(
                        ctx,
                        PackageUtils.applyApkPath(packageInfo, info.path)
                    )
                    if (drawable != null) {
                        item.bmpimg = PackageUtils.drawableToBitmap(drawable)
                    } else {
                        // Only when no icon came from the package info, .xapk, .apks and .zip
                        // files try the icon file DownloadManager finds for the path. Any failure
                        // leaves bmpimg unset.
                        if (info.path.endsWith(".xapk")
                            || info.path.endsWith(".apks") || info.path.endsWith(".zip")) {
                            try {
                                val iconFile =
                                    DownloadManager.getInstance().getIconFile(info.path)
                                if (iconFile != null) {
                                    item.bmpimg = BitmapFactory.decodeFile(
                                        iconFile.toString(),
                                        null
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                    item.version = "版本：" + (if (packageInfo == null) "未知" else packageInfo.versionName)
                    item.packagename = packageInfo?.packageName
                    // Defaults to 0 when the archive has no readable package info.
                    item.versioncode = packageInfo?.versionCode ?: 0
                    item.filetype = "格式：" + info.format
                    // Every item built here gets downtype 4, which passes the downtype >= 3 check
                    // in the install click handler.
                    item.downtype = 4
                    var formatSize = "未知"
                    // The size text is formatted only when the loader gave a non-empty size;
                    // otherwise it keeps the fallback text.
                    if (!TextUtils.isEmpty(info.size)) formatSize =
                        ApiUrls.formatSize(info.size.toDouble())
                    item.filesize = "大小：$formatSize"
                    // Both fields hold the local path. Install and delete use filepath, while the
                    // adapter receives downurl.
                    item.downurl = info.path
                    item.filepath = info.path
                    // XAPK items go to the front of the list, so with an order that compares equal
                    // they come first.
                    if (info.path.endsWith(".xapk")) {
                        loaded.add(0, item)
                    } else {
                        loaded.add(item)
                    }
                }
                //下面进行obb和apk的分组关系建立
                for (item in loaded) {
                    // For each .obb item, its display name plus ".obb" is matched by
                    // ApkInstaller.matchObbName. Names that do not match are skipped, and capture
                    // group 2 is used as the package name.
                    if (!item.filepath.endsWith(".obb")) {
                        continue
                    }
                    val matcher =
                        ApkInstaller.matchObbName(
                            item.name + ".obb"
                        )
                            ?: continue
                    val obbPackageName = matcher.group(2)
                    // Every .apk item whose packagename equals that group gets the OBB path, so
                    // one OBB can be attached to several APKs. Other formats such as .xapk never
                    // get OBB paths.
                    for (i in loaded.indices) {
                        val apk = loaded[i]
                        if (apk.filepath.endsWith(".apk")) {
                            //只给包名相同的apk加上obb路径
                            if (!TextUtils.equals(
                                    obbPackageName,
                                    apk.packagename
                                )
                            ) continue
                            apk.addObbPath(item.filepath)
                        }
                    }
                }
                // The list goes to the main thread once its OBB paths are set. The view may be
                // gone by now, so the progress bar is hidden only if the view still exists.
                AppExecutors.getInstance().mainExecutor.execute {
                    allItems.clear()
                    allItems.addAll(loaded)
                    // Re-applies the current type and sort to the new list, and page 1 replaces
                    // whatever the adapter showed before.
                    filterAndSort(sortBy, sortAscending, selectedType)
                    reloadPage(1)
                    val progressBar =
                        view?.findViewById<ProgressBar>(R.id.pb_waiting)
                            ?: return@execute
                    progressBar.visibility = View.GONE
                }
            }
            // The scanning, zip reading and icon decoding run on singleExecutor; only the final
            // swap into allItems is posted to mainExecutor.
            AppExecutors.getInstance().singleExecutor.execute(runnable)
        }

//        获取动态权限
        if (hasPermissions(*STORAGE_PERMISSIONS)) {

            // The progress bar is shown before the task starts and hidden in the main-executor
            // block once results arrive.
            requireView().findViewById<ProgressBar>(R.id.pb_waiting)
                .visibility = View.VISIBLE
            task.execute()
        } else { //被拒绝
            // On a grant, onRequestPermissionsResult calls loadFiles again, so the load resumes
            // without another user action.
            requestPermissions(
                STORAGE_PERMISSIONS,
                PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
            )
        }
    }

    private fun setupViews() {
        // Stops nothing itself; the spinner is cleared in the runnable that reloadPage posts.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
            .setOnRefreshListener {
                requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
                    .onRefresh()
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
        // The download and search screens share request code 11000, so onActivityResult refreshes
        // the badge when either one returns.
        requireView().findViewById<RelativeLayout>(R.id.rl_download).setOnClickListener { v ->
            val intent = Intent(
                v.context,
                DownloadTasksActivity::class.java
            )
            startActivityForResult(
                intent,
                11000
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.lv_search).setOnClickListener { v ->
            //only when a search url is set
            if (!TextUtils.isEmpty(ApiUrls.searchBaseUrl)) {
                startActivityForResult(
                    Intent(v.context, GameSearchActivity::class.java),
                    11000
                )
            }
        }
        setupList()
        requireView().findViewById<Button>(R.id.btn_select_file)
            .setOnClickListener { _ -> //选择文件，SD卡安装
                if (!hasPermissions(*STORAGE_PERMISSIONS)) {
                    requestPermissions(
                        STORAGE_PERMISSIONS,
                        PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                    )
                    return@setOnClickListener
                }
                val filePicker = FilePicker()
                    .setFileFilter { file ->
                        for (type in FileType.values()) {
                            if (file.name.endsWith(type.value)) {
                                return@setFileFilter true
                            }
                        }
                        file.isDirectory
                    }
                    .setOnFilesSelectedListener { dialog, files ->
                        dialog.dismiss()
                        // A second selected file switches to the two-path installFile overload;
                        // otherwise the first file is installed alone. The stats event always
                        // reports the first file's name.
                        if (files[1] != null) {
                            DownloadManager.getInstance().installFile(
                                activity,
                                files[0]!!.absolutePath, files[1]!!.absolutePath
                            )
                        } else if (files[0] != null) {
                            DownloadManager.getInstance()
                                .installFile(activity, files[0]!!.absolutePath)
                        }
                        StatsReporter
                            .send("安装", "安装", files[0]!!.name)
                    }
                filePicker.isCancelable = false
                // The picker is shown only when the child fragment manager's state is not saved,
                // using the tag "SELECT_FILE".
                if (!childFragmentManager.isStateSaved) {
                    filePicker.show(childFragmentManager, "SELECT_FILE")
                }
            }
        setupSortViews()
        //初始化脚标
        updateBadge()
    }

    // The tab is created at launch, hidden: the count is read again whenever it is shown
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) updateBadge()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //当下载页面关闭后重新获取badge计数
        if (requestCode == 11000) {
            updateBadge()
        }
    }

    private fun updateBadge() {
        // Returns when the view is gone. A count of 3 shows the badge with "3", and a count of 0
        // hides it.
        val downBadge = view?.findViewById<TextView>(R.id.tv_download_number) ?: return
        val number = DownloadManager.getInstance().taskCount
        downBadge.visibility = if (number > 0) View.VISIBLE else View.GONE
        downBadge.text = number.toString()
    }

    private fun setupSortViews() {
        // The array order must match the codes passed to sortBy below, because sortBy indexes
        // sortViews with that code.
        sortViews[0] = requireView().findViewById(R.id.tv_sort_by_name)
        sortViews[1] = requireView().findViewById(R.id.tv_sort_by_size)
        sortViews[2] = requireView().findViewById(R.id.tv_sort_by_time)
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_name)
            .setOnClickListener { sortBy(0) }
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_size)
            .setOnClickListener { sortBy(1) }
        requireView().findViewById<LinearLayout>(R.id.ll_sort_by_time)
            .setOnClickListener { sortBy(2) }
        // 显示隐藏文件类型
        requireView().findViewById<LinearLayout>(R.id.ll_select_type).setOnClickListener { v ->
            typeExpanded = !typeExpanded
            // Copies the bounds of the current right-hand drawable, index 2 of compoundDrawables,
            // because setCompoundDrawables draws with the drawable's own bounds. tv_select_type
            // must therefore already have a right drawable.
            val bounds =
                requireView().findViewById<TextView>(R.id.tv_select_type).compoundDrawables[2].bounds
            val drawable = resources.getDrawable(
                if (typeExpanded) R.mipmap.arrow_up else R.mipmap.arrow_down
            )
            drawable.bounds = bounds
            requireView().findViewById<TextView>(R.id.tv_select_type)
                .setCompoundDrawables(
                    null,
                    null, drawable, null
                )
            // The radio children are made clickable only while the panel is expanded.
            requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
                .setChildClickable(typeExpanded)
            applyTypeLayout(
                requireView().findViewById(R.id.cl_root),
                typeExpanded
            )
        }
        // 选择某一文件类型
        requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type)
            .setOnCheckedChangeListener { _, checkedId ->
                val type: FileType? = when (checkedId) {
                    R.id.rb_apk -> FileType.APK
                    R.id.rb_xapk -> FileType.XAPK
                    R.id.rb_apks -> FileType.APKS
                    R.id.rb_obb -> FileType.OBB
                    R.id.rb_zip -> FileType.ZIP
                    R.id.rb_apkm -> FileType.APKM
                    R.id.rb_apkb -> FileType.APKB
                    else -> null
                }
                // Unknown ids are ignored. A known id updates selectedType and the label,
                // re-filters, shows page 1, then calls the header's click listener. That toggles
                // typeExpanded, so a choice made while expanded collapses the panel.
                if (type != null) {
                    selectedType = type.value
                    requireView().findViewById<TextView>(R.id.tv_select_type)
                        .text = type.value.substring(1).uppercase(Locale.ROOT)
                    filterAndSort(sortBy, sortAscending, selectedType)
                    reloadPage(1)
                    requireView().findViewById<LinearLayout>(R.id.ll_select_type)
                        .callOnClick()
                }
            }
    }

    private fun setupList() {
        // The adapter survives view recreation as long as the fragment instance does, and is only
        // created the first time.
        if (adapter == null) {
            adapter = GameListAdapter3(context)
        }
        // RecyclerView only accepts a stable-ids change while the adapter has no observers, so
        // this runs before setAdapter.
        adapter!!.setHasStableIds(true)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
            .verticalLayoutManager(context).setAdapter(adapter)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list).setHasFixedSize(true)
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list).isNestedScrollingEnabled =
            false
        adapter!!.setRecItemClick(object : RecyclerItemCallback<GameListAdapter3.GameItem?, GameListAdapter3.GameViewHolder?> {
            override fun onItemClick(
                position: Int,
                gameItem: GameListAdapter3.GameItem?,
                tag: Int,
                gameViewHolder: GameListAdapter3.GameViewHolder?
            ) {
                //防止数组越界
                if (getFilteredItems().size <= position) {
                    return
                }
                when (tag) {
                    0 -> { //安装文件
                        val item = getFilteredItems()[position]
                        // Installs only items with downtype of at least 3 and a non-empty path;
                        // every item built in loadFiles qualifies.
                        if (item.downtype >= 3 && item.filepath.isNotEmpty()) {
                            DownloadManager.getInstance().install(activity, item)
                            StatsReporter.send("安装", "安装", item.name)
                        }
                    }
                    1 -> {
                        //防止数组越界
                        if (allItems.size <= position)
                            return
                        CustomDialog.Builder(context)
                            .setMessage("确认删除该文件吗？")
                            .setTitle("删除文件")
                            .setPositiveButton(
                                "删除"
                            ) { dialog, _ ->
                                dialog.dismiss()
                                // After deleting the file, the entry is removed from filteredItems
                                // only. allItems keeps it until the next loadFiles replaces the
                                // list.
                                DownloadManager.getInstance()
                                    .deleteFile(getFilteredItems()[position].filepath)
                                getFilteredItems().removeAt(position)
                                reloadPage(1)
                            }
                            .setNegativeButton(
                                "取消"
                            ) { dialog, _ -> dialog.dismiss() }.create().show()
                    }
                }
            }
        })
        requireView().findViewById<XRecyclerView>(R.id.xrv_game_list)
            .setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                // A pull on the list reloads every file from storage.
                override fun onRefresh() {
                    loadFiles()
                }

                // No paging happens here, because getPageItems already returns everything from the
                // start index to the end.
                override fun onLoadMore(pagerNum: Int) {}
            })
    }

    /**
     * Throws NullPointerException if called before filterAndSort has run once.
     */
    private fun getFilteredItems(): MutableList<downloaddata> {
        return filteredItems!!
    }

    private fun getPageItems(pagerNum: Int): MutableList<GameListAdapter3.GameItem> {
        val items: MutableList<GameListAdapter3.GameItem> =
            ArrayList()
        // Starts at (pagerNum - 1) * 10 and runs to the end of the filtered list. With 23 items,
        // page 1 gives all 23 and page 2 gives items 10 to 22. This class only ever asks for page
        // 1.
        for (i in (pagerNum - 1) * 10 until getFilteredItems().size) {
            val item = getFilteredItems()[i]
            items.add(
                GameListAdapter3.GameItem(
                    item.name,
                    item.img, item.bmpimg, item.filesize,
                    item.downurl, item.filetype, item.downtype, false, item.version
                )
            )
        }
        return items
    }

    /**
     * Does nothing if the view is already gone. The work is posted to the list so it runs later on
     * the UI thread, which is why the view is looked up again with null checks inside.
     */
    private fun reloadPage(pagerNum: Int) {
        val listView = view?.findViewById<XRecyclerView>(R.id.xrv_game_list)
        if (listView != null) {
            listView.post {
                val items = getPageItems(pagerNum)
                // Page 1 replaces the adapter data, and any later page appends to it.
                if (pagerNum > 1) {
                    if (adapter != null) {
                        adapter!!.addData(items)
                    }
                } else {
                    if (adapter != null) {
                        adapter!!.setData(items)
                    }
                }
                view?.findViewById<XRecyclerView>(R.id.xrv_game_list)
                    ?.setPage(pagerNum, 9999)
                view?.findViewById<SwipeRefreshLayout>(R.id.srl_game_list)
                    ?.isRefreshing = false
            }
        }
    }

    /**
     * Returns false at the first denied permission, and true for an empty argument list.
     */
    private fun hasPermissions(vararg permissions: String): Boolean {
        for (permission in permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    private fun applyTypeLayout(constraintLayout: ConstraintLayout, expanded: Boolean) {
        // Animates the constraint change below. When expanded, the group's top hangs from the
        // bottom of rl_selection. When collapsed, the group's bottom is aligned with that same
        // edge instead.
        TransitionManager.beginDelayedTransition(constraintLayout)
        val constraintSet = ConstraintSet()
        constraintSet.clone(constraintLayout)
        if (expanded) {
            constraintSet.connect(R.id.rg_select_type, ConstraintSet.TOP, R.id.rl_selection, ConstraintSet.BOTTOM)
            constraintSet.clear(R.id.rg_select_type, ConstraintSet.BOTTOM)
        } else {
            constraintSet.connect(R.id.rg_select_type, ConstraintSet.BOTTOM, R.id.rl_selection, ConstraintSet.BOTTOM)
            constraintSet.clear(R.id.rg_select_type, ConstraintSet.TOP)
        }
        constraintSet.applyTo(constraintLayout)
    }

    /**
     * Tapping the active column flips the direction. Tapping another column resets to ascending
     * and recolors both headers. For example, with name sorted ascending, tapping size sets sortBy
     * to 1 and greys the name header, and tapping size again only switches to descending.
     */
    private fun sortBy(sort: Int) {
        var previousSort = -1
        if (this@GameInstallFragment.sortBy == sort) {
            sortAscending = !sortAscending
        } else {
            sortAscending = true
            previousSort = this@GameInstallFragment.sortBy
            this@GameInstallFragment.sortBy = sort
        }
        sortViews[sort]!!.setTextColor(resources.getColor(R.color.color_main))
        if (previousSort >= 0) {
            sortViews[previousSort]!!.setTextColor(resources.getColor(R.color.color_text))
        }
        filterAndSort(this@GameInstallFragment.sortBy, sortAscending, selectedType)
        reloadPage(1)
    }

    private fun filterAndSort(sortBy: Int, sortAscending: Boolean, suffix: String) {
        // The path is lowercased before the suffix test, so "Game.XAPK" matches ".xapk". The sort
        // that follows is stable, so items that compare equal keep their load order.
        filteredItems = allItems.filter { it.filepath.lowercase().endsWith(suffix) }.toMutableList()
        filteredItems!!.sortWith { o1, o2 ->
            when (sortBy) {
                0 -> SortManager.getInstance().stringComparator
                    .compare(o1.name, o2.name, sortAscending)

                // Compares the stored display text, including its label prefix, through
                // ApiUrls.parseSize.
                1 -> compareSize(
                    o1.filesize,
                    o2.filesize, sortAscending
                )

                // Time order comes from fileComparator applied to File objects built from each
                // item's path.
                2 -> SortManager.getInstance()
                    .fileComparator
                    .compare(
                        File(o1.filepath),
                        File(o2.filepath), sortAscending
                    )

                else -> 0
            }
        }
    }

    /**
     * Ascending returns -1 when the first size is smaller. With parsed sizes 2 and 5 the result is
     * -1 ascending and 1 descending, and equal sizes return 0.
     */
    private fun compareSize(size1: String, size2: String, ascending: Boolean): Int {
        val s1 = ApiUrls.parseSize(size1)
        val s2 = ApiUrls.parseSize(size2)
        return if (s1 > s2) {
            if (ascending) 1 else -1
        } else if (s1 < s2) {
            if (ascending) -1 else 1
        } else {
            0
        }
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name, in pixels.
     */
    private val statusBarHeight: Int
        get() {
            val r = resources
            return r.getDimensionPixelSize(
                r.getIdentifier(
                    "status_bar_height",
                    "dimen", "android"
                )
            )
        }

    /**
     * While expanded, a down touch below the group's bottom plus the status bar height collapses
     * the panel and consumes the event. With bottom 400 and status bar 60, a touch at y 500
     * collapses it but one at y 430 does not. Any other touch returns false.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (typeExpanded) {
            if (event.action == MotionEvent.ACTION_DOWN &&
                event.y > requireView().findViewById<LineWrapRadioGroup>(R.id.rg_select_type).bottom + statusBarHeight
            ) {
                requireView().findViewById<LinearLayout>(R.id.ll_select_type)
                    .callOnClick()
                return true
            }
        }
        return false
    }

    companion object {
        val TAG: String? = GameInstallFragment::class.simpleName
        /**
         * The same code is checked in onRequestPermissionsResult, so a result for any other code
         * is ignored.
         */
        private const val PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1
        /**
         * Only the write permission is requested, and hasPermissions checks exactly this array.
         */
        private val STORAGE_PERMISSIONS =
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}

/*
 * Shows one page-by-page ranking list of games, selected by a group and type, with a download
 * control on each row. newInstance stores the group, the type and an optional first page in the
 * fragment arguments. readArguments restores them, and load fetches page 1 only when no first page
 * was passed in. onLoadReady builds the adapter, connects refresh and load-more to loadPage, and
 * registers downloadListener, which onDestroyView removes again. Download events update row
 * status, and row clicks route that status to DownloadManager actions.
 */
package app.detail.comment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.download.task.DownloadCallback
import app.game.install.DownloadManager
import app.install.adapter.GameListAdapter
import app.ui.DividerItemDecoration
import app.ui.base.LateInitFragment
import app.ui.binding.LayoutLateInitRecyclerViewBinding
import e.a.a.launcher.DensityUtil
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RankListFragment : LateInitFragment() {
    private lateinit var mBinding: LayoutLateInitRecyclerViewBinding

    private lateinit var mGroup: String
    private lateinit var mType: String

    /**
     * Holds the first page, taken from the "init" argument or fetched by load; while it is null,
     * onLoadReady shows the load error instead of the list.
     */
    private var mFirstPageData: List<RankItemData>? = null

    private lateinit var mAdapter: GameListAdapter

    /**
     * Holds the running page request, so loadPage can drop a new request while this one is still
     * active.
     */
    private var pageLoadJob: Job? = null

    /**
     * Each callback finds rows by comparing the download id with the row's downloadUrl; onStart
     * and onPause pass -1 so the row keeps its stored progress.
     */
    private val downloadListener: DownloadCallback = object : DownloadCallback {
        override fun onPause(id: String) {
            updateItemStatus(id, -1f, 2)
        }

        override fun onStart(id: String) {
            updateItemStatus(id, -1f, 1)
        }

        override fun onWait(id: String) {
            updateItemStatus(id, 0f, 0)
        }

        override fun onProgress(id: String, time: Long, progress: Float) {
            updateItemStatus(id, progress, 1)
        }

        override fun onComplete(id: String, path: String) {
            updateItemStatus(id, 1f, 3)
        }

        // A negative progress keeps the item's current progress
        private fun updateItemStatus(id: String, progress: Float, status: Int) = scope.launch {
            // Scans the whole list so every row with the same URL is updated;
            // findViewHolderForAdapterPosition gives null for rows off screen, so those change
            // only in the data.
            for (i in mAdapter.getDataSource().indices) {
                val item = mAdapter.getDataSource()[i]
                if (item.downloadUrl == id) {
                    if (progress >= 0) {
                        item.progress = progress
                    }
                    item.status = status
                    val holder: GameListAdapter.GameListViewHolder? = mBinding.recyclerView.findViewHolderForAdapterPosition(i)
                        as GameListAdapter.GameListViewHolder?
                    holder?.bindDownload(item)
                }
            }
        }
    }

    // Status: 0 not downloaded, 1 downloading, 2 paused, 3 downloaded
    private val itemClickAction: (index: Int) -> Unit = { index ->
        val gameItemData = mAdapter.getDataSource()[index]
        when (gameItemData.status) {
            0 -> {
                // With isDown set, the download starts in the app and any non-empty returned
                // string is shown as an error toast; otherwise a non-blank URL is handed to an
                // external viewer.
                if (gameItemData.isDown) {
                    val msg = DownloadManager.getInstance().startDownload(null, gameItemData.toDownloadData())
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                    }
                } else {
                    if(!gameItemData.downloadUrl.isNullOrBlank()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(gameItemData.downloadUrl)))
                    }
                }
            }

            1 -> {
                DownloadManager.getInstance().pauseDownload(gameItemData.downloadUrl)
            }

            2 -> {
                DownloadManager.getInstance().resumeDownload(gameItemData.downloadUrl)
            }

            // Statuses 3 and 5 both install the stored download for this URL.
            3 -> {
                val downloadData = DownloadManager.getInstance().getDownload(gameItemData.downloadUrl)
                DownloadManager.getInstance().install(activity, downloadData)
            }

            5 -> {
                val downloadData = DownloadManager.getInstance().getDownload(gameItemData.downloadUrl)
                DownloadManager.getInstance().install(activity, downloadData)
            }
        }
    }

    override fun onLoadReady() {
        // Returns before the adapter is created, so nothing else in this method runs on a failed
        // first load.
        if (mFirstPageData == null) {
            showLoadError()
            return
        }
        // Without a context the method stops here, leaving mAdapter uninitialized and the listener
        // unregistered.
        val context = context ?: return
        mAdapter = GameListAdapter(context)
        mBinding.recyclerView.apply {
            setAdapter(mAdapter)
            verticalLayoutManager(context)
            useDefLoadMoreView()
            addItemDecoration(DividerItemDecoration(DensityUtil.dpToPx(context, 16f).toInt(), 0))
            setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onRefresh() {
                    loadPage(1)
                }

                override fun onLoadMore(page: Int) {
                    loadPage(page)
                }
            })
        }
        mBinding.swipeRefresh.setOnRefreshListener {
            mBinding.recyclerView.refreshData()
        }
        mAdapter.setOnItemClickListener(this.itemClickAction)
        mAdapter.setOnItemActionListener { game, _ ->
            DetailPageActivity.launcher.start(context, game, "游戏", 11000)
        }
        // The null check above guarantees the first page is present here.
        mAdapter.setData(mFirstPageData!!.map { it.toGameItemData() })
        mBinding.recyclerView.setPage(1, 999)
        DownloadManager.getInstance().addListener(downloadListener)
    }

    override fun onLoadRetry() {
    }

    override suspend fun load() {
        // Skips the request when the arguments already supplied the first page or an earlier load
        // stored it.
        if (mFirstPageData != null) {
            return
        }
        readArguments()
        val ranks = InstallerApi.getGamePageList(mGroup, mType, 1)
        // A failed or empty first page leaves mFirstPageData null, which makes onLoadReady show
        // the error.
        if (ranks.status && ranks.data?.list?.isNotEmpty() == true) {
            mFirstPageData = ranks.data?.list
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Called here as well as in load; the isInitialized guard means the arguments are read
        // only once.
        readArguments()
        mBinding = LayoutLateInitRecyclerViewBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener stops download callbacks from touching this view's binding after
        // the view is destroyed.
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    private fun loadPage(page: Int) {
        // A refresh or load-more that arrives during an active request is ignored, not queued.
        if (pageLoadJob != null && pageLoadJob!!.isActive) {
            return
        }

        pageLoadJob = scope.launch {
            val result = async(Dispatchers.IO) {
                InstallerApi.getGamePageList(mGroup, mType, page)
            }.await()
            // Page 1 replaces the list, as after a pull-to-refresh; later pages are appended.
            if (result.status && result.data?.list?.isNotEmpty() ?: false) {
                result.data?.list?.map {
                    it.toGameItemData()
                }?.let {
                    if (page == 1) {
                        mAdapter.setData(it)
                    } else {
                        mAdapter.addData(it)
                    }
                }
                mBinding.recyclerView.setPage(page, 999)
            } else {
                val msg = result.msg
                // On failure the recorded page goes back by one; for example, a failed page 3
                // leaves page 2 as the last loaded page.
                mBinding.recyclerView.setPage(page - 1, 999)
                if (msg.isNullOrEmpty()) {
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }
            }
            // Runs on success and on failure, so the swipe indicator always stops.
            mBinding.swipeRefresh.isRefreshing = false
        }
    }

    private fun readArguments() {
        // The "init" array, if present, becomes the first page, so load can skip the network.
        if (!this::mGroup.isInitialized || !this::mType.isInitialized) {
            arguments?.let {
                mGroup = it.getString("group", "")
                mType = it.getString("type", "")
                (it.getParcelableArray("init") as Array<RankItemData>?)?.let { datas ->
                    mFirstPageData = datas.toList()
                }
            }
        }
    }

    companion object {
        /**
         * datas may be null; the fragment then fetches page 1 itself in load.
         */
        fun newInstance(group: String, type: String, datas: Array<RankItemData>? = null): RankListFragment {
            val bundle = Bundle().also {
                it.putString("group", group)
                it.putString("type", type)
                if (datas != null) {
                    it.putParcelableArray("init", datas)
                }
            }
            return RankListFragment().also {
                it.arguments = bundle
            }
        }
    }
}

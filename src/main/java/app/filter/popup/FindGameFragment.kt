/*
 * Shows a paged list of games for one page type and category, fetched from InstallerApi and merged
 * with DownloadManager's current download state. load() fetches page 1 off the main thread into
 * cachedGames, and onLoadReady() builds the adapter from it and wires pull-to-refresh and
 * load-more to loadPage(). updatePage() either replaces the list or appends to it. A tab change in
 * the parent GameCenterFragment reloads page 1. The download listener is registered in
 * onLoadReady() and removed in onDestroyView(), and it repaints rows whose download URL matches.
 */
package app.filter.popup

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.detail.comment.InstallerApi
import app.download.task.DownloadCallback
import app.game.install.DownloadManager
import app.install.adapter.FindGameAdapter
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ToastUtil
import app.ui.DividerItemDecoration
import app.ui.base.LateInitFragment
import app.ui.binding.LayoutLateInitRecyclerViewBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.FindGameData
import com.jaldevex.install.data.FindPageData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FindGameFragment : LateInitFragment(){
    companion object Factory {
        /**
         * onActivityResult checks for this request code to refresh the parent's download count.
         */
        private const val REQ_INSTALL_FILE = 114514

        /**
         * The type is stored under "type" and read back by readArguments(); a null type leaves
         * pageType at its initial value.
         */
        fun create(type: String?): FindGameFragment {
            val bundle = Bundle()
            bundle.putString("type", type)
            val fragment = FindGameFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Set only when the first fetch succeeds with non-null data. Null makes onLoadReady() show the
     * load error, and non-null makes load() skip fetching again.
     */
    private var cachedGames: MutableList<FindGameData>? = null
    val binding by lazy { LayoutLateInitRecyclerViewBinding.inflate(layoutInflater) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        readArguments()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DownloadManager.getInstance().removeListener(listener)
    }
    private var pageType: String = ""
    /**
     * -1 means no category, and it is sent to getFindPage as null.
     */
    private var categoryId: Int = -1
    /**
     * Holds the latest request so that a newer load can cancel one that is still running.
     */
    private var pageLoadJob: Job? = null

    private fun onCategoryChanged(id: Int) {
        categoryId = id
        // Before onLoadReady() the adapter is null, so the id is only recorded and later used by
        // load().
        if (adapter != null) {
            loadPage(1)
        }
    }


    private fun scrollToTop(recycler: XRecyclerView) {
        recycler.scrollToPosition(0)
    }

    private fun loadPage(page: Int) {
        // Cancelling here stops a stale page from being applied, for example a load-more that
        // finishes after a category switch.
        pageLoadJob?.takeIf { it.isActive }?.cancel()
        pageLoadJob = scope.launch {
            val data = withContext(Dispatchers.IO) {
                InstallerApi.getFindPage(if (categoryId == -1) null else "$categoryId", pageType, page)
            }
            updatePage(binding.recyclerView, data, page)
            // Stops the spinner whether the page succeeded, failed or came back empty.
            binding.swipeRefresh.isRefreshing = false
        }
    }


    private fun readArguments() {
        val arguments = arguments ?: return
        pageType = arguments.getString("type", pageType)
    }
    fun notifyParentRefresh() {
        (parentFragment as? GameCenterFragment)?.refreshDownloadCount()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updatePage(recycler: XRecyclerView, data: FindPageData, page: Int) {
        // Safe only because loadPage runs after onLoadReady() has created the adapter.
        val adapter = adapter!!
        if (!data.status) {
            ToastUtil.makeToast(data.msg ?: "").show()
            adapter.notifyDataSetChanged()
            // On failure, both the current and the total page are set to the requested page.
            recycler.setPage(page, page)
        } else if (data.data.isNullOrEmpty()) {
            // An empty page makes the previous page the last one. Example: page 3 returns nothing,
            // so setPage(2, 2).
            binding.recyclerView.setPage(page - 1, page - 1)
        } else {
            val games = mergeDownloadStatus(data.data)
            // Page 1 replaces the list and scrolls to the top after layout. Later pages append and
            // notify only the new range: with 20 rows and 10 new ones, notifyItemRangeInserted(20,
            // 10).
            if (page == 1) {
                adapter.games.clear()
                adapter.games.addAll(games)
                adapter.notifyDataSetChanged()
                recycler.post { scrollToTop(recycler) }
            } else {
                val start = adapter.itemCount
                adapter.games.addAll(games)
                adapter.notifyItemRangeInserted(start, games.size)
            }
        }
    }

    var adapter: FindGameAdapter? = null


    /**
     * Mutates each item in place, copying the task's downtype and filepath. A status of 3 or more
     * forces progress to 1, matching onComplete's status 3.
     */
    private fun mergeDownloadStatus(items: List<FindGameData>): MutableList<FindGameData> {
        val games: MutableList<FindGameData> = ArrayList(items.size)
        for (item in items) {
            val task = DownloadManager.getInstance().getDownload(item.downloadUrl)
            if (task != null) {
                item.status = task.downtype
                if (item.status >= 3) {
                    item.progress = 1f
                }
                item.filePath = task.filepath
            }
            games.add(item)
        }
        return games
    }

    /**
     * A negative progress keeps the row's current progress, which onStart and onPause rely on.
     * Every row with a matching URL is updated, but only visible holders are rebound; off-screen
     * rows show the new state on their next bind.
     */
    private fun updateDownloadState(
        url: String?,
        progress: Float,
        status: Int,
        path: String? = null
    ): kotlinx.coroutines.Job {
        return scope.launch {
            val games = adapter!!.games
            for (index in games.indices) {
                val game = games[index]
                if (game.downloadUrl == url) {
                    if (progress >= 0) {
                        game.progress = progress
                    }
                    game.status = status
                    if (!path.isNullOrEmpty()) {
                        game.filePath = path
                    }
                    val holder = binding.recyclerView.findViewHolderForAdapterPosition(index) as FindGameAdapter.FindGameViewHolder?
                    holder?.bind(game)
                }
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner ties the observer to this view's lifetime.
        val tabFragment = parentFragment as GameCenterFragment?
        tabFragment?.selectedTabLive?.observe(viewLifecycleOwner) { id ->
            onCategoryChanged(id)
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onLoadReady() {
        val data = cachedGames ?: return showLoadError()
        val recycler = binding.recyclerView
        recycler.layoutParams = ViewPager.LayoutParams()
        val games = data.toMutableList()
        // toMutableList gives the adapter its own list, so clearing or appending never changes
        // cachedGames itself.
        adapter = FindGameAdapter(games, this)
        recycler.setAdapter(adapter)
        recycler.verticalLayoutManager(recycler.context)
        recycler.useDefLoadMoreView()
        recycler.addItemDecoration(
            DividerItemDecoration(
                DensityUtil.dpToPx(recycler.context, 15f).toInt()
            )
        )
        // A large total keeps load-more enabled until an empty or failed page lowers it in
        // updatePage().
        recycler.setPage(1, 9999)
        recycler.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                loadPage(1)
            }

            override fun onLoadMore(page: Int) {
                loadPage(page)
            }
        })
        // Swipe-to-refresh goes through the recycler's onRefresh, which reaches loadPage(1).
        binding.swipeRefresh.setOnRefreshListener {
            binding.recyclerView.onRefresh()
        }
        // Paired with removeListener in onDestroyView().
        DownloadManager.getInstance().addListener(listener)
    }

    override suspend fun load() {
        readArguments()
        // Skips the network call once a first page is already cached. On failure cachedGames stays
        // null and onLoadReady() reports the error.
        if (cachedGames != null) return
        val tabFragment = parentFragment as GameCenterFragment?
        val data = withContext(Dispatchers.IO) {
            InstallerApi.getFindPage(if (categoryId == -1) null else "$categoryId", pageType, 1)
        }
        if (data.status && data.data != null) {
            cachedGames = mergeDownloadStatus(data.data)
        }
        // Fills the parent's tagMap on the main thread, and only if it is still null.
        withContext(Dispatchers.Main) {
            // 一开始的tags可能没初始化
            if(tabFragment != null && tabFragment.tagMap == null) tabFragment.tagMap = data.clsarr
        }

    }

    override fun onLoadRetry() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_INSTALL_FILE) {
            notifyParentRefresh()
        }
    }

    /**
     * Lazy, so addListener and removeListener receive the same instance. Status codes as used
     * here: 0 waiting, 1 downloading, 2 paused, 3 complete.
     */
    val listener: DownloadCallback by lazy {
        object : DownloadCallback {
            override fun onWait(url: String?) {
                updateDownloadState(url, 0F, 0)
            }

            override fun onStart(url: String?) {
                updateDownloadState(url, -1F, 1)
            }

            override fun onProgress(url: String?, fileSize: Long, progress: Float) {
                updateDownloadState(url, progress, 1)
            }

            override fun onComplete(url: String?, filePath: String?) {
                updateDownloadState(url, 1F, 3, filePath)
            }

            override fun onPause(url: String?) {
                updateDownloadState(url, -1F, 2)
            }

            /**
             * Defers to the interface default and leaves the rows unchanged.
             */
            override fun onOpen(url: String?, filePath: String?) {
                super.onOpen(url, filePath)
            }
        }
    }
}

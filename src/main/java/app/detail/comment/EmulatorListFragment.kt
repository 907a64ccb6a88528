/*
 * Shows one category of emulator games in a paged, pull-to-refresh list and keeps each row's
 * download state live. The category key and an optional first page arrive as fragment arguments;
 * load() fetches page 1 only when no first page was supplied, and onLoadReady() then builds the
 * adapter, paging listeners and download listener. Later pages come through loadPage() and
 * onPage(), which replace or append adapter rows. Download callbacks update the matching rows in
 * place, and the listener added in onLoadReady() is removed again in onDestroyView().
 */
package app.detail.comment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.download.task.DownloadCallback
import app.game.install.DownloadManager
import app.install.adapter.EmulatorGameAdapter
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ToastUtil
import app.ui.DividerItemDecoration
import app.ui.base.LateInitFragment
import app.ui.binding.LayoutLateInitRecyclerViewBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.EmulatorPageData
import com.jaldevex.install.data.GameCategoryItemData
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 模拟器游戏列表Fragment
 */
class EmulatorListFragment : LateInitFragment() {

    companion object Factory {
        /**
         * The category goes under "typeKey" and the optional preloaded items under "init";
         * initIntent() reads both keys back.
         */
        fun newInstance(
            type: String,
            datas: Array<GameCategoryItemData>? = null
        ): EmulatorListFragment {
            val bundle = Bundle()
            bundle.putString("typeKey", type)
            if (datas != null) {
                bundle.putParcelableArray("init", datas)
            }
            val fragment = EmulatorListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 当前游戏类型
     */
    private var categoryType = ""

    /**
     * 当前页面的初始列表
     */
    private var games: List<GameCategoryItemData>? = null

    private lateinit var mAdapter: EmulatorGameAdapter

    private val binding by lazy {
        LayoutLateInitRecyclerViewBinding.inflate(layoutInflater)
    }

    /**
     * 初始化数据处理
     */
    private fun initIntent(): Array<out Parcelable>? {
        // Runs from both onCreateView() and load(), so it must stay repeatable: it only overwrites
        // categoryType and games from the same arguments. With no "typeKey" the current
        // categoryType is kept.
        val arguments = arguments
        if (arguments != null) {
            categoryType = arguments.getString("typeKey", categoryType)
            arguments.getParcelableArray("init")?.let { data ->
                games = data.map { it as GameCategoryItemData }
                return data
            }
        }
        return null
    }

    override suspend fun load() {
        initIntent()
        // Supplied "init" data skips the network call; a failed or list-less response leaves games
        // null, which onLoadReady() reports as a load error.
        if (this.games == null) {
            val data = withContext(Dispatchers.IO) {
                InstallerApi.getEmulatorPage(
                    categoryType,
                    1
                )
            }
            if (data.status && data.data?.list != null) {
                games = data.data!!.list.toList()
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onPage(recyclerView: XRecyclerView, data: BoolApiResult<EmulatorPageData>, page: Int) {
        // On failure the adapter is refreshed unchanged and paging is reset. A result equal to
        // BoolApiResult.empty() steps back to page - 1 with the same 9999 total used at start,
        // while any other failure passes the requested page as both arguments.
        if (!data.status || data.data == null) {
            ToastUtil.makeToast(data.msg.orEmpty()).show()
            mAdapter.notifyDataSetChanged()
            if (data == BoolApiResult.empty<EmulatorPageData>()) {
                recyclerView.setPage(page - 1, 9999)
            } else {
                recyclerView.setPage(page, page)
            }
            return
        }
        val pageGames = data.data!!.list.toEmulatorGames()

        // Page 1 comes from refresh and replaces every row. Later pages append: with 20 rows and
        // 10 new games, rows are inserted at index 20 with count 10.
        if (page == 1) {
            mAdapter.games.clear()
            mAdapter.games.addAll(pageGames)
            mAdapter.notifyDataSetChanged()
        } else {
            val index = mAdapter.itemCount
            mAdapter.games.addAll(pageGames)
            mAdapter.notifyItemRangeInserted(index, pageGames.size)
        }
    }

    private fun loadPage(page: Int): Job {
        // The fetch runs on the IO dispatcher and onPage() runs back on scope's dispatcher. The
        // swipe spinner is stopped whatever the outcome.
        return scope.launch {
            val data = withContext(Dispatchers.IO) {
                InstallerApi.getEmulatorPage(
                    categoryType,
                    page
                )
            }
            this@EmulatorListFragment.onPage(binding.recyclerView, data, page)
            binding.swipeRefresh.isRefreshing = false
        }
    }

    override fun onLoadReady() {
        // Without a first page no list is built and no download listener is added.
        val initialGames = this.games?.toEmulatorGameList() ?: run {
            showLoadError()
            return
        }
        val ctx = requireActivity()
        val recyclerView = binding.recyclerView
        recyclerView.setLayoutParams(ViewPager.LayoutParams())
        mAdapter =
            EmulatorGameAdapter(
                ctx,
                getString(R.string.recommend_nav_emulator),
                initialGames.toMutableList(),
                114514,
                this
            )
        recyclerView.setAdapter(mAdapter)
        recyclerView.verticalLayoutManager(recyclerView.context)
        recyclerView.useDefLoadMoreView()

        recyclerView.addItemDecoration(
            DividerItemDecoration(DensityUtil.dpToPx(recyclerView.context, 15f).toInt())
        )
        // Starts at page 1 with a 9999 total, so load-more keeps asking for pages until onPage()
        // changes it.
        recyclerView.setPage(1, 9999)
        recyclerView.setOnRefreshAndLoadMoreListener(object :
            XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                loadPage(1)
            }

            override fun onLoadMore(page: Int) {
                this@EmulatorListFragment.loadPage(page)
            }
        })
        binding.swipeRefresh.setOnRefreshListener {
            // The swipe gesture goes through the recycler's own refresh, so the listener above
            // calls loadPage(1).
            binding.recyclerView.onRefresh()
        }
        // Must come after mAdapter is assigned, because every callback reads mAdapter.games.
        DownloadManager.getInstance().addListener(downloadListener)
    }

    override fun onLoadRetry() {
    }

    private val downloadListener by lazy {
        // Maps callbacks to row status codes: 0 wait, 1 start or progress, 2 pause, 3 complete. A
        // progress of -1 keeps the row's current progress, and wait resets it to 0.
        object :
            DownloadCallback {
            override fun onPause(url: String?) {
                updateItemState(url, -1f, 2)
            }

            override fun onStart(url: String?) {
                updateItemState(url, -1f, 1)
            }

            override fun onWait(url: String?) {
                updateItemState(url, 0f, 0)
            }

            override fun onProgress(url: String?, total: Long, progress: Float) {
                updateItemState(url, progress, 1)
            }

            override fun onComplete(url: String?, path: String?) {
                updateItemState(url, 1f, 3, path)
            }
        }
    }

    private fun updateItemState(url: String?, progress: Float, status: Int, path: String? = null): Job = scope.launch {
        // Updates every row with the given URL, not only the first. Rows scrolled off screen have
        // no holder, so only their data changes and they rebind when shown again.
        for (i in mAdapter.games.indices) {
            val game = mAdapter.games[i]
            if (game.downloadUrl != url) {
                continue
            }
            if (progress >= 0f) {
                game.progress = progress
            }
            game.status = status
            if (!path.isNullOrEmpty()) {
                game.filePath = path
            }
            val holder: EmulatorGameAdapter.EmulatorGameViewHolder? =
                binding.recyclerView.findViewHolderForAdapterPosition(i) as EmulatorGameAdapter.EmulatorGameViewHolder?
            holder?.bind(game)
        }
    }

    private fun List<GameCategoryItemData>.toEmulatorGameList(): List<EmulatorGameItemData> {
        return toTypedArray().toEmulatorGames().toList()
    }

    /**
     * Converts category items and applies any known download state to them.
     */
    private fun Array<GameCategoryItemData>.toEmulatorGames(): List<EmulatorGameItemData> {
        val list = ArrayList<EmulatorGameItemData>(size)
        for (item in this) {
            val game = item.toEmulatorGameItemData()
            val task = DownloadManager.getInstance().getDownload(game.downloadUrl)
            if (task != null) {
                game.status = task.downtype
                if (game.status >= 3) {
                    game.progress = 1f
                }
                game.filePath = task.filepath
            }
            list.add(game)
        }
        return list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        initIntent()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onLoadReady(), which stops callbacks from touching this
        // view's binding.
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Same request code that was given to the adapter; the result only refreshes the parent
        // EmulatorFragment's badge.
        if (requestCode == 114514) {
            val parentFragment = this.parentFragment
            if (parentFragment is EmulatorFragment) {
                parentFragment.updateBadge()
            }
        }
    }
}

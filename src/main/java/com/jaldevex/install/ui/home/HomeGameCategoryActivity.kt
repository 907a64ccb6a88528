/*
 * Shows a paged list of game-category items, taking the category from the serializable "type"
 * extra or from the "title" and "id" query parameters of the launch URI, and finishing when
 * neither gives one. Each page is fetched on the IO dispatcher and merged into mData, the list
 * handed to the adapter: page 1 replaces it and later pages append to it. After every load the
 * download listener is registered, so download events update matching items and rebind their
 * visible rows. The listener is removed in onDestroy.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import app.ui.base.ScopeActivity
import app.install.adapter.GameCategoryAdapter
import app.game.install.DownloadManager
import app.detail.comment.InstallerApi
import app.download.task.DownloadCallback
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ToastUtil
import app.ui.DividerItemDecoration
import app.ui.binding.MoreBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameCategoryItemData
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeGameCategoryActivity : ScopeActivity() {
    private lateinit var mBinding: MoreBinding
    private lateinit var mType: CategoryType
    private lateinit var mData: MutableList<GameCategoryItemData>
    private lateinit var mAdapter: GameCategoryAdapter
    private val downloadListener = DownloadListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = MoreBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // The extra wins; without it the URI must carry both title and id. If either is missing,
        // the activity finishes and returns before initViews, so the lateinit fields stay unset.
        mType = intent.getSerializableExtra("type") as CategoryType?
            ?: intent.data?.let {
                CategoryType.Basic(
                    it.getQueryParameter("title") ?: return finish(),
                    it.getQueryParameter("id") ?: return finish()
                )
            } ?: return finish()

        // initViews must run before loadPage, because loadPage reads mType and changes mData and
        // mAdapter.
        initViews()
        loadPage(1)
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    private fun initViews() {
        mBinding.ivBack.setOnClickListener { finish() }
        mBinding.tvTitle.text = mType.getTitle()
        mData = mutableListOf()
        mAdapter = GameCategoryAdapter(this, mType, mData)
        mBinding.rvList.setAdapter(mAdapter)
        mBinding.rvList.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                loadPage(1)
            }

            override fun onLoadMore(page: Int) {
                loadPage(page)
            }
        })
        mBinding.rvList.useDefLoadMoreView()
        mBinding.rvList.addItemDecoration(
            DividerItemDecoration(
                DensityUtil.dpToPx(mBinding.rvList.context, 15f).toInt()
            )
        )
    }

    /**
     * The network call runs on IO, and the list and views are changed back on the launching
     * context.
     */
    private fun loadPage(page: Int) = launch {
        val result = withContext(Dispatchers.IO) {
            InstallerApi.getGameCategoryList(mType.getId(), page)
        }
        val newItems = result.data
        // A failed status, null data and an empty page all go to the else branch.
        if (result.status && newItems != null && newItems.isNotEmpty()) {
            if (page == 1) {
                mData.clear()
                mData.addAll(newItems)
                mAdapter.notifyDataSetChanged()
            } else {
                val size = mData.size
                mData.addAll(newItems)
                mAdapter.notifyItemRangeInserted(size, newItems.size)
            }
            // After a successful load the list is given the loaded page with 9999 as the second
            // argument, e.g. page 2 gives setPage(2, 9999).
            mBinding.rvList.setPage(page, 9999)
            DownloadManager.getInstance().addListener(downloadListener)

        } else {
            // Shows result.msg, or an empty string when it is null.
            ToastUtil.makeToast(result.msg ?: "").show()
            mAdapter.notifyDataSetChanged()
            // Compared by equality with BoolApiResult.empty(): an empty result steps back one page
            // (page 3 gives setPage(2, 9999)), and any other failure passes the page twice
            // (setPage(3, 3)).
            if (result == BoolApiResult.empty<Any>()) {
                mBinding.rvList.setPage(page - 1, 9999)
            } else {
                mBinding.rvList.setPage(page, page)
            }
            DownloadManager.getInstance().addListener(downloadListener)
        }
    }

    /**
     * Maps download events to item status codes: 0 wait, 1 start or progress, 2 pause, 3 complete.
     * Start and pause pass -1 to keep the current progress, wait resets it to 0 and complete sets
     * it to 1.
     */
    private inner class DownloadListener : DownloadCallback {
        override fun onProgress(url: String, length: Long, progress: Float) {
            updateItemStatus(url, progress, 1)
        }

        override fun onStart(url: String) {
            updateItemStatus(url, -1f, 1)
        }

        override fun onPause(url: String) {
            updateItemStatus(url, -1f, 2)
        }

        override fun onWait(url: String) {
            updateItemStatus(url, 0f, 0)
        }

        override fun onComplete(url: String, path: String) {
            updateItemStatus(url, 1f, 3)
        }

        // A negative progress leaves the item's current progress unchanged
        private fun updateItemStatus(url: String, progress: Float, status: Int) = launch {
            // Every item whose downUrl matches is updated. Rows without an attached view holder
            // are only changed in mData.
            for (index in mData.indices) {
                val itemData = mData[index]
                if (itemData.downUrl == url) {
                    if (progress >= 0) {
                        itemData.progress = progress
                    }
                    itemData.status = status
                    (mBinding.rvList.findViewHolderForAdapterPosition(index) as GameCategoryAdapter.GameCategoryViewHolder?)?.bind(
                        itemData
                    )
                }
            }
        }
    }

    /**
     * Serializable so an instance can be passed as the "type" extra.
     */
    sealed class CategoryType(private val title: String, private val id: String) : Serializable {
        fun getTitle() = title

        fun getId() = id

        class Basic(title: String, id: String) : CategoryType(title, id)
    }
}

/*
 * Shows one ranking list for the group and period passed in its arguments. The first page is
 * fetched in load(), with each item's download state copied from DownloadManager; onLoadReady then
 * puts the top three items on three fixed podium cards and the rest in a paged XRecyclerView.
 * Later pages come through loadPage when the list asks for more. DownloadStateListener, registered
 * at the end of onLoadReady and removed in onDestroy, rewrites status and progress on both the
 * adapter rows and the podium cards, matching items by url.
 */
package app.ranking.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.ui.base.LateInitFragment
import app.ui.base.UnsupportedFlag
import app.install.adapter.GameRankAdapter
import app.download.task.DownloadCallback
import app.game.install.DownloadManager
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.ui.DividerItemDecoration
import app.ui.binding.AppItemBinding
import app.ui.binding.RankDetailBinding
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.DownloadProgressTextView
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RankFragment2 : LateInitFragment() {

    /**
     * Held as one instance so that onDestroy removes the same callback object that onLoadReady
     * added.
     */
    private val downloadListener = DownloadStateListener()

    private lateinit var group: String
    private lateinit var period: String
    /**
     * Set by load() only when the first fetch succeeds with a non-empty list; onLoadReady checks
     * isInitialized and shows the load error otherwise.
     */
    private lateinit var firstPageData: List<RankItemData>

    private lateinit var binding: RankDetailBinding
    private lateinit var adapter: GameRankAdapter
    /**
     * The last page-load coroutine, kept so loadPage can skip overlapping requests and onDestroy
     * can cancel it.
     */
    private var pageLoadJob: Job?= null

    private fun onItemClick(context: Context, data: RankItemData, item: View) {
        DetailPageActivity.launcher.start(context, data.toGameItemData(), "排行榜")
    }

    /**
     * Acts on the item's status code. 0 starts a download, or opens the url in a viewer when the
     * item is not marked as downloadable. 1 pauses and 2 resumes. 3 and 5 pass the manager's
     * stored task back to startDownload with the host activity; status 4 does nothing.
     */
    private fun onDownloadClick(data: RankItemData, fragment: RankFragment2, view: View) {
        when (data.status) {
            0 -> {
                if (data.isDown) {
                    // A non-empty returned message is shown to the user as a long toast.
                    val msg = DownloadManager.getInstance().startDownload(null, data.toDownloadData())
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtil.makeToast(msg, Toast.LENGTH_LONG).show()
                    }
                } else {
                    if (!data.url.isNullOrBlank()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
                    }
                }
            }
            1 -> {
                DownloadManager.getInstance().pauseDownload(data.url)
            }
            2 -> {
                DownloadManager.getInstance().resumeDownload(data.url)
            }
            3, 5 -> {
                val activity = fragment.activity
                val task = DownloadManager.getInstance().getDownload(data.url)
                DownloadManager.getInstance().startDownload(activity, task)
            }
        }
    }


    /**
     * Fetches one page on the IO dispatcher and appends it to the adapter.
     */
    private fun loadPage(page: Int) {
        // One load-more request at a time: a call made while the previous job is still active is
        // dropped.
        if (pageLoadJob?.isActive == true) {
            return
        }
        pageLoadJob = scope.launch {
            val res = async(Dispatchers.IO) {
                RankRepository.fetchRankList(group, period, page)
            }.await()
            // Both an explicit failure and an empty page count as a miss.
            if (res.status && (res.data?.isNotEmpty() == true)) {
                adapter.addData(syncDownloadProgress(res.data))
                binding.rvRank.setPage(page, 999)
            } else {
                if (!res.msg.isNullOrEmpty()) {
                    // Sets the recorded page back by one so the list stays where it was. For
                    // example, a failed page 3 records page 2.
                    binding.rvRank.setPage(page - 1, 999)
                    context?.let {
                        Toast.makeText(it, res.msg, Toast.LENGTH_LONG).show()
                    }
                } else {
                    binding.rvRank.setPage(page - 1, 999)
                    context?.let {
                        Toast.makeText(it, "网络连接错误", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Changes the given items in place and returns the same list. Items the DownloadManager does
     * not know keep the status and progress the server sent.
     */
    private fun syncDownloadProgress(items: List<RankItemData>): List<RankItemData> {
        for (item in items) {
            val found = DownloadManager.getInstance().getDownload(item.url) ?: continue
            item.progress = found.fdownprogress
            // use download manager status
            item.status = found.downtype
        }
        return items
    }

    /**
     * Runs from both onCreateView and load(). The guard keeps the first values read, so a second
     * call does not read the arguments again.
     */
    private fun readArguments() {
        if (this::group.isInitialized && this::period.isInitialized) {
            return
        }
        group = arguments?.getString("group").orEmpty()
        period = arguments?.getString("period").orEmpty()
    }

    /**
     * Builds the list UI from firstPageData, so it must run after load() has filled that field.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onLoadReady() {
        if (UnsupportedFlag.isDisabled()) {
            binding.icFirst.download.visibility = View.GONE
            binding.icSecond.download.visibility = View.GONE
            binding.icThird.download.visibility = View.GONE
        }
        if (!this::firstPageData.isInitialized) {
            showLoadError()
            return
        }
        val activity = activity ?: return
        // The distance from the root's top padding to the bottom of the first card, handed to the
        // adapter.
        val height = binding.icFirst.root.bottom - binding.root.paddingTop
        adapter = GameRankAdapter(activity, height)
        adapter.setActionListener { data, _ ->
            // show game detail page
            DetailPageActivity.launcher.start(activity, data.toGameItemData(), "排行榜")
        }
        adapter.setItemClickListener { position ->
            val item = adapter.getDataSource()[position]
            DetailPageActivity.launcher.start(activity, item.toGameItemData(), "排行榜")
        }
        // Forwards touches from the list to whichever podium card lies under the touch's raw x.
        // Left of the first card goes to the second card, up to the first card's right edge goes
        // to the first card, and anything further right goes to the third. The copy is moved into
        // the target's own coordinates, so a raw point of (500, 300) over a card at screen (40,
        // 200) is sent as (460, 100).
        adapter.setTouchListener { event ->
            val motion = MotionEvent.obtain(event)
            val location = IntArray(2)
            if (event.rawX < binding.icFirst.root.left) {
                binding.icSecond.root.getLocationOnScreen(location)
                motion.setLocation(event.rawX - location[0], event.rawY - location[1])
                binding.icSecond.root.dispatchTouchEvent(motion)
            } else if (event.rawX <= binding.icFirst.root.right) {
                binding.icFirst.root.getLocationOnScreen(location)
                motion.setLocation(event.rawX - location[0], event.rawY - location[1])
                binding.icFirst.root.dispatchTouchEvent(motion)
            } else {
                binding.icThird.root.getLocationOnScreen(location)
                motion.setLocation(event.rawX - location[0], event.rawY - location[1])
                binding.icThird.root.dispatchTouchEvent(motion)
            }
            // The copy was made by MotionEvent.obtain and is released once it has been sent.
            motion.recycle()
        }
        binding.rvRank.setAdapter(adapter)
        binding.rvRank.addItemDecoration(DividerItemDecoration(
            DensityUtil.dpToPx(activity, 16f).toInt(),
            0, false,
            color = Color.WHITE
        ))
        binding.rvRank.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
            }

            override fun onLoadMore(page: Int) {
                loadPage(page)
            }
        })
        binding.rvRank.verticalLayoutManager(activity)
        binding.rvRank.useDefLoadMoreView()
        // The first three items fill the podium cards, and only the rest go into the adapter. With
        // 10 items, 3 cards are bound, 7 rows are added and the page is set to 1. With 3 or fewer
        // items the adapter stays empty and no page is set.
        if (firstPageData.isNotEmpty()) {
            bindItem(binding.icFirst, firstPageData[0])
        }
        if (firstPageData.size >= 2) {
            bindItem(binding.icSecond, firstPageData[1])
        }
        if (firstPageData.size >= 3) {
            bindItem(binding.icThird, firstPageData[2])
        }
        if (firstPageData.size > 3) {
            adapter.setData(firstPageData.subList(3, firstPageData.size))
            binding.rvRank.setPage(1, 999)
        }
        DownloadManager.getInstance().addListener(downloadListener)
    }

    /**
     * Only the first page is fetched here; later pages go through loadPage.
     */
    override suspend fun load() {
        readArguments()
        val res = RankRepository.fetchRankList(group, period, 1)
        if (res.status && (res.data?.isNotEmpty() == true)) {
            firstPageData = syncDownloadProgress(res.data)
        }
    }

    override fun onLoadRetry() {
    }

    /**
     * Fills one podium card. If the fragment has no context, it returns before anything is bound.
     */
    private fun bindItem(itemBinding: AppItemBinding, data: RankItemData) {
        val context = context ?: return
        Glide.with(itemBinding.icon)
            .load(data.icon)
            .into(ImageTargets.createTarget(itemBinding.icon))
        itemBinding.name.text = data.title
        itemBinding.type.text = data.type
        itemBinding.score.text = data.score
        itemBinding.root.setOnClickListener { onItemClick(context, data, it) }
        itemBinding.download.setOnClickListener { onDownloadClick(data, this, it) }
        // Progress is stored as a fraction, so 0.456 shows as 45 percent.
        val progress = (data.progress * 100).toInt()
        itemBinding.download.setProgress(progress)
        itemBinding.download.text = when (data.status) {
            0 -> "下载"
            1 -> "$progress%"
            2 -> "继续"
            3 -> "安装"
            4 -> "安装"
            5 -> "已安装"
            else -> "$progress%"
        }
        // Picks the border image by which of the three card bindings this is.
        if (itemBinding == binding.icFirst) {
            itemBinding.border.setImageResource(R.mipmap.ic_rank_border_first)
        } else if (itemBinding == binding.icSecond) {
            itemBinding.border.setImageResource(R.mipmap.ic_rank_border_second)
        } else if (itemBinding == binding.icThird) {
            itemBinding.border.setImageResource(R.mipmap.ic_rank_border_third)
        }
        // The tag lets refreshItemView find the item behind a card when a download event arrives.
        itemBinding.root.tag = data
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        readArguments()
        binding = RankDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Puts group and period in the arguments bundle under the same keys that readArguments reads.
     */
    companion object RankFragmentFactory {

        fun newInstance(group: String, period: String): RankFragment2 {
            val data = Bundle()
            data.putString("group", group)
            data.putString("period", period)
            val fragment = RankFragment2()
            fragment.arguments = data
            return fragment
        }

    }

    /**
     * Stops any page load that is still running and detaches the listener added in onLoadReady.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (pageLoadJob?.isActive == true) {
            pageLoadJob?.cancel()
        }
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    /**
     * Maps download events to status codes: 1 for start and progress, 2 for pause, 0 for wait and
     * 3 for complete. Pause and start pass -1 as the progress, which leaves the stored progress
     * unchanged.
     */
    private inner class DownloadStateListener : DownloadCallback {

        override fun onPause(url: String?) {
            updateState(url, -1f, 2)
        }

        override fun onStart(url: String?) {
            updateState(url, -1f, 1)
        }

        override fun onWait(url: String?) {
            updateState(url, 0f, 0)
        }

        override fun onProgress(url: String?, speed: Long, progress: Float) {
            updateState(url, progress, 1)
        }

        override fun onComplete(url: String?, filepath: String?) {
            updateState(url, 1f, 3)
        }

        /**
         * Updates every adapter item whose url matches, then the three podium cards. Only rows
         * whose view holder currently exists are rebound; the rest show the new state when they
         * are next bound.
         */
        fun updateState(url: String?, progress: Float, status: Int): Job {
            return scope.launch {
                adapter.getDataSource().forEachIndexed { index, data ->
                    if (data.url == url) {
                        if (progress >= 0f) {
                            data.progress = progress
                        }
                        data.status = status
                        // adapter positions in the list are one ahead of the data index
                        (binding.rvRank.findViewHolderForAdapterPosition(index + 1) as GameRankAdapter.RankViewHolder?)
                            ?.bindDownloadState(data)
                    }
                }
                refreshItemView(binding.icFirst.root, binding.icFirst.download, url, progress, status)
                refreshItemView(binding.icSecond.root, binding.icSecond.download, url, progress, status)
                refreshItemView(binding.icThird.root, binding.icThird.download, url, progress, status)
            }
        }

        /**
         * Reads the item stored in the card's tag and changes it only when the urls match. Cards
         * never bound have no tag and are left alone.
         */
        fun refreshItemView(itemView: ViewGroup, download: DownloadProgressTextView, url: String?, progress: Float, status: Int) {
            val data = itemView.tag as RankItemData?
            if (data != null && url == data.url) {
                if (progress >= 0f) {
                    data.progress = progress
                }
                data.status = status
                val percent = (data.progress * 100).toInt()
                download.setProgress(percent)
                download.text = when (data.status) {
                    0 -> "下载"
                    1 -> "$percent%"
                    2 -> "继续"
                    3 -> "安装"
                    4 -> "安装"
                    5 -> "已安装"
                    else -> "${percent}%"
                }
            }
        }

    }

}

/*
 * Shows the daily-find entries from HomeRepository's home data as a ViewPager2 of detail pages,
 * with a horizontal strip of icons above it that picks pages and enlarges the current one.
 * onCreate copies each entry's download status and progress from DownloadManager's existing task
 * for that URL. It then registers a listener that keeps those fields in step with download events
 * until onDestroy removes it. Page changes relabel the visible download button and resize the old
 * and new strip icons. Each page's button reads the entry's status to start, pause, resume or
 * install, or opens the detail page when there is no URL.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.install.adapter.PictureAdapter
import app.detail.comment.HomeRepository
import app.game.install.DownloadManager
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import app.ui.DividerItemDecoration
import app.ui.GameItemListView
import app.ui.binding.ActivityDailyFindBinding
import app.ui.binding.DailyFindDetailLayoutBinding
import app.ui.binding.ItemDailyFindNavBinding
import com.jaldevex.install.data.DailyFindItemData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import app.ui.base.BaseActivity

class DailyFindActivity : BaseActivity() {

    private lateinit var mBinding: ActivityDailyFindBinding
    /**
     * Entries shared by both adapters and the download listener; onCreate and the listener write
     * each entry's status and progress, and the adapters read them.
     */
    private lateinit var mData: List<DailyFindItemData>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = HomeRepository.homeData?.dailyFind
        // With no home data or no dailyFind list, the activity closes before any layout or
        // listener is set up.
        if (data == null) {
            finish()
            return
        }
        // Status starts at 0 with zero progress when the manager has no task for the URL.
        // Otherwise it takes the task's downtype and fdownprogress, a fraction that
        // updateDownloadButton multiplies by 100.
        data.forEach {
            val task = DownloadManager.getInstance().getDownload(it.downloadUrl)
            if (task == null) {
                it.status = 0
                it.progress = 0f
            } else {
                it.status = task.downtype
                it.progress = task.fdownprogress
            }
        }
        // mData and mBinding are both assigned before the listener is added, because emit iterates
        // mData and reads mBinding.viewPager.
        mData = data
        mBinding = ActivityDailyFindBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        DownloadManager.getInstance().addListener(downloadListener)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    /**
     * Compares the event URL with every entry, so all entries sharing that URL are updated, not
     * just the first.
     */
    private val downloadListener = object : GameItemListView.ItemEventEmitter()
    {
        override fun emit(event: GameItemListView.ItemEvent) {
            for (i in mData.indices)
            {
                val itemUrl = mData[i].downloadUrl
                val url = event.url
                if (url == itemUrl)
                {
                    // A negative progress leaves the stored fraction as it was, so the label keeps
                    // the last known percentage.
                    if (event.progress >= 0f) {
                        mData[i].progress = event.progress
                    }
                    // Maps event types onto the item status codes that updateDownloadButton and
                    // onDownloadClick read: progress becomes 1 (progress shown), pause 2 ("继续"),
                    // wait 0 ("下载"), complete 3 ("安装"); any other type resets to 0.
                    mData[i].status = when (event.type) {
                        GameItemListView.ItemEvent.TYPE_PROGRESS -> 1
                        GameItemListView.ItemEvent.TYPE_PAUSE -> 2
                        GameItemListView.ItemEvent.TYPE_WAIT -> 0
                        GameItemListView.ItemEvent.TYPE_COMPLETE -> 3
                        else -> 0
                    }
                    // Only the visible page is relabelled here; other pages read the new status
                    // when onBindViewHolder binds them.
                    if (i == mBinding.viewPager.currentItem) {
                        updateDownloadButton()
                    }
                }
            }
        }
    }

    private fun setupViews() {
        mBinding.backButton.setOnClickListener(this::onBackClick)

        val bannerAdapter = BannerAdapter()
        mBinding.bannerRecyclerView.adapter = bannerAdapter
        // Puts 15dp on the outer edges of the strip and 6dp on each side elsewhere. With three
        // icons, the left and right insets are 15/6, 6/6 and 6/15, so neighbouring icons sit 12dp
        // apart; a single icon gets 15dp on both sides.
        mBinding.bannerRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val edgeOffset = DensityUtil.dpToPx(this@DailyFindActivity, 15f).toInt()
            val innerOffset = DensityUtil.dpToPx(this@DailyFindActivity, 6f).toInt()
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                outRect.left = if (position == 0) {
                    edgeOffset
                } else {
                    innerOffset
                }
                outRect.right = if (position == state.itemCount - 1) {
                    edgeOffset
                } else {
                    innerOffset
                }
            }
        })
        mBinding.viewPager.adapter = DailyFindAdapter()
        // Runs on every page change, including taps on the strip, which only move the pager.
        mBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateDownloadButton()
                (mBinding.bannerRecyclerView.adapter as BannerAdapter?)?.updateSelection(position)
            }
        })
        // ViewPager2 keeps its pages in an internal RecyclerView at child 0; turning off its
        // overscroll removes the edge effect at the first and last page.
        val child = mBinding.viewPager.getChildAt(0)
        if (child is RecyclerView) {
            child.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * Labels the button of page [index], by default the current page's (the pager's RecyclerView is
     * its child 0); a page not laid out yet gets its label when it is bound.
     */
    fun updateDownloadButton(index: Int = mBinding.viewPager.currentItem, button: TextView? =
        (mBinding.viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(index)?.itemView?.findViewById(R.id.tv_download)) {
        // Returns without change when the page has no bound holder or the holder has no
        // tv_download view.
        val downloadButton = button ?: return
        // An entry with a null or empty URL always shows this label, whatever its status.
        if (TextUtils.isEmpty(mData[index].downloadUrl)){
            downloadButton.text = "预约"
        }  else {
            // Truncates the fraction: 0.456 becomes 45, so the label reads "45%".
            val percent = (mData[index].progress * 100).toInt()
            // Status 4 shares the install label with 3; any code outside 0 to 4 falls back to the
            // percentage.
            downloadButton.text = when (mData[index].status) {
                0 -> "下载"
                1 -> percent.toString() + "%"
                2 -> "继续"
                3, 4 -> "安装"
                else -> percent.toString() + "%"
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private class BannerHolder(val binding: ItemDailyFindNavBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * One icon per entry; the icon of the pager's current page is 69dp tall and every other icon
     * is 50dp.
     */
    private inner class BannerAdapter : RecyclerView.Adapter<BannerHolder>() {

        lateinit var mHost: RecyclerView
        /**
         * Last selected page, whose icon is shrunk on the next change; it starts at 0 to match the
         * pager's first page.
         */
        var selectedPosition = 0

        private val normalHeight = DensityUtil.dpToPx(this@DailyFindActivity, 50f).toInt()
        private val selectedHeight = DensityUtil.dpToPx(this@DailyFindActivity, 69f).toInt()

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            mHost = recyclerView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerHolder {
            val binding = ItemDailyFindNavBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return BannerHolder(binding)
        }

        override fun onBindViewHolder(holder: BannerHolder, position: Int) {
            val view = holder.binding.ivIcon
            Glide.with(view)
                .load(mData[position].icon)
                .into(view)
            // Height is taken from the pager's current item at bind time, so a recycled icon view
            // never keeps a stale selected height.
            updateItemHeight(view, position)
            view.setOnClickListener { v -> onBannerClick(v, position) }
        }

        private fun updateItemHeight(view: CornerImageView, position: Int) {
            val layoutParams = view.layoutParams
            // Assigning the params back is what requests a relayout with the new height.
            layoutParams.height = if (position == mBinding.viewPager.currentItem) selectedHeight else normalHeight
            view.layoutParams = layoutParams
        }

        /**
         * Resizes only icons that currently have a holder; icons that are off screen get the right
         * height when they are next bound. For example, moving from page 0 to page 2 enlarges icon
         * 2, shrinks icon 0, and then records 2.
         */
        fun updateSelection(selected: Int) {
            val selectedHolder = mHost.findViewHolderForAdapterPosition(selected) as BannerHolder?
            if (selectedHolder != null) {
                updateItemHeight(selectedHolder.binding.ivIcon, selected)
            }
            val previousHolder = mHost.findViewHolderForAdapterPosition(selectedPosition) as BannerHolder?
            if (previousHolder != null) {
                updateItemHeight(previousHolder.binding.ivIcon, selectedPosition)
            }
            selectedPosition = selected
        }

        private fun onBannerClick(view: View, position: Int) {
            mBinding.viewPager.setCurrentItem(position)
        }
    }

    private class DailyFindHolder(val binding: DailyFindDetailLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * One detail page per entry, bound from mData at its position.
     */
    private inner class DailyFindAdapter : RecyclerView.Adapter<DailyFindHolder>() {

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyFindHolder {
            val inflater = LayoutInflater.from(parent.context)
            return DailyFindHolder(DailyFindDetailLayoutBinding.inflate(inflater, parent, false))
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: DailyFindHolder, position: Int) {
            val data = mData[position]
            with(holder.binding) {
                Glide.with(ivIcon)
                    .load(data.icon)
                    .into(ImageTargets.createTarget(ivIcon))
                tvDate.text = data.date
                tvTitle.text = data.title
                tvTypeAndSize.text = data.type + " | " + data.size
                // A score such as "8.5" shows "8" and ".5"; a null score or one without a dot
                // leaves both score views unchanged.
                val scoreArray = data.score?.split('.')
                if (scoreArray != null && scoreArray.size >= 2) {
                    tvScoreInteger.text = scoreArray[0]
                    tvScoreDecimal.text = "." + scoreArray[1]
                }
                val screenshots = data.screenshots
                if (screenshots != null) {
                    // Each bind creates a new PictureAdapter; tapping a picture opens
                    // ShowScreenshotActivity with the full list and the tapped picture.
                    rvScreenshot.adapter = PictureAdapter(screenshots) { _, selected ->
                        ShowScreenshotActivity.start(rvScreenshot.context, screenshots, selected)
                    }
                    for (i in 0 until rvScreenshot.itemDecorationCount) {
                        rvScreenshot.removeItemDecorationAt(i)
                    }
                    rvScreenshot.addItemDecoration(DividerItemDecoration(
                        DensityUtil.dpToPx(rvScreenshot.context, 12f).toInt(), 1
                    ))
                }
                // Parses the content as HTML and keeps only its plain text.
                tvDescription.text = Html.fromHtml(data.content).toString()
                ivTitleBg.setOnClickListener { openDetail(data, it) }
                tvDownload.setOnClickListener { onDownloadClick(data, this@DailyFindActivity, it) }
                // Passes the button directly, because findViewHolderForAdapterPosition may not
                // find this holder while it is still being bound.
                updateDownloadButton(position, tvDownload)
            }
        }

        /**
         * Opens the detail page with an empty GameItemData built from the entry's id.
         */
        private fun openDetail(data: DailyFindItemData, view: View) {
            DetailPageActivity.launcher.start(view.context, GameItemData.createEmptyData(data.id),
                "游戏", 11000)
        }

        private fun onDownloadClick(data: DailyFindItemData, context: DailyFindActivity, view: View) {
            // Without a URL the button does the same thing as tapping the title background.
            if (TextUtils.isEmpty(data.downloadUrl)) {
                DetailPageActivity.launcher.start(view.context, GameItemData.createEmptyData(data.id),
                    "游戏", 11000)
                return
            }
            when (data.status) {
                0 -> {
                    // When isDown is set, the manager starts the download and any non-empty string
                    // it returns is shown as a long toast. Otherwise a non-blank URL is handed to
                    // another app through ACTION_VIEW.
                    if (data.isDown) {
                        DownloadManager.getInstance().startDownload(null, data.toDownloadData()).let {
                            if (!TextUtils.isEmpty(it)) {
                                Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                            }
                        }
                    } else {
                        val url = data.downloadUrl
                        if (url == null || url.isBlank()) {
                            // no data
                        } else {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadUrl)))
                        }
                    }
                }
                // Pause and resume only ask the manager to act; the label changes later, when the
                // listener receives the resulting event.
                1 -> DownloadManager.getInstance().pauseDownload(data.downloadUrl)
                2 -> DownloadManager.getInstance().resumeDownload(data.downloadUrl)
                3, 5 -> {
                    // Installs whatever task the manager currently holds for this URL.
                    DownloadManager.getInstance().install(context, DownloadManager.getInstance().getDownload(data.downloadUrl))
                }
            }
        }
    }
}

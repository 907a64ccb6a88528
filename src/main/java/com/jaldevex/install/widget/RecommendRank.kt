/*
 * Shows a game ranking: the first three entries go into three podium slot bindings, and each later
 * entry becomes an inflated row in a vertical list. setData must run first, because it stores the
 * list that dispatchEvent and renderExtraItems read. It then binds the podium and rebuilds the
 * rows. Download events reach dispatchEvent, which finds the matching entry by game id, updates
 * its progress and status in place, and redraws only that entry's button through updateButton.
 * Button and entry taps go to the listeners inherited from GameItemListView, with the entry's list
 * index.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R

import app.ui.GameItemListView
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import app.game.install.DownloadManager
import app.network.ApiUrls.formatSize
import app.ui.binding.AppItemBinding
import app.ui.binding.GameRankItemBinding
import app.ui.binding.RecommendRankBinding

class RecommendRank @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : GameItemListView(context, attrs, defStyleAttr) {

    private val binding: RecommendRankBinding
    /**
     * Last list given to setData; while it is null, dispatchEvent treats every event as unhandled.
     */
    private var items: List<GameItemData>? = null

    /**
     * Returns true only when this view is visible, has data and one entry's id matches the event;
     * otherwise the event is left for other views.
     */
    override fun dispatchEvent(event: ItemEvent): Boolean {
        if (visibility != VISIBLE) {
            return false
        }
        val items = items ?: return false
        // The event's extra carries the game id; when it is null, the id comes from the download
        // registered for the event's url, if there is one.
        var id = event.extra
        if (id == null) {
            val download = DownloadManager.getInstance().getDownload(event.url)
            if (download != null) {
                id = download.gameid
            }
        }
        for (index in 0..items.size - 1) {
            val item = items.get(index)
            if (id == item.id) {
                // A negative progress leaves the stored value alone, so an event that only changes
                // status keeps the last known progress.
                if (event.progress >= 0) {
                    item.progress = event.progress
                }
                // event type -> item status; any other type resets the status to 0
                item.status = when (event.type) {
                    // For example, type 0 with progress 0.42 stores status 1, which updateButton
                    // shows through its percentage branch as 42%.
                    0 -> 1
                    1 -> 2
                    3 -> 3
                    else -> 0
                }
                // Index 0 to 2 are the podium slots; index n from 3 on is child n - 3 of
                // llRankList, because renderExtraItems adds one row per entry in order starting at
                // index 3.
                when (index) {
                    0 -> updateButton(binding.icFirst.download, item)
                    1 -> updateButton(binding.icSecond.download, item)
                    2 -> updateButton(binding.icThird.download, item)
                    else -> {
                        updateButton(
                            binding.llRankList.getChildAt(index - 3).findViewById(R.id.tv_game_download),
                            item
                        )
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Fills one podium slot with the icon, name, type, score and a button whose progress is
     * progress times 100 and whose label follows status as in updateButton, but without its
     * empty-url check. The download button and the border get listeners only when item is one of
     * the three podium bindings, which pass index 0, 1 or 2.
     */
    fun bindItem(item: AppItemBinding, itemData: GameItemData) {
        val context = context ?: return

        Glide.with(item.icon).load(itemData.icon).into(ImageTargets.createTarget(item.icon))

        item.name.text = itemData.name
        item.type.text = itemData.type

        item.score.setText(itemData.score)
        item.root.setOnClickListener(OnClickListener {
            DetailPageActivity.start(context, itemData, "游戏")
        })
        val downloadView = item.download
        downloadView.setProgress((itemData.progress * 100).toInt())
        downloadView.setText(when (itemData.status) {
            0 -> "下载"
            2 -> "继续"
            3, 4 -> "安装"
            5 -> "已安装"
            else -> "${((itemData.progress * 100).toInt())}%"
        })

        when (item) {
            binding.icFirst -> {
                item.download.setOnClickListener {
                    mOnItemButtonListener?.invoke(itemData, 0)
                }
                item.border.setOnClickListener(OnClickListener {
                    mOnItemClickListener?.invoke(itemData, 0)
                })
                item.border.setImageResource(R.mipmap.ic_rank_border_first)
            }
            binding.icSecond -> {
                item.download.setOnClickListener {
                    mOnItemButtonListener?.invoke(itemData, 1)
                }
                item.border.setOnClickListener(OnClickListener {
                    mOnItemClickListener?.invoke(itemData, 1)
                })
                item.border.setImageResource(R.mipmap.ic_rank_border_second)
            }
            binding.icThird -> {
                item.download.setOnClickListener {
                    mOnItemButtonListener?.invoke(itemData, 2)
                }
                item.border.setOnClickListener(OnClickListener {
                    mOnItemClickListener?.invoke(itemData, 2)
                })
                item.border.setImageResource(R.mipmap.ic_rank_border_third)
            }
        }
        item.root.setTag(itemData)
    }

    /**
     * Clears llRankList first so that repeated setData calls do not stack rows; items must already
     * be set. Each row shows rank i + 1, so the entry at index 3 is labelled 4. Each row also gets
     * a 12dp top margin and a 15dp square gray badge with white text.
     */
    fun renderExtraItems() {
        binding.llRankList.removeAllViews()

        val margin = DensityUtil.dpToPx(getContext(), 12f).toInt()
        var i = 3
        val size = items!!.size
        while (i < size) {
            val item = items!!.get(i)
            // Copied into a val so that each row's click lambdas report their own index rather
            // than the shared loop counter.
            val index = i
            val rankItemBinding = GameRankItemBinding
                .inflate(LayoutInflater.from(getContext()), binding.llRankList, true)
            rankItemBinding.tvRank.text = (i + 1).toString()
            Glide.with(rankItemBinding.ivGameIcon).load(item.icon).into(rankItemBinding.ivGameIcon)
            rankItemBinding.tvGameName.text = item.name
            rankItemBinding.tvGameType.text = item.type
            rankItemBinding.tvGameSize.text = formatSize(item.size.toDouble())
            rankItemBinding.tvGameDownload.setOnClickListener { mOnItemButtonListener?.invoke(item, index) }
            rankItemBinding.root.setOnClickListener { mOnItemClickListener?.invoke(item, index) }

            val params = rankItemBinding.root.layoutParams as LinearLayout.LayoutParams
            params.topMargin = margin
            rankItemBinding.root.layoutParams = params

            val rankSize = DensityUtil.dpToPx(rankItemBinding.tvRank.context, 15f).toInt()
            rankItemBinding.tvRank.height = rankSize
            rankItemBinding.tvRank.width = rankSize
            rankItemBinding.tvRank.setTextColor(Color.WHITE)
            rankItemBinding.tvRank.setBackgroundResource(R.drawable.bg_round_gray)
            i++
        }
    }

    /**
     * The list must hold at least three entries, because indexes 0 to 2 are read directly.
     */
    override fun setData(data: List<GameItemData>) {
        items = data
        bindItem(binding.icFirst, data.get(0))
        bindItem(binding.icSecond, data.get(1))
        bindItem(binding.icThird, data.get(2))
        renderExtraItems()
    }

    /**
     * Shows the more link, colours only the character at index 4 of its existing text with the
     * main colour, and routes clicks to listener.
     */
    override fun setOnMoreClickListener(listener: () -> Unit) {
        val more = binding.tvMore
        more.visibility = View.VISIBLE

        val ssb = SpannableStringBuilder(more.getText())
        ssb.setSpan(
            ForegroundColorSpan(more.getResources().getColor(R.color.color_main)),
            4,
            5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        more.setText(ssb)
        more.setOnClickListener { listener.invoke() }
    }

    /**
     * An entry with an empty download url gets a fixed label and no progress update. Otherwise the
     * label follows status, and status 1 or any unmapped value shows the percentage.
     */
    fun updateButton(view: DownloadProgressTextView, item: GameItemData) {
        if (TextUtils.isEmpty(item.downloadUrl)) {
            view.setText("预约")
        } else {
            view.setProgress((item.progress * 100).toInt())
            view.setText(when (item.status) {
                0 -> "下载"
                2 -> "继续"
                3, 4 -> "安装"
                5 -> "已安装"
                else -> "${((item.progress * 100).toInt())}%"
            })
        }
    }

    init {
        binding = RecommendRankBinding.inflate(LayoutInflater.from(context), this)
    }
}

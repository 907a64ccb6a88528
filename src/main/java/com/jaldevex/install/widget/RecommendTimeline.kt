/*
 * Shows a list of game schedule nodes in a RecyclerView and scrolls so that the node current at
 * the time of the call sits near the middle. setData hands the list to the adapter and, once
 * layout is done, scrolls to the chosen position. The adapter formats each node's time in seconds
 * as a month.day label, highlights nodes whose label equals today's, and opens the detail page on
 * tap.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import e.a.a.launcher.DensityUtil
import app.ui.binding.RecommendTimelineBinding
import app.ui.binding.TimelineItemBinding
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.RecommendTimelineNode
import com.jaldevex.install.ui.home.DetailPageActivity
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 游戏推荐-游戏日程
 */
class RecommendTimeline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {
    private val binding = RecommendTimelineBinding.inflate(LayoutInflater.from(context), this)

    // 节点数据
    private var nodes: List<RecommendTimelineNode>? = null

    init {
        orientation = VERTICAL
        binding.rvTimeline.adapter = TimelineAdapter()
    }

    /**
     * 设置数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<RecommendTimelineNode>) {
        nodes = data
        binding.rvTimeline.adapter?.notifyDataSetChanged()
        val time = System.currentTimeMillis() / 1000

        // The binary search expects data sorted by ascending time in seconds, like now. A miss
        // returns -(insertion point) - 1, and -(index + 2) turns that into the last node before
        // now: times 100, 200 and 300 at now 250 give -3, then 1, which is the node at 200.
        var index = data.binarySearch {
            it.time.compareTo(time)
        }

        if (index < 0) {
            index = -(index + 2)
        }

        // binarySearch may land on any of several equal times, so this walks back to the first of
        // them.
        while (index > 0) {
            if (data[index - 1].time == data[index].time) {
                index -= 1
                continue
            }
            break
        }

        // Posting defers the scroll until after layout, when the list width used for the offset is
        // known.
        binding.rvTimeline.post {
            scrollToCenter(binding.rvTimeline, index)
        }
    }

    /**
     * Places the item's start edge 43.5 dp left of the list's horizontal centre; the layout
     * manager must be a LinearLayoutManager, or the cast throws.
     */
    private fun scrollToCenter(view: RecyclerView, position: Int) {
        (view.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
            position,
            view.width / 2 - DensityUtil.dpToPx(view.context, 43.5f).toInt()
        )
    }

    inner class TimelineAdapter : RecyclerView.Adapter<TimelineViewHolder>() {
        private val dateFormat = SimpleDateFormat("MM.dd", Locale.CHINA)

        /**
         * today is computed once, when the adapter is built in init, and is compared as the
         * formatted MM.dd string.
         */
        private val today = dateFormat.format(System.currentTimeMillis())
        private val mainColor = ResourcesCompat.getColor(resources, R.color.color_main, null)
        private val textColor = ResourcesCompat.getColor(resources, R.color.color_text, null)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder {
            return TimelineViewHolder(
                TimelineItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        private fun onItemClick(node: RecommendTimelineNode, view: View) {
            DetailPageActivity.launcher.start(
                this@RecommendTimeline.context,
                GameItemData.createEmptyData(node.gameId),
                "游戏",
                11000
            )
        }

        override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
            // nodes is assigned before notifyDataSetChanged, and the item count is 0 while it is
            // null, so binding only happens when data is present.
            val node = nodes!![position]
            with(holder.binding) {
                // Node times are in seconds and are scaled to milliseconds for the formatter.
                val date = dateFormat.format(node.time * 1000)

                txtDate.text = date
                txtTag.text = node.type
                txtTitle.text = node.title

                Glide.with(imgCover).load(node.image).into(imgCover)

                // Both branches set every style, so a recycled row never keeps the previous row's
                // highlight.
                if (today == date) {
                    txtTag.setBackgroundResource(R.drawable.bg_round_border_main)
                    txtTag.setTextColor(mainColor)
                    txtDate.setTextColor(mainColor)
                    imgNode.setImageResource(R.mipmap.ic_timeline_node_checked)
                } else {
                    txtTag.setBackgroundResource(R.drawable.bg_round_border_gray)
                    txtTag.setTextColor(textColor)
                    txtDate.setTextColor(textColor)
                    imgNode.setImageResource(R.mipmap.ic_timeline_node)
                }

                holder.itemView.setOnClickListener { onItemClick(node, it) }
            }
        }

        override fun getItemCount(): Int {
            return nodes?.size ?: 0
        }
    }

    class TimelineViewHolder(val binding: TimelineItemBinding) : RecyclerView.ViewHolder(binding.root)
}

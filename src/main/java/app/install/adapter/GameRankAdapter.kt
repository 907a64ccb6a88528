/*
 * Ranked game list whose first adapter position is a placeholder view sized to itemHeight that
 * forwards all its touch events to a listener, followed by one row per RankItemData. Each row
 * shows a rank number, icon, name, type, size and a download button. Tapping the icon or info area
 * goes to the action listener. The button either repeats that action, when the item has no URL, or
 * acts by status through DownloadManager: start, pause, resume or install. When isDown is false,
 * it opens the URL in another app instead. Pixel sizes are computed the first time a row is
 * created.
 */
package app.install.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.DownloadProgressTextView
import com.xiawaninstall.tool.R
import cn.droidlover.xrecyclerview.RecyclerAdapter
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ToastUtil
import app.game.install.DownloadManager
import app.ui.base.UnsupportedFlag
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Adapter position 0 is a fixed-height placeholder, so every data row sits at adapter position
 * minus one in items.
 */
class GameRankAdapter(private val activity: FragmentActivity, private val itemHeight: Int) : RecyclerAdapter<RankItemData, RecyclerView.ViewHolder>(activity) {
    /**
     * All three start at 0 and are filled together on the first row creation; a 0 in smallMargin
     * marks them as not yet computed.
     */
    private var smallMargin = 0
    private var largeMargin = 0
    private var cornerRadius = 0
    private var itemClickListener: ((Int) -> Unit)? = null
    private var actionListener: ((RankItemData, Int) -> Unit)? = null
    /**
     * Gets every touch event on the placeholder row.
     */
    private var touchListener: ((MotionEvent) -> Unit)? = null

    /**
     * One options object is shared by all rows; placeholder and error use the same image.
     */
    private val imageOptions = RequestOptions()
        .placeholder(R.mipmap.ic_placeholder_216)
        .error(R.mipmap.ic_placeholder_216)

    /**
     * The extra item is the placeholder, so an empty list still has one view.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        if (viewType == 0) {
            // 创建占位 ViewHolder
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_empty, parent, false)
            return EmptyViewHolder(view)
        }
        // 常规 Item 的处理
        if (smallMargin == 0) {
            smallMargin = DensityUtil.dpToPx(parent.context, 4f).toInt()
            largeMargin = DensityUtil.dpToPx(parent.context, 8f).toInt()
            cornerRadius = DensityUtil.dpToPx(parent.context, 10f).toInt()
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_game_rank, parent, false)
        return RankViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is RankViewHolder) {
            // 处理占位 View（例如设置固定高度）
            val itemView = holder.itemView
            val params = itemView.layoutParams
            // The placeholder height is set on every bind to itemHeight pixels.
            params.height = itemHeight
            itemView.layoutParams = params
            // Returning true consumes every event, so the placeholder itself handles nothing; the
            // events only reach touchListener.
            itemView.setOnTouchListener { _, event ->
                touchListener?.invoke(event)
                true
            }
            return
        }
        val data = items[position - 1]
        // The rank label is position + 3: adapter position 1, which holds items[0], shows "4".
        holder.rankView.text = (position + 3).toString()
        Glide.with(holder.iconView)
            .load(data.icon)
            .apply(imageOptions)
            .into(holder.iconView)

        holder.iconView.setCorners(cornerRadius)
        holder.nameView.text = data.title
        holder.typeView.text = data.type
        holder.sizeView.text = data.size
        holder.downloadButton.setOnClickListener {
            itemClickListener?.invoke(position - 1)
        }
        // When the flag reports disabled, the button is made invisible but still keeps its space
        // in the layout.
        if (UnsupportedFlag.isDisabled()) {
            holder.downloadButton.visibility = View.INVISIBLE
        }
        // One listener serves both the icon and the info area, passing the item and its index in
        // items.
        val actionClick = View.OnClickListener { view ->
            actionListener?.invoke(data, position - 1)
        }
        holder.iconView.setOnClickListener(actionClick)
        holder.infoLayout.setOnClickListener(actionClick)
        // An item without a URL shows the subscribe text and behaves like the icon tap.
        // bindDownloadState is not called for it.
        if (data.url.isNullOrBlank()) {
            holder.downloadButton.setOnClickListener(actionClick)
            holder.downloadButton.setText(R.string.subscribe)
        } else {
            holder.downloadButton.setOnClickListener { view ->
                when (data.status) {
                    0 -> {
                        // isDown chooses between downloading in the app and handing the URL to an
                        // ACTION_VIEW intent.
                        if (data.isDown) {
                            val errorMessage = DownloadManager.getInstance()
                                .startDownload(null, data.toDownloadData())
                            // A non-empty return from startDownload is shown to the user as a toast.
                            if (!TextUtils.isEmpty(errorMessage)) {
                                ToastUtil.makeToast(errorMessage, Toast.LENGTH_LONG).show()
                            }
                        } else {
                            if (!data.url.isNullOrBlank()) {
                                holder.itemView.context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            data.url
                                        )
                                    )
                                )
                            }
                        }
                    }

                    1 -> {
                        DownloadManager.getInstance().pauseDownload(data.url)
                    }

                    2 -> {
                        DownloadManager.getInstance().resumeDownload(data.url)
                    }

                    3,
                    5 -> {
                        // Install is given the activity and the download record looked up by the
                        // same URL.
                        DownloadManager.getInstance().install(activity, DownloadManager.getInstance().getDownload(data.url))
                    }
                }
            }
            // Button state is drawn only for rows that have a URL.
            holder.bindDownloadState(data)
        }
    }

    fun setItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    fun setTouchListener(listener: ((MotionEvent) -> Unit)?) {
        touchListener = listener
    }

    fun setActionListener(listener: ((RankItemData, Int) -> Unit)?) {
        actionListener = listener
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rankView: TextView = itemView.findViewById(R.id.tv_rank)
        val iconView: CornerImageView = itemView.findViewById(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById(R.id.ll_game_info)
        val nameView: TextView = itemView.findViewById(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById(R.id.tv_game_size)
        val downloadButton: DownloadProgressTextView = itemView.findViewById(R.id.tv_game_download)

        /**
         * Progress is a fraction scaled by 100 and truncated, so 0.999 shows 99. Statuses 3 and 4
         * read "安装" and 5 reads "已安装". Status 1 and any unlisted value show the percentage.
         */
        fun bindDownloadState(data: RankItemData) {
            downloadButton.setProgress((data.progress * 100).toInt())
            downloadButton.text = when (data.status) {
                0 -> "下载"
                1 -> "${(data.progress * 100).toInt()}%"
                2 -> "继续"
                3 -> "安装"
                4 -> "安装"
                5 -> "已安装"
                else -> "${(data.progress * 100).toInt()}%"
            }
        }
    }
}

/*
 * Binds GameItemData rows, supplied through the RecyclerAdapter base class, into item_game_list
 * views and reports taps to two optional callbacks. The download button sends the row position to
 * the click listener, while the icon and info area send the item and its position to the action
 * listener. Taps do nothing when the matching listener is unset. Pixel sizes are worked out once,
 * when the first view holder is created, and bindDownload takes the button's label and progress
 * from the item's status. A global UnsupportedFlag can hide the button.
 */
package app.install.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.base.UnsupportedFlag
import e.a.a.launcher.DensityUtil
import app.network.ApiUrls
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.DownloadProgressTextView
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import cn.droidlover.xrecyclerview.RecyclerAdapter

class GameListAdapter(context: Context?) :
    RecyclerAdapter<GameItemData, GameListAdapter.GameListViewHolder>(context) {
    /**
     * These pixel values are filled in lazily by onCreateViewHolder and stay 0 until the first
     * holder is made.
     */
    var gapSmall: Int = 0
    var gapMedium: Int = 0
    var cornerRadius: Int = 0
    private var onItemClickListener: ((Int) -> kotlin.Unit)? = null
    private var onItemActionListener: ((GameItemData, Int) -> kotlin.Unit)? = null
    /**
     * One shared placeholder image is shown while loading and again if loading fails.
     */
    private val requestOptions: com.bumptech.glide.request.RequestOptions =
        com.bumptech.glide.request.RequestOptions().placeholder(R.mipmap.ic_placeholder_216).error(R.mipmap.ic_placeholder_216)

    fun setOnItemClickListener(listener: (Int) -> kotlin.Unit) {
        onItemClickListener = listener
    }

    fun setOnItemActionListener(listener: (GameItemData, Int) -> kotlin.Unit) {
        onItemActionListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: GameListAdapter.GameListViewHolder, position: Int) {
        // The rank badge is hidden for every row in this list.
        holder.rankView.setVisibility(View.GONE)
        Glide.with(holder.icon).load(items[position].icon).apply(requestOptions).into(holder.icon)
        holder.icon.setCorners(cornerRadius)
        holder.nameView.setText(items[position].name)
        holder.typeView.setText(items[position].type)
        val size = items[position].size
        // A size of zero or below gets a text label instead of a formatted size.
        if (size <= 0) {
            holder.sizeView.setText("未上市")
        } else {
            holder.sizeView.setText(ApiUrls.formatSize(size.toDouble()))
        }
        val downloadUrl = items[position].downloadUrl
        if (downloadUrl == null || downloadUrl.isBlank()) {
            holder.downloadView.setText("预约")
        }
        // The position is captured at bind time, so both listeners report the index the row had
        // when it was last bound.
        holder.downloadView.setOnClickListener(View.OnClickListener { v ->
            fireItemClick(
                position,
                v
            )
        })
        val itemClickListener = View.OnClickListener { v ->
            fireItemAction(
                position,
                v
            )
        }
        holder.icon.setOnClickListener(itemClickListener)
        holder.infoLayout.setOnClickListener(itemClickListener)
        holder.bindDownload(items[position])

        // INVISIBLE keeps the button's space in the layout, so the row keeps the same shape.
        if (UnsupportedFlag.isDisabled()) {
            holder.downloadView.setVisibility(View.INVISIBLE)
        }
    }

    private fun fireItemClick(position: Int, view: View?) {
        if (onItemClickListener != null) {
            onItemClickListener!!.invoke(position)
        }
    }

    private fun fireItemAction(position: Int, view: View?) {
        if (onItemActionListener != null) {
            onItemActionListener!!.invoke(items[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameListAdapter.GameListViewHolder {
        // gapSmall also works as a flag: once it is non-zero, the conversions of 4, 8 and 10 dp to
        // pixels are skipped.
        if (gapSmall == 0) {
            gapSmall = DensityUtil.dpToPx(parent.getContext(), 4f).toInt()
            gapMedium = DensityUtil.dpToPx(parent.getContext(), 8f).toInt()
            cornerRadius = DensityUtil.dpToPx(parent.getContext(), 10f).toInt()
        }
        val view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_game_list, parent, false)
        return GameListViewHolder(view)
    }

    class GameListViewHolder(view: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val icon: CornerImageView = itemView.findViewById(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById(R.id.ll_game_info)
        val nameView: TextView = itemView.findViewById(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById(R.id.tv_game_size)
        val downloadView: DownloadProgressTextView = itemView.findViewById(R.id.tv_game_download)
        val rankView: TextView

        init {
            rankView = view.findViewById<TextView>(R.id.tv_rank)
        }

        fun bindDownload(data: GameItemData) {
            // The percent is truncated, so 0.42 becomes 42. Status 1 and unlisted codes show it as
            // "42%", status 3 and 4 read as install, and 5 reads as installed.
            val progress = (data.progress * 100).toInt()
            downloadView.setProgress(progress)
            when (data.status) {
                0 -> downloadView.setText("下载")
                2 -> downloadView.setText(
                    "继续"
                )

                3, 4 -> downloadView.setText(
                    "安装"
                )

                5 -> downloadView.setText("已安装")
                else -> downloadView.setText(progress.toString() + "%")
            }
        }
    }
}

/*
 * Lists game items with an icon, name, description, a type-and-size line and a download button
 * whose label and progress reflect each item's status. Clicks on the row body and on the button go
 * to two separate listeners, each given the item and its position. Download events arrive through
 * updateDownloadStatus, which writes progress and status onto matching items and rebinds only
 * visible holders. onBindViewHolder calls the same bindDownloadState, so a fresh bind and a live
 * update draw the button the same way.
 */
package app.install.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.GameItemData
import app.network.ApiUrls
import app.ui.GameItemListView
import com.bumptech.glide.Glide
import app.ui.binding.HomeGameCategoryItemBinding

class GameListAdapter2(val games: List<GameItemData>) :
    RecyclerView.Adapter<GameListAdapter2.GameViewHolder>() {
    /**
     * Publicly readable, but set only through setPrimaryClickListener. It is read when a click
     * happens, so null means the click does nothing.
     */
    var primaryClickListener: ((data: GameItemData, position: Int) -> Unit)? = null
        private set

    var secondaryClickListener: ((data: GameItemData, position: Int) -> Unit)? = null
        private set


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val binding = HomeGameCategoryItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return GameViewHolder(binding)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        val game = games[position]
        holder.binding.also { binding ->
            Glide.with(binding.ivIcon)
                .load(game.icon)
                .into(binding.ivIcon)
            binding.tvName.text = game.name
            binding.tvDescription.text = game.content
            // Shows the type, then " | ", then the size passed through ApiUrls.formatSize as a
            // Double.
            binding.tvTypeAndSize.text = "${game.type} | ${
                ApiUrls.formatSize(
                    game.size.toDouble()
                )
            }"
            // Both listeners capture the position of this bind; holders are rebound when reused,
            // so the captured position matches the row shown.
            binding.clBody.setOnClickListener { view ->
                this.primaryClickListener?.invoke(
                    game,
                    position
                )
            }
            binding.tvDownload.setOnClickListener { view ->
                this.secondaryClickListener?.invoke(
                    game,
                    position
                )
            }
        }
        bindDownloadState(holder, game)
    }

    override fun getItemCount(): Int {
        return games.size
    }

    fun setPrimaryClickListener(listener: ((data: GameItemData, position: Int) -> Unit)?) {
        this.primaryClickListener = listener
    }

    fun setSecondaryClickListener(listener: ((data: GameItemData, position: Int) -> Unit)?) {
        this.secondaryClickListener = listener
    }

    /**
     * Every item whose downloadUrl matches the event URL is updated, and only its visible holder
     * is rebound. Rows that are offscreen pick up the new state on their next bind.
     */
    fun updateDownloadStatus(event: GameItemListView.ItemEvent, view: RecyclerView) {
        // Scans the whole list rather than stopping at the first match, so every item sharing the
        // URL is updated.
        for (i in games.indices) {
            if (event.url == games[i].downloadUrl) {
                // A negative progress keeps the stored value; for example, an event carrying -1
                // changes only the status.
                if (event.progress >= 0) {
                    games[i].progress = event.progress
                }
                // 下载事件类型转换为条目状态
                games[i].status = when (event.type) {
                    GameItemListView.ItemEvent.TYPE_PROGRESS -> 1
                    GameItemListView.ItemEvent.TYPE_PAUSE -> 2
                    GameItemListView.ItemEvent.TYPE_WAIT -> 0
                    GameItemListView.ItemEvent.TYPE_COMPLETE -> 3
                    else -> 0
                }
                // Returns null for rows that have no bound holder, for example offscreen ones;
                // those are skipped here.
                val holder =
                    view.findViewHolderForAdapterPosition(i) as GameViewHolder?
                if (holder != null) {
                    bindDownloadState(holder, games[i])
                }
            }
        }
    }

    fun bindDownloadState(holder: GameViewHolder, data: GameItemData) {
        val button = holder.binding.tvDownload
        // An item without a download url shows a reservation label, and no progress.
        if (TextUtils.isEmpty(data.downloadUrl)) {
            // Progress is reset to 0 so a reused holder does not keep the bar from a previous
            // item.
            button.setProgress(0)
            button.text = "预约"
        } else {
            // Progress is stored as a fraction: 0.375 gives 37, because toInt truncates.
            val progress: Int = (data.progress * 100).toInt()
            button.setProgress(progress)
            // Statuses 3 and 4 share a label. Status 1 and any unlisted status show the
            // percentage.
            button.text = when (data.status) {
                0 -> "下载"
                1 -> "$progress%"
                2 -> "继续"
                3 -> "安装"
                4 -> "安装"
                5 -> "已安装"
                else -> "$progress%"
            }
        }
    }

    class GameViewHolder(val binding: HomeGameCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot())
}

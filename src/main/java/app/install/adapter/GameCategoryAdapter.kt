/*
 * Shows one category's games from a fixed list and handles taps on them. Whether an item has a
 * download URL decides the row's behavior. Without one, the button shows a reservation label over
 * an empty bar and a tap opens the detail page. With one, status drives both the label in bind and
 * the action in handleAction. Downloads go through the shared DownloadManager, except items with
 * isDown false, whose URL is opened in another app.
 */
package app.install.adapter

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.game.install.DownloadManager
import app.ui.binding.HomeGameCategoryItemBinding
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.HomeGameCategoryActivity
import com.bumptech.glide.Glide

class GameCategoryAdapter(
    private val context: FragmentActivity,
    private val category: HomeGameCategoryActivity.CategoryType,
    private val items: List<GameCategoryItemData>,
) : RecyclerView.Adapter<GameCategoryAdapter.GameCategoryViewHolder>() {

    @androidx.annotation.NonNull
    override fun onCreateViewHolder(
        @androidx.annotation.NonNull parent: ViewGroup, viewType: Int,
    ): GameCategoryViewHolder {
        val binding = HomeGameCategoryItemBinding.inflate(
            android.view.LayoutInflater.from(parent.getContext()), parent, false,
        )
        return GameCategoryViewHolder(binding)
    }

    override fun onBindViewHolder(
        @androidx.annotation.NonNull holder: GameCategoryViewHolder, position: Int
    ) {
        val binding = holder.binding
        val data = items[position]
        Glide.with(binding.ivIcon).load(data.cover)
            .into(
                ImageTargets.createTarget(binding.ivIcon)
            )
        binding.tvName.setText(data.title)
        binding.tvDescription.setText(data.content)
        // The size is shown as given, with no formatting.
        binding.tvTypeAndSize.setText(data.type + " | " + data.size)
        binding.clBody.setOnClickListener { v -> openDetail(data, v) }
        binding.tvDownload.setOnClickListener { v -> handleAction(data, holder, v) }
        holder.bind(data)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun openDetail(
        data: GameCategoryItemData,
        view: View
    ) {
        // The category's title is passed to the detail page as the source.
        DetailPageActivity
            .start(view.getContext(), data.toGameItemData(), category.getTitle())
    }

    private fun handleAction(
        data: GameCategoryItemData,
        holder: GameCategoryViewHolder,
        view: View
    ) {
        if (data.downUrl == null || data.downUrl.isBlank()) {
            // No download link: open the detail page instead.
            DetailPageActivity
                .start(view.getContext(), data.toGameItemData(), category.getTitle())
            return
        }
        // With status 0, an item with isDown true starts an in-app download, and a non-empty
        // result is shown as a long toast. Otherwise the URL goes to an ACTION_VIEW intent, and
        // the system picks the app that opens it.
        if (data.status == 0) {
            if (data.isDown) {
                val errorMessage = DownloadManager.getInstance()
                    .startDownload(null, data.toDownloadData())
                if (!android.text.TextUtils.isEmpty(errorMessage)) {
                    ToastUtil.makeToast(errorMessage, Toast.LENGTH_LONG).show()
                }
            } else {
                if (data.downUrl != null && !data.downUrl.isBlank()) {
                    holder.itemView.getContext().startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(data.downUrl))
                    )
                }
            }
        } else if (data.status == 1) {
            DownloadManager.getInstance().pauseDownload(data.downUrl)
        } else if (data.status == 2) {
            DownloadManager.getInstance().resumeDownload(data.downUrl)
        } else if (data.status == 3 || data.status == 4) {
            DownloadManager.getInstance()
                .install(
                    context,
                    DownloadManager.getInstance().getDownload(data.downUrl)
                )
        }
    }

    class GameCategoryViewHolder internal constructor(val binding: HomeGameCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(data: GameCategoryItemData) {
            val downloadView = binding.tvDownload
            // A reused view's bar from an earlier row is cleared before returning.
            if (data.downUrl == null || data.downUrl.isBlank()) {
                downloadView.setProgress(0)
                downloadView.setText("预约")
                return
            }
            // Progress is a fraction truncated to a whole percent: 0.999 gives 99, so "100%"
            // appears only at 1.0.
            val progress = (data.progress * 100).toInt()
            downloadView.setProgress(progress)
            when (data.status) {
                0 -> downloadView.setText("下载")
                2 -> downloadView.setText("继续")
                3, 4 -> downloadView.setText("安装")
                5 -> downloadView.setText("已安装")
                else -> downloadView.setText("$progress%")
            }
        }
    }
}

/*
 * Lists emulator games from a mutable list and turns row taps into detail navigation, download
 * control, game launch or removal. onBindViewHolder fills a row from one EmulatorGameItemData and
 * wires the body to openDetail, the download button to handleAction and the delete button to
 * cancelDownload. The item's status picks both the label in EmulatorGameViewHolder.bind and the
 * branch in handleAction, so the two switches must change together. cancelDownload edits games in
 * place, so any other holder of that list sees the removal.
 */
package app.install.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import e.a.a.db.GameDao
import e.a.a.launcher.EmulatorLauncher
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.network.ApiUrls
import app.game.install.DownloadManager
import app.ui.binding.HomeGameCategoryItemBinding
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.home.EmulatorDetailPageActivity
import com.bumptech.glide.Glide

open class EmulatorGameAdapter(
    private val context: FragmentActivity,
    private val sourceName: kotlin.String,
    val games: MutableList<EmulatorGameItemData>,
    private val sourceId: Int = -1,
    private val fragment: Fragment? = null,
) : RecyclerView.Adapter<EmulatorGameAdapter.EmulatorGameViewHolder>() {

    @androidx.annotation.NonNull
    override fun onCreateViewHolder(
        @androidx.annotation.NonNull parent: ViewGroup,
        viewType: Int
    ): EmulatorGameViewHolder {
        val binding = HomeGameCategoryItemBinding.inflate(
            android.view.LayoutInflater.from(parent.getContext()),
            parent,
            false
        )
        return EmulatorGameViewHolder(binding)
    }

    override fun onBindViewHolder(
        @androidx.annotation.NonNull holder: EmulatorGameViewHolder,
        position: Int
    ) {
        val binding = holder.binding
        val data = games[position]
        Glide.with(binding.ivIcon).load(data.icon)
            .into(
                ImageTargets.createTarget(binding.ivIcon)
            )
        binding.tvName.setText(data.name)
        binding.tvDescription.setText(data.content)
        binding.tvTypeAndSize.setText(
            data.type + " | " + ApiUrls.formatSize(data.size.toDouble())
        )

        binding.clBody.setOnClickListener { v -> openDetail(data, v) }
        // The position is read from the holder when delete is tapped, not at bind time, so after
        // earlier removals it still points at this row, or is NO_POSITION once the row is gone.
        binding.tvDelete.setOnClickListener { v -> cancelDownload(data, holder.adapterPosition, v) }
        binding.tvDownload.setOnClickListener { v -> handleAction(data, v) }

        holder.bind(data)
    }

    override fun getItemCount(): Int {
        return games.size
    }

    /**
     * With no fragment the detail page is started from the activity, and with one it is started
     * through that fragment; sourceName and sourceId are passed along unchanged either way.
     */
    private fun openDetail(data: EmulatorGameItemData, view: View) {
        if (fragment == null) {
            EmulatorDetailPageActivity.startFromCategory(
                context,
                data.toGameCategoryItemData(),
                sourceName,
                sourceId
            )
        } else {
            EmulatorDetailPageActivity.startFromFragment(
                fragment,
                data.toGameCategoryItemData(),
                sourceName,
                sourceId
            )
        }
    }

    /**
     * Status 0 starts a download, and 1 and 2 pause and resume it by downloadUrl. Any other status
     * launches the stored file through EmulatorLauncher with the game's type, and does nothing
     * when filePath is empty. A non-empty string from startDownload is treated as an error and
     * shown as a long toast.
     */
    private fun handleAction(data: EmulatorGameItemData, view: View) {
        if (data.status == 0) {
            val errorMessage =
                DownloadManager.getInstance().startDownload(null, data.toDownloadData())
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtil.makeToast(errorMessage, Toast.LENGTH_LONG).show()
            }
        } else if (data.status == 1) {
            DownloadManager.getInstance().pauseDownload(data.downloadUrl)
        } else if (data.status == 2) {
            DownloadManager.getInstance().resumeDownload(data.downloadUrl)
        } else {
            if (!TextUtils.isEmpty(data.filePath)) {
                EmulatorLauncher
                    .launchGame(context, data.type, data.filePath)
            }
        }
    }

    /**
     * Acts only when DownloadManager still holds a record for the item's downloadUrl, and
     * otherwise changes nothing. It drops the record, deletes the local file and removes the
     * game's database row by id, then removes the list row and notifies the adapter at the same
     * index.
     */
    private fun cancelDownload(
        data: EmulatorGameItemData,
        position: Int,
        view: View
    ) {
        val downloadManager = DownloadManager.getInstance()
        val downloaddata: downloaddata? = downloadManager.getDownload(data.downloadUrl)
        if (downloaddata != null) {
            downloadManager.removeDownload(downloaddata.downurl)
            downloadManager.deleteFile(data.filePath)
            GameDao.getInstance().deleteEmulatorGame(data.id)
            if (position != RecyclerView.NO_POSITION) {
                games.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }

    class EmulatorGameViewHolder internal constructor(val binding: HomeGameCategoryItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(data: EmulatorGameItemData) {
            val downloadView = binding.tvDownload
            // Progress is a fraction truncated to a whole percent: 0.375 gives 37, shown as "37%"
            // for status 1 and any status not listed below.
            val progress = (data.progress * 100).toInt()
            downloadView.setProgress(progress)
            when (data.status) {
                0 -> downloadView.setText("下载")
                2 -> downloadView.setText("继续")
                3, 4, 5 -> downloadView.setText("打开")
                else -> downloadView.setText("$progress%")
            }
        }
    }
}

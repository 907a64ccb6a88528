/*
 * Lists discovered games for FindGameFragment, filling each row from a FindGameData and routing
 * taps by the item's status. The body opens DetailPageActivity through the host fragment. The
 * download button calls handleAction, which starts, pauses, resumes or installs through the shared
 * DownloadManager. FindGameViewHolder.bind picks the button label from the same status values, so
 * both switches must change together.
 */
package app.install.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.game.install.DownloadManager
import app.filter.popup.FindGameFragment
import app.ui.binding.FindGameItemBinding
import com.jaldevex.install.data.FindGameData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R

class FindGameAdapter(
    val games: MutableList<FindGameData>,
    val host: FindGameFragment,
) : RecyclerView.Adapter<FindGameAdapter.FindGameViewHolder>() {

    @androidx.annotation.NonNull
    override fun onCreateViewHolder(
        @androidx.annotation.NonNull parent: ViewGroup,
        viewType: Int
    ): FindGameViewHolder {
        val binding = FindGameItemBinding.inflate(
            android.view.LayoutInflater.from(parent.getContext()), parent, false
        )
        return FindGameViewHolder(binding)
    }

    override fun onBindViewHolder(
        @androidx.annotation.NonNull holder: FindGameViewHolder,
        position: Int
    ) {
        val binding = holder.binding
        val data = games.get(position)
        Glide.with(binding.ivIcon).load(data.image)
            .into(
                ImageTargets.createTarget(binding.ivIcon)
            )
        binding.tvName.setText(data.title)
        binding.tvDescription.setText(data.intro)

        val sizeAndScoreText = binding.tvSizeAndScore
        // Only the text after the '|' is colored. For size "1.2G" and score 9.0 the string is
        // "1.2G | 9.0分" and '|' sits at index 5, so the span runs from 6 to the end and colors "
        // 9.0分".
        val sizeAndScore = data.size.toString() + " | " + data.score.toString() + "分"
        val spannableString = SpannableString(sizeAndScore)
        spannableString.setSpan(
            ForegroundColorSpan(sizeAndScoreText.getResources().getColor(R.color.color_main)),
            sizeAndScore.indexOf('|') + 1,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sizeAndScoreText.setText(spannableString)

        binding.clBody.setOnClickListener { v ->
            openDetail(data, v)
        }
        binding.tvDownload.setOnClickListener { v -> handleAction(data, v) }
        holder.bind(data)
    }

    override fun getItemCount(): Int {
        return games.size
    }

    private fun openDetail(data: FindGameData, v: View) {
        // Every item is opened with the same fixed source label and id.
        DetailPageActivity
            .startFromFragment(host, data.toGameItemData(), "发现", 114514)
    }

    /**
     * After a start attempt the host is asked to refresh, even when startDownload returned an
     * error message. For status 3 and above, the record that DownloadManager holds for downloadUrl
     * is handed to install, and only when filePath is non-empty.
     */
    private fun handleAction(data: FindGameData, view: View) {
        if (data.status == 0) {
            val errorMessage = DownloadManager.getInstance()
                .startDownload(null, data.toDownloadData())
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtil.makeToast(errorMessage, Toast.LENGTH_LONG).show()
            }
            host.notifyParentRefresh()
        } else if (data.status == 1) {
            DownloadManager.getInstance().pauseDownload(data.downloadUrl)
        } else if (data.status == 2) {
            DownloadManager.getInstance().resumeDownload(data.downloadUrl)
        } else {
            if (!TextUtils.isEmpty(data.filePath)) {
                DownloadManager.getInstance()
                    .install(
                        host.requireActivity(),
                        DownloadManager.getInstance().getDownload(data.downloadUrl)
                    )
            }
        }
    }

    class FindGameViewHolder internal constructor(val binding: FindGameItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        fun bind(data: FindGameData) {
            val downloadView = binding.tvDownload
            val progress = (data.progress * 100).toInt()
            downloadView.setProgress(progress)
            // Status 1 and unlisted values show the truncated percent, so a progress of 0.5 gives
            // "50%".
            when (data.status) {
                0 -> downloadView.setText("下载")
                2 -> downloadView.setText("继续")
                3, 4, 5 -> downloadView.setText("安装")
                else -> downloadView.setText("$progress%")
            }
        }
    }
}

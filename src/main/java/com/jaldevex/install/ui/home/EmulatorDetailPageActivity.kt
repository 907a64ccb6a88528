/*
 * Shows one emulator game's detail page: onCreate takes the item from the launching intent, either
 * a parcelable or a URI id, and loadDetail fetches the full detail on the IO dispatcher, merges it
 * into the item, then builds the header and a GameDetailFragment. The install button mirrors the
 * DownloadManager task for the item's URL: updateDownloadButton sets its label from the task state
 * and handles clicks, and downloadListener updates it as progress, pause and completion events
 * arrive. The badge counts all manager tasks and is refreshed after downloads start, complete or
 * are removed, and on return from the search or task screens. The Launcher companion builds the
 * intent and plays the slide-in animation.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.base.ScopeActivity
import app.ui.base.UnsupportedFlag
import app.detail.comment.GameDetailFragment
import app.detail.comment.InstallerApi
import app.game.install.DownloadManager
import app.download.task.DownloadCallback
import app.network.ApiUrls
import app.network.StatsReporter
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.EmulatorLauncher
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.ui.binding.EmulatorDetailLayoutBinding
import com.jaldevex.install.data.EmulatorGameItemData
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmulatorDetailPageActivity : ScopeActivity() {
    /**
     * Set in onCreate before any other use; loadDetail later overwrites its fields from the
     * fetched detail via setValueToItemData.
     */
    private lateinit var itemData: EmulatorGameItemData
    private lateinit var binding: EmulatorDetailLayoutBinding
    private lateinit var detailsFragment: GameDetailFragment
    private lateinit var refreshLauncher: ActivityResultLauncher<Intent>
    /**
     * Sent with the browse stat in initViews; stays empty when the intent has no "channel" extra.
     */
    private var channel = ""
    /**
     * Assigned only when loadDetail succeeds, so bindHeader and initViews must not run before
     * that.
     */
    private lateinit var detailData: GameDetailData

    /**
     * Events arrive for every task in the manager, so each handler compares the URL with this
     * page's item before touching the button, and view changes are posted to the button.
     */
    private val downloadListener = object : DownloadCallback {
        override fun onProgress(url: String, total: Long, progress: Float) {
            with(binding.tvInstall) {
                if (itemData.downloadUrl == url) {
                    // A progress of 0.42 is passed to the format as 42.0.
                    post { text = getString(R.string.pause_percent_format, progress * 100) }
                }
            }
        }

        override fun onPause(url: String) {
            with(binding.tvInstall) {
                post {
                    if (itemData.downloadUrl == url) {
                        // Re-enabled here because a pause click disables the button until the
                        // manager reports the pause.
                        isEnabled = true
                        // Swaps the pause word for the continue word in the current label and
                        // keeps the percentage already shown.
                        text = text.replaceFirst("暂停".toRegex(), "继续")
                    }
                }
            }
        }

        override fun onComplete(url: String, filePath: String) {
            with(binding.tvInstall) {
                post {
                    if (itemData.downloadUrl == url) {
                        isEnabled = true
                        setText(R.string.open)
                    }
                }
            }
            updateTaskBadge()
        }

        override fun onTaskRemoved(url: String) {
            updateTaskBadge()
        }
    }

    /**
     * 更新当前任务中的数量显示
     */
    private fun updateTaskBadge() {
        // Counts every task in the manager, not just this game's.
        val taskCount = DownloadManager.getInstance().taskCount
        binding.tvDownloadNumber.run {
            visibility = if (taskCount > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            text = "$taskCount"
        }
    }

    private fun updateDownloadButton() {
        // 初始化下载按钮
        val installButton = binding.tvInstall
        // onDestroy removes this listener again.
        DownloadManager.getInstance().addListener(downloadListener)
        installButton.setOnClickListener {
            // An item without a download URL has no task to act on, so the click does nothing.
            if (itemData.downloadUrl.isNullOrEmpty()) return@setOnClickListener
            val task = DownloadManager.getInstance().getDownload(itemData.downloadUrl)
            if (task == null) {
                // 任务不存在，开始下载游戏
                installButton.text = "暂停 (0%)"
                // A null or empty return means the download started; any other string is an error
                // message and is shown as a toast.
                val error = DownloadManager.getInstance().startDownload(null, itemData.toDownloadData())
                if (error.isNullOrEmpty()) {
                    StatsReporter.reportDownload(itemData.id, itemData.name)
                } else {
                    Toast.makeText(installButton.context, error, Toast.LENGTH_LONG).show()
                }
                updateTaskBadge()
            } else {
                when (task.downtype) {
                    1 -> {
                        // 下载中，暂停
                        installButton.isEnabled = false
                        DownloadManager.getInstance().pauseDownload(task.downurl)
                    }

                    2 -> {
                        // 已暂停，继续下载游戏
                        installButton.text = getString(R.string.pause_percent_format, task.fdownprogress * 100)
                        DownloadManager.getInstance().resumeDownload(task.downurl)
                    }

                    else -> {
                        // A downtype of 0 or below falls through here with no action.
                        if (task.downtype >= 3) {
                            // 下载完成，安装游戏
                            EmulatorLauncher.launchGame(
                                this,
                                task.type,
                                task.filepath
                            )
                        }
                    }
                }
            }
        }
        // The initial label is derived from the task's saved state, so it is correct after
        // returning from other screens.
        if (itemData.downloadUrl.isNullOrEmpty()) {
            installButton.text = "暂无下载地址"
        } else {
            // 初始状态
            installButton.isEnabled = true
            val task = DownloadManager.getInstance().getDownload(itemData.downloadUrl)
            if (task == null) {
                // 任务不存在，显示下载大小
                installButton.text = getString(R.string.download_size_format, ApiUrls.formatSize(itemData.size.toDouble()))
            } else when (task.downtype) {
                1 -> installButton.text =
                    getString(R.string.pause_percent_format, task.fdownprogress * 100)

                2 -> installButton.text =
                    getString(R.string.continue_percent_format, task.fdownprogress * 100)

                else -> if (task.downtype >= 3) {
                    installButton.text = getString(R.string.open)
                }
            }
        }
    }

    /**
     * Shows the overlay with a retry button instead of the spinner; retry brings the spinner back
     * and repeats loadDetail with the same id, which can end here again.
     */
    private fun showErrorState(id: String) {
        binding.flLateInitProgressA.visibility = View.VISIBLE
        binding.pbLateInitProgressA.visibility = View.GONE
        binding.tvLateInitRetryA.visibility = View.VISIBLE
        binding.tvLateInitRetryA.setOnClickListener {
            binding.tvLateInitRetryA.visibility = View.GONE
            binding.pbLateInitProgressA.visibility = View.VISIBLE
            loadDetail(id)
        }
    }

    override fun finish() {
        super.finish()
        // Plays the slide-out exit animation; 0 means no enter animation for the page underneath.
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    /**
     * The fetch runs on the IO dispatcher and resumes in the scope's own context for the view
     * work. Only a true status with non-null data counts as success; anything else, including a
     * null result, shows the server message if there is one and switches to the error state.
     */
    private fun loadDetail(id: String) = launch {
        val result = withContext(Dispatchers.IO) {
            InstallerApi.getGameDetail("https://api.gamehub.example/installer/emudetail", id)
        }
        if (result?.status == true && result.data != null) {
            detailData = result.data
            detailData.setValueToItemData(itemData)
            // initViews reads view positions to size the fragment, so it is posted to the root
            // view's queue instead of running inline.
            binding.root.post { initViews() }
            binding.flLateInitProgressA.visibility = View.GONE
        } else {
            if (result?.msg != null) {
                ToastUtil.makeToast(result.msg, Toast.LENGTH_LONG).show()
            }
            showErrorState(id)
        }
    }

    private fun bindHeader() {
        binding.ivIcon.let {
            Glide.with(it)
                .load(itemData.icon)
                .into(ImageTargets.createTarget(it))
            // Rounds the icon corners by 20 dp converted to pixels for the screen density.
            it.setCorners(DensityUtil.dpToPx(it.context, 20F).toInt())
        }
        binding.tvName.text = itemData.name
        binding.tvType.text = itemData.type
        // The size comes from the fetched detail rather than the item; a null gameInfo leaves null
        // text.
        binding.tvSize.text = detailData.gameInfo?.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EmulatorDetailLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // When the flag is set, only the download entry and install button are hidden; the rest of
        // the page still loads.
        if (UnsupportedFlag.isDisabled()) {
            binding.ivDownload.visibility = View.GONE
            binding.tvInstall.visibility = View.GONE
        }
        // The parcelable item is used first; otherwise an empty item is built from the "id" query
        // parameter of the intent's data URI.
        val item = intent.getParcelableExtra<EmulatorGameItemData>("data")
            ?: intent.data?.getQueryParameter("id")?.let { EmulatorGameItemData.createEmptyData(it) }
        // With neither source there is nothing to show, so the page closes.
        if (item == null) {
            finish()
            return
        }
        channel = intent.getStringExtra("channel") ?: channel
        itemData = item
        binding.ivBack.setOnClickListener { finish() }
        // Result launchers must be registered before the activity is started, hence here; any
        // return from search or the task list refreshes the badge, whatever the result code.
        refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { updateTaskBadge() }
        loadDetail(item.id)
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the button on each resume so its label reflects task changes made on other
        // screens.
        updateDownloadButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    private fun initViews() {
        // Space left for the fragment between the divider and the install button: with install top
        // 1800, divider bottom 300, body top 200 and bottom margin 20, it is 1800 - 300 - 200 - 20
        // = 1280 px. Without MarginLayoutParams the margin counts as 0.
        val height =
            binding.tvInstall.top - binding.ivDivider2.bottom - binding.svBody.top - ((binding.svBody.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0)
        detailsFragment = GameDetailFragment.newInstance(
            height, itemData.toGameItemData(),
            detailData
        )
        bindHeader()
        supportFragmentManager
            .beginTransaction()
            .replace(binding.fragmentContainer.id, detailsFragment)
            .commit()

        binding.ivSearch.setOnClickListener {
            // Search opens only when a search base URL is set; otherwise the tap is ignored.
            if (!TextUtils.isEmpty(ApiUrls.searchBaseUrl)) {
                refreshLauncher.launch(Intent(this, GameSearchActivity::class.java))
            }
        }
        binding.ivDownload.setOnClickListener {
            refreshLauncher.launch(Intent(this, DownloadTasksActivity::class.java))
        }
        updateTaskBadge()
        updateDownloadButton()
        // Sends one browse event per successful detail load, retries included.
        StatsReporter.send("浏览", channel, itemData.name)
    }

    companion object Launcher {
        /**
         * A requestCode of -1 means a plain start; a result is requested only when the context is
         * an AppCompatActivity, and only such contexts get the slide-in animation.
         */
        fun start(context: Context, data: EmulatorGameItemData, channel: String?, requestCode: Int) {
            val intent = Intent(context, EmulatorDetailPageActivity::class.java)
                .putExtra("data", data)
                .putExtra("channel", channel)
            if (requestCode != -1 && context is AppCompatActivity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }

        /**
         * Converts the category item and delegates to start; by default no result is requested.
         */
        fun startFromCategory(context: Context, gameCategoryItemData: GameCategoryItemData, channel: String?, requestCode: Int = -1) {
            start(context, gameCategoryItemData.toEmulatorGameItemData(), channel, requestCode)
        }

        fun startFromFragment(fragment: Fragment, gameCategoryItemData: GameCategoryItemData, channel: String?, requestCode: Int) {
            // requireContext throws if the fragment is not attached. Starting through the fragment
            // delivers any result to the fragment rather than to its host activity.
            val context = fragment.requireContext()
            val intent = Intent(context, EmulatorDetailPageActivity::class.java)
                .putExtra("data", gameCategoryItemData.toEmulatorGameItemData())
                .putExtra("channel", channel)
            if (requestCode != -1 && context is AppCompatActivity) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                fragment.startActivity(intent)
            }
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }
}

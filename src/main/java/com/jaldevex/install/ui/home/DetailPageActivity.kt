/*
 * Shows one game or app from a GameItemData taken from a parcelable extra or built from an id in
 * the intent URI, fetches its detail on the IO dispatcher, copies it into the item, and then
 * builds the header, the two tab pages and the buttons. The install button and the task badge
 * follow DownloadManager: a tap reserves, opens a link, starts, pauses, resumes or installs,
 * depending on the task's downtype. A DownloadCallback keeps the label current for this page's
 * URL. Collection and reservation go through InstallerApi with the login token, and returns from
 * login and from comment posting arrive in onActivityResult. The fragments and detailData exist
 * only after a successful load has run initViews.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.ScopeActivity
import app.ui.base.UnsupportedFlag
import app.detail.comment.CommentFragment
import app.detail.comment.GameDetailFragment
import app.detail.comment.InstallerApi
import app.game.install.DownloadManager
import app.download.task.DownloadCallback
import app.install.adapter.TabNavigatorAdapter
import app.network.ApiUrls
import app.network.StatsReporter
import app.user.LoginManager
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ImageTargets
import e.a.a.launcher.ToastUtil
import app.ui.binding.GameDetailLayoutBinding
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Detail page of a game or an app: header, the "详情" and "评论" tabs, the download/install button,
 * collection and share. Loads the same detail data as the emulator detail page.
 */
class DetailPageActivity : ScopeActivity() {
    /**
     * Filled in by setValueToItemData after the load; its downloadUrl is the key that links this
     * page to a DownloadManager task.
     */
    private lateinit var itemData: GameItemData
    private lateinit var binding: GameDetailLayoutBinding
    private lateinit var detailsFragment: GameDetailFragment
    private lateinit var commentFragment: CommentFragment
    private lateinit var refreshLauncher: ActivityResultLauncher<Intent>
    /**
     * Stays empty unless the "channel" extra is given; it is only sent with the browse statistic.
     */
    private var channel = ""
    /**
     * Assigned only on a successful load; bindHeader and the details page read it.
     */
    private lateinit var detailData: GameDetailData

    // Events arrive on the main thread; only the ones for this page's URL change the button.
    private val downloadListener = object : DownloadCallback {
        override fun onProgress(url: String, total: Long, progress: Float) {
            if (itemData.downloadUrl == url) {
                // progress is a fraction, so 0.375 is passed to the format as 37.5.
                binding.tvInstall.text = getString(R.string.pause_percent_format, progress * 100)
            }
        }

        override fun onPause(url: String) {
            if (itemData.downloadUrl == url) updateInstallText()
        }

        override fun onComplete(url: String, filePath: String) {
            if (itemData.downloadUrl == url) updateInstallText()
            // Refreshed for any URL, since any task finishing can change the count.
            updateTaskBadge()
        }

        override fun onTaskRemoved(url: String) {
            if (itemData.downloadUrl == url) updateInstallText()
            updateTaskBadge()
        }
    }

    /**
     * 更新当前任务中的数量显示
     */
    private fun updateTaskBadge() {
        val taskCount = DownloadManager.getInstance().taskCount
        binding.tvDownloadNumber.run {
            // Hidden at zero, so a "0" badge never shows.
            visibility = if (taskCount > 0) View.VISIBLE else View.GONE
            text = "$taskCount"
        }
    }

    private fun updateDownloadButton() {
        // 初始化下载按钮
        val installButton = binding.tvInstall
        // The listener is removed only in onDestroy.
        DownloadManager.getInstance().addListener(downloadListener)
        installButton.setOnClickListener {
            // Without a download URL the game is not out yet and can only be reserved.
            if (itemData.downloadUrl.isNullOrEmpty()) {
                modifyCollection(2, 0)
                return@setOnClickListener
            }
            // Looked up at tap time, so the branch follows the task's current state, not the
            // label.
            val task = DownloadManager.getInstance().getDownload(itemData.downloadUrl)
            // A missing task is tested before downtype; downtype 1 is downloading and pauses, 2 is
            // paused and resumes, and any other value installs the finished file.
            when {
                // isDown false: the link is a page to open, not a file to download
                task == null && !itemData.isDown -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(itemData.downloadUrl)))
                task == null -> {
                    // 任务不存在，开始下载
                    val error = DownloadManager.getInstance().startDownload(null, itemData.toDownloadData())
                    // A null or empty error means the task started, and only then is a download
                    // counted.
                    if (error.isNullOrEmpty()) {
                        StatsReporter.reportDownload(itemData.id, itemData.name)
                    } else {
                        Toast.makeText(installButton.context, error, Toast.LENGTH_LONG).show()
                    }
                    // The badge is updated whether the start succeeded or not.
                    updateTaskBadge()
                }
                task.downtype == 1 -> DownloadManager.getInstance().pauseDownload(task.downurl)
                task.downtype == 2 -> DownloadManager.getInstance().resumeDownload(task.downurl)
                // 下载完成，安装
                else -> DownloadManager.getInstance().install(this, task)
            }
            // The label changes right away rather than waiting for a callback.
            updateInstallText()
        }
        updateInstallText()
    }

    private fun updateInstallText() {
        val task = DownloadManager.getInstance().getDownload(itemData.downloadUrl)
        // Branches are tested in the same order as in the tap handler, so the label names what a
        // tap would do.
        binding.tvInstall.text = when {
            itemData.downloadUrl.isNullOrEmpty() -> "预约"
            task == null -> getString(R.string.download_size_format, ApiUrls.formatSize(itemData.size.toDouble()))
            task.downtype == 1 -> getString(R.string.pause_percent_format, task.fdownprogress * 100)
            task.downtype == 2 -> getString(R.string.continue_percent_format, task.fdownprogress * 100)
            else -> "安装"
        }
    }

    /**
     * type 1 is the collection and type 2 a reservation; op 0 adds and op 1 removes. A guest is
     * sent to login first (request 33333).
     */
    private fun modifyCollection(type: Int, op: Int) {
        // After a login the tap is not repeated; onActivityResult only reloads the collection
        // state.
        if (!LoginManager.ensureLogin(this)) return
        launch {
            val result = withContext(Dispatchers.IO) {
                InstallerApi.modifyCollection(LoginManager.loginInfo.token, type, itemData.id, op)
            }
            // The server message is shown on success and on failure alike.
            result.msg?.let { ToastUtil.makeToast(it).show() }
            if (!result.status) return@launch
            if (type == 1) {
                // The icon's selected state is what the collection tap reads to choose between add
                // and remove, so it changes only when the server accepts.
                binding.ivCollection.isSelected = op == 0
            } else {
                StatsReporter.reportReservation(itemData.id, itemData.name)
            }
        }
    }

    private fun loadCollectionStatus() = launch {
        // Guests skip the request and the icon keeps its unselected default.
        if (LoginManager.isGuest()) return@launch
        val result = withContext(Dispatchers.IO) {
            InstallerApi.getCollectionStatus(LoginManager.loginInfo.token, 1, itemData.id)
        }
        // Only a successful result whose data is 1 marks the item as collected; any other data
        // value shows it as not collected.
        binding.ivCollection.isSelected = result.status && result.data == 1
    }

    /**
     * Shows the retry text in place of the spinner; tapping it swaps back to the spinner and
     * reloads the same id.
     */
    private fun showErrorState(id: String) {
        binding.flLateInitProgressA.visibility = View.VISIBLE
        binding.pbLateInitProgressA.visibility = View.GONE
        binding.tvLateInitRetryA.visibility = View.VISIBLE
        binding.tvLateInitRetryA.setOnClickListener {
            binding.tvLateInitRetryA.visibility = View.GONE
            binding.pbLateInitProgressA.visibility = View.VISIBLE
            // Each retry is a fresh loadDetail; a new failure calls showErrorState again.
            loadDetail(id)
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the exit slide applies to this closing page.
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // back from the login that a collection or reservation asked for
        if (requestCode == 33333 && resultCode == Activity.RESULT_OK) {
            // Only the icon is refreshed; the change that asked for the login is not sent.
            loadCollectionStatus()
        }
        // back from posting a comment: the comment list reloads
        if (requestCode == 12001 && resultCode == Activity.RESULT_OK) {
            // commentFragment is assigned in initViews.
            commentFragment.onLoadRetry()
        }
    }

    private fun loadDetail(id: String) = launch {
        val result = withContext(Dispatchers.IO) {
            InstallerApi.getGameDetail("https://api.gamehub.example/installer/emudetail", id)
        }
        // A null result, a false status or missing data all lead to the retry state.
        if (result?.status == true && result.data != null) {
            // detailData is set before initViews, which reads it.
            detailData = result.data
            // Copies the detail into itemData, so the header and the install button use the
            // fetched values.
            detailData.setValueToItemData(itemData)
            // posted so that the layout has been measured when the pages are sized
            binding.root.post { initViews() }
            // The overlay is hidden at once while initViews waits for the posted run.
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
            // 20 dp is converted to px for the current density.
            it.setCorners(DensityUtil.dpToPx(it.context, 20F).toInt())
        }
        binding.tvName.text = itemData.name
        binding.tvType.text = itemData.type
        // A null size leaves the text empty.
        binding.tvSize.text = detailData.gameInfo?.size
        val padding = DensityUtil.dpToPx(this, 6F).toInt()
        // "rpg,online" adds two tag views; null tags add none, while an empty string adds one
        // empty view.
        itemData.tags?.split(",")?.forEach {
            binding.llTags.addView(TextView(this).apply {
                text = it
                setPadding(padding, 0, padding, 0)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GameDetailLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Only the download entry and the install button are hidden; the rest of the page works as
        // usual.
        if (UnsupportedFlag.isDisabled()) {
            binding.ivDownload.visibility = View.GONE
            binding.tvInstall.visibility = View.GONE
        }
        // A parcelable "data" extra, else an id query parameter on the intent's URI.
        val item = intent.getParcelableExtra<GameItemData>("data")
            ?: intent.data?.getQueryParameter("id")?.let { GameItemData.createEmptyData(it) }
        // With neither the extra nor an id, the page closes before anything loads.
        if (item == null) {
            finish()
            return
        }
        channel = intent.getStringExtra("channel") ?: channel
        itemData = item
        binding.ivBack.setOnClickListener { finish() }
        // Returning from search or the task list refreshes the task count badge.
        refreshLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { updateTaskBadge() }
        loadDetail(item.id)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return, so a download or install done elsewhere shows in the button.
        updateDownloadButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(downloadListener)
    }

    private fun initViews() {
        // Each tab page gets the part of the scroll view below the tabs, so the comment list
        // scrolls within it.
        val height = binding.tvInstall.top - binding.svBody.top - binding.miSwitchDetailsComment.height
        detailsFragment = GameDetailFragment.newInstance(height, itemData, detailData)
        commentFragment = CommentFragment.newInstance(height, height, itemData)
        val pages = arrayOf<Fragment>(detailsFragment, commentFragment)
        bindHeader()
        // With this behaviour only the visible page reaches the resumed state.
        binding.vpDetail.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size

            override fun getItem(position: Int): Fragment = pages[position]
        }
        binding.miSwitchDetailsComment.navigator = CommonNavigator(this).apply {
            // A tab tap moves the pager, and ViewPagerHelper.bind makes the indicator follow
            // swipes.
            adapter = TabNavigatorAdapter(this@DetailPageActivity, arrayOf("详情", "评论")) { index ->
                binding.vpDetail.currentItem = index
            }
        }
        ViewPagerHelper.bind(binding.miSwitchDetailsComment, binding.vpDetail)

        binding.ivSearch.setOnClickListener {
            // With no search base URL set, the search icon does nothing.
            if (!TextUtils.isEmpty(ApiUrls.searchBaseUrl)) {
                refreshLauncher.launch(Intent(this, GameSearchActivity::class.java))
            }
        }
        binding.ivDownload.setOnClickListener {
            refreshLauncher.launch(Intent(this, DownloadTasksActivity::class.java))
        }
        // 写评论: a guest is sent to login first
        binding.rvComment.setOnClickListener {
            // Request 12001 is the code that onActivityResult answers by reloading the comments.
            if (LoginManager.ensureLogin(this)) PostCommentActivity.startForResult(this, itemData.id, itemData.name, 12001)
        }
        binding.ivCollection.setOnClickListener {
            // A selected icon sends op 1 to remove, and an unselected one sends op 0 to add.
            modifyCollection(1, if (binding.ivCollection.isSelected) 1 else 0)
        }
        binding.ivShare.setOnClickListener {
            // shareText is filled in once the details tab has loaded
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, detailsFragment.shareText)
            startActivity(Intent.createChooser(send, "分享"))
        }
        // The badge, the button and the collection icon are synced once the views exist, and the
        // browse is reported with the launch channel.
        updateTaskBadge()
        updateDownloadButton()
        loadCollectionStatus()
        StatsReporter.send("浏览", channel, itemData.name)
    }

    /**
     * Reached as DetailPageActivity.start / DetailPageActivity.launcher.start from Kotlin and
     * DetailPageActivity.launcher.start from Java. A requestCode of -1 expects no result.
     */
    companion object launcher {
        fun start(context: Context, data: GameItemData, channel: String?, requestCode: Int = -1) {
            val intent = Intent(context, DetailPageActivity::class.java)
                .putExtra("data", data)
                .putExtra("channel", channel)
            // A result is asked for only when a code is given and the context is an
            // AppCompatActivity; any other case starts the page plainly.
            if (requestCode != -1 && context is AppCompatActivity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
            // The slide-in runs only when an activity started the page, since only it has a
            // transition to set.
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }

        fun startFromFragment(fragment: Fragment, data: GameItemData, channel: String?, requestCode: Int) {
            val context = fragment.requireContext()
            val intent = Intent(context, DetailPageActivity::class.java)
                .putExtra("data", data)
                .putExtra("channel", channel)
            if (requestCode != -1) {
                // A result started through the fragment is delivered to the fragment, not to its
                // activity.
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

/*
 * Hosts one fragment from createFragment under a header with back, search and download buttons,
 * and keeps a download-count badge in sync. onCreate reads the show flags once to set up the
 * header, then inserts the fragment and registers a DownloadManager listener, which onDestroy
 * removes again. The badge refreshes at start, when the download list screen returns, and when
 * tasks are added or removed.
 */
package app.ui.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import app.download.task.DownloadCallback
import app.game.install.DownloadManager
import app.network.ApiUrls
import app.ui.binding.TaskListBinding
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity

/**
 * 带标题栏和下载任务入口的Fragment容器页面基类
 */
abstract class TaskListActivity : BaseActivity() {
    abstract fun createFragment(): Fragment

    val binding by lazy {
        TaskListBinding.inflate(layoutInflater)
    }

    /**
     * Subclasses must set these before onCreate runs, for example in an initializer.
     * showCountBadge is also checked on each badge update.
     */
    var showCountBadge = true
    var showSearch = true
    var showBottomBar = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.header.ivBack.setOnClickListener {
            finish()
        }
        binding.header.title.text = title
        if (showSearch) {
            binding.header.ivSearch.setOnClickListener {
                val baseUrl = ApiUrls.searchBaseUrl
                // With an empty search base URL the click does nothing.
                if (!TextUtils.isEmpty(baseUrl)) {
                    val intent = Intent(this@TaskListActivity, GameSearchActivity::class.java)
                    startActivity(intent)
                }
            }
        } else {
            binding.header.ivSearch.visibility = View.GONE
        }
        if (showCountBadge) {
            // Registered in onCreate because result launchers must be registered before the
            // activity starts. The result itself is ignored, and only the count is refreshed.
            val resultLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                    // 在这里处理结果回调
                    updateTaskCount()
                }


            binding.header.ivDownload.setOnClickListener {
                // 启动新Activity并等待结果
                val intent = Intent(it.context, DownloadTasksActivity::class.java)
                resultLauncher.launch(intent)
            }
        } else {
            binding.header.ivDownload.visibility = View.GONE
        }

        binding.header.ivDivider.visibility = if (showBottomBar) View.VISIBLE else View.GONE

        val fragment = createFragment()

        // commit() is asynchronous, so the onPrepared call below runs before the transaction has
        // executed.
        supportFragmentManager
            .beginTransaction()
            .replace(binding.container.id, fragment)
            .commit()
        (fragment as? LateInitFragment)?.onPrepared()
        updateTaskCount()
        // The listener is added here and removed in onDestroy.
        DownloadManager.getInstance().addListener(taskListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.getInstance().removeListener(taskListener)
    }
    fun updateTaskCount() {
        if (!showCountBadge) {
            return
        }
        val downloadNumber: TextView = binding.header.downloadNumber
        val taskCount = DownloadManager.getInstance().getTaskCount(); // 获取任务数量
        // For example, 3 tasks shows a visible 3, while 0 hides the badge.
        downloadNumber.visibility = if (taskCount > 0) View.VISIBLE else View.GONE; // 如果任务数量为0，则隐藏tv
        downloadNumber.text = taskCount.toString(); // 设置数量
    }
    /**
     * Only the add and remove callbacks change the count. runOnUiThread moves the badge update
     * onto the main thread, whichever thread the callback arrives on.
     */
    protected val taskListener: DownloadCallback = object : DownloadCallback {
        override fun onStart(taskUrl: String) {}
        override fun onTaskAdded(taskId: String) {
            // 刷新界面...
            runOnUiThread { updateTaskCount() }
        }

        override fun onTaskRemoved(taskId: String) {
            // 刷新界面...
            runOnUiThread { updateTaskCount() }
        }

        override fun onProgress(taskUrl: String, totalBytes: Long, progress: Float) {}
        override fun onComplete(taskUrl: String, path: String) {}
    }
}

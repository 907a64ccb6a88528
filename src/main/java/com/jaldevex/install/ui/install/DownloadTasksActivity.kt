/*
 * Lists DownloadManager's tasks in a RecyclerView inside a TaskListActivity, with one row per task
 * showing its name, progress and an action. The fragment listens for download events while its
 * view exists, and every event re-reads the whole task list and rebinds all rows. The row buttons
 * call the manager directly, and the list changes through the resulting callback rather than
 * through changes to the adapter.
 */
package com.jaldevex.install.ui.install

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.download.task.DownloadCallback
import app.game.install.DownloadManager
import app.ui.base.TaskListActivity
import com.jaldevex.install.data.downloaddata
import com.xiawaninstall.tool.R

/**
 * 下载管理: the download tasks with their progress; a task is paused, resumed, installed once
 * finished, or deleted with its file.
 */
class DownloadTasksActivity : TaskListActivity() {
    override fun createFragment(): Fragment = DownloadTasksFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, which reads them once.
        title = "下载管理"
        showCountBadge = false
        showSearch = false
        super.onCreate(savedInstanceState)
    }

    class DownloadTasksFragment : Fragment() {
        private val manager = DownloadManager.getInstance()
        /**
         * A snapshot that is replaced whole on each refresh; the adapter reads only this.
         */
        private var tasks: List<downloaddata> = emptyList()
        private val adapter = TaskAdapter()

        private val listener = object : DownloadCallback {
            override fun onStart(url: String) = refresh()
            override fun onPause(url: String) = refresh()
            // Each progress event rebinds the whole list.
            override fun onProgress(url: String, total: Long, progress: Float) = refresh()
            override fun onComplete(url: String, filePath: String) = refresh()
            override fun onTaskAdded(url: String) = refresh()
            override fun onTaskRemoved(url: String) = refresh()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            RecyclerView(inflater.context).also {
                it.layoutManager = LinearLayoutManager(inflater.context)
                it.adapter = adapter
            }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            // Loaded before listening, so the first frame shows the current tasks.
            refresh()
            manager.addListener(listener)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Matches the addListener in onViewCreated, so events after the view is gone do not
            // reach the adapter.
            manager.removeListener(listener)
        }

        private fun refresh() {
            tasks = manager.tasks
            // The list is replaced with no diff, so every row is rebound.
            adapter.notifyDataSetChanged()
        }

        private inner class TaskAdapter : RecyclerView.Adapter<TaskHolder>() {
            override fun getItemCount() = tasks.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                TaskHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_task, parent, false))

            override fun onBindViewHolder(holder: TaskHolder, position: Int) {
                val task = tasks[position]
                holder.name.text = task.name
                // The fraction is scaled to the ProgressBar's default 0 to 100 range, so 0.42
                // shows as 42.
                holder.progress.progress = (task.fdownprogress * 100).toInt()
                // downtype 1 downloading, 2 paused, 3 and above finished
                holder.action.text = when (task.downtype) {
                    1 -> "暂停"
                    2 -> "继续"
                    else -> "安装"
                }
                // The lambda holds the task bound at this time; the refresh after the change
                // rebinds it with its new downtype.
                holder.action.setOnClickListener {
                    when (task.downtype) {
                        1 -> manager.pauseDownload(task.downurl)
                        2 -> manager.resumeDownload(task.downurl)
                        else -> manager.install(activity, task)
                    }
                }
                holder.delete.setOnClickListener {
                    // The removal fires onTaskRemoved, which refreshes the list, and the file at
                    // filepath is then deleted.
                    manager.removeDownload(task.downurl)
                    manager.deleteFile(task.filepath)
                }
            }
        }
    }

    class TaskHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row layout must have all four ids, or creating a holder throws.
         */
        val name: TextView = view.findViewById(R.id.tv_task_name)!!
        val progress: ProgressBar = view.findViewById(R.id.pb_task_progress)!!
        val action: TextView = view.findViewById(R.id.tv_task_action)!!
        val delete: TextView = view.findViewById(R.id.tv_task_delete)!!
    }
}

/*
 * Shows a waiting frame over the fragment's content while subclass data loads, then reveals the
 * content. startLoading runs on each view creation: it calls load() on the IO dispatcher, hides
 * the spinner, calls onLoadReady, and finally hides the frame and marks the fragment loaded unless
 * keepWaitingBackground is set. showLoadError keeps the frame up with a retry button, and a click
 * on it clears that flag and restarts the same sequence.
 */
package app.ui.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 延迟加载内容的Fragment，加载期间显示等待界面
 */
abstract class LateInitFragment : ScopeFragment() {
    //是否已加载完成
    private var loaded = false
    //等待背景是否需要在加载后保持不隐藏
    private var keepWaitingBackground = false
    //加载任务
    private var loadJob: Job? = null

    /**
     * 子类必须实现的方法
     * 加载完毕的回调
     */
    abstract fun onLoadReady()
    /**
     * 子类必须实现的方法
     */
    abstract fun onLoadRetry()

    //用来加载数据
    open suspend fun load(){
    }
    /**
     * No-op hook that TaskListActivity calls right after committing this fragment, which can be
     * before the fragment's view exists.
     */
    open fun onPrepared(){
    }

    /**
     * 隐藏整个等待界面
     */
    fun hideFrameProgress(){
        // Resolves the frame id by name at runtime. It is null when the fragment has no context,
        // and getIdentifier returns 0 for an unknown name, which matches no child.
        val context = context
        @SuppressLint("DiscouragedApi", "InternalInsetResource") val progressFrameId =
            context?.resources?.getIdentifier(
                "fl_late_init_progress",
                "id",
                context.packageName
            )

        if (view == null) {
            return
        }
        val view = view as ViewGroup
        if (progressFrameId == null) {
            return
        }
        // Only direct children of the root view are checked, so the frame must sit at the top
        // level of the layout.
        for (childIdx in 0 until view.childCount) {
            val childView = view.getChildAt(childIdx)
            if (childView.id == progressFrameId) {
                childView.visibility = View.GONE
            }
        }
    }
    fun hideProgressBar(){
        val context = context
        @SuppressLint("DiscouragedApi", "InternalInsetResource") val progressFrameId =
            context?.resources?.getIdentifier(
                "fl_late_init_progress",
                "id",
                context.packageName
            )
        @SuppressLint("DiscouragedApi", "InternalInsetResource") val progressBarId =
            context?.resources?.getIdentifier(
                "pb_late_init_progress",
                "id",
                context.packageName
            )

        if (view == null) {
            return
        }
        val view = view as ViewGroup
        if (progressFrameId == null || progressBarId == null) {
            return
        }
        for (childIdx in 0 until view.childCount) {
            val childView = view.getChildAt(childIdx)
            if (childView.id == progressFrameId) {
                // Hides just the spinner inside the frame, so the frame's background still covers
                // the content.
                childView.findViewById<ProgressBar>(progressBarId)?.visibility = View.GONE
            }
        }
    }


    /**
     * 重新开始加载
     */
    fun startLoading(){
        // Cancels an earlier active load so that only one sequence at a time reaches onLoadReady.
        loadJob?.let {
            if(it.isActive)
                it.cancel()
        }
        // The time before loaded becomes true is 200 ms plus load() plus 150 ms, so a 1 s load
        // finishes after about 1.35 s. The steps after load() run only if it returns normally.
        loadJob = getScope().launch{
            delay(200)
            //执行加载语句
            withContext(Dispatchers.IO){
                load()
            }

            //加载成功
            hideProgressBar()
            delay(50)
            onLoadReady()

            delay(100)
            // Stops here if the job was cancelled during the last delay, leaving the background
            // and the loaded flag unchanged.
            if (!isActive)
                return@launch

            // If showLoadError or requestNotHideWaitingBackground set the flag before this point,
            // the frame stays visible.
            if(! keepWaitingBackground)
                hideFrameProgress()
            /// content 显示
            //标记刚完成
            loaded = true
        }
    }


    /**
     * 重置等待背景。此后背景不会再自动关闭
     *
     * @param notHideWaitingBackground
     */
    fun requestNotHideWaitingBackground(notHideWaitingBackground: Boolean = true) {
        // The flag is read only at the end of a load job, so it affects only jobs that have not
        // yet reached that point.
        keepWaitingBackground = notHideWaitingBackground
    }


    fun isLoaded(): Boolean {
        return loaded
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        startLoading()
    }


    /**
     * 展示加载失败的界面
     */
    fun showLoadError() {
        try {
            // Set first so that a load job still running cannot hide the frame that shows the
            // error.
            requestNotHideWaitingBackground()
            view!!.findViewById<FrameLayout>(R.id.fl_late_init_progress).visibility = View.VISIBLE
            view!!.findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.GONE
            //设置重试按钮
            view!!.findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_late_init_retry).setOnClickListener {
                onRetryClick(it)
            }
        } catch (e: Exception) {
            // A missing view or id, such as when the fragment has no view yet, ends up here and is
            // only logged.
            e.printStackTrace()
        }
    }

    private fun onRetryClick(view: View) {
        this.view!!.findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
        this.view!!.findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE
        // Restores the normal state so that the restarted load hides the frame again on success.
        requestNotHideWaitingBackground(false)
        loaded = false
        startLoading()
    }

}

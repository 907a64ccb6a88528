/*
 * Base for views that show a list of game items. It stores item and button click callbacks for
 * subclasses to call, and leaves data binding, the more link and event handling to them.
 * ItemEventEmitter turns each DownloadCallback notification into an ItemEvent and passes it to its
 * one abstract emit method.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import app.download.task.DownloadCallback
import com.jaldevex.install.data.GameItemData

abstract class GameItemListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Set directly or through the setters below. Null means no callback.
     */
    var mOnItemClickListener: ((data: GameItemData, pos: Int) -> Unit)? = null
    var mOnItemButtonListener: ((data: GameItemData, pos: Int) -> Unit)? = null

    abstract fun setData(data: List<GameItemData>)
    abstract fun setOnMoreClickListener(listener: () -> Unit)

    fun setOnItemButtonClickListener(listener: ((data: GameItemData, pos: Int) -> Unit)?) {
        mOnItemButtonListener = listener
    }

    fun setOnItemClickListener(listener: ((data: GameItemData, pos: Int) -> Unit)?) {
        mOnItemClickListener = listener
    }

    /**
     * One download state change for a list item. type is one of the TYPE constants, progress is a
     * fraction where completion is 1, and url holds the download id the emitter receives.
     */
    class ItemEvent(
        val type: Int,
        val progress: Float,
        val url: String,
        val detail: String? = null,
        val extra: String? = null
    ) {
        companion object {
            const val TYPE_PROGRESS: Int = 0
            const val TYPE_PAUSE: Int = 1
            const val TYPE_WAIT: Int = 2
            const val TYPE_COMPLETE: Int = 3
            const val TYPE_ERROR: Int = 4
            const val TYPE_START: Int = 5
        }
    }

    abstract fun dispatchEvent(event: ItemEvent): Boolean

    /**
     * The callbacks are final, so a subclass only decides where events go by implementing emit.
     */
    abstract class ItemEventEmitter : DownloadCallback {
        final override fun onPause(fid: String) {
            // Pause and wait events carry zero progress, not the last reported value.
            emit(ItemEvent(ItemEvent.TYPE_PAUSE, 0f, fid))
        }

        final override fun onStart(fid: String) {
            // A start produces two events in order: TYPE_START, then TYPE_PROGRESS at 0.
            emit(ItemEvent(ItemEvent.TYPE_START, 0f, fid))
            emit(ItemEvent(ItemEvent.TYPE_PROGRESS, 0f, fid))
        }

        final override fun onWait(fid: String) {
            emit(ItemEvent(ItemEvent.TYPE_WAIT, 0f, fid))
        }

        /**
         * The progress fraction becomes the event progress; total is dropped.
         */
        final override fun onProgress(fid: String, total: Long, progress: Float) {
            emit(ItemEvent(ItemEvent.TYPE_PROGRESS, progress, fid))
        }

        final override fun onComplete(fid: String, filePath: String) {
            // Completion reports full progress and carries the file path as detail.
            emit(ItemEvent(ItemEvent.TYPE_COMPLETE, 1f, fid, filePath))
        }

        final override fun onError(fid: String, message: String?) {
            // The error message goes in extra, and detail stays null.
            emit(ItemEvent(ItemEvent.TYPE_ERROR, 0f, fid, extra = message))
        }

        abstract fun emit(event: ItemEvent)

    }
}

/*
 * Shows a full-width, focusable reply box over an activity and posts the typed text as a comment
 * reply. Showing it dims the activity window to 0.7 alpha, then focuses the input and raises the
 * keyboard, and every dismissal restores alpha 1. Sending rejects blank text, submits on the IO
 * dispatcher inside the caller's scope and toasts the server message. Only a zero result code
 * fires the setOnDismiss listener and closes the popup.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import app.detail.comment.InstallerApi
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.xiawaninstall.tool.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CommentReplyPopup(
    private val activity: Activity,
    private val gameItem: GameItemData,
    private val commentData: GameCommentData?,
    replyTo: String?,
    private val scope: CoroutineScope
) : PopupWindow(
    View.inflate(activity, R.layout.layout_comment_reply_popup_window, null),
    MATCH_PARENT,
    WRAP_CONTENT,
    true
) {
    /**
     * Called only after a successful submit, just before dismiss. Other dismissals, such as
     * outside touches, do not call it.
     */
    private var onDismiss: (() -> Unit)? = null

    init {
        isFocusable = true
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // A null replyTo leaves the name slot in the hint empty.
        contentView.findViewById<EditText>(R.id.et_reply).hint = activity.getString(R.string.reply_to, replyTo ?: "")
        contentView.findViewById<TextView>(R.id.tv_send)
            .setOnClickListener(this@CommentReplyPopup::onSendClicked)
    }

    override fun dismiss() {
        setWindowAlpha(1f)
        super.dismiss()
    }

    fun setOnDismiss(listener: (() -> Unit)?) {
        onDismiss = listener
    }

    private fun setWindowAlpha(alpha: Float) {
        if (!activity.isFinishing) {
            val window = activity.window
            // Assigning the attributes back is what makes the window apply the new alpha.
            val layoutParams = window.attributes
            layoutParams.alpha = alpha
            window.attributes = layoutParams
        }
    }

    private fun onSendClicked(v: View) {
        val text = contentView.findViewById<EditText>(R.id.et_reply).text
        if (text == null || text.isBlank()) {
            Toast.makeText(activity, "请输入回复内容", Toast.LENGTH_LONG).show()
            return
        }
        scope.launch {
            // The network call runs on IO, while the await and the toasts resume on the scope's
            // own dispatcher. A null commentData sends a null comment id.
            val submitResult = async(Dispatchers.IO) {
                InstallerApi.submitCommentWithReply(gameItem.id, gameItem.name, text.toString(), commentData?.id)
            }
            val result = submitResult.await()
            // Code 0 counts as success. On any other code the popup stays open with the text
            // intact, so the user can send again.
            if (result.code == 0) {
                Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
                onDismiss?.invoke()
                dismiss()
            } else {
                Toast.makeText(activity, result.msg, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showKeyboard() {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(
            this.contentView.findViewById<EditText>(R.id.et_reply),
            InputMethodManager.SHOW_IMPLICIT
        )
    }

    /**
     * focus on input field
     */
    private fun focusInputAndShowKeyboard() {
        contentView.findViewById<EditText>(R.id.et_reply).requestFocus()
        showKeyboard()
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // show as pop-up window
        setWindowAlpha(0.7f)
        super.showAtLocation(parent, gravity, x, y)
        // Posted so that focus and the keyboard request run after the popup's view is attached and
        // laid out.
        contentView.post {
            // focus on text input field
            focusInputAndShowKeyboard()
        }
    }
}

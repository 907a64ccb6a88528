/*
 * Lets the user write a comment on a game and post it. On create, the listeners are set and a
 * login check runs: a guest or expired session is cleared and sent to the login screen, and
 * cancelling there closes this screen. Posting sends the text with the game id and title taken
 * from the intent extras. A result code of 0 returns RESULT_OK to the caller.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.ui.base.BaseActivity
import app.ui.base.ScopeActivity
import app.detail.comment.InstallerApi
import app.user.LoginManager
import com.jaldevex.install.ui.user.LoginActivity
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PostCommentActivity : ScopeActivity()
{
    fun checkLogin() {
        if (LoginManager.isGuest() || LoginManager.isSessionExpired()) {
            LoginManager.clearSession(this)

            // Request code 10000 is matched in onActivityResult.
            startActivityForResult(Intent(this, LoginActivity::class.java), 10000)

            overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }
    }

    fun setupListeners()
    {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_post).setOnClickListener {

            val content = findViewById<EditText>(R.id.et_content).text
            // Blank or whitespace-only text is rejected with a toast before any request is made.
            if (content.isNullOrBlank()) {
                Toast.makeText(this, "请输入评论内容", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // The request runs on the IO dispatcher; the click handler returns at once, and the
            // result is handled when await resumes.
            launch {
                val result = async(Dispatchers.IO) {
                    // Game id and title come from the extras startForResult puts on the intent, so
                    // a screen restored by the system still has them.
                    InstallerApi.submitComment(intent.getStringExtra(GAME_ID)!!, intent.getStringExtra(TITLE)!!, content.toString())
                }.await()

                // Code 0 means success; any other code shows the result's msg and keeps the screen
                // open so the text can be sent again.
                if (result.code == 0) {
                    Toast.makeText(this@PostCommentActivity, "发表评论成功", Toast.LENGTH_LONG).show()

                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    Toast.makeText(this@PostCommentActivity, result.msg, Toast.LENGTH_LONG).show()
                }
            }
        }

        // Runs after the listeners are set, so the screen is ready when the user comes back from a
        // successful login.
        checkLogin()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Leave when the login screen was cancelled
        if (requestCode == 10000) {
            // A successful login leaves this screen open with its listeners already in place.
            if (resultCode != Activity.RESULT_OK) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_post_comment)

        setupListeners()
    }


    override fun finish() {

        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    companion object {

        /** The extras' names; the intent, unlike static fields, is restored after process death. */
        private const val GAME_ID = "gameId"
        private const val TITLE = "title"

        /**
         * requestCode is passed through, so the caller sees RESULT_OK in its own onActivityResult
         * after a successful post.
         */
        fun startForResult(activity: BaseActivity, gameId: String, title: String, requestCode: Int) {

            activity.startActivityForResult(Intent(activity,
                PostCommentActivity::class.java).putExtra(GAME_ID, gameId).putExtra(TITLE, title), requestCode)

            activity.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
        }
    }
}

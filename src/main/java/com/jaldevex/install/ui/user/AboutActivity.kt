/*
 * Shows an about screen with the library version, then asks UpdateChecker whether a newer version
 * exists. If one does, it shows the newest version and an update button that starts the download
 * and then disables itself. Otherwise it shows an already-newest message. Closing the screen plays
 * a slide-out animation.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.base.BaseActivity
import app.update.UpdateChecker
import com.jaldevex.install.XwLibConfig
import com.xiawaninstall.tool.R

class AboutActivity : BaseActivity() {


    override fun finish() {
        super.finish()
        // Called right after super.finish, so the closing screen uses no enter animation and
        // right_translate_out as its exit.
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    /**
     * Must run after setContentView, since every findViewById here expects the views of
     * xw_activity_about.
     */
    fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_current_version).text = getString(R.string.current_version, "v${XwLibConfig.libVersionName}")

        UpdateChecker.check { updateChecker, updateInfo, hasUpdate ->
            if (hasUpdate) {
                findViewById<TextView>(R.id.tv_newest_version).text = getString(R.string.newest_version, "v${updateInfo.version}")
                findViewById<TextView>(R.id.tv_update_button).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        updateChecker.startDownload(this@AboutActivity)

                        // A disabled button no longer receives taps, so repeated taps cannot start
                        // a second download.
                        this@AboutActivity.findViewById<TextView>(R.id.tv_update_button).isEnabled = false
                        this@AboutActivity.findViewById<TextView>(R.id.tv_update_button).text = getString(R.string.downloading_new_version_app)
                    }
                }
            } else {
                findViewById<TextView>(R.id.tv_newest_version).setText(R.string.is_newest_version)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xw_activity_about)
        initViews()
    }

}

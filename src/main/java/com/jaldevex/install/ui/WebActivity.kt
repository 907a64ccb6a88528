/*
 * Shows a web page in a WebView screen. launch stores the URL in a shared companion field and
 * starts the activity, and onCreate loads the intent's data URI if it has one, otherwise that
 * stored URL. Back presses walk the WebView history before closing, the title bar hides in
 * landscape, and a new intent with a data URI reloads the existing WebView.
 */
package com.jaldevex.install.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import app.ui.base.BaseActivity
import com.xiawaninstall.tool.R

class WebActivity : BaseActivity() {

    private var webView: WebView? = null

    companion object {

        /**
         * Shared by all instances, and launch overwrites it, so only the most recent URL is left
         * for onCreate to read.
         */
        private var pendingUrl = ""

        /**
         * A null url returns before anything starts. The slide-in animation applies only when the
         * caller is an Activity.
         */
        fun launch(context: Context, url: String?) {
            url ?: return
            pendingUrl = url
            context.startActivity(Intent(context, WebActivity::class.java))

            if (context is Activity) {
                context.overridePendingTransition(
                    R.anim.right_translate_in,
                    R.anim.no_anim
                )
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        findViewById<WebView>(R.id.wv_content).apply {
            settings.apply {
                javaScriptEnabled = true
                setSupportZoom(false)
                setNeedInitialFocus(false)
                allowFileAccess = true
                builtInZoomControls = true
                setLoadWithOverviewMode(true)
                useWideViewPort = true
                domStorageEnabled = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // QQ login links are handed to the app that handles them
                    return if (url.startsWith("wtloginmqq://ptlogin/qlogin")) {
                        startActivity(Intent.parseUri(url, 0))
                        true
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }
            }

            // Kept so back handling and onNewIntent reach the same view. Both do nothing while it
            // is null.
            webView = this
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // goBack returns a non-null Unit, so the fallback runs only when there is no view or no
        // history. With history, one page is popped.
        webView?.takeIf { it.canGoBack() }?.goBack() ?: super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        findViewById<FrameLayout>(R.id.fl_title).visibility = when(newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> View.GONE
            else -> View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        setupWebView()

        // A data URI on the intent wins over pendingUrl. launch never sets one, so its URL comes
        // from the companion field.
        webView?.loadUrl(intent.data?.toString() ?: pendingUrl)
    }

    /**
     * Intents without data leave the current page as it is.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        webView?.apply {
            intent.data?.toString()?.let { loadUrl(it) }
        }
    }
}

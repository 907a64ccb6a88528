/*
 * Shows one news article in a WebView. The article URL arrives as an intent extra built by start.
 * On create, the activity fetches the article, reads the page template and encodes a placeholder
 * image in parallel on the IO dispatcher, then formats them into HTML for the view. The template
 * is cached in the companion object, so later instances skip the asset read. Opening and closing
 * use paired slide animations set in start and finish.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.ui.base.ScopeActivity
import app.detail.comment.InstallerApi
import app.user.LoginManager
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

class NewsWebActivity : ScopeActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news_web)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        // The WebView is configured before loadNewsDetail because that method later loads HTML
        // into the same view after its network call.
        configureWebView()
        loadNewsDetail()
    }

    override fun finish() {
        super.finish()

        // Pairs with start: the screen underneath gets no enter animation while this one slides
        // out to the right.
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun configureWebView() {
        findViewById<WebView>(R.id.webView).apply {
            with(settings) {
                javaScriptEnabled = true
                setSupportZoom(false)
                setNeedInitialFocus(false)
                allowFileAccess = false
                builtInZoomControls = true
                loadWithOverviewMode = true
                useWideViewPort = true
                domStorageEnabled = true
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }
            webViewClient = WebViewClient()
        }
    }

    fun loadNewsDetail() {
        // Without the url extra nothing is fetched and the page stays empty.
        val url = intent.getStringExtra("url") ?: return

        launch {
            // All three jobs start at once, so the network call, the asset read and the image
            // encoding overlap.
            val detail = async(Dispatchers.IO) {
                InstallerApi.getNewsDetail(
                    url = url,
                    token = LoginManager.loginInfo.token
                )
            }

            // The page template is read once and cached for later pages
            val htmlTemplate = async(Dispatchers.IO) {
                NewsWebActivity.htmlTemplate ?: readAssetFile("News.html").also {
                    NewsWebActivity.htmlTemplate = it
                }
            }

            val placeholderImage = async(Dispatchers.IO) {
                // The placeholder bitmap is re-encoded as PNG at quality 100 and turned into
                // Base64 text so it can be inlined as a data URI.
                ByteArrayOutputStream().use { stream ->
                    BitmapFactory
                        .decodeResource(resources, R.mipmap.ic_placeholder_horizontal)
                        .compress(Bitmap.CompressFormat.PNG, 100, stream)
                    
                    Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
                }
            }

            // A null detail ends the coroutine and leaves the page blank.
            val newsDetail = detail.await() ?: return@launch
            val template = htmlTemplate.await()

            // Image tokens in the content are replaced by an inline placeholder image
            val html = String.format(
                template,
                "file:///android_asset/news.css",
                "file:///android_asset/jQuery.js",
                "file:///android_asset/lazyLoad.js",
                newsDetail.title,
                "",
                "black",
                "16pt",
                newsDetail.title,
                "12px",
                newsDetail.time + "  " + newsDetail.resource,
                14,
                "black",
                "26px",
                newsDetail.content.replace(
                    "/images/news_img_token.jpg",
                    "data:image/jpeg;base64," + placeholderImage.await()
                ),
                "file:///android_asset/text.js",
                "file:///android_asset/lazy.js"
            )
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL("", html, "text/html", "utf-8", "")
        }
    }

    private fun readAssetFile(fileName: String): String {
        // Decodes with the platform default charset, and use closes the reader even if reading
        // fails.
        return assets.open(fileName)
            .bufferedReader(Charset.defaultCharset())
            .use { it.readText() }
    }

    companion object {

        /**
         * Lives as long as the process and is shared by every instance of this activity.
         */
        private var htmlTemplate: String? = null

        /**
         * Builds the article URL from newsId and slides the new screen in from the right; the
         * transition is only overridden when the caller is an AppCompatActivity.
         */
        fun start(context: Context, newsId: String) {

            val intent = Intent(context, NewsWebActivity::class.java)
            intent.putExtra("url", "https://news.example/app/m/articledetailN?v=1&id=$newsId")
            context.startActivity(intent)

            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.right_translate_in, R.anim.no_anim)
            }
        }
    }
}

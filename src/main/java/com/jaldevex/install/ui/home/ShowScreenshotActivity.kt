/*
 * Shows game screenshots in a full-screen ViewPager. start copies the URL list and the start index
 * into static fields and then launches the activity. The activity creates one ScreenshotImageView
 * per URL. Each page's image is loaded with Glide whenever the adapter instantiates that page, and
 * tapping any page finishes the activity.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseActivity
import app.ui.ScreenshotImageView
import com.bumptech.glide.Glide
import com.xiawaninstall.tool.R

/**
 * 查看游戏截图的Activity
 */
class ShowScreenshotActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_show_screenshot)

        initPager()
    }

    private fun initPager() {
        val views = ArrayList<ImageView>()
        val listener = View.OnClickListener { finish() }
        // Only the number of URLs matters here; the URL is read again in instantiateItem.
        for (url in screenshots) {
            val view = ScreenshotImageView(this)
            view.layoutParams = ViewPager.LayoutParams()
            view.setOnClickListener(listener)
            views.add(view)
        }
        val viewPager: ViewPager = findViewById(R.id.vp_screenshot)
        viewPager.adapter = ScreenshotPagerAdapter(views)
        // ViewPager clamps an index outside 0 to count − 1.
        viewPager.setCurrentItem(startIndex, true)
    }

    class ScreenshotPagerAdapter(private val views: ArrayList<ImageView>): PagerAdapter() {
        override fun isViewFromObject(
            container: View,
            obj: Any
        ): Boolean {
            // Each page's key object is its view.
            return container == obj
        }

        override fun destroyItem(group: ViewGroup, position: Int, `object`: Any) {
            group.removeView(views[position])
        }

        override fun getCount(): Int {
            return views.size
        }

        override fun instantiateItem(group: ViewGroup, position: Int): Any {
            val view = views[position]
            // The image is reloaded every time the page is instantiated again.
            Glide.with(view).load(screenshots[position]).into(view)
            group.addView(view)
            return view
        }
    }

    companion object {
        private var startIndex = 0
        private val screenshots: MutableList<String> = ArrayList()

        fun start(context: Context, urlList: List<String>, startIndex: Int) {
            // Clearing the list first replaces the URLs from any earlier launch.
            screenshots.clear()
            screenshots.addAll(urlList)
            this.startIndex = startIndex
            context.startActivity(Intent(context, ShowScreenshotActivity::class.java))
        }
    }
}

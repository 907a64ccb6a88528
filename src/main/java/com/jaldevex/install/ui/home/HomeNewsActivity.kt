/*
 * Hosts one NewsFragment in a TaskListActivity, with createFragment returning the same instance
 * each time.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.TaskListActivity
import app.detail.comment.NewsFragment
import com.xiawaninstall.tool.R

class HomeNewsActivity : TaskListActivity() {
    private val newsFragment = NewsFragment()
    override fun createFragment(): Fragment = newsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title is set before super.onCreate, so it is in place when the base class sets up.
        title = getString(R.string.recommend_nav_news)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }
}

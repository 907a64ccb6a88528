/*
 * Screen that shows a SoftHomePage fragment, which TaskListActivity gets through createFragment.
 * onCreate sets the title before calling super and a white window background after it.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.TaskListActivity
import app.detail.comment.SoftHomePage
import com.xiawaninstall.tool.R

class HomeApplicationActivity : TaskListActivity() {
    private val appFragment = SoftHomePage()

    override fun createFragment(): Fragment {
        return appFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        title = getString(R.string.recommend_nav_app)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }
}

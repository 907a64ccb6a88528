/*
 * Screen that shows a HomeGameFragment, which TaskListActivity gets through createFragment.
 * onCreate sets the game title before calling super and gives the window a white background after
 * it.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.TaskListActivity
import app.detail.comment.HomeGameFragment
import com.xiawaninstall.tool.R

class HomeGameActivity : TaskListActivity() {
    private val gameFragment = HomeGameFragment()

    override fun createFragment(): Fragment {
        return gameFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        title = getString(R.string.recommend_nav_game)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }
}

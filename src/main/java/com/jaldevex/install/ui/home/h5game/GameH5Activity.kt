/*
 * Hosts an H5GameFragment on a TaskListActivity screen with search and count badge hidden and the
 * bottom bar shown.
 */
package com.jaldevex.install.ui.home.h5game

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.TaskListActivity
import app.ui.h5game.H5GameFragment

class GameH5Activity : TaskListActivity() {

    private val listFragment = H5GameFragment()

    override fun createFragment(): Fragment = listFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        showSearch = false// 展示搜索功能
        showCountBadge = false
        showBottomBar = true// 展示底部导航
        title = "在线玩"
        // Flags and title are assigned before super.onCreate runs.
        super.onCreate(savedInstanceState)
    }

}

/*
 * Shows a ranking list screen with a fixed title, handing the TaskListActivity base one
 * RankFragment created with the activity.
 */
package com.jaldevex.install.ui.rank

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.TaskListActivity
import app.ranking.ui.RankFragment

class GameRankActivity : TaskListActivity() {
    @JvmField
    val rankFragment = RankFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        title = "排行榜"
        super.onCreate(savedInstanceState)
    }

    override fun createFragment(): Fragment {
        // Returns that same field instance on each call.
        return rankFragment
    }

}

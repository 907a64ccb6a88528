/*
 * Lists emulator games recorded in the local game database. onCreate sets the layout, configures
 * the list, then calls loadEmulatorGames. That method queries GameDao on the IO dispatcher and
 * keeps only entries whose file still exists on disk. It deletes the other rows in the background
 * and installs an adapter whose rows can be swiped. The list loads once per activity creation and
 * has no refresh.
 */
package com.jaldevex.install.ui.user

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ActivityMyEmulatorBinding
import app.ui.base.ScopeActivity
import app.install.adapter.EmulatorGameAdapter
import e.a.a.db.GameDao
import e.a.a.launcher.DensityUtil
import app.ui.DividerItemDecoration
import com.xiawaninstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class MyEmulatorActivity : ScopeActivity() {
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.right_translate_out)
    }

    /**
     * First accessed by setContentView in onCreate, so the view tree is inflated before initViews
     * touches any binding views.
     */
    private val binding by lazy {
        ActivityMyEmulatorBinding.inflate(layoutInflater)
    }

    private fun initViews() {
        binding.ivBack.setOnClickListener { finish() }
        binding.emulatorList.run {
            layoutManager = LinearLayoutManager(this@MyEmulatorActivity, RecyclerView.VERTICAL, false)
            // Rows are separated by a 16dp divider converted to pixels.
            addItemDecoration(
                DividerItemDecoration(
                    DensityUtil.dpToPx(this@MyEmulatorActivity, 16F).toInt()
                )
            )
        }
    }

    /**
     * Returns the launched Job. The filter runs after withContext returns, back on the scope's own
     * dispatcher.
     */
    private fun loadEmulatorGames() = launch {
        val gameList = withContext(Dispatchers.IO) {
            GameDao.instance.queryEmulatorGames()
        }.filter {
            // Keep games whose file is still present; remove the others from the database
            val filePath = it.filePath
            if (filePath != null && File(filePath).exists()) {
                // Each kept entry gets status 3 before it reaches the adapter.
                it.status = 3
                true
            } else {
                // Each stale row is deleted in a child job on IO that is not awaited, so the list
                // can appear before the deletions finish.
                launch(Dispatchers.IO) {
                    GameDao.instance.deleteEmulatorGame(it.id)
                }
                false
            }
        }.toMutableList()
        // A fresh anonymous adapter subclass replaces any previous one on each load.
        binding.emulatorList.adapter = object :
            EmulatorGameAdapter(this@MyEmulatorActivity, getString(R.string.emulator_game), gameList) {
            override fun onBindViewHolder(holder: EmulatorGameAdapter.EmulatorGameViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                // Swiping is enabled again on every bind because row views are recycled.
                holder.binding.root.setSwipeEnable(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews()
        // Runs after initViews so the layout manager is set before the adapter is attached.
        loadEmulatorGames()
    }
}

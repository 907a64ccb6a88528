package com.jaldevex.install.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.MotionEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.detail.comment.EmulatorFragment
import app.detail.comment.HomeRepository
import app.detail.comment.PageContainerFragment
import app.filter.popup.GameCenterFragment
import app.game.install.DownloadManager
import app.game.install.GameInstallFragment
import app.ui.base.ScopeActivity
import app.ui.base.TouchFragment
import app.ui.firstrun.StartupDialog
import app.update.UpdateChecker
import app.user.LoginManager
import app.user.UserCenterFragment
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.home.DetailPageActivity
import com.xiawaninstall.tool.R
import e.a.a.launcher.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher: five tabs switched by show/hide (home, find, emulator, install, user), the update
 * check, the first-run picks and the deep-link payloads that MiddleActivity forwards.
 */
class MainActivity : ScopeActivity() {
    /**
     * A deep-link download waiting for the storage permission; GameInstallFragment, which asks for
     * it, hands it back to [handleLaunchIntent] once granted.
     */
    var pendingIntent: Intent? = null

    private lateinit var tabs: Array<Fragment>
    private lateinit var tabViews: Array<TextView>
    /**
     * Starts at -1 so the first selectTab(0) is not skipped as a repeat.
     */
    private var currentTab = -1

    private var startupDialog: StartupDialog? = null
    private val startupItems = MutableLiveData<Array<HomeItemData>?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Before the tabs, so the user tab shows the saved login
        LoginManager.restoreSession(this)
        setupTabs()
        selectTab(0)
        // Only on a fresh start; after a recreation the intent, update check and first-run dialog
        // are not repeated.
        if (savedInstanceState == null) {
            receiveLaunchIntent(intent)
            UpdateChecker.check { checker, info, hasNewVer ->
                if (hasNewVer && !isFinishing) checker.showUpdateDialog(info.updateType == 1, this)
            }
            showStartupDialog()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept so getIntent returns the latest payload.
        setIntent(intent)
        receiveLaunchIntent(intent)
    }

    private fun setupTabs() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // All tabs are added at once, hidden; after a recreation the fragment manager has them back
        tabs = Array(5) { i ->
            manager.findFragmentByTag("tab$i") ?: createTab(i).also {
                transaction.add(R.id.fl_main_container, it, "tab$i").hide(it)
            }
        }
        // Committed at once so all tabs exist before selectTab(0) shows one.
        transaction.commitNow()
        // Order must match createTab's indexes.
        val ids = intArrayOf(R.id.tv_tab_home, R.id.tv_tab_find, R.id.tv_tab_emulator, R.id.tv_tab_install, R.id.tv_tab_user)
        tabViews = Array(ids.size) { i ->
            findViewById<TextView>(ids[i]).apply { setOnClickListener { selectTab(i) } }
        }
    }

    private fun createTab(index: Int): Fragment = when (index) {
        0 -> PageContainerFragment()
        1 -> GameCenterFragment()
        2 -> EmulatorFragment()
        3 -> GameInstallFragment()
        else -> UserCenterFragment()
    }

    fun selectTab(index: Int) {
        // A tap on the tab already shown does nothing.
        if (index == currentTab) return
        val transaction = supportFragmentManager.beginTransaction()
        tabs.forEachIndexed { i, tab -> if (i == index) transaction.show(tab) else transaction.hide(tab) }
        transaction.commitNow()
        tabViews.forEachIndexed { i, view ->
            view.setTextColor(ContextCompat.getColor(this, if (i == index) R.color.color_main else R.color.color_text))
        }
        currentTab = index
    }

    /**
     * The shown tab sees each touch first and may consume it (the install tab folds its type list).
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // getOrNull covers currentTab still being -1.
        val tab = tabs.getOrNull(currentTab)
        if (tab is TouchFragment && tab.onTouchEvent(ev)) return true
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A payload with a download url starts that download, waiting for the storage permission if
     * needed; one with only a game id opens the game's page.
     */
    private fun receiveLaunchIntent(intent: Intent) {
        // A missing or empty url falls back to the id; with neither, nothing happens.
        if (intent.getStringExtra("downurl").isNullOrEmpty()) {
            intent.getStringExtra("id")?.let {
                DetailPageActivity.start(this, GameItemData.createEmptyData(it), "游戏")
            }
            return
        }
        // Only the storage write permission is checked here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            handleLaunchIntent(intent)
        } else {
            // Only the latest payload waits; an earlier one is replaced.
            pendingIntent = intent
        }
    }

    fun handleLaunchIntent(intent: Intent) {
        // Cleared first so the same payload is not handed over twice.
        pendingIntent = null
        val data = downloaddata().apply {
            name = intent.getStringExtra("name")
            // Missing img and id become ""; the other fields may stay null.
            img = intent.getStringExtra("img") ?: ""
            downurl = intent.getStringExtra("downurl")
            filesize = intent.getStringExtra("filesize")
            filetype = intent.getStringExtra("filetype")
            gameid = intent.getStringExtra("id") ?: ""
            tags = intent.getStringExtra("tags")
            type = intent.getStringExtra("type")
            android_version = intent.getStringExtra("android_version")
        }
        // A non-null return is a message for the user
        DownloadManager.getInstance().startDownload(this, data)?.let { ToastUtil.makeToast(it).show() }
    }

    /**
     * Shown on the first start only, with the hot apps of the home data.
     */
    private fun showStartupDialog() {
        val prefs = getSharedPreferences("sp_device", MODE_PRIVATE)
        if (prefs.getBoolean("first_run_shown", false)) return
        // Marked before showing, so the dialog appears at most once even if it is never seen.
        prefs.edit().putBoolean("first_run_shown", true).apply()
        val dialog = StartupDialog(this, REQUEST_STARTUP_PERMISSION)
        startupDialog = dialog
        dialog.observeItems(startupItems)
        // The popup needs the window attached
        window.decorView.post { if (!isFinishing) dialog.showAtBottom() }
        launch {
            val homeData = withContext(Dispatchers.IO) {
                // Reuses the data PreloadTask may already have loaded.
                if (HomeRepository.homeData == null) HomeRepository.loadCategory(HomeRepository.HomeCategory.RECOMMEND)
                HomeRepository.homeData
            }
            // Null when loading failed, and the dialog observes that as well.
            startupItems.value = homeData?.hotApp?.toTypedArray()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission must be granted; an empty result means the request was cancelled.
        if (requestCode == REQUEST_STARTUP_PERMISSION && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            startupDialog?.downloadSelected()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the all-files access settings (Android 11 and later)
        if (requestCode == REQUEST_STARTUP_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            && Environment.isExternalStorageManager()) {
            startupDialog?.downloadSelected()
        }
    }

    companion object {
        /**
         * Shared by the permission request and the settings return for the startup dialog.
         */
        private const val REQUEST_STARTUP_PERMISSION = 2
    }
}

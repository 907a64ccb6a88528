/*
 * Full-screen activity that loads one game's details in a coroutine, shows its cover and a list of
 * recommended emulators. Tapping an emulator stores it as the pending item, checks storage access
 * for the device's SDK level, and opens the emulator detail page at once or from the permission or
 * settings callback. The pending item survives recreation through the saved instance state. Back
 * and the quit button go to MainActivity; the start button sends a deep-link intent limited to
 * this app's package.
 */
package com.jaldevex.install

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.home.EmulatorDetailPageActivity
import app.ui.binding.ActivityStartGameBinding
import app.ui.binding.StartGameRecommendItemBinding
import com.bumptech.glide.Glide
import app.ui.base.ScopeActivity
import e.a.a.launcher.DensityUtil
import e.a.a.launcher.ToastUtil
import app.detail.comment.InstallerApi
import app.ui.CustomDialog
import com.jaldevex.install.widget.RecommendLine.SpaceItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartGameActivity : ScopeActivity() {

    /**
     * Inflated on first access, which happens in setContentView inside onCreate, before any other
     * view use.
     */
    private val binding: ActivityStartGameBinding by lazy {
        ActivityStartGameBinding.inflate(layoutInflater)
    }

    /**
     * Item waiting for navigation: set by a list click, read and cleared by openEmulatorDetail;
     * null means nothing is pending.
     */
    private var clickedItem : GameCategoryItemData? = null

    //打开选中项的详情页
    // The item is cleared once opened, so a recreation does not open it again.
    private fun openEmulatorDetail() = clickedItem?.let {
        EmulatorDetailPageActivity.startFromCategory(this, it, "模拟器启动游戏")
        clickedItem = null
    }

    private fun openMainActivity() {
        startActivity(Intent(this@StartGameActivity, MainActivity::class.java))
    }

    /**
     * Fetches on the IO dispatcher, then resumes in the activity's scope to touch views.
     */
    private fun loadGameDetail() = launch {
        val result = withContext(Dispatchers.IO) {
            InstallerApi.getGameDetail("https://api3.gamehub.example/installer/emudetail", XwLibConfig.gameId)
        }
        // A null result, a false or null status or a missing recommend list stops here; a toast
        // appears only when the server sent a message.
        if (result?.status != true || result.data?.emulatorRecommend == null) {
            result?.msg?.let { ToastUtil.instance.makeToast(it, Toast.LENGTH_LONG).show() }
            return@launch
        }

        binding.recommendList.adapter = GameAdapter(result.data?.emulatorRecommend!!)
        // The earlier check covers only status and emulatorRecommend; without gameInfo the icon
        // stays empty.
        Glide.with(binding.icon).load(result.data!!.gameInfo?.cover).into(binding.icon)
    }

    /**
     * Opens MainActivity and finishes, so back always lands on the main screen and not on whatever
     * was below this activity.
     */
    override fun onBackPressed() {
        openMainActivity()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // On Android 11 and later the system bars are hidden and come back briefly on a swipe;
        // older versions use the fullscreen window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.run {
                hide(android.view.WindowInsets.Type.systemBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        setContentView(binding.root)
        // Converts 12dp to pixels for the spacing between list items.
        binding.recommendList.addItemDecoration(
            SpaceItemDecoration(DensityUtil.dpToPx(this, 12F).toInt()))
        binding.quitGame.setOnClickListener {
            onBackPressed()
        }
        binding.startGame.setOnClickListener {
            // Limiting the VIEW intent to this package means only this app's handler gets the
            // custom-scheme link.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/quick_start"))
                .setPackage(this@StartGameActivity.packageName)
            )
            finish()
        }
        // Runs on every onCreate, so a recreation fetches the details again.
        loadGameDetail()
        savedInstanceState?.let {
            // Restores an item picked but not yet opened before recreation and opens its detail
            // page, so rotation or process restore keeps the pending navigation.
            clickedItem = it.getParcelable<GameCategoryItemData>("SAVE_STATE_CLICKED_LIST")
            openEmulatorDetail()
        }
    }

    /**
     * Has side effects: when access is missing it starts a request and returns false, and the
     * result comes back in onRequestPermissionsResult before Android 11 or in onActivityResult
     * from Android 11. Below Android 6 permissions are granted at install, so it returns true.
     */
    private val hasStoragePermission: Boolean
        get() {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                true
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), INSTALL_REQUEST)
                    return false
                }
                true
            } else {
                // Android 11 and later need all-files access, which the user can only grant on the
                // settings page this dialog opens for this package.
                if (!Environment.isExternalStorageManager()) {
                    CustomDialog.Builder(this)
                        .setTitle("没有权限怎么用APP嘛，快去授权！")
                        .setMessage("Android 11 下载安装应用需要打开所有文件访问权限。<br />点击\"去授权\"后将跳转系统设置，请手动打开\"授予所有文件的管理权限\"开关。")
                        .setPositiveButton("去授权") { dialog, _ ->
                            dialog.dismiss()
                            startActivityForResult(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).also {
                                it.data = Uri.parse("package:$packageName")
                            }, INSTALL_REQUEST)
                        }.setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.create().show()
                    return false
                }
                true
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not used; all-files access is checked again directly instead.
        if (requestCode == INSTALL_REQUEST &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            openEmulatorDetail()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Any denied permission stops here, and so does an empty result array, as after a
        // cancelled request.
        if (requestCode != INSTALL_REQUEST || grantResults.isEmpty()) return
        // Every requested permission must be granted before the pending item is opened.
        for (res in grantResults)
            if (res != PackageManager.PERMISSION_GRANTED) return
        openEmulatorDetail()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads back; it stores null when nothing is pending.
        outState.putParcelable("SAVE_STATE_CLICKED_LIST", clickedItem)
    }

    /**
     * Inner class so click handlers can set clickedItem and use hasStoragePermission.
     */
    inner class GameAdapter(val items : List<GameCategoryItemData>) :
        RecyclerView.Adapter<ItemViewHolder>() {
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.binding.apply {
                Glide.with(ivIcon).load(items[position].cover).into(ivIcon)
                tvName.text = items[position].title
                root.setOnClickListener {
                    // Stored before the permission check so a later permission or settings
                    // callback can still open it.
                    clickedItem = items[position]
                    if (hasStoragePermission) {
                        openEmulatorDetail()
                    }
                }
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(StartGameRecommendItemBinding
                .inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }
    class ItemViewHolder(
        val binding: StartGameRecommendItemBinding
    ) :RecyclerView.ViewHolder(binding.root)

    companion object {
        /**
         * Shared by the permission request and the settings launch, so both callbacks filter on
         * it.
         */
        private const val INSTALL_REQUEST = 10000
    }
}

/*
 * Hosts the game discovery screen: a three-page ViewPager2 of FindGameFragment pages (hot, new,
 * fen) switched through a CommonNavigator tab bar. It also has buttons for searching, for opening
 * the download task list and for choosing a tag through TagFilterPopup. The view comes from a
 * lazily inflated binding that onCreateView returns and onLoadReady wires up. The chosen tag index
 * lives in a private MutableLiveData that is exposed read-only, and returning from the download
 * page refreshes the download count badge.
 */
package app.filter.popup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.game.install.DownloadManager
import app.install.adapter.TabNavigatorAdapter
import app.ui.base.LateInitFragment
import app.ui.binding.GameFindBinding
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import e.a.a.launcher.ViewPagerBinder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class GameCenterFragment : LateInitFragment() {

    /**
     * Inflated on first access with the fragment's own layoutInflater; onCreateView and every
     * handler share this one instance.
     */
    val binding by lazy { GameFindBinding.inflate(layoutInflater) }

    // 标签数据
    var tagMap: Map<Int, String>? = null

    // 选中标签索引
    private val selectedTab = MutableLiveData(-1)
    /**
     * The index starts at -1 and is passed to the popup as the selected index until a tag is
     * chosen; only this class writes it, while others observe this read-only view.
     */
    val selectedTabLive: LiveData<Int> = selectedTab

    // Activity Launcher for download page
    private val downloadLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> // 返回时刷新下载数量
            refreshDownloadCount()
        }

    /**
     * 刷新下载数量显示
     */
    fun refreshDownloadCount() {
        val countView = binding.downloadNumber
        val count = DownloadManager.getInstance().getTaskCount()
        // The badge is hidden when the count is zero and shows the number otherwise.
        countView.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
        countView.setText(count.toString())
    }

    /**
     * 下载按钮
     *
     * @param v view
     */
    private fun onDownloadClick(v: View) {
        val intent = Intent(v.getContext(), DownloadTasksActivity::class.java)
        // Uses the registered result launcher instead of startActivity, so the count is refreshed
        // whenever the download page returns, whatever its result.
        downloadLauncher.launch(intent)
    }

    /**
     * 搜索
     *
     * @param v view
     */
    private fun onSearchClick(v: View) {
        val intent = Intent(v.getContext(), GameSearchActivity::class.java)
        startActivity(intent)
    }
    /**
     * 触发标签弹窗
     */
    fun onTagPopupClick(v: View) {
        // 标签数据未就绪时忽略
        val map = tagMap ?: return
        // While the previous popup is still dismissing, the click is ignored so that two popups do
        // not overlap.
        if (tagPopup?.isDismissing() == true) return
        val popup = TagFilterPopup(
            anchorView = binding.root,
            overlayView = binding.mask,
            tags = map,
            selectedIndex = selectedTab.value!!
        )
        // Choosing a tag stores its index and sets the title to that tag's text, or to 发现游戏 when
        // the map has no entry for the index. It then closes the popup.
        popup.onSelect = { tabIndex ->
            selectedTab.value = tabIndex
            // 更新分类标题
            binding.title.text = tagMap!!.get(tabIndex) ?: "发现游戏"
            popup.dismiss()
        }
        popup.showAtAnchor()
        // Kept so the next click can check whether this popup is still dismissing.
        tagPopup = popup
    }

    var tagPopup: TagFilterPopup? = null

    override fun onLoadReady() {
        // 绑定下载按钮
        binding.download.setOnClickListener { v: View ->
            onDownloadClick(v)
        }
        // 绑定搜索
        binding.search.setOnClickListener { v: View -> onSearchClick(v) }
        // 初始化 viewpager
        binding.gamePager.setAdapter(object : FragmentStateAdapter(this) {
            // The order must match tabTitles below: hot, new and fen pair with 热门推荐, 最新更新 and
            // 最高评分.
            private val tabTypes = arrayOf("hot", "new", "fen")
            override fun createFragment(position: Int): Fragment {
                return FindGameFragment.create(tabTypes[position])
            }

            override fun getItemCount(): Int {
                // Fixed at 3, the length of tabTypes; a larger count would index past the array.
                return 3
            }
        })

        // 初始化 tabs
        val tabTitles = arrayOf("热门推荐", "最新更新", "最高评分")
        val tabs = binding.typeIndicator
        val navigator = CommonNavigator(context)
        navigator.setAdapter(
            TabNavigatorAdapter(
                navigator.context, tabTitles
            ) { index: Int -> binding.gamePager.setCurrentItem(index) }
        )
        tabs.setNavigator(navigator)
        // 绑定 viewpager
        val pager = binding.gamePager
        // Keeps the tab indicator in step with the pager's current page.
        ViewPagerBinder.bindViewPager(tabs, pager)
        // Swiping is turned off, so pages change only through tab clicks.
        pager.setUserInputEnabled(false)


        // 标签切换
        binding.classify.setOnClickListener { v: View -> onTagPopupClick(v) }
    }

    override fun onLoadRetry() {
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the lazily inflated root, so the binding is created here if no handler has
        // touched it yet.
        return binding.root
    }
}

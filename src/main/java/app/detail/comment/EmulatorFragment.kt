/*
 * Shows an emulator catalogue as a row of tabs over a pager, plus a search button and a download
 * button with a badge for the download task count. load() fetches the page on the IO dispatcher
 * and keeps it in pageData. onLoadReady() then turns the result into tab entries and builds the
 * pager. A tab can be asked for through the "nav2" argument in onResume(). It is applied at once
 * if the pager exists, or held in pendingNav until initPager() finishes, with pagerReady marking
 * which case holds.
 */
package app.detail.comment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.base.LateInitFragment
import app.install.adapter.TabNavigatorAdapter
import app.game.install.DownloadManager
import e.a.a.launcher.ViewPagerBinder
import app.ui.binding.GameEmulatorBinding
import com.jaldevex.install.data.EmulatorPageData
import com.jaldevex.install.data.KeyValue
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class EmulatorFragment : LateInitFragment() {

    private lateinit var binding: GameEmulatorBinding
    /**
     * Set only by a successful load whose data has non-null types; while it stays null,
     * onLoadReady shows the load error instead of the pager.
     */
    private var pageData: EmulatorPageData? = null
    private lateinit var types: List<KeyValue>
    // Tab asked for through the "nav2" argument before the pager was set up
    private var pendingNav: String? = null
    /**
     * Becomes true at the end of initPager(); before that types may be uninitialised, so
     * onResume() must not index it.
     */
    private var pagerReady = false

    // Refreshes the download badge after returning from the download list
    private val downloadLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        updateBadge()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
         if (!hidden) updateBadge()
    }

    override fun onResume() {
        super.onResume()
        arguments?.getString("nav2")?.let { nav2 ->
            if (nav2.isNotEmpty()) {
                if (pagerReady) {
                    // Tabs are matched by label against "nav2"; the matching tab's position is the
                    // page index, and an unknown label falls back to the first page.
                    binding.gamePager.currentItem = types.indexOfFirst { it.value == nav2 }.coerceAtLeast(0)
                } else {
                    // Held because the tabs do not exist yet; initPager() applies and clears it.
                    pendingNav = nav2
                }
            }
        }
        // The argument is removed whether or not it was applied, so a later resume does not jump
        // back to the same tab.
        arguments?.remove("nav2")
    }

    override fun onLoadReady() {
        val data = pageData ?: return showLoadError()
        binding.download.setOnClickListener { openDownloadTasks(it) }
        binding.search.setOnClickListener { openGameSearch(it) }
        updateBadge()
        // The map keeps insertion order, so pager position i matches the i-th entry of the
        // returned types.
        types = data.types.toKeyValues()
        initPager()
    }

    override suspend fun load() {
        // An empty string and page 1 are passed; a false status or missing types leaves pageData
        // unchanged.
        withContext(Dispatchers.IO) { InstallerApi.getEmulatorPage("", 1) }.also {
            if (it.status && it.data?.types != null) pageData = it.data
        }
    }

    private fun initPager() {
        binding.gamePager.adapter = object : FragmentStateAdapter(this) {
            // Counted from the same map as types, so every position has a matching types entry.
            override fun getItemCount(): Int = pageData!!.types.size
            override fun createFragment(position: Int): Fragment {
                val id = types[position].key!!
                // Only the first tab is seeded with the list already returned by the page call;
                // the other tabs get only their key.
                return if (position == 0)
                    EmulatorListFragment.newInstance(id, pageData!!.list)
                else
                    EmulatorListFragment.newInstance(id)
            }
        }

        binding.typeIndicator.navigator = CommonNavigator(context).apply {
            // Tab labels are the map values, and tapping tab i shows pager page i.
            adapter = TabNavigatorAdapter(context, types.map { it.value!! }.toTypedArray()) {
                binding.gamePager.currentItem = it
            }
        }
        binding.gamePager.offscreenPageLimit = 2
        ViewPagerBinder.bindViewPager(binding.typeIndicator, binding.gamePager)
        // Swiping is off, so pages change only through tab taps or a "nav2" selection.
        binding.gamePager.isUserInputEnabled = false
        pendingNav?.let {
            // With tabs A, B, C and pending "C", page 2 is shown; an unknown "D" gives -1, coerced
            // to page 0.
            binding.gamePager.currentItem = types.indexOfFirst { kv -> kv.value == it }.coerceAtLeast(0)
        }
        pendingNav = null
        pagerReady = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GameEmulatorBinding.inflate(layoutInflater)
        return binding.root
    }

    fun updateBadge() {
        val count = DownloadManager.instance.taskCount
        // A count of 0 hides the badge; a count of 3 shows it with the text "3".
        binding.downloadNumber.visibility = if (count > 0) View.VISIBLE else View.GONE
        binding.downloadNumber.text = count.toString()
    }

    private fun openDownloadTasks(view: View) {
        downloadLauncher.launch(Intent(view.context, DownloadTasksActivity::class.java))
    }

    private fun openGameSearch(view: View) {
        val intent = Intent(view.context, GameSearchActivity::class.java)
        // The "emu" channel extra is passed on to the search screen.
        intent.putExtra("channel", "emu")
        startActivity(intent)
    }

    override fun onLoadRetry() {}

    companion object {
        private fun LinkedHashMap<String, String>.toKeyValues() = ArrayList(this.map { KeyValue(it.key, it.value) })
    }
}

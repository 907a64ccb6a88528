// Small replacement for the Kotlin Android Extensions synthetic views of layout fragment_h5_online_game: only what this app uses.
package kotlinx.android.synthetic.main.fragment_h5_online_game

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.droidlover.xrecyclerview.XRecyclerView
import com.xiawaninstall.tool.R

/**
 * Each read looks the view up again, and with no fragment view requireView() throws; the plugin
 * caches and gives null.
 */
val Fragment.rv_h5_online: XRecyclerView get() = requireView().findViewById<XRecyclerView>(R.id.rv_h5_online)!!
val Fragment.srl_body: SwipeRefreshLayout get() = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)!!

// Small replacement for the Kotlin Android Extensions synthetic views of layout fragment_rank_type: only what this app uses.
package kotlinx.android.synthetic.main.fragment_rank_type

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.xiawaninstall.tool.R

/**
 * Each read looks the view up again, and with no fragment view requireView() throws; the plugin
 * caches and gives null.
 */
val Fragment.tv_all: TextView get() = requireView().findViewById<TextView>(R.id.tv_all)!!
val Fragment.tv_month: TextView get() = requireView().findViewById<TextView>(R.id.tv_month)!!
val Fragment.vp_detail: ViewPager get() = requireView().findViewById<ViewPager>(R.id.vp_detail)!!

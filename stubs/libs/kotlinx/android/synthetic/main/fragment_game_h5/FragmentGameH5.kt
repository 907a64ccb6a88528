// Small replacement for the Kotlin Android Extensions synthetic views of layout fragment_game_h5: only what this app uses.
package kotlinx.android.synthetic.main.fragment_game_h5

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.xiawaninstall.tool.R
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Unlike the plugin, there is no view cache, and requireView() throws where the plugin would give
 * null.
 */
val Fragment.vp_main: ViewPager get() = requireView().findViewById<ViewPager>(R.id.vp_main)!!
val Fragment.mi_navigator: MagicIndicator get() = requireView().findViewById<MagicIndicator>(R.id.mi_navigator)!!
val Fragment.iv_filter: ImageView get() = requireView().findViewById<ImageView>(R.id.iv_filter)!!

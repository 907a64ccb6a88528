package app.ui.h5game

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.ui.base.LateInitFragment
import c.k.a.r
import com.xiawaninstall.tool.R
import h.b.a.a.e.b_2
import h.b.a.a.e.c.b.a
import h.b.a.a.e.c.b.c_2
import h.b.a.a.e.c.b.d_2
import kotlinx.android.synthetic.main.fragment_game_h5.*

class H5GameFragment: Fragment() {
    private var currentIndex = -1
    // Fragment instances are created once per host, and the pager adapter returns these same
    // objects instead of new ones.
    private val pages = arrayOf<LateInitFragment>(
        H5OnlineGameFragment(),
        H5SmallGameFragment()
    )

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // currentIndex starts at -1 and is set to 0 only at the end of initViews, so this
            // index is valid only after the view has been created.
            pages[currentIndex].onPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        vp_main.adapter = object: r(childFragmentManager, 1) {
            override fun d(): Int = pages.size

            override fun t(position: Int): Fragment {
                return pages[position]
            }
        }

        mi_navigator.navigator = h.b.a.a.e.c.a(context).apply {
            adapter = TabTitleAdapter(arrayOf("H5游戏", "小游戏"),
                this@H5GameFragment
            )
        }

        h.b.a.a.c_2.a(mi_navigator, vp_main)

        vp_main.c(object: ViewPager.j_2 {
            override fun c(state: Int) {
                // The callback parameter is named state but carries the selected page index; index
                // 1 is the small-game page, which alone shows the filter button.
                currentIndex = state
                iv_filter.visibility =
                    if (state == 1) View.VISIBLE else View.INVISIBLE
                pages[currentIndex].onPrepared()
            }

            override fun a(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun b(state: Int) {}
        })

        iv_filter.apply {
            setOnClickListener { onFilterClick(this) }
        }

        // The first page gets onPrepared here because the page-selected callback does not fire for
        // the initial page; currentIndex is set after that call.
        pages[0].onPrepared()
        currentIndex = 0
    }

    // The cast assumes pages[1] is always the H5SmallGameFragment created in pages.
    private fun onFilterClick(target: View) {
        (pages[1] as H5SmallGameFragment)
            .showClassFilter(mi_navigator, target)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_game_h5, container, false)
    }

    private class TabTitleAdapter(
        private val titles: Array<String>,
        private val fragment: H5GameFragment
    ): a() {
        override fun a(): Int = titles.size

        /**
         * Returning null means the navigator draws no indicator under the titles.
         */
        override fun b(context: Context?): c_2? {
            return null
        }

        override fun c(context: Context, position: Int): d_2 {
            val padding = b_2.a(context, 12.0)
            return BoldTitleView(context).apply {
                normalColor = Color.rgb(102, 102, 102)
                selectedColor = resources.getColor(R.color.color_main)
                text = titles[position]
                textSize = 18.0f
                setPadding(padding, 0, padding, 0)
                setOnClickListener {
                    // Tapping a title moves the pager, and the bound navigator then follows the
                    // page change.
                    fragment.vp_main.currentItem = position
                }
            }
        }

        class BoldTitleView(context: Context): h.b.a.a.e.c.e.a(context) {
            /**
             * Bold text is turned on when a title becomes selected and turned off when it is
             * deselected, so only the current tab is bold.
             */
            override fun e(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                super.e(index, totalCount, percent, leftToRight)
                paint.isFakeBoldText = true
            }

            override fun g(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                super.g(index, totalCount, percent, leftToRight)
                paint.isFakeBoldText = false
            }
        }
    }
}

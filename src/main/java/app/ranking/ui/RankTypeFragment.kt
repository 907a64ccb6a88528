/*
 * Shows one ranking group as two pages, all-time and monthly, each a RankFragment2 in a ViewPager
 * switched by two text tabs. create stores the group in the arguments, and onViewCreated reads it
 * back before building the pages, so setupPages depends on mGroup being set first.
 */
package app.ranking.ui

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.ui.base.LateInitFragment
import com.xiawaninstall.tool.R
import kotlinx.android.synthetic.main.fragment_rank_type.*

class RankTypeFragment : Fragment() {

    // Empty string when no group argument was supplied.
    private lateinit var mGroup: String
    private lateinit var mFragmentList: List<LateInitFragment>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mGroup = arguments?.getString("group") ?: ""
        setupPages()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rank_type, container, false)
    }

    fun setupPages() {
        // Index 0 is the all-time page and 1 the monthly page; onAllClick and onMonthClick rely on
        // these positions.
        mFragmentList = listOf(
            RankFragment2.newInstance(mGroup, "all"),
            RankFragment2.newInstance(mGroup, "month")
        )
        val adapter = object : FragmentPagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return mFragmentList.size
            }

            override fun getItem(pos: Int): Fragment {
                return mFragmentList[pos]
            }
        }
        vp_detail.adapter = adapter
        vp_detail.currentItem = 0

        tv_month.setOnClickListener { onMonthClick(this, it) }
        tv_all.setOnClickListener { onAllClick(this, it) }
    }

    companion object {

        private fun onAllClick(fragment: RankTypeFragment, view: View) {
            // Tab styling is skipped when the fragment has no context, but the page below still
            // switches.
            fragment.context?.let { context ->
                fragment.tv_month.setTextColor(context.resources.getColor(R.color.color_text))
                fragment.tv_month.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                fragment.tv_all.setTextColor(context.resources.getColor(R.color.color_main))
                fragment.tv_all.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            fragment.vp_detail.currentItem = 0
        }

        /**
         * Mirror of onAllClick: it shows the monthly tab bold in the main colour and selects page
         * 1.
         */
        private fun onMonthClick(fragment: RankTypeFragment, view: View) {
            fragment.context?.let { context ->
                fragment.tv_month.setTextColor(context.resources.getColor(R.color.color_main))
                fragment.tv_month.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                fragment.tv_all.setTextColor(context.resources.getColor(R.color.color_text))
                fragment.tv_all.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            fragment.vp_detail.currentItem = 1
        }

        /**
         * Keeping the group in the arguments lets it survive when the system recreates the
         * fragment; for example, create("game") leads onViewCreated to set mGroup to "game".
         */
        fun create(group: String): RankTypeFragment {
            return RankTypeFragment().apply {
                arguments = Bundle().apply {
                    putString("group", group)
                }
            }
        }
    }
}

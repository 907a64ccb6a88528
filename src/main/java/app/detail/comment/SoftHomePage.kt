/*
 * Loads the first page of the soft/pro list into the home screen's flash and first-page data, then
 * builds three RankListFragment tabs for soft: pro, new and hot.
 */
package app.detail.comment

import app.network.StatsReporter

class SoftHomePage : HomeGameFragment() {
    override suspend fun load() {
        val result = InstallerApi.getGamePageList("soft", "pro", 1)
        if (!result.status) {
            return
        }

        // The fields are set only when both flash and list are non-null; otherwise the earlier
        // values stay.
        if (result.data?.flash != null && result.data?.list != null) {
            result.data?.let {
                mFlashData = it.flash!!
                mFirstPageData = it.list!!
            }
        }
    }

    override fun onLoadRetry() {

    }

    override fun onPrepared() {
        StatsReporter.send("浏览", "游戏", "应用")
    }

    override fun initFragments() {
        // Only the pro tab receives mFirstPageData, as it stands when this runs, for its initial
        // items.
        this.mFragments = arrayOf<RankListFragment>(
                RankListFragment.newInstance("soft", "pro", mFirstPageData.toTypedArray()),
                RankListFragment.newInstance("soft", "new"),
                RankListFragment.newInstance("soft", "hot")
        )
    }
}

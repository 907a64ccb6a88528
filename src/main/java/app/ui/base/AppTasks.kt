package app.ui.base

import app.detail.comment.HomeRepository

/**
 * 应用启动时在后台执行的任务
 */
object AppTasks {
    /**
     * Loads the home data into HomeRepository, where the home page and DailyFindActivity read it.
     */
    object PreloadTask {
        @JvmStatic
        fun run() {
            // Fills HomeRepository.homeData, which the startup dialog reuses instead of loading
            // again.
            HomeRepository.loadCategory(HomeRepository.HomeCategory.RECOMMEND)
        }
    }
}

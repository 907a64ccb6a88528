/*
 * Fetches home page data over HTTP for a category and keeps the result only in memory.
 * loadCategory builds the request path from the category's dataAlias and parses the body with Gson
 * into a BoolApiResult<HomeData>. For RECOMMEND it stores the payload in cachedHomeData, which
 * callers read through homeData. The Boolean it returns reports whether this call succeeded, but
 * homeData can still hold the result of an earlier successful load.
 */
package app.detail.comment

import app.network.ApiClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.HomeData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Description: 首页数据缓存(非持久化)
 */
object HomeRepository {

    enum class HomeCategory(val dataAlias: String) {
        RECOMMEND("index"),
        GAME(""),
        APPLICATION(""),
        RANK(""),
        COLLECTION(""),
        ;
    }

    private val gson by lazy { Gson() }

    /**
     * Only loadCategory writes this field, and nothing sets it back to null.
     */
    private var cachedHomeData: HomeData? = null

    val homeData: HomeData?
        get() = cachedHomeData

    fun loadCategory(category: HomeCategory): Boolean {
        var data: BoolApiResult<HomeData>? = null
        // Any exception from the request or from parsing is printed and leaves data null, so the
        // method returns false.
        try {
            val response = ApiClient.getInstance().get("https://api.installer.example/installer/${category.dataAlias}")
            val json = response.body()?.string()
            if (!json.isNullOrEmpty()) data = when (category) {
                // The anonymous TypeToken keeps the generic argument, so Gson builds a HomeData
                // inside the result instead of a plain map.
                HomeCategory.RECOMMEND -> gson.fromJson<BoolApiResult<HomeData>>(json, object : TypeToken<BoolApiResult<HomeData>>() {}.type)
                HomeCategory.GAME -> TODO()
                HomeCategory.APPLICATION -> TODO()
                HomeCategory.RANK -> TODO()
                HomeCategory.COLLECTION -> TODO()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        when (category) {
            HomeCategory.RECOMMEND -> {
                // A failed or empty load leaves the previously cached data in place rather
                // than clearing it.
                data?.data?.let {
                    cachedHomeData = it
                }
            }
            HomeCategory.GAME -> TODO()
            HomeCategory.APPLICATION -> TODO()
            HomeCategory.RANK -> TODO()
            HomeCategory.COLLECTION -> TODO()
        }
        // Success needs a parsed response, status true and non-null data. The cache above is
        // updated whenever data is present, even when status is false.
        if (data == null || !data.status || data.data == null) return false
        return true
    }

}

/*
 * Fetches game list pages and game details over HTTP and turns the JSON into BoolApiResult objects
 * with one shared Gson. Both fetch methods return only after the response body is read. Any
 * exception, null body or empty text ends in BoolApiResult.empty() rather than a thrown error.
 */
package app.ui.h5game

import app.network.ApiClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.H5GameDetailData
import com.jaldevex.install.data.H5PageData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object H5GameRepository {
    /**
     * Created on first use and then reused by both fetch methods.
     */
    private val gsonLazy: Gson by lazy {
        Gson()
    }
    val gson: Gson get() = gsonLazy

    fun fetchPage(type: Int, page: Int = 1, clsid: String = ""): BoolApiResult<H5PageData> {
        // Type 0 maps to "sy" and any other value to "pc"; fetchPage(0, 2) asks for
        // type=sy&page=2.
        val typeCode = if (type == 0) "sy" else "pc"
        val baseUrl = "https://api3.portal.example/installer/h5game?type=${typeCode}&page=${page}"
        // clsid is added only when it is non-empty, so the default "" requests the page without a
        // class.
        val url = if (clsid.isEmpty()) baseUrl else "${baseUrl}&clsid=${clsid}"

        try {
            ApiClient.getInstance().get(url).body()?.string()?.let { respJson ->
                if (respJson.isNotEmpty()) {
                    // This return leaves fetchPage itself, so the empty result below is reached
                    // only on failure.
                    return gson.fromJson(respJson, H5PageTypeToken().type)
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        // Also reached after a logged exception.
        return BoolApiResult.Companion.empty()
    }

    fun fetchGameDetail(type: Int, id: String):
        BoolApiResult<H5GameDetailData> {
        // Uses the same type mapping as fetchPage.
        val typeCode = if (type == 0) "sy" else "pc"
        val url = "https://api3.portal.example/installer/h5gamedetail?type=${typeCode}&id=${id}"
        try {
            ApiClient.getInstance().get(url).body()?.string()?.let { respJson ->
                if (respJson.isNotEmpty()) {
                    return gson.fromJson(respJson, GameDetailTypeToken().type)
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        return BoolApiResult.Companion.empty()
    }

    /**
     * Subclassing TypeToken keeps the generic type argument, so Gson knows which data class to
     * build.
     */
    private class H5PageTypeToken: TypeToken<BoolApiResult<H5PageData>>()
    private class GameDetailTypeToken: TypeToken<BoolApiResult<H5GameDetailData>>()
}

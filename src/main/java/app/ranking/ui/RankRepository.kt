/*
 * Loads one page of a ranking list over the network and parses the JSON body into a BoolApiResult
 * with Gson.
 */
package app.ranking.ui

import app.network.ApiClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.RankItemData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RankRepository {

    val gson by lazy { Gson() }

    fun fetchRankList(type: String, period: String, page: Int): BoolApiResult<List<RankItemData>> {
        try {
            val responseBody = ApiClient.getInstance().get("https://api.installer-backend.example/installer/roll?group=${type}&period=${period}&page=$page").body()?.string()
            if (!responseBody.isNullOrEmpty()) {
                // The TypeToken keeps the generic element type that erasure would otherwise drop.
                val type = object : TypeToken<BoolApiResult<List<RankItemData>>>() {}.type
                return gson.fromJson(responseBody, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on a null or empty body, or on any exception, including parse errors.
        return BoolApiResult.empty()
    }
}

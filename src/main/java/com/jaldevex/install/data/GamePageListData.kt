/*
 * A page response: an optional banner list read from the JSON key newflash, plus a nullable page
 * of ranked games.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class GamePageListData(

    /**
     * banner游戏
     */
    @SerializedName("newflash")
    val flash: List<RecommendBannerData>? = null,

    /**
     * 分页游戏
     */
    val list: List<RankItemData>?
)

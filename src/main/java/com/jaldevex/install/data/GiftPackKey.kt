/*
 * A gift code record parsed by Gson, where the JSON keys gid, istimeout, con and addtime map to
 * renamed properties, and isTimeout stays a raw Int flag.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class GiftPackKey(
    val id: String,
    /**
     * 游戏id
     */
    @SerializedName("gid")
    val gameId: String,
    val code: String,
    val title: String,
    val cover: String,
    @SerializedName("istimeout")
    val isTimeout:Int,
    /**
     * 领取时间
     */
    @SerializedName("con")
    val receiveTime:String,
    @SerializedName("addtime")
    val addTime:String)

/*
 * One timeline entry; Gson reads JSON keys gid, ktime and cover into gameId, time and image.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class RecommendTimelineNode(
    @field:SerializedName("gid")
    val gameId: String,
    @field:SerializedName("ktime")
    val time: Long,
    val title: String?,
    @field:SerializedName("cover")
    val image: String?,
    val type: String?
)

package com.jaldevex.install.data

import e.c.b.v.c_2

/**
 * time is read from the ktime key as a Long.
 */
data class RecommendTimelineNode(
    @field:c_2("gid")
    val gameId: String,
    @field:c_2("ktime")
    val time: Long,
    val title: String?,
    @field:c_2("cover")
    val image: String?,
    val type: String?
)

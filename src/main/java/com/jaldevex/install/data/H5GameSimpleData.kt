/*
 * A short H5 game entry whose title is read from the JSON key title, or from name as the
 * alternate. It can be turned into a GameItemData so lists can handle it the same way.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

/**
 * title or name
 */
data class H5GameSimpleData(val id: String,
                            val cover: String,
                            val hits: String?,
                            @SerializedName(value = "title",
                                            alternate = ["name"]) val title: String,
                            val brief: String?
) {

    /**
     * 抽象数据用于做通用处理
     */
    fun toGameItemData(): GameItemData {
        // Maps cover to icon and title to name. Type, tags, downloadUrl and version are null, size
        // is 0 and isDown stays true, while hits and brief are dropped.
        return GameItemData(id, cover, title, null, tags = null, downloadUrl = null, version = null)
    }
}

/*
 * Holds one news article's detail as Gson parses it, mapping JSON "addtime" to time; num is the
 * only numeric field.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsDetailPageData(val id: String, val title: String, @SerializedName("addtime") val time: String, val brief: String,
                              val content: String, val cover: String, val hits: String, val images: List<String>, val keyword: String,
                              val num: Int, val oid: String, val resource: String, @SerializedName("shareUrl")val shareUrl: String)

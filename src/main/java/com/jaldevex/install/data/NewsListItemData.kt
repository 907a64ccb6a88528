/*
 * Holds one item of the news list as Gson parses it, reading JSON "modelid" into modelId.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class NewsListItemData(val id: String, val name: String, @SerializedName("modelid") val modelId: String,
                            val mid: String, val nid: String, val sid: String, val pic: String, val title: String, val time: String)

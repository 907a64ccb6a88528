/*
 * Describes one home-screen item parsed by Gson, where the alternate keys let this one class read
 * several JSON shapes, and Parcelize lets it be passed between Android components. Two converters
 * copy its fields into the app's download model and its game-list model.
 */
package com.jaldevex.install.data

import android.os.Parcelable

import app.network.ApiUrls
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class HomeItemData(
    @SerializedName(value = "title", alternate = ["title1", "title2"]) val title: String,
    @SerializedName(value = "image", alternate = ["img", "img1", "img2", "cover"]) val image: String,
    @SerializedName(value = "url", alternate = ["url1", "url2"]) val url: String?,
    @SerializedName(value = "free") val downloadUrl: String?,
    @SerializedName(value = "isdown") val isDown: Boolean = false,
    val time: String?,
    val id: String,
    @SerializedName(value = "size", alternate = ["txt2"]) val size: String?,
    val content: String?,
    @SerializedName(value = "pingfen", alternate = ["pf"]) val score: String?,
    val type: String?
) : Parcelable {
    fun toDownloadData(): downloaddata {
        val data = downloaddata()
        data.name = title
        data.img = image
        data.downurl = downloadUrl
        // downtype is set to 1 for every item converted here.
        data.downtype = 1
        // A null size falls back to the text "0B".
        data.filesize = size ?: "0B"
        data.gameid = id
        return data
    }

    fun toGameItemData(): GameItemData {
        // Arguments are positional; a null size becomes 0L, otherwise parseSize's result is
        // widened to Long, and the two literal nulls fill slots this item has no field for.
        return GameItemData(
            id,
            image,
            title,
            type,
            size?.let { ApiUrls.parseSize(it).toLong() } ?: 0L,
            null,
            downloadUrl,
            null,
            content,
            score,
            isDown
        )
    }
}

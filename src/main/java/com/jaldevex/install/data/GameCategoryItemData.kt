/*
 * Holds one game entry from a category listing, filled from JSON by Gson under the serialized
 * names shown, and converts it into the download and item types used elsewhere. It can also travel
 * between Android components as a Parcelable, so the reading constructor and writeToParcel must
 * keep the same field order. The mutable status and progress fields sit outside the constructor,
 * so they are neither parceled nor part of equals or hashCode.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.network.ApiUrls
import com.google.gson.annotations.SerializedName

data class GameCategoryItemData(
    val id: String,
    val title: String,
    @SerializedName("clsname")
    val type: String?,
    @SerializedName("downurl", alternate = ["free"])
    val downUrl: String?,
    @SerializedName("isdown")
    val isDown: Boolean = false,
    val cover: String,
    val size: String?,
    val content: String?,
    val lang: String? = null,
): Parcelable {

    var status = 0

    var progress = 0f

    /**
     * 转换为下载数据
     * @return downloaddata
     */
    fun toDownloadData(): downloaddata{
        val data = downloaddata()
        data.name = title
        data.img = cover
        data.downurl = downUrl
        data.downtype = 1
        data.filesize = size
        // 文件类型取自下载地址的扩展名
        data.filetype = downUrl?.let { "类型：" + it.substring(it.lastIndexOf('.')+1) }
        data.gameid = id
        data.type = type
        return data
    }

    fun toGameItemData(): GameItemData {
        // lang has no place in GameItemData and is dropped here.
        return GameItemData(id, cover, title, type, ApiUrls.parseSize(size).toLong(), null, downUrl, null, content, isDown = isDown)
    }

    fun toEmulatorGameItemData(): EmulatorGameItemData {
        return EmulatorGameItemData(id, cover, title, type, ApiUrls.parseSize(size).toLong(), downUrl, content, null)
    }

    /**
     * Reads in exactly the order writeToParcel writes; id, title and cover must be non-null or the
     * !! throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(downUrl)
        parcel.writeInt(if (isDown) 1 else 0)
        parcel.writeString(cover)
        parcel.writeString(size)
        parcel.writeString(content)
        parcel.writeString(lang)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameCategoryItemData> {
        override fun createFromParcel(parcel: Parcel): GameCategoryItemData {
            return GameCategoryItemData(parcel)
        }

        override fun newArray(size: Int): Array<GameCategoryItemData?> {
            return arrayOfNulls(size)
        }
    }


}

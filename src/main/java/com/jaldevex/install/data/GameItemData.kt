/*
 * Holds one game's listing fields, passes them between Android components through a Parcel, and
 * converts them into a downloaddata record for the download side. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order, or values shift into the wrong
 * properties. The progress and status fields are not written to the parcel, so a round trip resets
 * both to 0.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.network.ApiUrls

/**
 * 不能区分H5游戏和原生游戏，都用这个适配器
 */
data class GameItemData(
    val id: String,
    var icon: String,
    var name: String,

    /**
     * H5 无此字段
     */
    var type: String?,
    var size: Long = 0L,
    var tags: String?,
    var downloadUrl: String?,
    var version: String?,
    /**
     * H5 游戏无此字段
     */
    val content: String? = null,
    /**
     * H5 游戏无此字段
     */
    val score: String? = null,

    /**
     * 本地H5无此字段
     */
    var isDown:Boolean=true
) : Parcelable {

    /**
     * 对应的下载进度
     */
    var progress: Float = 0f

    /**
     * 对应的下载状态
     */
    var status: Int = 0

    /**
     * Writes the eleven constructor values in declaration order and stores isDown as 1 or 0;
     * progress and status are left out.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeLong(size)
        parcel.writeString(tags)
        parcel.writeString(downloadUrl)
        parcel.writeString(version)
        parcel.writeString(content)
        parcel.writeString(score)
        parcel.writeInt(if (isDown)1 else 0)
    }

    /**
     * 转换为下载数据
     */
    fun toDownloadData(): downloaddata {
        // downtype is fixed at 1. filetype takes the text after the last dot of downloadUrl, so a
        // URL ending in a.apk gives "类型：apk". With no dot, lastIndexOf returns -1 and the whole
        // URL is used. A null URL leaves filetype null.
        return downloaddata().also {
            it.name = name
            it.img = icon
            it.downurl = downloadUrl
            it.downtype = 1
            it.filesize = ApiUrls.formatSize(size.toDouble())
            it.filetype = downloadUrl?.let { url ->
                "类型：${url.substring(url.lastIndexOf('.') + 1)}"
            }
            it.gameid = id
            it.type = type
            it.tags = tags
            it.android_version = version
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Builds a placeholder that carries only the id: empty icon and name, size 0, null
         * optional strings, and isDown left true.
         */
        fun createEmptyData(id: String): GameItemData {
            return GameItemData(id, "", "", null, 0L, null, null, null)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<GameItemData> {
            // Reads values in the exact order writeToParcel wrote them. The first three use !!
            // because id, icon and name are non-null, so a null read there throws.
            override fun createFromParcel(parcel: Parcel): GameItemData {
                return GameItemData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<GameItemData?> {
                return arrayOfNulls(size)
            }
        }

    }
}

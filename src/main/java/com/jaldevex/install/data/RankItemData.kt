/*
 * Holds one ranked app entry parsed by Gson, which Android can pass between components as a
 * Parcelable and which converts into download or game-list records. writeToParcel and CREATOR must
 * handle the same eight fields in the same order. progress and status are not parcelled, so they
 * restart at 0 after unparcelling.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable

import app.network.ApiUrls
import com.google.gson.annotations.SerializedName

data class RankItemData(val id: String, @SerializedName("cover") val icon: String, val size: String?,
                        val title: String, @SerializedName("free") val url: String?, @SerializedName("isdown")val isDown: Boolean,
                        val type: String?, @SerializedName("pf") val score: String?) : Parcelable{
    var progress = 0f
    var status = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(icon)
        parcel.writeString(size)
        parcel.writeString(title)
        parcel.writeString(url)
        // The Boolean is written as 1 or 0 and read back as true for any nonzero value.
        parcel.writeInt(if (isDown)1 else 0)
        parcel.writeString(type)
        parcel.writeString(score)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toDownloadData(): downloaddata{
        return downloaddata().apply {
            name = title
            img = icon
            downurl = url
            downtype = 1
            filesize = size
            // Keeps the text after the last dot, so "x/a.apk" gives "类型：apk"; with no dot,
            // lastIndexOf is -1 and the whole url is kept.
            filetype = url?.let { "类型：${it.substring(it.lastIndexOf('.') + 1)}" }
            // Labelled this is needed because inside apply a plain type would name the
            // downloaddata receiver's own field.
            gameid = this@RankItemData.id
            type = this@RankItemData.type
        }
    }

    fun toGameItemData(): GameItemData{
        return GameItemData(id, icon, title, type, ApiUrls.parseSize(size).toLong(), null, url, null,
            isDown = isDown)
    }

    companion object CREATOR : Parcelable.Creator<RankItemData> {
        override fun createFromParcel(parcel: Parcel): RankItemData {
            // Null id, icon or title become empty strings, since those fields are non-null.
            return RankItemData(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString() ?: "",
                parcel.readString(),
                (parcel.readInt()) != 0,
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<RankItemData?> {
            return arrayOfNulls(size)
        }
    }

}

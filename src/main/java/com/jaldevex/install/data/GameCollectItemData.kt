/*
 * Holds a game entry read from JSON, which can be parceled between components and converted to
 * GameItemData. The parcel order in the constructor and in writeToParcel must match.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class GameCollectItemData(
    val id: String,
    var cover: String,
    var title: String,
    var type: String?,
    var size: String?,
    var tags: String?,
    var free: String?,
    var version: String?,
    @SerializedName("isdown")
    val isDown: Boolean
): Parcelable {
    /**
     * Lives outside the constructor, so it is lost when the object is parceled and is ignored by
     * equals.
     */
    var status = 0

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0
    )

    fun toGameItemData(): GameItemData {
        // free fills the same argument position that GameCategoryItemData fills with downUrl; size
        // is passed as 0 and type as null rather than the stored values.
        return GameItemData(id, cover, title, null, 0, null, free, null, isDown = isDown)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(cover)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(size)
        parcel.writeString(tags)
        parcel.writeString(free)
        parcel.writeString(version)
        parcel.writeInt(if (isDown) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameCollectItemData> {
        override fun createFromParcel(parcel: Parcel): GameCollectItemData {
            return GameCollectItemData(parcel)
        }

        override fun newArray(size: Int): Array<GameCollectItemData?> {
            return arrayOfNulls(size)
        }
    }
}

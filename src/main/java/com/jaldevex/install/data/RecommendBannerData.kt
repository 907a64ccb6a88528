/*
 * Holds one recommended banner read from JSON by Gson, passes it between Android components as a
 * Parcelable, and converts it to the app's download or game-item models. The Parcel order is
 * fixed, so writeToParcel and createFromParcel must change together.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Annotated fields take their JSON key from the annotation; entries in alternate are also read
 * into the same field, such as title1 or title2 into title.
 */
data class RecommendBannerData(
    @field:SerializedName("title", alternate = ["title1", "title2"])
    val title: String,
    @field:SerializedName("img2")
    val image: String,
    @field:SerializedName("img1")
    val icon: String?,
    @field:SerializedName("url", alternate = ["url1", "url2"])
    val url: String?,
    val time: String?,
    val id: String,
    @field:SerializedName("txt1")
    val title2: String?,
    @field:SerializedName("txt2")
    val score: String?
) : Parcelable {

    /**
     * Writes all eight fields as strings in declaration order; createFromParcel reads them back in
     * exactly this order, so reordering here shifts every value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(icon)
        parcel.writeString(url)
        parcel.writeString(time)
        parcel.writeString(id)
        parcel.writeString(title2)
        parcel.writeString(score)
    }

    override fun describeContents(): Int = 0

    /**
     * Copies title, image, url and id into a new downloaddata, with downtype fixed to 1 and
     * filesize to "0B".
     */
    fun toDownloadData(): downloaddata {
        return downloaddata().also {
            it.name = title
            it.img = image
            it.downurl = url
            it.downtype = 1
            it.filesize = "0B"
            it.gameid = id
        }
    }

    fun toGameItemData(): GameItemData = GameItemData(
        id,
        image,
        title,
        null,
        0L,
        null,
        url,
        null
    )

    companion object CREATOR : Parcelable.Creator<RecommendBannerData> {
        override fun createFromParcel(parcel: Parcel): RecommendBannerData {
            // Title, image and id use !!, so a parcel holding null at those positions throws
            // NullPointerException here.
            return RecommendBannerData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RecommendBannerData?> {
            return arrayOfNulls(size)
        }
    }
}

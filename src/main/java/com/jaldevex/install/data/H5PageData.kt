/*
 * Holds one page of H5 data read by Gson: an optional classification map under the "clsarr" key,
 * an array of game entries and a list of banners.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class H5PageData(
    @SerializedName(value = "clsarr") val classifications: Map<String, String>?,
    val list: Array<H5GameSimpleData>,
    val flash: List<RecommendBannerData>
) {
    // flash is not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as H5PageData
        if (classifications != other.classifications) return false
        // contentEquals compares the arrays element by element, where an array's own equals would
        // only match the very same instance.
        if (!list.contentEquals(other.list)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = classifications?.hashCode() ?: 0
        result = 31 * result + list.contentHashCode()
        return result
    }
}

/*
 * Wraps one news feed response: a status code, optional banner items and optional list items.
 * EMPTY stands for no data, with status 0 and both arrays null.
 */
package com.jaldevex.install.data

data class NewsListData(val status: Int, val flash :Array<NewsBannerItemData>?, val list: Array<NewsListItemData>?){
    companion object{
        val EMPTY = NewsListData(0, null, null)
    }

    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Rejects null and any other class before the cast below.
        if (javaClass != other?.javaClass) return false

        other as NewsListData

        if (status != other.status) return false
        // Two null arrays count as equal, but a null and a non-null array never do.
        if (flash != null) {
            if (other.flash == null) return false
            if (!flash.contentEquals(other.flash)) return false
        } else if (other.flash != null) return false
        if (list != null) {
            if (other.list == null) return false
            if (!list.contentEquals(other.list)) return false
        } else if (other.list != null) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes fields in the order equals compares them, so objects equal by content hash alike;
        // a null array adds 0.
        var result = status
        result = 31 * result + (flash?.contentHashCode() ?: 0)
        result = 31 * result + (list?.contentHashCode() ?: 0)
        return result
    }
}

package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class DailyFindItemData(
        val id :String,
        val title: String,
        @SerializedName("cover")
        val icon :String?,
        @SerializedName("indeximg")
        val image :String?,
        @SerializedName("isdown")
        var isDown : Boolean = true,
        @SerializedName("pf")
        val score :String?,
        val size :String?,
        val type :String?,
        val date :String?,
        @SerializedName("cutpics")
        val screenshots: List<String>?,
        @SerializedName("free")
        val downloadUrl: String?,
        val content: String?
) {
    /**
     * status and progress sit outside the constructor, so equals, hashCode, copy and toString
     * ignore them.
     */
    var status: Int = 0
    var progress = 0f
    fun toDownloadData(): downloaddata = downloaddata().also {
        it.name = title
        it.img = icon
        it.downurl = downloadUrl
        it.downtype = 1
        it.filesize = size
        // The extension is the text after the last dot, so "x/game.apk" gives "apk"; with no dot,
        // lastIndexOf gives -1 and the whole URL is used.
        it.filetype = if (downloadUrl == null) null else "类型：${downloadUrl.substring(downloadUrl.lastIndexOf('.') + 1)}"
        it.gameid = id
        it.type = type
        it.sources = downloaddata.Sources.NORMAL
    }
}

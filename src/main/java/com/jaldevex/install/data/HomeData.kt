/*
 * Models the home screen payload, with each section nested as its own data class. Gson maps the
 * short JSON keys named in @SerializedName onto readable property names; properties without the
 * annotation use their own names as keys. Only HomeRecommendData can be sent through a Parcel, and
 * its writeToParcel and CREATOR must read and write fields in the same order.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

/**
 * HomeData 首页数据
 * @param recommendFlash Recommended banner data [RecommendBannerData]推荐轮播图数据
 * @param hotPro List of hot pro items.[HomeItemData]
 * @param downTop Download top list.[HomeItemData]
 * @param news List of news.[NewsData]
 * @param dailyFind 每日发现数据
 * @param hotApp List of hot apps.[HomeItemData]热门应用数据
 * @param bottomByType List of recommended data of each type[TypedListData]
 * @param overseas Overseas recommendation data
 * @param editorRecommend 编辑推荐数据
 * @param nav List of navigation entries.[NavigationData]
 * @param search 搜索文本信息
 */
data class HomeData(
    @SerializedName("tuijflash") val recommendFlash: List<RecommendBannerData>? = null,
    @SerializedName("diyflash") val diyFlash: List<RecommendBannerData>? = null,
    @SerializedName("snav") val nav: List<NavigationData>,
    @SerializedName("jqhot") val hotPro: List<HomeItemData>? = null,
    @SerializedName("downtop") val downTop: List<HomeItemData>? = null,
    @SerializedName("original") val news: List<NewsData>? = null,
    @SerializedName("dailyfind") val dailyFind : List<DailyFindItemData>? = null,
    val hotApp: List<HomeItemData>? = null,
    val overseas : HomeRecommendData? = null,
    val steam : HomeRecommendData? = null,
    @SerializedName("quickreport") val timeline : List<RecommendTimelineNode>? = null,
    @SerializedName("pingce") val evaluation : List<EvaluationData>? = null,
    @SerializedName("xbtj") val editorRecommend : HomeRecommendData? = null,
    val bottomByType: List<TypedListData>? = null,
    val search : SearchText? = null
){
    /**
     * A recommendation section with a title, a link and an optional game list; Parcelable is
     * implemented by hand rather than generated.
     */
    data class HomeRecommendData(
        @SerializedName("title1") val title : String,
        @SerializedName("game") val games : List<HomeItemData>? = null,
        @SerializedName("url1") val url : String
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<HomeRecommendData> = object : Parcelable.Creator<HomeRecommendData> {
                // Reads in exactly the order writeToParcel writes: title, presence flag, size,
                // items, url. With two games the stream is title, 1, 2, item, item, url, so any
                // change on one side must be mirrored on the other.
                override fun createFromParcel(parcel: Parcel): HomeRecommendData {
                    // A null string falls back to an empty one so the non-null title property
                    // still holds.
                    val title = parcel.readString()?: ""
                    // A leading 0 marks a null games list, otherwise the size follows
                    val games = if (parcel.readInt() == 0) null
                    else mutableListOf<HomeItemData>().apply { repeat(parcel.readInt()){ add(parcelableCreator<HomeItemData>().createFromParcel(parcel)) } }
                    // The url is read only after every item has been read, so each HomeItemData
                    // must consume exactly what its own writeToParcel wrote.
                    val url = parcel.readString()?: ""
                    return HomeRecommendData(title, games, url)
                }

                // Used by the framework to allocate arrays when a typed array of these objects is
                // unparceled.
                override fun newArray(size: Int): Array<HomeRecommendData?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Returning 0 means no special objects such as file descriptors are in the parcel.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            // An empty list writes 1 then 0, so after a round trip it comes back empty rather than
            // null.
            if (games == null) parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                parcel.writeInt(games.size)
                // Items are written inline without a class name, which is why the reader calls the
                // HomeItemData creator directly.
                games.forEach { it.writeToParcel(parcel, flags) }
            }
            parcel.writeString(url)
        }
    }

    data class SearchText(
        @SerializedName("title2") val title: String? = null,
        val time: String? = null
    )

    data class NewsData(
        val id: Int,
        @SerializedName("title1") val title: String,
        @SerializedName("txt1") val subtitle: String? = null,
        @SerializedName("img1") val image: String,
        @SerializedName("url1") val url : String,
        @SerializedName("url2") val type : String
    )

    data class EvaluationData(
        val id : Int,
        @SerializedName("img2") val image: String?,
        val time : Long?,
        @SerializedName("title1") val title: String?,
        @SerializedName("txt2") val score : String?,
    )

    /**
     * A navigation entry on the home screen, read from the img1, title1 and url1 keys.
     */
    data class NavigationData(
        @SerializedName("img1") val image: String,
        @SerializedName("title1") val title: String,
        @SerializedName("url1") val url: String,
    )

    /**
     * @param bannerName Banner name.
     * @param list List data.数据
     */
    data class TypedListData(
        val bannerName: String,
        val list: List<HomeItemData>? = null,
    )
}

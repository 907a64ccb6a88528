/*
 * Holds a game detail response that Gson fills from JSON, and passes it between Android components
 * as a Parcelable. The top-level class holds an optional game info object and seven optional
 * lists, and several nested types have the same two-way Parcel support. Each writeToParcel writes
 * fields in a fixed order, and the matching Parcel constructor must read them back in exactly that
 * order. A nullable object or list starts with a 0/1 presence flag; a list then has a count and
 * its items, which readNullableList reads back. The setValueToItemData overloads copy the game
 * info onto an existing item object.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import app.network.ApiUrls.parseSize
import kotlinx.parcelize.parcelableCreator
import com.google.gson.annotations.SerializedName

data class GameDetailData(
    @SerializedName("gameinfo")
    val gameInfo: GameInfo?,
    @SerializedName("jingpinshouyoutuijian")
    val recommend: List<HomeItemData>?,
    @SerializedName("otherversion")
    @Deprecated("deprecated from v2.4")
    val otherVersion: List<OtherVersion>?,
    @SerializedName("tagstab")
    @Deprecated("deprecated from v2.4")
    val tagRelated: List<TagRelated>?,
    @SerializedName("libao")
    val giftPackInfo: List<GiftPackInfo>?,
    @SerializedName("cainixih")
    val mayAlsoLike: List<HomeItemData>?,
    @SerializedName("dajiawan")
    val everyonePlaying: List<HomeItemData>?,
    @SerializedName("emutj")
    val emulatorRecommend: List<GameCategoryItemData>?
) : Parcelable {

    /**
     * The path property takes the JSON key "free", or "downurl" through Gson's alternate names.
     */
    data class GameInfo(
        val id: String?,
        val title: String?,
        val cover: String?,
        val type: String?,
        val size: String?,
        val content: String?,
        val score: String?,
        val votors: String?,
        val cutpics: List<String>?,
        @SerializedName("free", alternate = ["downurl"])
        val path: String?,
        @SerializedName("isdown")
        val isDown: Boolean,
        @SerializedName("shorturl")
        val shortUrl: String?
    ) : Parcelable {

        /**
         * Reads in the same order that writeToParcel writes. cutpics pairs createStringArrayList
         * with writeStringList, and isDown comes back from an int, where any nonzero value means
         * true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(title)
            parcel.writeString(cover)
            parcel.writeString(type)
            parcel.writeString(size)
            parcel.writeString(content)
            parcel.writeString(score)
            parcel.writeString(votors)
            // writeStringList marks a null list so that createStringArrayList returns null rather
            // than an empty list.
            parcel.writeStringList(cutpics)
            parcel.writeString(path)
            // Stored as 1 or 0 to match the readInt() != 0 check in the Parcel constructor.
            parcel.writeInt(if (isDown) 1 else 0)
            parcel.writeString(shortUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GameInfo> {
                override fun createFromParcel(parcel: Parcel): GameInfo {
                    return GameInfo(parcel)
                }

                override fun newArray(size: Int): Array<GameInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class OtherVersion(
        val id: String?,
        val title: String?,
        val version: String?,
        @SerializedName("banben")
        val versionType: String?
    ) : Parcelable {

        /**
         * Four strings, read in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(title)
            parcel.writeString(version)
            parcel.writeString(versionType)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Returns null when id is null. Otherwise it passes id as the first argument and fixed
         * empty, null or 0L values for the rest, so title, version and versionType are not carried
         * over.
         */
        fun toGameItemData(): GameItemData? {
            return id?.let { GameItemData(it, "", "", null, 0L, null, null, null) }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OtherVersion> {
                override fun createFromParcel(parcel: Parcel): OtherVersion {
                    return OtherVersion(parcel)
                }

                override fun newArray(size: Int): Array<OtherVersion?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class TagRelated(
        val id: String,
        val path: String?,
        @SerializedName("tag_name")
        val name: String?,
        val description: String?,
        val games: List<HomeItemData>?
    ) : Parcelable {

        /**
         * The !! on the first read matches the non-null id property; a null string at that
         * position would throw here. The games list uses the flag/count layout that
         * readNullableList expects.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            readNullableList(parcel, parcelableCreator<HomeItemData>())
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(path)
            parcel.writeString(name)
            parcel.writeString(description)
            // Writes games by hand in the readNullableList format: 0 for null, or else 1, then the
            // size, then each item.
            if (games == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(games.size)
                games.forEach {
                    it.writeToParcel(parcel, flags)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<TagRelated> {
                override fun createFromParcel(parcel: Parcel): TagRelated {
                    return TagRelated(parcel)
                }

                override fun newArray(size: Int): Array<TagRelated?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class GiftPackInfo(
        val id: String,
        val title: String,
        @SerializedName("totalnum")
        val totalNum: Int,
        @SerializedName("usednum")
        val usedNum: Int,
        val content: String
    ) : Parcelable {

        /**
         * The !! asserts match the non-null String properties, so a null string at any of these
         * three positions makes reading fail. The two ints sit between title and content, as in
         * writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(title)
            parcel.writeInt(totalNum)
            parcel.writeInt(usedNum)
            parcel.writeString(content)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GiftPackInfo> {
                override fun createFromParcel(parcel: Parcel): GiftPackInfo {
                    return GiftPackInfo(parcel)
                }

                override fun newArray(size: Int): Array<GiftPackInfo?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Reads in the same order that writeToParcel writes. Each list gets the creator for its
     * element type because items are written without any type marker. parcelableCreator looks up
     * the CREATOR of HomeItemData.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else GameInfo.CREATOR.createFromParcel(parcel),
        readNullableList(parcel, parcelableCreator<HomeItemData>()),
        readNullableList(parcel, OtherVersion.CREATOR),
        readNullableList(parcel, TagRelated.CREATOR),
        readNullableList(parcel, GiftPackInfo.CREATOR),
        readNullableList(parcel, parcelableCreator<HomeItemData>()),
        readNullableList(parcel, parcelableCreator<HomeItemData>()),
        readNullableList(parcel, GameCategoryItemData.CREATOR)
    )

    /**
     * Every block follows one pattern. For example, a recommend list of 3 items writes 1, 3 and
     * then the three items, while a null list writes only 0. An empty list writes 1, 0, so it
     * comes back empty and not null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (gameInfo == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            gameInfo.writeToParcel(parcel, flags)
        }
        // Items are written through their own writeToParcel with no class name, which is why the
        // reader must pass the right creator for each list.
        if (recommend == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(recommend.size)
            recommend.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (otherVersion == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(otherVersion.size)
            otherVersion.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (tagRelated == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(tagRelated.size)
            tagRelated.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (giftPackInfo == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(giftPackInfo.size)
            giftPackInfo.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (mayAlsoLike == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(mayAlsoLike.size)
            mayAlsoLike.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (everyonePlaying == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(everyonePlaying.size)
            everyonePlaying.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        if (emulatorRecommend == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(emulatorRecommend.size)
            emulatorRecommend.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Cover, title and path replace the item's values only when they are non-null. isDown and type
     * are always copied, so type can become null. If gameInfo is null, none of these fields
     * change.
     */
    fun setValueToItemData(itemData: GameItemData) {
        gameInfo?.let {
            it.cover?.let { cover -> itemData.icon = cover }
            it.title?.let { name -> itemData.name = name }
            it.path?.let { download -> itemData.downloadUrl = download }
            itemData.isDown = it.isDown
            itemData.type = it.type
            // A missing size becomes 0L; otherwise the result of parseSize is converted with
            // toLong().
            itemData.size = if (it.size == null) 0L else parseSize(it.size).toLong()
        }
        // Builds a comma-separated string of tag names and skips tags whose name is null.
        var tags = ""
        tagRelated?.forEach {
            it.name?.let { name -> tags += "$name," }
        }
        // Removes the trailing comma. For example, names "RPG" and "Action" build "RPG,Action,"
        // (length 11, lastIndex 10), and substring(0, 10) gives "RPG,Action". If no name was
        // found, tags is left as it was.
        if (tags.isNotEmpty()) itemData.tags = tags.substring(0, tags.lastIndex)
    }

    /**
     * Same copying as the GameItemData overload, but it sets no isDown and no tags.
     */
    fun setValueToItemData(itemData: EmulatorGameItemData) {
        gameInfo?.let {
            it.cover?.let { cover -> itemData.icon = cover }
            it.title?.let { name -> itemData.name = name }
            it.path?.let { download -> itemData.downloadUrl = download }
            itemData.type = it.type
            itemData.size = if (it.size == null) 0L else parseSize(it.size).toLong()
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameDetailData> {
            override fun createFromParcel(parcel: Parcel): GameDetailData {
                return GameDetailData(parcel)
            }

            override fun newArray(size: Int): Array<GameDetailData?> {
                return arrayOfNulls(size)
            }
        }
    }
}

// Reads a list stored as a presence flag, then the item count, then each item.
private fun <T> readNullableList(parcel: Parcel, creator: Parcelable.Creator<T>): List<T>? {
    // A 0 flag gives null, while a 1 flag with count 0 gives an empty list, so null and empty stay
    // distinct after a round trip.
    if (parcel.readInt() == 0) return null
    val count = parcel.readInt()
    // The count sets the initial capacity; a negative count would make the ArrayList constructor
    // throw IllegalArgumentException.
    val list = ArrayList<T>(count)
    for (i in 0 until count) {
        // Each item reads its fields from the current position in the parcel, so the items must be
        // read one after another, in the order they were written.
        list.add(creator.createFromParcel(parcel))
    }
    return list
}

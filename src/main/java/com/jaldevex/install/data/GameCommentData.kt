/*
 * Holds one comment with its nested replies and a local liked flag. Liked state comes from the
 * database: queryLikeList must run first to load the stored likes into the shared companion list,
 * then initIsLiked marks each comment found there, and insertIsLiked records a new like. Replies
 * are parceled recursively through the same constructor and writeToParcel.
 */
package com.jaldevex.install.data

import android.os.Parcel
import android.os.Parcelable
import e.a.a.db.GameDao
import com.google.gson.annotations.SerializedName

data class GameCommentData (
    val id: String,
    val userName: String, 
    val avatar: String, 
    val addTime: String, 
    val comment: String, 
    @SerializedName("ding")
    var likeCount: Int,
    var isLiked: Boolean,
    val replyList: List<GameCommentData>?
): Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else arrayListOf<GameCommentData>().apply { repeat(parcel.readInt()) { add(GameCommentData(parcel)) } }
    )

    /**
     * Throws if queryLikeList has not run yet; it only ever sets the flag to true and never clears
     * it.
     */
    fun initIsLiked(gameId: String) {
        likeList.forEach {
            if (gameId == it.gameId && it.commentId == id) {
                isLiked = true
            }
        }
    }

    /**
     * Neither likeCount nor the cached likeList is updated here.
     */
    fun insertIsLiked(gameId: String) {
        isLiked = true
        GameDao.getInstance().insertCommentLikeAsync(CommentLikeData(0, gameId, id))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userName)
        parcel.writeString(avatar)
        parcel.writeString(addTime)
        parcel.writeString(comment)
        parcel.writeInt(likeCount)
        parcel.writeInt(if (isLiked) 1 else 0)
        if (replyList == null) {
            parcel.writeInt(0)
        }else {
            parcel.writeInt(1)
            parcel.writeInt(replyList.size)
            replyList.forEach { it.writeToParcel(parcel, flags) }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        private lateinit var likeList: List<CommentLikeData>

        private fun isInitialized(): Boolean = ::likeList.isInitialized

        fun queryLikeList() {
            likeList = GameDao.getInstance().queryCommentLikes()
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<GameCommentData> {
            override fun createFromParcel(parcel: Parcel): GameCommentData {
                return GameCommentData(parcel)
            }

            override fun newArray(size: Int): Array<GameCommentData?> {
                return arrayOfNulls(size)
            }
        }
    }

}

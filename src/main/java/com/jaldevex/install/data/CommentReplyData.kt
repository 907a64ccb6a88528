/*
 * Holds one reply to a game comment: its author, time and text, and the user it answers, if any.
 */
package com.jaldevex.install.data

data class CommentReplyData(
        val replyId: String,
        val commentId: String,
        val gameId: String,
        val userInfo: SimpleUserInfo,
        val time: Long,
        val content: String,
        val replyTo: SimpleUserInfo?
)

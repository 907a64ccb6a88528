/*
 * Holds one like record that links a numeric id to a game and a comment.
 */
package com.jaldevex.install.data

data class CommentLikeData(
        val id: Int,
        val gameId: String,
        val commentId: String
)

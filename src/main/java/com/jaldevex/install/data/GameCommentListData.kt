/*
 * One page of comments: paging counts plus separate hot and regular lists.
 */
package com.jaldevex.install.data

data class GameCommentListData (
    val total: Int,
    val pageSize: Int, 
    val pageNo: Int, 
    val hotList: List<GameCommentData>?,
    val list: List<GameCommentData>?,
)
